/*
 * Lists the sales-info collections (ColetaInfoVendas) of the current Pesquisa and lets the user
 * start a new one. onCreate wires the toolbar, floating button and RecyclerView and loads the
 * Pesquisa. It then starts a Task that reads the list from SQLite off the UI thread and copies it
 * into mLColetaInfoVendas, the list the adapter was built over. The same reload runs again when
 * the SKU list dialog reports back through onFinishUserDialog, for example after a note is
 * deleted. Leaving the screen starts another activity with CLEAR_TOP and NEW_TASK and then
 * finishes this one: the NF entry screen from the add button, or ActivityColeta from the menu.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.fragmento.FragmentoDialogInfoVendasListaSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfoVendasDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleInfoVendasLista;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaInfoVendas extends AppCompatActivity implements FragmentoDialogInfoVendasListaSku.RetornoResultadoFragmentDialog, View.OnClickListener {

    /* RECYCLER VIEW */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecycleInfoVendasLista mRecycle;

    /**
     * Backing list shared with mRecycle; it is cleared and refilled in place and assigned only in
     * iniciaControles, so the adapter keeps seeing the same instance.
     */
    private ArrayList<ColetaInfoVendas> mLColetaInfoVendas;

    /*LINEAR LAYOUT*/
    private Toolbar toolbar;
    /* BOTOES */
    private FloatingActionButton fabAdd;
    public TextView txtNotFound;
    private ProgressWheel loading;

    /* ENTIDADE*/
    private Pesquisa mPesquisa;

    private SQLiteDatabase db = null;

    /**
     * Sobrescrita do método onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_info_vendas);


        try {
            iniciaControles();
            // Must run after iniciaControles, because the Task constructor touches loading,
            // txtNotFound, mRecycle and mLColetaInfoVendas, and doInBackground reads mPesquisa.
            carregaTask();

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Sobrescrita do método onFinishUserDialog
     */
    @Override
    public void onFinishUserDialog() {
        // Called by FragmentoDialogInfoVendasListaSku after it deletes a note; reloading the whole
        // list removes the deleted entry from view.
        carregaTask();
    }

    /**
     * Inicia todos os controles da tela
     */
    private void iniciaControles() {
        try {
            // SETA A TOOL BAR
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.infovendas));
            setSupportActionBar(toolbar);

            // LOADING
            loading = findViewById(R.id.loading);
            txtNotFound = findViewById(R.id.txtNotFound);

            //FLOATING BUTTON
            fabAdd = findViewById(R.id.fabAdicionar);
            fabAdd.setOnClickListener(this);

            // RECYCLE VIEW
            recyclerView = findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            mLColetaInfoVendas = new ArrayList<>();
            mRecycle = new RecycleInfoVendasLista(this, mLColetaInfoVendas);
            recyclerView.setAdapter(mRecycle);

            // CARREGA PESQUISA
            mPesquisa = new Pesquisa().init(this);

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Hides the empty-state text while the spinner runs; hideLoading leaves it hidden and
     * onPostExecute decides whether to show it again.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == fabAdd) {
            // A new, empty ColetaInfoVendas is sent, unlike the existing note the SKU list dialog
            // passes when editing.
            ColetaInfoVendas mColetaInfoVendas = new ColetaInfoVendas();

            Intent intent = new Intent(this, ActivityColetaInfoVendasNF.class);
            intent.putExtra("coletaInfoVendas", mColetaInfoVendas);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Cria a task de consulta de coletas
     */
    public void carregaTask() {
        // Each call builds a new Task because an AsyncTask instance can execute only once; the
        // constructor runs here on the UI thread, so it may update views.
        new Task(this).execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voltar) {
            Intent intent = new Intent(this, ActivityColeta.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so its default handling does not run here;
        // the screen is left through the menu's return item or the add button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Task para consulta de coleta do banco de dados
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        public SQLiteDatabase db = null;
        private Context context;
        private String mMensagem = "";
        private ArrayList<ColetaInfoVendas> mColetaInfoVendasTask;

        /**
         * Clears the list and notifies the adapter before the query starts, so old rows disappear
         * while the spinner shows.
         */
        public Task(Context context) {
            this.context = context;
            showLoading();

            if (mLColetaInfoVendas != null) {
                mLColetaInfoVendas.clear();
                mRecycle.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {
                db = SqliteDataBaseHelper.openDB(context);

                // CARREGA LISTA DE COLETAS NO ARRAYLIST
                mColetaInfoVendasTask = new ColetaInfoVendasDAOHelper(db)
                        .selLista(mPesquisa.getId());
                // The shared list is filled only in onPostExecute, on the UI thread, where the
                // adapter is told about the change.

                return mColetaInfoVendasTask.isEmpty() ? false : true;
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            hideLoading();

            // Cleared before addAll so the list holds exactly this query's result; if the query
            // threw, mColetaInfoVendasTask is null and the list stays empty.
            mLColetaInfoVendas.clear();
            if (mColetaInfoVendasTask != null) {
                mLColetaInfoVendas.addAll(mColetaInfoVendasTask);
            }

            // CARREGA RECYCLER VIEW ADAPTER
            if (success) {
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }

            mRecycle.notifyDataSetChanged();
        }

    }
}
