/*
 * Shows the list of forms for the current Pesquisa. onCreate wires the toolbar, the progress
 * wheel, the not-found text and a RecyclerView whose adapter is built on mLista, then starts Task.
 * Task shows the wheel when it is constructed and queries FormularioDAOHelper on a background
 * thread by the Pesquisa's id and store code. Back on the UI thread it hides the wheel, shows
 * txtNotFound when no rows came back, copies the rows into mLista and notifies the adapter. The
 * controls must be set up before Task is created, because its constructor and onPostExecute both
 * use them.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario;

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
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaFormulario extends AppCompatActivity {


    public Toolbar toolbar;
    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerView recyclerView;
    private ArrayList<Formulario> mLista;
    private RecycleListaFormulario mRecycle;
    private Pesquisa mPesquisa;

    private ProgressWheel loading;
    private TextView txtNotFound;

    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(jalvetec.com.br.sgdmlg_lideranca.R.layout.layout_lista_formulario);

        // Any failure here is logged through LogTrace.logCatch with its last flag true; if
        // iniciaControles throws, Task is never started and the list stays empty.
        try {
            iniciaControles();

            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.toolbar);
        toolbar.setTitle(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.formulario));
        setSupportActionBar(toolbar);

        loading = (ProgressWheel) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        recyclerView = (RecyclerView) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.rv);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built on this list instance, and Task adds its rows to it in place rather
        // than assigning a new list.
        mLista = new ArrayList<>();
        mRecycle = new RecycleListaFormulario(this, mLista);
        recyclerView.setAdapter(mRecycle);

        // mPesquisa supplies the id and store code that Task uses as query filters, so it must be
        // set before Task runs.
        mPesquisa = new Pesquisa().init(this);
    }

    /**
     * Hiding txtNotFound keeps an earlier not-found message from showing under the wheel while a
     * load is running.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(jalvetec.com.br.sgdmlg_lideranca.R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == jalvetec.com.br.sgdmlg_lideranca.R.id.voltar) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityColeta.class)
                    .mType(jalvetec.com.br.sgdmlg_lideranca.R.integer.slide_from_left)
                    .go();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass handling, so the screen is left through the
        // voltar menu item instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        private ArrayList<Formulario> mFormularioTask;
        private String mMensagem = "";

        public SQLiteDatabase db = null;


        /**
         * This runs on the UI thread from onCreate, so the wheel is visible before execute hands
         * the query to the background thread.
         */
        public Task(Context context) {
            this.context = context;

            showLoading();
        }


        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The connection is closed in the finally block on every path, including the
                // returns inside the try and any exception.
                db = SqliteDataBaseHelper.openDB(this.context);

                mFormularioTask = new FormularioDAOHelper(db).select(
                        mPesquisa.getId(),
                        mPesquisa.getCodLoja(),
                        1);

                // Appended to the same list the adapter was built with in onPostExecute, on the UI
                // thread, where the adapter is told.
                if(mFormularioTask.isEmpty()){
                    return false;
                }else{
                    return true;
                }


            } catch (Exception e) {
                // On failure mFormularioTask stays null and false is returned, so onPostExecute
                // shows the not-found text and adds nothing to the list.
                mMensagem = LogTrace.logCatch(this.context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideLoading();

            // A false result covers both an empty result and a failed query, and both show
            // txtNotFound.
            if(result){
                txtNotFound.setVisibility(View.GONE);
            }else{
                txtNotFound.setVisibility(View.VISIBLE);
            }

            if (mFormularioTask != null) {
                mLista.addAll(mFormularioTask);
            }

            mRecycle.notifyDataSetChanged();
        }
    }
}
