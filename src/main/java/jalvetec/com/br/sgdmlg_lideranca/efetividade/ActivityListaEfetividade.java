/*
 * Shows the Efetividade rows for one hierarchy level and lets the user move between levels, check
 * rows and attach a justification to them. nivelTela holds the level on screen, and carregaTask
 * starts the inner Task, which runs a database query for that level off the UI thread and hands
 * the rows to mLista, the list the RecycleEfetividadeGeral adapter shows. onRetornoNivel moves to
 * another level. The toolbar home button climbs one level (nivelTela + 1) until it reaches the
 * logged-in user's own level, then leaves for ActivityEfetividadeGrafico. The justification dialog
 * and the no-argument onRetorno both reload the current level, and checked rows drive the floating
 * button through listChecked and animateFab.
 */
package jalvetec.com.br.sgdmlg_lideranca.efetividade;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleEfetividadeGeral;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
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
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackNivelEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;

public class ActivityListaEfetividade extends AppCompatActivity implements View.OnClickListener,
        OnCallBackNivelEfetividade, OnCallbackTask,
        FragmentoDialogMinhaEquipeJustificativa.RetornoResultadoFragmentDialog {

    private ProgressWheel loading;
    private TextView txtNotFound;
    private FloatingActionButton fabAddJustificativa;
    private Animation animOpen;
    private Animation animClose;
    /**
     * The adapter holds this same instance, so every load clears and refills it in place instead
     * of replacing it; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<Efetividade> mLista;
    private RecycleEfetividadeGeral mRecycle;
    /**
     * Person code from the last onRetornoNivel call; the other reloads take the code from the
     * first loaded row instead.
     */
    public Integer codPessoa = 0;
    /**
     * Level on screen, sent as the first Task parameter: 0, 1 and 2 select the promotor,
     * supervisor and coordenador queries, and any other value selects the stores query.
     */
    public Integer nivelTela = 0;
    public Toolbar toolbar;
    /**
     * True while the floating button is shown and clickable, so repeated open requests don't
     * restart its open animation.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_efetividade_geral);
        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onFinishUserDialog() {
        try {
            // Reloads the level on screen once the justification dialog closes. The person code is
            // the first row's getCodAtual, so a value of 15 gives carregaTask(nivelTela, 15); an
            // empty list falls back to 0.
            carregaTask(nivelTela, (mLista.size() > 0 ? mLista.get(0).getCodAtual() : 0));
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.efetividade));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            loading = (ProgressWheel) findViewById(R.id.loading);
            txtNotFound = (TextView) findViewById(R.id.txtNotFound);

            fabAddJustificativa = (FloatingActionButton) findViewById(R.id.fabAdd);
            fabAddJustificativa.setOnClickListener(this);

            RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
            // Nós usamos o LinearLayoutManager
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(this));
            mLista = new ArrayList<>();
            mRecycle = new RecycleEfetividadeGeral(this, mLista);
            rv.setAdapter(mRecycle);

            // When init gives no login, the stored one is read through LoginDAOHelper and passed
            // to initRedirect; the level and person code below are then read from whichever login
            // was kept.
            Login l = new Login().init(this);

            SQLiteDatabase db = SqliteDataBaseHelper.openDB(this);
            LoginDAOHelper dao = new LoginDAOHelper(db);


            if (l == null) {
                l = dao.select();
                new Login().initRedirect(this, l, false);
            }
            // The connection is needed only for the login lookup; each Task opens and closes its
            // own.
            SqliteDataBaseHelper.closeDB(db);

            // nível inicial da tela é o nível do usuário logado
            nivelTela = l.getNivel();


            //carrega animação
            animOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            animClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

            // The first load uses the user's own level and person code.
            carregaTask(nivelTela, l.getCodPessoa());
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        // The not-found text stays hidden during the load; only onPostExecute decides whether it
        // shows again.
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Each load uses a new instance. The constructor shows the progress wheel at once on the
     * calling thread, and each instance keeps its own result list and database handle.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        private String mMensagem = "";
        public SQLiteDatabase db = null;
        private ArrayList<Efetividade> mResultado = new ArrayList<>();

        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Empties the visible list before the query runs, so rows from the previous level
            // aren't shown during the load.
            if (mLista != null)
                mLista.clear();

            if (mRecycle != null)
                mRecycle.notifyDataSetChanged();
        }

        /**
         * Fills a list of its own, which onPostExecute copies into mLista, the list the adapter
         * holds, before notifying the adapter. Returns true only when at least one row was loaded; an
         * empty result and an exception both give false.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                EfetividadeDAOHelper dao = new EfetividadeDAOHelper(db);

                // params[0] is the level and params[1] the person code, and both are forwarded to
                // the query; carregaTask(1, 42), for example, runs selectSupervisor(1, 42).
                switch (params[0]) {
                    case 0:
                        mResultado.addAll(dao.selectPromotor(params[0], params[1]));
                        break;

                    case 1:
                        mResultado.addAll(dao.selectSupervisor(params[0], params[1]));
                        break;

                    case 2:
                        mResultado.addAll(dao.selectCoordenador(params[0], params[1]));
                        break;

                    default:
                        mResultado.addAll(dao.selectLojasEfetividadeGeral(params[0], params[1]));
                        break;
                }

                if (!mResultado.isEmpty())
                    return true;
            } catch (Exception e) {
                // A failing open or query throws before addAll, so mResultado stays empty and the
                // screen shows the not-found text; the log call gets false as its last argument
                // and its text is kept in mMensagem.
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // Runs on every outcome, including when the query throws.
                SqliteDataBaseHelper.closeDB(db);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);
            hideLoading();
            // The not-found text is shown first and hidden only on success, so an empty result and
            // a failure look the same to the user.
            txtNotFound.setVisibility(View.VISIBLE);

            if (sucesso)
                txtNotFound.setVisibility(View.GONE);

            // Copying from mResultado here keeps every change to the adapter's list on the UI
            // thread.
            mLista.clear();
            mLista.addAll(mResultado);
            mRecycle.notifyDataSetChanged();
        }
    }

    public void carregaTask(Integer nivel, Integer codigoPessoa) {
        // Every call starts a new Task; nothing here cancels one that is already running.
        new Task(this).execute(nivel, codigoPessoa);
    }

    @Override
    public void onRetornoNivel(Integer codNivel, Integer pCodPessoa) {
        try {
            nivelTela = codNivel;
            codPessoa = pCodPessoa;
            carregaTask(nivelTela, codPessoa);
        } catch (Exception e) {
            Alerta.showNovaVersao(this, getResources().getString(R.string.erro), getResources().getString(R.string.erro_dados), getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendIntent.with()
                            .mClassFrom(ActivityListaEfetividade.this)
                            .mClassTo(ActivityEfetividadeGrafico.class)
                            .mType(R.integer.slide_from_left)
                            .go();
                }
            });
        }
    }

    /**
     * These two OnCallbackTask overloads do nothing on this screen; only the no-argument onRetorno
     * reloads the list.
     */
    @Override
    public void onRetorno(ArrayList<Roteiro> listaRoteiro) {

    }

    @Override
    public void onRetorno(ArrayList<Formulario> listaFormulario, ArrayList<FormularioPerguntas> listaPerguntas, ArrayList<FormularioSku> listaSku) {

    }

    @Override
    public void onRetorno() {
        try {
            // Same reload as onFinishUserDialog: the first row's getCodAtual, or 0 when the list
            // is empty. Errors open the same dialog as in onRetornoNivel.
            carregaTask(nivelTela, (mLista.size() > 0 ? mLista.get(0).getCodAtual() : 0));
        } catch (Exception e) {
            Alerta.showNovaVersao(this, getResources().getString(R.string.erro), getResources().getString(R.string.erro_dados), getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendIntent.with()
                            .mClassFrom(ActivityListaEfetividade.this)
                            .mClassTo(ActivityEfetividadeGrafico.class)
                            .mType(R.integer.slide_from_left)
                            .go();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAdd:
                // Only checked rows reach the dialog, serialized into its Bundle under the key
                // listaefetividade. With none checked, an alert shows instead and no dialog opens.
                ArrayList<Efetividade> listaCheckBox = new ArrayList<Efetividade>();
                for (Efetividade efetividade : mLista) {
                    if (efetividade.isChecked())
                        listaCheckBox.add(efetividade);
                }

                if (listaCheckBox.size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("listaefetividade", listaCheckBox);

                    FragmentoDialogMinhaEquipeJustificativa dialogFrag = new FragmentoDialogMinhaEquipeJustificativa();
                    // Back presses and outside touches don't dismiss the dialog.
                    dialogFrag.setCancelable(false);
                    dialogFrag.setArguments(args);
                    dialogFrag.show(getSupportFragmentManager(), v);
                } else {
                    Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.minha_equipe_just_lista_vazia));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_atualizar_efetividade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                try {
                    Login l = new Login().init(this);
                    // At the user's own level, home leaves for the chart screen; below that level,
                    // it climbs one level. For example, a level-2 user who moved to level 1
                    // presses home: 1 differs from 2, so the first row's getCodAnterior is read,
                    // nivelTela becomes 2 and that level reloads.
                    if (nivelTela == l.getNivel()) {
                        SendIntent.with()
                                .mClassFrom(this)
                                .mClassTo(ActivityEfetividadeGrafico.class)
                                .mType(R.integer.slide_from_left)
                                .go();
                    } else {
                        // The button closes first because the reload drops the current rows and
                        // their checks.
                        animateFab(false);
                        // With an empty list, get(0) throws before nivelTela is incremented, so
                        // the catch logs it and the level stays unchanged.
                        Integer codAnterior = mLista.get(0).getCodAnterior();
                        nivelTela = nivelTela + 1;
                        carregaTask(nivelTela, codAnterior);
                    }
                } catch (Exception e) {
                    LogTrace.logCatch(this, getClass(), e, true);
                }
                return true;

            case R.id.atualizar:
                // After confirmation, runs TaskEfetividade with the logged-in user's
                // getUsuarioMobile; "no" only dismisses. This case has no return of its own and
                // reaches the super call below.
                Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.atualizar_efetividade), getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Login login = new Login().init(ActivityListaEfetividade.this);
                                    new TaskEfetividade(ActivityListaEfetividade.this).execute(login.getUsuarioMobile());
                                } catch (Exception e) {
                                    LogTrace.logCatch(ActivityListaEfetividade.this, getClass(), e, true);
                                }
                            }
                        }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

        }

        return super.

                onOptionsItemSelected(item);

    }

    public void listChecked() {
        try {
            int cont = 0;
            // One or more checked rows opens the floating button, and none closes it.
            for (Efetividade efetividade : mLista) {
                if (efetividade.isChecked())
                    cont++;
            }

            if (cont > 0)
                animateFab(true);
            else
                animateFab(false);

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void animateFab(boolean open) throws Exception {
        try {
            if (!open) {
                // Closing always replays the close animation, even when the button is already
                // closed; opening is skipped while isOpen is true.
                fabAddJustificativa.startAnimation(animClose);
                // Keeps the hidden button from taking taps once the close animation ends.
                fabAddJustificativa.setClickable(false);
                isOpen = false;
            } else {
                if (!isOpen) {
                    fabAddJustificativa.startAnimation(animOpen);
                    fabAddJustificativa.setClickable(true);
                    isOpen = true;
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses skip super.onKeyDown, so the activity's default back handling doesn't run
        // from this key; the toolbar home button is the way up a level or out of the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
