/*
 * Lists the FormularioSku rows for the current Pesquisa and Formulario, with a search box that
 * filters them. Task clears both lists before it runs and queries SQLite in the background. Its
 * onPostExecute fills mLista (the list the adapter shows) and mListaTemp (the full set that
 * searches filter from), then calls back into this activity through OnCallback2.onRetorno(boolean,
 * String). That callback sets the not-found text and the toolbar subtitle and notifies the
 * adapter. A submitted query rebuilds mLista from mListaTemp, and clearing the field restores
 * every row.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo;

import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFormularioLojaNovoSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallback2;

public class ActivityListaFormularioLojaNovoSku extends AppCompatActivity implements OnCallback2,
        android.support.v7.widget.SearchView.OnQueryTextListener {

    private SQLiteDatabase db = null;

    private ArrayList<FormularioSku> mLista;
    /**
     * Holds every row of the last load and is never filtered; each search rebuilds mLista from it.
     */
    private ArrayList<FormularioSku> mListaTemp;

    private Formulario mFormulario;
    private Pesquisa mPesquisa;

    private ProgressWheel loading;
    private TextView txtNotFound;

    private RecycleListaFormularioLojaNovoSku mRecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_formulario);

        try {
            iniciaControles();
            new Task(this).execute();
        } catch (Exception ex) {
            LogTrace.logCatch(this, this.getClass(), ex, true);
        }
    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setSubtitle(getResources().getString(R.string.formulario_sku));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        mLista = new ArrayList<>();
        mListaTemp = new ArrayList<>();

        mRecycle = new RecycleListaFormularioLojaNovoSku(this, mLista);
        recyclerView.setAdapter(mRecycle);

        // Supplies the form code for the SKU query, and mPesquisa supplies the survey id and store
        // code.
        mFormulario = new Formulario().init(this);
        mPesquisa = new Pesquisa().init(this);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onRetorno(boolean status, String mensagem) {
        txtNotFound.setVisibility(View.VISIBLE);
        if (status) {
            txtNotFound.setVisibility(View.GONE);
            // status is true only when the query returned rows, and onPostExecute adds them to
            // mLista before calling back, so index 0 exists here.
            getSupportActionBar().setSubtitle(mLista.get(0).getDesFormulario().toString());
        }
        mRecycle.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            // mLista is the adapter's own list, so it is cleared and refilled in place and the
            // adapter is then notified.
            mLista.clear();
            showLoading();

            Util.hideKeyboard(this);

            // Submitting an empty query shows every loaded row again.
            if (query.length() <= 0) {
                mLista.addAll(mListaTemp);
            } else {
                List<FormularioSku> lista = filter(mListaTemp, query);

                mLista.addAll(lista);
            }

            // For example, a query matching none of the loaded rows leaves mLista empty, so the
            // not-found text stays visible.
            txtNotFound.setVisibility(View.VISIBLE);
            if (mLista.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
            }
            hideLoading();
            mRecycle.notifyDataSetChanged();

            return true;

        } catch (Exception ex) {
            LogTrace.logCatch(this, this.getClass(), ex, true);
            hideLoading();
            mRecycle.notifyDataSetChanged();
            return false;
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {

            // Only an emptied field changes the list while typing. Any other text waits for a
            // submit before filtering.
            boolean notify = false;

            // An emptied search field restores the full list.
            if (query.length() <= 0) {
                mLista.clear();
                showLoading();

                mLista.addAll(mListaTemp);

                notify = true;
            }

            if (notify) {
                txtNotFound.setVisibility(View.VISIBLE);
                if (mLista.size() > 0) {
                    txtNotFound.setVisibility(View.GONE);
                }
                hideLoading();
                mRecycle.notifyDataSetChanged();
            }

            return true;
        } catch (Exception ex) {
            LogTrace.logCatch(this, this.getClass(), ex, true);
            return false;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.buscar);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (null != searchView) {
            // Links the search field to this activity's searchable configuration from the system
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Query text and submit events come back to onQueryTextChange and onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back to the form list, clearing activities above it, and closes this screen.
            ActivityOptions mOption = ActivityOptions.makeCustomAnimation(this, R.anim.slide_from_left, R.anim.slide_to_right);
            Intent mIntent = new Intent(this, ActivityListaFormularioLojaNovo.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent, mOption.toBundle());

            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // Case- and accent-insensitive match on SKU description or category.
    private List<FormularioSku> filter(List<FormularioSku> models, String query) {

        // NFD splits an accented letter into its base letter plus a combining mark, and dropping
        // non-ASCII then removes the marks. For example, "Café" becomes "cafe".
        String texto = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD);

        texto = texto.replaceAll("[^\\p{ASCII}]", "");

        final List<FormularioSku> filteredModelList = new ArrayList<>();
        for (FormularioSku model : models) {
            String sku = Normalizer.normalize(model.getDesSkuMobile().toLowerCase(), Normalizer.Form.NFD);
            String categoria = Normalizer.normalize(model.getDesCategoria().toLowerCase(), Normalizer.Form.NFD);

            sku = sku.replaceAll("[^\\p{ASCII}]", "");
            categoria = categoria.replaceAll("[^\\p{ASCII}]", "");

            // The query is trimmed only at comparison time. For example, " Pão " matches the SKU
            // "Pão de Forma" as "pao" inside "pao de forma". A query that is blank after trimming
            // matches every row.
            if (sku.contains(texto.trim()) || categoria.contains(texto.trim())) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * These overloads are required by OnCallback2 and do nothing here. Task calls only
     * onRetorno(boolean, String).
     */
    @Override
    public void onRetorno() {
    }

    @Override
    public void onRetorno(String status, String mensagem, ArrayList<Formulario> lista) {
    }

    @Override
    public void onRetorno(String status, String mensagem, Login login) {
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;

        public SQLiteDatabase db = null;
        private String mMensagem = "";
        private ArrayList<FormularioSku> mResultado = new ArrayList<>();
        private OnCallback2 callback;

        public Task(Context context) {
            this.context = context;
            showLoading();
            // The context must implement OnCallback2, or this cast throws. This activity passes
            // itself.
            callback = (OnCallback2) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing both lists before a run keeps repeated loads from adding the same rows
            // twice.
            if (mLista != null) {
                mLista.clear();
            }

            if (mListaTemp != null){
                mListaTemp.clear();
            }

            if (mRecycle != null) {
                mRecycle.notifyDataSetChanged();
            }

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {

                db = SqliteDataBaseHelper.openDB(context);

                FormularLojaNovoDAOHelper mFormularioDAOHelper = new FormularLojaNovoDAOHelper(db);
                // Rows are read off the main thread into mResultado. Both lists are filled in
                // onPostExecute, and the adapter is notified only from onRetorno.
                mResultado.addAll(mFormularioDAOHelper.selectSku(mPesquisa.getId(), mPesquisa.getCodLoja(), 4,
                        mFormulario.getCodFormulario()));

                // True only when rows were found. A failed query logs the error and returns false
                // below.
                if (!mResultado.isEmpty()) {
                    return true;
                }
            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, this.getClass(), ex, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // Both lists are filled before the callback, so onRetorno already sees the rows when
            // it reads mLista.get(0) and notifies the adapter.
            mLista.addAll(mResultado);
            mListaTemp.addAll(mResultado);
            callback.onRetorno(result, mMensagem);
        }
    }
}
