/*
 * Lists the promoter forms of the logged-in user's open survey and lets the user send them.
 * onCreate sets up the views, finds or creates that survey, and starts Task, which loads the forms
 * in the background into the list bound to the recycler. The send menu item checks that the forms
 * are filled and ready, then, after confirmation, runs TaskEnviarDadosFormularioPromotor with the
 * survey. The toolbar's home button logs out of the survey and slides back to ActivityPrincipal,
 * while the hardware back key is kept from its default handling.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.formulario;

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
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDadosFormularioPromotor;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaFormularioP extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * The field is shared by onCreate and the send menu item, and each of them opens and closes it
     * around its own work.
     */
    private SQLiteDatabase db = null;

    private ArrayList<Formulario> mLista;
    private RecycleListaFormularioP mRecycle;

    private Login mLogin;
    private Pesquisa mPesquisa;

    //loading
    private ProgressWheel loading;
    private TextView txtNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_formulario);

        try {
            // The connection opened here serves the survey lookup or insert in iniciaControles. It
            // is closed in finally right after Task is started, and Task opens its own.
            db = SqliteDataBaseHelper.openDB(this);
            iniciaControles();

            // Task's constructor calls showLoading, so it must run after iniciaControles has found
            // the loading views.
            Task task = new Task(this);
            task.execute();

        } catch(Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }

    }

    private void iniciaControles() throws Exception {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setSubtitle(getResources().getString(R.string.formulario));
        toolbar.setNavigationIcon(R.drawable.ic_voltar);
        setSupportActionBar(toolbar);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView rvLista = (RecyclerView) findViewById(R.id.rv);
        rvLista.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvLista.setLayoutManager(mLayoutManager);
        // The adapter keeps this same list object, so Task can append to it later and notify the
        // adapter.
        mLista = new ArrayList<>();
        mRecycle = new RecycleListaFormularioP(this, mLista);
        rvLista.setAdapter(mRecycle);

        mLogin = new Login().init(this);

        PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);
        // Looks up the user's existing survey. When none is found, a new one is built from the
        // login with store code 0 and a sent flag of 0, then inserted.
        mPesquisa = pesquisaDAOHelper.select(0, mLogin.getCodPessoa());
        if (mPesquisa != null) {
            new Pesquisa().initPesquisaFormulario(this, mPesquisa, false, null);
        } else {
            mPesquisa =new Pesquisa();
            mPesquisa.setCodLoja(0);
            mPesquisa.setCodPessoa(mLogin.getCodPessoa());
            mPesquisa.setCodRota(mLogin.getCodRota());
            mPesquisa.setCodBU(mLogin.getCodBU());
            // The pattern HH counts hours 0-23, so a time just after midnight is written with hour
            // 00, not 24.
            mPesquisa.setData(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            mPesquisa.setFlEnviado(0);
            // The object returned by insert replaces mPesquisa, so later getId calls read the
            // stored record.
            mPesquisa = pesquisaDAOHelper.insert(mPesquisa);
            new Pesquisa().initPesquisaFormulario(this, mPesquisa, false, null);
        }

    }

    /**
     * Hides the not-found text while loading, so it cannot show under the spinner.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Loads the survey's promoter forms off the UI thread and hands them to the activity's list in
     * onPostExecute. It reads mPesquisa, mLista and mRecycle from the enclosing activity.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private String mMensagem = "";
        /**
         * This buffer is filled in the background and only copied into mLista on the UI thread, so
         * the adapter's list is never touched from the worker thread.
         */
        private ArrayList<Formulario> mResultado = new ArrayList<>();
        public SQLiteDatabase db = null;
        private Context context;

        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... strings) {
            try {
                db = SqliteDataBaseHelper.openDB(context);

                FormularioDAOHelper formularioDAOHelper = new FormularioDAOHelper(db);

                //INICIA LISTA
                mResultado.addAll(formularioDAOHelper.selectPromotor(mPesquisa.getId(), mPesquisa.getCodLoja()));

                if (!mResultado.isEmpty()) {
                    return true;
                }

            } catch(Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            // The not-found text is shown by default and hidden only for a true result. The
            // results are appended even when the list is empty, which leaves it unchanged.
            txtNotFound.setVisibility(View.VISIBLE);

            if (aBoolean) {
                txtNotFound.setVisibility(View.GONE);
            }

            mLista.addAll(mResultado);
            mRecycle.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enviar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.enviar) {
            try {

                db = SqliteDataBaseHelper.openDB(this);

                // Nothing is sent without a login or with no forms listed. The item is still
                // reported as handled, and finally closes the connection.
                if (mLogin == null || mLista.size() <= 0) return true;

                FormularioDAOHelper formularioDAOHelper = new FormularioDAOHelper(db);

                //preenchimento do formulário pendente
                if (formularioDAOHelper.validaPreenchimentoP(mPesquisa.getId())) {
                    Alerta.show(this,
                            getResources().getString(R.string.atencao),
                            getResources().getString(R.string.preenchimento_formulario_pendente));
                    return true;
                }

                //formulário pronto para envio
                if (formularioDAOHelper.validaEnvioP(mPesquisa.getId())) {
                    Alerta.show(this,
                            getResources().getString(R.string.atencao),
                            getResources().getString(R.string.envio_formulario),
                            getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This runs after the user confirms, by which time finally has
                                    // already closed the activity's connection; the task receives
                                    // the survey object itself.
                                    TaskEnviarDadosFormularioPromotor task = new TaskEnviarDadosFormularioPromotor(ActivityListaFormularioP.this, mPesquisa);
                                    task.execute();
                                }
                            },
                            getResources().getString(R.string.nao),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    Alerta.show(this,
                            getResources().getString(R.string.atencao),
                            getResources().getString(R.string.preenchimento_enviado_pendente));
                    return true;
                }

            } catch (Exception e) {
                LogTrace.logCatch(this, getClass(), e, true);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }

            return true;
        } else if(id == android.R.id.home) {
            //Logout
            new Pesquisa().logout(this, false);
            //Volta activity principal
            SendIntent.with()
                    .mClassFrom(ActivityListaFormularioP.this)
                    .mClassTo(ActivityPrincipal.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For KEYCODE_BACK this returns false without calling super, so the default back handling
        // does not run. Any other key goes to super.
        return (keyCode != KeyEvent.KEYCODE_BACK) && super.onKeyDown(keyCode, event);
    }
}
