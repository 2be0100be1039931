/*
 * Lists the products of the current survey's store as a drill-down by category, subcategory, brand
 * and SKU. The public nivel field picks the level and codCategoria, codSubCategoria and codMarca
 * filter it. carregaTask runs an AsyncTask that queries ColetaProdutoDAOHelper off the main thread
 * and then copies the rows into the list the adapter shows. The voltar menu item steps back one
 * level at a time and returns to ActivityColeta from level 0.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.produto;

import android.content.Context;
import android.content.Intent;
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.coleta.produto.fragmento.FragmentoDialogColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaProdutoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaColetaProduto extends AppCompatActivity implements View.OnClickListener, FragmentoDialogColetaProduto.RetornoResultadoFragmentDialog {
    /**
     * Variaveis
     */
    public Toolbar toolbar;
    private Pesquisa mPesquisa;
    private TextView txtNotFound;
    private ProgressWheel loading;
    /**
     * Filter codes read by the level queries; each stays 0 until set.
     */
    public Integer codMarca = 0;
    public Integer codCategoria = 0;
    public Integer codSubCategoria = 0;
    /**
     * Current drill-down level: 0 category, 1 subcategory, 2 brand, 3 SKU.
     */
    public Integer nivel = 0;
    /**
     * This is the list instance handed to the adapter; onPostExecute clears and refills it instead
     * of replacing it, so the adapter sees the new rows.
     */
    private ArrayList<Produto> mLProduto;
    private RecyclerView mRecyclerView;
    private RecycleColetaProduto mRecycle;
    private RecyclerView.LayoutManager mLayoutManager;

    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Carrega o layout da activity
        setContentView(R.layout.layout_lista_coleta_produtos);
        try {
            // iniciaControles must run first, because the Task constructor uses the loading view
            // and doInBackground reads mPesquisa.
            iniciaControles();
            carregaTask(nivel);
        } catch (Exception e) {
            LogTrace.logCatch(this, this.getClass(), e, true);
        }
    }

    @Override
    public void onFinishUserDialog() {
        // Redraws the rows after the product dialog reports a save, without querying again.
        mRecycle.notifyDataSetChanged();
    }

    private void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        // Seta o titulo do toobar
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        // Seta o subtitulo
        toolbar.setSubtitle(getResources().getString(R.string.produto));
        // Adiciona a action bar
        setSupportActionBar(toolbar);

        loading = findViewById(R.id.loading);
        txtNotFound = findViewById(R.id.txtNotFound);
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLProduto = new ArrayList<>();
        mRecycle = new RecycleColetaProduto(this, mLProduto);
        mRecyclerView.setAdapter(mRecycle);
        // Survey whose store code and id filter every query.
        mPesquisa = new Pesquisa().init(this);
    }

    /**
     * Mostra o loading
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    /**
     * Esconde o loading
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Each call starts a new task; vNivel reaches doInBackground as params[0].
     */
    public void carregaTask(Integer vNivel) {
        // Cria a task para carregar os produtos do nivel informado
        Task mTask = new Task(this);
        mTask.execute(vNivel);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adiciona o menu principal
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.voltar) {

            // Back steps down one level and reloads; for example, 3 to 2 shows brands again with
            // the same category and subcategory filters. At level 0 it opens ActivityColeta, with
            // CLEAR_TOP clearing activities above it, and finishes this one.
            if (nivel == 3) {
                nivel = 2;
                carregaTask(nivel);
            } else if (nivel == 2) {
                nivel = 1;
                carregaTask(nivel);
            } else if (nivel == 1) {
                nivel = 0;
                carregaTask(nivel);
            } else {
                Intent mIntent = new Intent(this, ActivityColeta.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                finish();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching the superclass, leaving navigation to the
        // voltar menu item.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        private ArrayList<Produto> mProdutoTask;
        private String mMensagem = "";
        public SQLiteDatabase db = null;

        /**
         * The constructor runs on the calling thread, the main thread here, so the loading view is
         * shown before the background work starts.
         */
        public Task(Context pContext) {
            context = pContext;
            // Minstra o loading
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean vDados = false;
            // Pega os dados do banco

            try {
                db = SqliteDataBaseHelper.openDB(context);

                ColetaProdutoDAOHelper mDb = new ColetaProdutoDAOHelper(db);

                mProdutoTask = new ArrayList<>();

                // The level picks the query, and each deeper level adds one more filter code. Any
                // other value yields an empty list.
                if (params[0] == 0) {
                    mProdutoTask = mDb.selectCategoria(mPesquisa.getCodLoja(), mPesquisa.getId());
                } else if (params[0] == 1) {
                    mProdutoTask = mDb.selectSubCategoria(mPesquisa.getCodLoja(), mPesquisa.getId(), codCategoria);
                } else if (params[0] == 2) {
                    mProdutoTask = mDb.selectMarca(mPesquisa.getCodLoja(), mPesquisa.getId(), codCategoria, codSubCategoria);
                } else if (params[0] == 3) {
                    mProdutoTask = mDb.selectSku(mPesquisa.getCodLoja(), mPesquisa.getId(), codMarca, codCategoria, codSubCategoria);
                } else {
                    mProdutoTask = new ArrayList<>();
                }

                // True only when rows were found; an exception leaves it false and stores the
                // logged message in mMensagem.
                vDados = !mProdutoTask.isEmpty();

            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, this.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }

            return vDados;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();

            // Se a lista nao for nula
            if (mLProduto != null) {
                mLProduto.clear();
                if (mProdutoTask != null) {
                    mLProduto.addAll(mProdutoTask);
                }
            }

            if (result) {
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
            mRecycle.notifyDataSetChanged();

        }
    }
}
