/*
 * Shows the team promoter's forms for one form type, read as "codtipoformulario" from the intent's
 * "bundle" extra. onCreate builds the toolbar and the RecyclerView, then starts a Task with the
 * promoter code and the type code. The Task reads the rows on a background thread, appends them on
 * the main thread to the list the adapter shows, and reports back through the activity's
 * OnCallBack. The activity then shows or hides the not-found text and refreshes the adapter.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMenu;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

/**
 * The activity implements OnCallBack so that Task can reach it by casting its Context; only the
 * two-argument onRetorno does any work here.
 */
public class ActivityMinhaEquipeListaFormulario extends AppCompatActivity implements OnCallBack {

    /**
     * The same list object is handed to the adapter, and Task appends to it before the adapter is
     * notified, so this field must not be replaced with a new list.
     */
    private ArrayList<Formulario> mLista;
    private RecycleMinhaEquipeListaFormulario mRecycle;
    private SQLiteDatabase db = null;
    private ProgressWheel loading;
    private TextView txtNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_lista_formulario);

        // Any failure during setup is caught and logged, so the screen stays open with whatever
        // was initialized before the error.
        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(ActivityMinhaEquipeListaFormulario.this, ActivityMinhaEquipeListaFormulario.this.getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.formulario));

        setSupportActionBar(toolbar);

        // Enabling the up button produces the android.R.id.home item that onOptionsItemSelected
        // handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv);

        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ActivityMinhaEquipeListaFormulario.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mLista = new ArrayList<Formulario>();

        mRecycle = new RecycleMinhaEquipeListaFormulario(ActivityMinhaEquipeListaFormulario.this, mLista);

        mRecyclerView.setAdapter(mRecycle);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The type code stays 0 when there is no bundle, and Bundle.getInt also returns 0 when the
        // key is missing.
        int codTipoFormulario = 0;
        if (bundle != null) {
            codTipoFormulario = bundle.getInt("codtipoformulario");
        }

        MinhaEquipe minhaEquipe = new MinhaEquipe().init(ActivityMinhaEquipeListaFormulario.this);

        // Task's constructor runs here on the main thread and calls showLoading, so loading and
        // txtNotFound must already be assigned. The promoter code becomes arg0[0] and the type
        // code arg0[1].
        new Task(ActivityMinhaEquipeListaFormulario.this).execute(minhaEquipe.getCodPromotor(), codTipoFormulario);
    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * The not-found text is shown first and hidden only on success, so an empty result or an
     * exception (both give false) leaves it visible. The adapter is refreshed after Task has
     * appended the rows.
     */
    @Override
    public void onRetorno(boolean sucesso, String mensagem) {
        txtNotFound.setVisibility(View.VISIBLE);

        if (sucesso) {
            txtNotFound.setVisibility(View.GONE);
        }


        mRecycle.notifyDataSetChanged();
    }

    /**
     * The other OnCallBack variants are not used by this screen and do nothing.
     */
    @Override
    public void onRetorno() {

    }

    @Override
    public void onRetorno(String codigo, String mensagem, Login login) {

    }

    @Override
    public void onRetorno(String codigo, String mensagem, ArrayList<Formulario> lista) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button opens the team menu with the slide-from-left transition and consumes the
        // event.
        if (item.getItemId() == android.R.id.home) {
            SendIntent.with().mClassFrom(ActivityMinhaEquipeListaFormulario.this).mClassTo(ActivityMinhaEquipeMenu.class).mType(R.integer.slide_from_left).go();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips the superclass handler and is reported as unhandled; the up button is
        // the navigation path this class provides.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Task is an inner class, so it can call showLoading and hideLoading and append to the
     * activity's mLista.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {
        public SQLiteDatabase db = null;
        private Context context;
        private String mMensagem = "";
        private ArrayList<Formulario> mResultado = new ArrayList<Formulario>();
        OnCallBack callBack;

        public Task(Context context) {
            this.context = context;

            showLoading();

            callBack = (OnCallBack) context;
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // The result is true only when the query returned at least one row.
            boolean res = false;


            try {
                db = SqliteDataBaseHelper.openDB(context);

                MinhaEquipeFormularioDAOHelper dao = new MinhaEquipeFormularioDAOHelper(db);

                // Rows are collected here and appended to mLista, not replaced, in onPostExecute.
                // mLista starts empty in iniciaControles and one task runs per creation.
                mResultado.addAll(dao.select(arg0[0], arg0[1]));

                if (!mResultado.isEmpty()) {
                    res = true;
                }

            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // The connection opened for this run is closed whether the query succeeded or
                // threw.
                SqliteDataBaseHelper.closeDB(db);
            }


            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, which is why the views and the shared list
            // are only touched here and not in doInBackground.
            hideLoading();

            mLista.addAll(mResultado);

            callBack.onRetorno(result, mMensagem);

        }
    }
}
