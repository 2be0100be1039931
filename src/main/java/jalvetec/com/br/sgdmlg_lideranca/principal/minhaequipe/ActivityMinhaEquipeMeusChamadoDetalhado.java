/*
 * Shows the detail rows of one team ticket picked on the list screen, read from the local SQLite
 * database. Setup reads the ticket and the list screen's date range and status from the intent
 * bundle. It then starts the inner Task, which clears the list, queries
 * MinhaEquipeAtendimentoChamadoDAOHelper in the background and reports to the three-argument
 * onRetorno. When that query finds nothing or fails and the run was flagged,
 * TaskAtualizacaoMinhaEquipeChamado is started, and the one-argument onRetorno runs the query
 * again. The refresh menu starts the same update after a confirmation dialog.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeAtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskAtualizacaoMinhaEquipeChamado;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackChamadoMinhaEquipe;

public class ActivityMinhaEquipeMeusChamadoDetalhado extends AppCompatActivity implements OnCallbackChamadoMinhaEquipe {

    public TextView txtNotFound;
    private ProgressWheel loading;
    private SQLiteDatabase db = null;
    private ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> mLista;
    private RecycleMinhaEquipeChamadoDetalhe mRecycle;
    /**
     * Ticket code taken from the bundle; every query and update on this screen uses it, including
     * reloads after the first.
     */
    private Long mCodAtendimento;

    /**
     * The list screen's filter values, kept only to be handed back on up navigation.
     */
    private String dataInicio;
    private String dataFim;
    private Integer statusChamado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_minha_equipe_chamado_detalhe);

        try {

            // The finally block closes this connection whether or not setup throws; the inner Task
            // opens its own connection for each query.
            db = SqliteDataBaseHelper.openDB(this);
            iniciaControles();

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));

        loading = findViewById(R.id.loading);
        txtNotFound = findViewById(R.id.txtNotFound);

        RecyclerView mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        MinhaEquipe mMinhaEquipe = new MinhaEquipe().init(this);
        mLista = new ArrayList<>();
        // The adapter wraps mLista itself, so Task clears and refills that same list in place and
        // then only needs to notify.
        mRecycle = new RecycleMinhaEquipeChamadoDetalhe(this, mLista, mMinhaEquipe.getCodPromotor());
        mRecyclerView.setAdapter(mRecycle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the bundle there is no ticket to show, so setup stops with an exception that
        // onCreate logs.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        MinhaEquipeMeusChamados minhaEquipeMeusChamados = (MinhaEquipeMeusChamados) bundle.getSerializable("minhaequipemeuschamados");
        mCodAtendimento = minhaEquipeMeusChamados.getCodAtendimentoChamado();

        this.dataInicio = bundle.getString("datainicio");
        this.dataFim = bundle.getString("datafim");
        // Bundle.getInt yields 0 when the key is absent, so a missing status comes back as 0 on up
        // navigation.
        this.statusChamado = bundle.getInt("spnstatus");

        toolbar.setTitle(minhaEquipeMeusChamados != null ? minhaEquipeMeusChamados.getDesDepartamento() : "ERRO");
        toolbar.setSubtitle(minhaEquipeMeusChamados != null ? minhaEquipeMeusChamados.getDesTipoAtendimento() : "ERRO");

        // The first load passes true, so an empty or failed result triggers one update attempt.
        new Task(this, true).execute(minhaEquipeMeusChamados.getCodAtendimentoChamado());

    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onRetorno(boolean statusAtualizacao) {
        new Task(this, statusAtualizacao).execute(mCodAtendimento);
    }

    @Override
    public void onRetorno(boolean sucesso, String mensagemErro, boolean statusAtualizacao) {
        txtNotFound.setVisibility(View.VISIBLE);
        if (!sucesso) {
            if (statusAtualizacao)
                new TaskAtualizacaoMinhaEquipeChamado(this).execute(mCodAtendimento);
        } else {
            txtNotFound.setVisibility(View.GONE);
            mRecycle.notifyDataSetChanged();
        }
    }

    /**
     * Results collect in mResultado off the UI thread and reach the shared mLista only in
     * onPostExecute, so the adapter's list is never changed from the background.
     */
    public class Task extends AsyncTask<Long, Void, Boolean> {

        private String mMensagem = "";
        private Context context;
        private boolean statusAtualizacao;
        private OnCallbackChamadoMinhaEquipe callbackChamado;
        private ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> mResultado = new ArrayList<>();

        public Task(Context context, boolean statusAtualizacao) {
            this.context = context;
            // The context must implement OnCallbackChamadoMinhaEquipe or this cast throws; this
            // activity does.
            this.callbackChamado = (OnCallbackChamadoMinhaEquipe) context;
            this.statusAtualizacao = statusAtualizacao;
        }

        public SQLiteDatabase db = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            // Emptying the list before the query keeps stale rows off screen while loading.
            if (mLista != null) {
                mLista.clear();
            }

            if (mRecycle != null) {
                mRecycle.notifyDataSetChanged();
            }

        }

        @Override
        protected Boolean doInBackground(Long... params) {

            try {
                db = SqliteDataBaseHelper.openDB(context);

                MinhaEquipeAtendimentoChamadoDAOHelper helper = new MinhaEquipeAtendimentoChamadoDAOHelper(db);

                mResultado.addAll(helper.select(params[0]));

                // Only a non-empty result counts as success; zero rows and exceptions both fall
                // through to false.
                if (!mResultado.isEmpty()) {
                    return true;
                }

            } catch (Exception e) {
                // An exception leaves the list empty and returns false. The
                // logged message is handed to the callback.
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
            // Appends to the list cleared in onPreExecute; on failure mResultado is empty, so the
            // screen stays empty.
            mLista.addAll(mResultado);
            callbackChamado.onRetorno(aBoolean, mMensagem, statusAtualizacao);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sends the filter back so the list screen, finding a bundle, restores dates and status
        // and searches again.
        if (id == android.R.id.home) {

            Bundle bundle = new Bundle();
            bundle.putString("datainicio", dataInicio);
            bundle.putString("datafim", dataFim);
            bundle.putInt("spnstatus", statusChamado);

            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityMinhaEquipeMeusChamados.class)
                    .mType(R.integer.slide_from_left)
                    .mBundle(bundle)
                    .go();
            return true;
        }

        // Only the dialog's positive button starts the update for this ticket; refresh then falls
        // through to the superclass.
        if (id == R.id.refresh) {

            try {
                Alerta.show(ActivityMinhaEquipeMeusChamadoDetalhado.this,
                        getResources().getString(R.string.minha_equipe_meus_chamados_atualizar_title),
                        getResources().getString(R.string.minha_equipe_meus_chamados_atualizar_message),
                        getResources().getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new TaskAtualizacaoMinhaEquipeChamado(ActivityMinhaEquipeMeusChamadoDetalhado.this)
                                        .execute(mCodAtendimento);
                            }
                        });

            } catch (Exception e) {
                LogTrace.logCatch(this, getClass(), e, true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so its default back handling does not run; leaving
        // goes through the up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
