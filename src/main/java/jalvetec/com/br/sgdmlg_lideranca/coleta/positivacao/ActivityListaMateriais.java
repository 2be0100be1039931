/*
 * Lists the material rows linked to the current Pesquisa and its store in a RecyclerView, loading
 * them off the UI thread. onCreate builds the views and an adapter bound to mPositivacaoPop, then
 * starts a Task. The Task reads the rows in the background and, on the UI thread, refills that
 * same list and notifies the adapter. The callback from FragmentoDialogColetaPositivacao only
 * redraws the current rows. The menu's back item either reloads or returns to ActivityColeta, and
 * the hardware back key is swallowed.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao;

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
import jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.fragmento.FragmentoDialogColetaPositivacao;
import jalvetec.com.br.sgdmlg_lideranca.dao.PositivacaoPopDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecyclePositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaMateriais extends AppCompatActivity implements View.OnClickListener, FragmentoDialogColetaPositivacao.RetornoResultadoFragmentDialog {
    private Toolbar toolbar;
    private Pesquisa mPesquisa;
    private ProgressWheel loading;
    private TextView txtNotFound;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Only the menu handler reads this. A nonzero value there makes back reload the list instead
     * of leaving the screen.
     */
    public Integer nivelTela = 0;
    private SQLiteDatabase db = null;
    private RecyclePositivacaoPop mRecycle;
    private ArrayList<PositivacaoPop> mPositivacaoPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_materiais);
        try {
            iniciaControles();
            carregaTask();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFinishUserDialog() {
        // Redraws from the rows already held in mPositivacaoPop; it does not query the database
        // again.
        mRecycle.notifyDataSetChanged();
    }

    private void iniciaControles() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.positivacaopop));
            setSupportActionBar(toolbar);
            loading = (ProgressWheel) findViewById(R.id.loading);
            txtNotFound = (TextView) findViewById(R.id.txtNotFound);
            recyclerView = (RecyclerView) findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            mPositivacaoPop = new ArrayList<>();
            // The adapter keeps this list instance, which is why onPostExecute refills it in place
            // instead of replacing it.
            mRecycle = new RecyclePositivacaoPop(this, mPositivacaoPop);
            recyclerView.setAdapter(mRecycle);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            // Loaded once here and read by each Task. If this fails the error is logged, and the
            // Task later fails when it reads from mPesquisa.
            mPesquisa = new Pesquisa().init(this);
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        // Hides any earlier "not found" message while a new load is running.
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void carregaTask() {
        // An AsyncTask can be executed only once, so every load builds a new Task.
        Task task = new Task(this);
        task.execute();
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;
        public SQLiteDatabase db = null;
        private ArrayList<PositivacaoPop> mPositivacaoTask;
        private String mMensagem = "";

        public Task(Context mContext) {
            this.context = mContext;
            // The constructor runs on the calling thread, normally the UI thread, so the spinner
            // appears before the background work starts.
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                PositivacaoPopDAOHelper useCases = new PositivacaoPopDAOHelper(db);
                // The rows are loaded here; the shared list is refilled and the adapter is
                // notified in onPostExecute, on the UI thread.
                // If mPesquisa failed to load, this throws and the task reports false.
                mPositivacaoTask = useCases.selListaMateriais(mPesquisa.getId(), mPesquisa.getCodLoja());
                // An empty result returns false, so the "not found" text is shown even though the
                // load worked.
                return mPositivacaoTask.isEmpty() ? false : true;
            } catch (Exception e) {
                // The logged message is kept in mMensagem, and the method falls through to return
                // false.
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);
            hideLoading();
            // When the load failed, mPositivacaoTask is still null, so the list is only cleared
            // and the screen ends up empty.
            if (mPositivacaoPop != null) {
                mPositivacaoPop.clear();
                if (mPositivacaoTask != null) {
                    mPositivacaoPop.addAll(mPositivacaoTask);
                }
                mRecycle.notifyDataSetChanged();
            }
            // Example: zero rows, or an exception, gives false, so only the "not found" text is
            // visible. One or more rows gives true and hides it.
            if (sucesso) {
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voltar) {
            // A nonzero level is reset to 0 and the list reloaded. Otherwise ActivityColeta is
            // started with flags that clear the activities above it, and this one finishes.
            if (nivelTela != 0) {
                nivelTela = 0;
                carregaTask();
            } else {
                Intent it = new Intent(ActivityListaMateriais.this, ActivityColeta.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key is ignored; navigation goes through the menu
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
