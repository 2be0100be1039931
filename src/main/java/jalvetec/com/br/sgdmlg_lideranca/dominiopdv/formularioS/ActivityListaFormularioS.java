/*
 * Lists the forms stored in the local SQLite database for the current Pesquisa and its store,
 * loading them off the UI thread. onCreate builds the toolbar, the RecyclerView and its adapter
 * over the empty mLista, and mPesquisa, then starts Task. Task shows the progress wheel when it is
 * constructed, runs the query in doInBackground, and in onPostExecute fills mLista and switches
 * the not-found text. The toolbar's voltar item moves to ActivityColetaAvaliacoes, while the
 * hardware back key does not close the screen.
 */
package jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS;

import android.content.Context;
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
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityColetaAvaliacoes;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaFormularioS extends AppCompatActivity {

    private SQLiteDatabase db = null;
    private Pesquisa mPesquisa;
    private ProgressWheel loading;
    public Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecycleListaFormularioS mRecycle;
    private ArrayList<Formulario> mLista;
    private TextView txtNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_formulario);
        try {
            // iniciaControles has to run before Task is built, because the Task constructor calls
            // showLoading, which uses loading and txtNotFound, and doInBackground reads mPesquisa.
            // A failure in either call is only logged through LogTrace, and the screen stays as
            // inflated.
            iniciaControles();
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.formulario));
        setSupportActionBar(toolbar);
        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // setHasFixedSize lets the RecyclerView skip measuring itself again when the adapter's
        // items change.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mLista = new ArrayList<Formulario>();
        mRecycle = new RecycleListaFormularioS(ActivityListaFormularioS.this, mLista);
        recyclerView.setAdapter(mRecycle);
        // mPesquisa supplies the id and store code for the query. If init returns null, the getId
        // call in doInBackground throws, and the catch there turns it into the not-found message.
        mPesquisa = new Pesquisa().init(ActivityListaFormularioS.this);
    }

    /**
     * Hiding txtNotFound here keeps an earlier not-found message from showing next to the wheel.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        public SQLiteDatabase db = null;
        private ArrayList<Formulario> mFormularioTask;
        private String mMensagem = "";
        private Context context;

        /**
         * The constructor runs on the thread that creates the Task, the UI thread in onCreate, so
         * the wheel is visible before execute starts the background work.
         */
        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The database is opened on the background thread and closed in finally, whether
                // the query returns or throws.
                db = SqliteDataBaseHelper.openDB(context);
                // The query uses the literal form type 3 together with the Pesquisa id and store
                // code.
                mFormularioTask = new FormularioDAOHelper(db).select(mPesquisa.getId(), mPesquisa.getCodLoja(), 3);
                // mLista is the same list the adapter holds. Rows are added to it in
                // onPostExecute, on the UI thread, before notifyDataSetChanged.
                // True only when at least one row was loaded. A failure falls through to return
                // false, so an error shows the same txtNotFound as an empty result. The error text
                // stays in mMensagem.
                return mFormularioTask.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the UI thread. The wheel is hidden and notifyDataSetChanged is
            // called in both outcomes, so the list redraws even when nothing was added.
            hideLoading();
            if (aBoolean) {
                mLista.addAll(mFormularioTask);
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
            mRecycle.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        // Returning true lets the inflated menu_voltar be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The voltar item opens ActivityColetaAvaliacoes with the slide_from_left animation and
        // reports the item as handled. Any other item goes to the superclass.
        if (item.getItemId() == R.id.voltar) {
            SendIntent.with().
                    mClassFrom(ActivityListaFormularioS.this).
                    mClassTo(ActivityColetaAvaliacoes.class).
                    mType(R.integer.slide_from_left).
                    go();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key skips super.onKeyDown, so the default back handling
        // never starts. The voltar menu item is the way to leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }
}
