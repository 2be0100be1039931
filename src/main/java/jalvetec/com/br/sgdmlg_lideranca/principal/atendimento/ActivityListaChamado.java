/*
 * Shows the current user's support tickets, read from the local SQLite database. Each load runs
 * through the inner Task: onPreExecute empties the shared list and shows the spinner,
 * doInBackground queries AtendimentoChamadoDAOHelper by the logged person's code into a private
 * buffer, and onPostExecute copies that buffer into the list and reports through
 * onRetorno(boolean, String). The list object is shared with RecycleListaChamado, so it is changed
 * in place. A reload starts on create, after the new-ticket dialog finishes, and after a
 * successful server refresh.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.atendimento;

import android.content.Context;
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
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.fragmento.FragmentoDialogAtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskAtendimentoAtualizacao;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackProjeto;

/**
 * Lista os chamados do usuario. O botao abre um novo chamado e o menu baixa os chamados de novo
 * (TaskAtendimentoAtualizacao, que devolve o resultado por OnCallBackProjeto).
 */
public class ActivityListaChamado extends AppCompatActivity implements View.OnClickListener, OnCallBackProjeto, FragmentoDialogAtendimentoChamado.RetornoResultadoFragmentDialog {

    /**
     * The adapter holds this same instance, and reassigning it would leave the adapter on a stale
     * list, so only clear and addAll are used.
     */
    private ArrayList<AtendimentoChamado> mLista;
    private RecycleListaChamado mAdapter;
    private ProgressWheel loading;
    private TextView txtNotFound;
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_chamado);

        try {
            iniciaControles();
            // Task reads mLista, mAdapter, the loading views and mLogin, so it may only start
            // after iniciaControles has set them.
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.nome_app));
        mToolbar.setSubtitle(getResources().getString(R.string.chamado));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = findViewById(R.id.loading);
        txtNotFound = findViewById(R.id.txtNotFound);

        FloatingActionButton mFab = findViewById(R.id.fabAdicionar);
        mFab.setOnClickListener(this);

        RecyclerView mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mLista = new ArrayList<>();
        mAdapter = new RecycleListaChamado(this, mLista);
        mRecyclerView.setAdapter(mAdapter);

        // Supplies getCodPessoa, which is the key of the database query in Task.
        mLogin = new Login().init(this);
    }

    @Override
    public void onClick(View v) {
        try {
            new FragmentoDialogAtendimentoChamado().show(getSupportFragmentManager(), v);
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * O novo chamado ja foi gravado pelo dialogo, a lista e recarregada do banco.
     */
    @Override
    public void onFinishUserDialog(AtendimentoChamado atendimento) {
        new Task(this).execute();
    }

    /**
     * Retorno de TaskAtendimentoAtualizacao, so em caso de sucesso.
     */
    @Override
    public void onRetorno() {
        new Task(this).execute();
    }

    @Override
    public void onRetorno(boolean sucesso, String mensagem) {
        // The empty-state text is shown by default and hidden only on success. Success means at
        // least one ticket was found, so an empty result shows the text with no Toast. A database
        // error shows the text and also a Toast with the message that logCatch returned.
        txtNotFound.setVisibility(View.VISIBLE);
        if (sucesso) {
            txtNotFound.setVisibility(View.GONE);
        } else if (mensagem != null && !mensagem.isEmpty()) {
            Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
        }

        // The list was filled in onPostExecute just before this callback, so the adapter is
        // refreshed here for both outcomes.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRetorno(String status, String mensagem, Login login) {

    }

    @Override
    public void onRetorno(String status, String mensagem) {

    }

    private void showLoading() {
        // The empty-state text is hidden while loading, and onRetorno decides afterwards whether
        // it comes back.
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Loads tickets off the main thread. It must be built with an activity that implements
     * OnCallBackProjeto, because the constructor casts the context to it and any other context
     * throws ClassCastException.
     */
    public class Task extends AsyncTask<Void, Void, Boolean> {

        private String mMensagem = "";
        /**
         * Results are gathered here in the background and moved into mLista only on the main
         * thread, so the adapter's list is never changed from the worker thread.
         */
        private final ArrayList<AtendimentoChamado> mResultado = new ArrayList<>();
        private Context context;
        private SQLiteDatabase db = null;
        private OnCallBackProjeto callBack;

        public Task(Context context) {
            this.context = context;
            this.callBack = (OnCallBackProjeto) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

            // A lista e limpa antes da consulta para que recarregar substitua os chamados.
            mLista.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                mResultado.addAll(new AtendimentoChamadoDAOHelper(db).select(mLogin.getCodPessoa()));

                if (!mResultado.isEmpty()) {
                    // Returns true only when at least one ticket exists. An empty result and an
                    // exception both fall through to false, and they can be told apart because
                    // mMensagem stays empty on an empty result.
                    return true;
                }
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // Runs on success, on an empty result and on an exception alike, so the database
                // is closed however the query ends.
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            // Clearing again means that when two loads overlap, the last one to finish replaces
            // the list instead of both result sets being appended.
            mLista.clear();
            mLista.addAll(mResultado);
            callBack.onRetorno(aBoolean, mMensagem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        } else if (id == R.id.refresh) {
            // Downloads tickets from the server. The list is reloaded from the database only when
            // that task calls back.
            new TaskAtendimentoAtualizacao(this).execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Como nas outras listas, a saida e pela seta da toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the activity's default back handling, so
            // the hardware back key does nothing on this screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
