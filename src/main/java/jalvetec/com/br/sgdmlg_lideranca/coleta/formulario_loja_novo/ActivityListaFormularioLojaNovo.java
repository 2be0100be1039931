/*
 * Lists the Formulario rows for the current Pesquisa's id and store code. An AsyncTask reads them
 * from SQLite into the list the RecyclerView adapter holds. onCreate sets up the toolbar and list
 * views and then starts Task. Task's constructor shows the progress wheel, doInBackground runs the
 * query, and onPostExecute hides the progress wheel, sets the not-found text and notifies the
 * adapter. The toolbar's up button returns to ActivityColeta with a slide animation and finishes
 * this activity.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo;

import android.app.ActivityOptions;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaFormularioLojaNovo extends AppCompatActivity {

    private SQLiteDatabase db = null;

    private ArrayList<Formulario> mLista;

    private ProgressWheel loading;
    private TextView txtNotFound;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private RecycleListaFormularioLojaNovo mRecycle;

    private Pesquisa mPesquisa;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_formulario);

        try {

            iniciaControles();
            // Task starts only after iniciaControles, since its constructor needs the progress
            // views and its query needs mPesquisa. If setup throws, no query is started.
            new Task(this).execute();


        } catch (Exception ex) {
            LogTrace.logCatch(this, this.getClass(), ex, true);
        }
    }

    private void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setSubtitle(getResources().getString(R.string.formulario));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        mLista = new ArrayList<Formulario>();

        mRecycle = new RecycleListaFormularioLojaNovo(this, mLista);
        recyclerView.setAdapter(mRecycle);

        // If this yields null, the query in Task throws. The error is logged and the screen shows
        // the not-found text.
        mPesquisa = new Pesquisa().init(this);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLEAR_TOP brings an existing ActivityColeta forward and removes the activities above it.
        // finish() then removes this one as well.
        if (item.getItemId() == android.R.id.home) {
            ActivityOptions mOption = ActivityOptions.makeCustomAnimation(this, R.anim.slide_from_left, R.anim.slide_to_right);
            Intent mIntent = new Intent(this, ActivityColeta.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent, mOption.toBundle());

            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The hardware back key is ignored; navigation goes through the toolbar.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;

        public SQLiteDatabase db = null;
        private String mMensagem = "";

        /**
         * Starts as an empty list, so onPostExecute can always add it to mLista, even after a
         * failed query.
         */
        private ArrayList<Formulario> mFormularioTask = new ArrayList<Formulario>();

        public Task(Context context) {
            this.context = context;
            showLoading();
        }


        @Override
        protected Boolean doInBackground(Integer... params) {
            try {

                db = SqliteDataBaseHelper.openDB(context);

                FormularLojaNovoDAOHelper mFormularioDAOHelper = new FormularLojaNovoDAOHelper(db);
                // Rows are collected off the main thread and moved into the adapter's list
                // in onPostExecute, before notifyDataSetChanged.
                mFormularioTask.addAll(mFormularioDAOHelper.select(mPesquisa.getId(),mPesquisa.getCodLoja()));

                // True only when rows were found. An exception is logged and ends in the false
                // below.
                if (!mFormularioTask.isEmpty()){
                    return true;
                }
            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, this.getClass(), ex, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // The not-found text is shown by default and hidden only when rows were found.
            txtNotFound.setVisibility(View.VISIBLE);
            if (result) {
                txtNotFound.setVisibility(View.GONE);
            }

            // Appended in every case. On a false result this adds nothing, because mFormularioTask
            // is still empty.
            mLista.addAll(mFormularioTask);
            mRecycle.notifyDataSetChanged();
        }
    }
}
