/*
 * Lists the promoters loaded from the local database on a background task and lets the user go
 * back to the main screen. onCreate binds the views, gives the mLPromotores list to
 * RecycleListaPromotores, and then starts Task. Task shows the loading wheel when it is created,
 * reads the list with its own connection in doInBackground, and in onPostExecute refills
 * mLPromotores and notifies the adapter. txtNotFound is shown when nothing was loaded. The back
 * key is ignored, and the voltar menu item navigates away.
 */
package jalvetec.com.br.sgdmlg_lideranca.dominiopdv;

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
import jalvetec.com.br.sgdmlg_lideranca.dao.PromotorDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaPromotores;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Promotor;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaPromotores extends AppCompatActivity implements View.OnClickListener{
    public Toolbar toolbar;
    /**
     * Passed to carregaTask from onCreate; starts at 0.
     */
    public Integer nivel = 0;
    private Pesquisa mPesquisa;
    private SQLiteDatabase db = null;
    private RecycleListaPromotores mRecycle;
    private ProgressWheel loading;
    private TextView txtNotFound;
    /**
     * The same list instance is handed to the adapter, and Task refills its contents rather than
     * assigning a new list to the field.
     */
    private ArrayList<Promotor> mLPromotores;
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_coleta_produtos);
        try {
            iniciaControles();
            // Started after iniciaControles because Task's constructor uses loading and
            // txtNotFound, and onPostExecute uses mRecycle and mLPromotores.
            carregaTask(nivel);
        } catch (Exception e) {
            LogTrace.logCatch(ActivityListaPromotores.this, getClass(), e, true);
        }
    }

    /**
     * Redraws the list from mLPromotores as it currently stands, without reloading from the
     * database.
     */
    public void onFinishUserDialog() {
        mRecycle.notifyDataSetChanged();
    }


    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.promotor));
        setSupportActionBar(toolbar);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));

        mLogin = new Login().init(ActivityListaPromotores.this);
        mLPromotores = new ArrayList<>();

        mRecycle = new RecycleListaPromotores(
                ActivityListaPromotores.this,
                mLPromotores, mLogin);

        rv.setAdapter(mRecycle);
        mPesquisa = new Pesquisa().init(ActivityListaPromotores.this);
    }


    //mostra visual de loading
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        // Hides the empty message while loading; onPostExecute decides whether it appears again.
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void carregaTask(Integer nivel) {
        // A new Task is created on every call, because an AsyncTask instance can be executed only
        // once.
        new Task(this).execute(nivel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    // Chama a Classe ao Pressionar a Seta para voltar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.voltar) {

            SendIntent
                    .with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal.class)
                    .mType(R.integer.slide_from_left).go();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is not passed to the superclass, so leaving goes through the voltar
            // menu item.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class Task extends AsyncTask<Integer, Void, Boolean>{
        /**
         * The task's own connection, separate from the activity's db field, opened and closed
         * inside doInBackground.
         */
        public SQLiteDatabase db = null;
        private ArrayList<Promotor> mPromotorTask;
        private Context context;
        private String mMensagem = "";

        public Task(Context context) {
            this.context = context;
            // Runs in the constructor; in the code shown, the task is created from onCreate on the
            // UI thread, so changing views here is allowed.
            showLoading();
        }


        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                PromotorDAOHelper helperPromotor = new PromotorDAOHelper(db);
                mPromotorTask = helperPromotor.selListaPromotores();
                // Returns true only for a non-empty list. An empty list or any exception gives
                // false, and onPostExecute shows txtNotFound in that case.
                if(!mPromotorTask.isEmpty()){
                    return true;
                }else{
                    return false;
                }
            }catch(Exception e){
                // The logged error text is kept in mMensagem, and execution falls through to
                // return false.
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            }finally {
                // Runs after the return value is set, so the connection is closed on success, on
                // an empty result and on failure.
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            if(aBoolean){
                txtNotFound.setVisibility(View.GONE);
            }else{
                txtNotFound.setVisibility(View.VISIBLE);
            }
            // Clearing first means a failed or empty load leaves the list empty rather than still
            // showing the previous promoters.
            mLPromotores.clear();
            // Null when the query threw before its result was assigned.
            if(mPromotorTask != null){
                mLPromotores.addAll(mPromotorTask);
            }
            // Called after the list is refilled so the adapter redraws with the new contents.
            mRecycle.notifyDataSetChanged();
        }
    }

    /**
     * Required by View.OnClickListener; it does nothing here.
     */
    @Override
    public void onClick(View v) {

    }
}
