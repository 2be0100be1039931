/*
 * Shows a list of EfetividadeNivel rows for one level, read from the local SQLite database, and
 * lets the user move between levels. Setup resolves the signed-in Login (from init or, failing
 * that, from the stored row), picks the starting level and superior code, and starts a Task. Each
 * Task clears the shared list on the UI thread, queries EfetividadeDAOHelper.selectNivel in the
 * background, then appends the rows and calls back onRetorno(boolean, String) to refresh the
 * adapter and the not-found text. onRetornoNivel and the toolbar home button start new loads for
 * other levels, and the refresh item asks for confirmation before running TaskEfetividade.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeNivel;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackNivelEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;

public class ActivityMinhaEquipe extends AppCompatActivity
        implements OnCallBack, OnCallbackTask, OnCallBackNivelEfetividade {

    /**
     * The same mLista instance is handed to the adapter, so Task clears and fills it in place and
     * then only notifies; assigning a new list object here would detach it from the adapter.
     */
    private RecycleMinhaEquipe mAdapter; private ArrayList<EfetividadeNivel> mLista;
    private ProgressWheel loading;
    private TextView txtNotFound;
    /**
     * Shared between setup and the background query; each opens a connection into this field and
     * closes it when done.
     */
    private SQLiteDatabase db = null;
    /**
     * nivelTela is the level currently listed and is compared with the login's level by the home
     * button; codPessoa keeps the last superior code received through onRetornoNivel.
     */
    private Integer nivelTela = 0, codPessoa = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_minha_equipe);

        try{
            iniciaControles();
        } catch (Exception e){
            LogTrace.logCatch(ActivityMinhaEquipe.this, getClass(), e, true);
        }

    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.minha_equipe));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mLista = new ArrayList<>();
        mAdapter = new RecycleMinhaEquipe(this, mLista);
        rv.setAdapter(mAdapter);

        //Login.
        Login login = new Login().init(this);
        db = SqliteDataBaseHelper.openDB(this);
        LoginDAOHelper loginDaoHelper = new LoginDAOHelper(db);

        // When Login.init returns null, the login row stored in SQLite is read instead, over the
        // connection opened just above.
        if(login == null ){
            login = new Login().initReturn(this, loginDaoHelper.select());
        }
        // Closed before the load starts, because the Task opens its own connection into the same
        // field.
        SqliteDataBaseHelper.closeDB(db);
        this.nivelTela = login.getNivel();
        Integer codigoPessoa = null;
        // With a "bundle" extra, the list opens for the given superior at level 0 instead of the
        // login's own level and code.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // getInt gives 0 when the key is missing, so a bundle without codsuperior loads code
            // 0.
            codigoPessoa = bundle.getInt("codsuperior");
            nivelTela = 0;
        }
        // With no bundle and a login of level 3 and person 15, this loads (3, 15); with
        // codsuperior 42 in the bundle it loads (0, 42).
        carregaTask(nivelTela, (codigoPessoa == null) ? login.getCodPessoa() : codigoPessoa);
    }

    @Override
    public void onRetorno() {
        try {
            // Reruns the whole setup, which builds a new adapter over a new list and reloads from
            // the login; a failure is rethrown unchecked instead of being logged.
            iniciaControles();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRetorno(boolean isExecuted, final String message) {
        // The not-found text shows for any unsuccessful load, whether no rows came back or the
        // query threw.
        txtNotFound.setVisibility(View.VISIBLE);
        if(isExecuted){
            txtNotFound.setVisibility(View.GONE);
        }
        // Needed because onPostExecute added the rows to mLista just before calling here.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each call makes a new Task, since an AsyncTask instance can be executed only once.
     */
    public void carregaTask(Integer nivel, Integer codigoSuperior) throws Exception {
        Task task = new Task(this);
        task.execute(nivel, codigoSuperior);
    }

    private void showLoading(){
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading(){
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onRetornoNivel(Integer nivelTela, final Integer codigoSuperior) {
        try{
            // Stores the requested level and superior first, so the home button compares against
            // the level now shown, then reloads.
            this.nivelTela = nivelTela;
            this.codPessoa = codigoSuperior;
            carregaTask(this.nivelTela, this.codPessoa);
        }catch (Exception e){
            LogTrace.logCatch(ActivityMinhaEquipe.this, getClass(), e, true);
        }
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Stays empty unless the query throws, when it takes the text returned by
         * LogTrace.logCatch.
         */
        String mMensagem = "";
        ArrayList<EfetividadeNivel> mResultado = new ArrayList<>();
        Context context;
        OnCallBack callBack;

        public Task(Context context) {
            this.context = context;
            // The context must implement OnCallBack or this cast throws; carregaTask passes this
            // activity, which does.
            this.callBack = (OnCallBack) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Clearing on the UI thread before the load keeps one load from appending to
            // the previous one.
            if(ActivityMinhaEquipe.this.mLista != null){
                mLista.clear();
            }
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try{
                db = SqliteDataBaseHelper.openDB(context);
                EfetividadeDAOHelper efetividadeDB = new EfetividadeDAOHelper(db);
                // params[0] is the level and params[1] the superior code; carregaTask must pass
                // them in this order. Rows are collected here and moved into the list the adapter
                // holds in onPostExecute, where the adapter is notified.
                mResultado.addAll(efetividadeDB.selectNivel(params[0], params[1]));
                // An empty result returns false, the same as a failure, so onRetorno shows the
                // not-found text.
                if(!mResultado.isEmpty()){
                    return true;
                }
            }catch (Exception e){
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            }finally {
                // Runs on success, on an empty result and after an exception, so the connection is
                // closed in every case.
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            // Rows reach the adapter's list on the UI thread only after the background work ends,
            // so the list is never changed off the main thread.
            ActivityMinhaEquipe.this.mLista.addAll(mResultado);
            callBack.onRetorno(aBoolean, mMensagem);
        }
    }

    @Override
    public void onRetorno(String hash, final String manual, Login login) {

    }

    @Override
    public void onRetorno(ArrayList<Roteiro> pLista) {

    }

    @Override
    public void onRetorno(ArrayList<Formulario> pLista, ArrayList<FormularioPerguntas> perguntas, ArrayList<FormularioSku> skus) {

    }

    @Override
    public void onRetorno(String hash, String manual, ArrayList<Formulario> formularios) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_refresh, which supplies the refresh item handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            try{
                Login login = new Login().init(ActivityMinhaEquipe.this);
                if(login == null){
                    SQLiteDatabase dbLogin = SqliteDataBaseHelper.openDB(ActivityMinhaEquipe.this);
                    try{
                        login = new Login().initReturn(ActivityMinhaEquipe.this, new LoginDAOHelper(dbLogin).select());
                    }finally {
                        SqliteDataBaseHelper.closeDB(dbLogin);
                    }
                }
                // At the login's own level, home leaves for ActivityPrincipal with the
                // slide-from-left transition; at any other level it reloads the next level number
                // instead.
                if(nivelTela == login.getNivel()){
                    SendIntent.with().mClassFrom(ActivityMinhaEquipe.this).mClassTo(ActivityPrincipal.class)
                            .mType(R.integer.slide_from_left).go();
                } else {
                    // The code for the reload is the first listed row's getCodRetorno; an empty
                    // list makes get(0) throw, which the catch below logs.
                    Integer codRetorno = mLista.get(0).getCodRetorno();
                    // Pre-increment stores the new level before the call: at level 1 with a login
                    // of level 3, nivelTela becomes 2 and rows for (2, codRetorno) load.
                    this.carregaTask(++nivelTela, codRetorno);
                }
            }catch (Exception e){
                LogTrace.logCatch(ActivityMinhaEquipe.this, getClass(), e, true);
            }
            return true;
        }

        if (id == R.id.refresh) {

            // Disabled until a dialog button is chosen, so repeated taps do not open more
            // confirmation dialogs.
            item.setEnabled(false);
            Alerta.showT(ActivityMinhaEquipe.this, getResources().getString(R.string.sincronizar),
                    getResources().getString(R.string.atualizar_efetividade),
                    getResources().getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Runs TaskEfetividade with the login's mobile user; if Login.init
                                // returns null the call throws and is logged.
                                new TaskEfetividade(ActivityMinhaEquipe.this).execute(new Login().init(ActivityMinhaEquipe.this).getUsuarioMobile());
                            }catch (Exception e){
                                LogTrace.logCatch(ActivityMinhaEquipe.this, getClass(), e, true);
                            }finally {
                                // The item is re-enabled as soon as the task is started, not when
                                // it finishes.
                                item.setEnabled(true);
                            }
                        }
                    },
                    getResources().getString(R.string.nao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Declining only re-enables the item.
                                item.setEnabled(true);
                            }catch (Exception e){
                                LogTrace.logCatch(ActivityMinhaEquipe.this, getClass(), e, true);
                            }finally {
                                item.setEnabled(true);
                            }
                        }
                    });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means the superclass never sees the back key
        // press; leaving the screen goes through the toolbar home button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
