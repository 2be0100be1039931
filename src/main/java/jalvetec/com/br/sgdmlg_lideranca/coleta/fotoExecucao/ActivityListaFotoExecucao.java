/*
 * Lists the execution photos saved for the current Pesquisa. onCreate sets up the views and the
 * Pesquisa, then runs Task once. Task reads the rows from SQLite in the background and copies them
 * into the list that RecycleListaFotoExecucao shows. The add button and a tapped row both go
 * through abreColeta. It starts the collection screen and closes this one, so the list is built
 * fresh each time the screen opens. The Back key is swallowed, and only the menu item returns to
 * ActivityColeta.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao;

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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFotoExecucaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Lista as fotos de execução gravadas na Pesquisa atual. O botão adicionar e o toque numa linha
 * abrem ActivityColetaFotoExecucao, que volta para esta tela.
 */
public class ActivityListaFotoExecucao extends AppCompatActivity implements View.OnClickListener {

    /* RECYCLER VIEW */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecycleListaFotoExecucao mRecycle;

    /**
     * This list is shared with mRecycle, which keeps the same object. It is filled in place in
     * onPostExecute and then notifyDataSetChanged is called, so it must never be replaced by a new
     * list.
     */
    private ArrayList<ColetaFotoExecucao> mLColetaFotoExecucao;

    private Toolbar toolbar;
    /* BOTOES */
    private FloatingActionButton fabAdd;
    public TextView txtNotFound;
    private ProgressWheel loading;

    /* ENTIDADE*/
    private Pesquisa mPesquisa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_info_vendas);

        try {
            iniciaControles();
            // This must come after iniciaControles. The Task constructor already touches loading
            // and txtNotFound, and doInBackground reads mPesquisa. If setup failed, the resulting
            // exception is caught below.
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Inicia todos os controles da tela
     */
    private void iniciaControles() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.foto_execucao));
            setSupportActionBar(toolbar);

            loading = findViewById(R.id.loading);
            txtNotFound = findViewById(R.id.txtNotFound);

            fabAdd = findViewById(R.id.fabAdicionar);
            fabAdd.setOnClickListener(this);

            recyclerView = findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            mLColetaFotoExecucao = new ArrayList<>();
            mRecycle = new RecycleListaFotoExecucao(this, mLColetaFotoExecucao);
            recyclerView.setAdapter(mRecycle);

            // This is the Pesquisa whose id filters the photo rows in Task, so it must be set
            // before the task runs.
            mPesquisa = new Pesquisa().init(this);

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fabAdd) {
            abreColeta(null);
        }
    }

    /**
     * Abre a coleta: null para uma nova, ou a gravada para alterar
     */
    public void abreColeta(ColetaFotoExecucao coletaFotoExecucao) {
        // A null extra means a new photo collection, and a saved ColetaFotoExecucao means editing
        // that one.
        Intent intent = new Intent(this, ActivityColetaFotoExecucao.class);
        intent.putExtra("coletaFotoExecucao", coletaFotoExecucao);
        // CLEAR_TOP plus finish() leaves no copy of this list on the stack. The collection screen
        // has to start it again to come back.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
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
        // Back key is ignored; navigation goes through the menu
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Task para consulta das coletas do banco de dados
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Each Task opens its own connection and closes it inside doInBackground, so it is never
         * used after the background step ends.
         */
        public SQLiteDatabase db = null;
        private Context context;
        private ArrayList<ColetaFotoExecucao> mResultado = new ArrayList<>();

        public Task(Context context) {
            this.context = context;
            loading.setVisibility(View.VISIBLE);
            txtNotFound.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                // This reads only the rows of the current Pesquisa id. The rows go into mResultado
                // and not into the adapter's list, because that list may only change on the UI
                // thread.
                mResultado.addAll(new ColetaFotoExecucaoDAOHelper(db).selLista(mPesquisa.getId()));
                // An empty result returns false, just like an exception does, and onPostExecute
                // then shows txtNotFound.
                return !mResultado.isEmpty();
            } catch (Exception e) {
                LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // The close is in finally, so the connection is released on both the success path
                // and the error path.
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            loading.setVisibility(View.GONE);
            txtNotFound.setVisibility(success ? View.GONE : View.VISIBLE);
            // This only appends without clearing first, which fits because the task runs once per
            // onCreate.
            mLColetaFotoExecucao.addAll(mResultado);
            mRecycle.notifyDataSetChanged();
        }
    }
}
