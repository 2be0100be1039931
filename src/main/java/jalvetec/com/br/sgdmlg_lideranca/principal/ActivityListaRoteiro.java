/*
 * Shows the locally stored routes in a list, with a floating button that opens the store search
 * screen and an up arrow that returns to the main screen. onCreate binds the views and runs the
 * inner Task, which reads the routes from SQLite on a worker thread, appends them on the main
 * thread to mRoteiro and then reports through onRetorno(boolean, String). That callback shows the
 * not-found text unless at least one route was read, then refreshes the adapter. The hardware back
 * key is suppressed, so the up arrow is this screen's way back to the main screen.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adicionar_lojas.ActivityListaBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

public class ActivityListaRoteiro extends AppCompatActivity implements View.OnClickListener, OnCallBack
{

    private ProgressWheel loading;
    private TextView txtNotFound;
    private RecycleRoteiro mRecycle;
    /**
     * Same instance the adapter holds; Task appends to it, so it must not be replaced after
     * iniciaControles.
     */
    private ArrayList<Roteiro> mRoteiro;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_roteiro);

        try
        {
            iniciaControles();

            ActivityListaRoteiro.Task task = new ActivityListaRoteiro.Task(this);
            task.execute();

        }
        catch (Exception e)
        {
            LogTrace.logCatch(this,this.getClass(),e,true);
        }

    }

    private void iniciaControles() throws Exception
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.roteiro));
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);

        FloatingActionButton fabAdicionar = (FloatingActionButton) findViewById(R.id.fabAdicionar);
        FloatingActionButton fabKm = (FloatingActionButton) findViewById(R.id.fabkm);


        fabAdicionar.setOnClickListener(this);
        fabKm.setOnClickListener(this);
        // fabKm is hidden when the screen starts, though its listener is set; when clicked,
        // onClick opens the kilometre-control list for it.
        fabKm.setVisibility(View.GONE);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        mRoteiro = new ArrayList<>();
        mRecycle = new RecycleRoteiro(this,mRoteiro);
        rv.setAdapter(mRecycle);



    }

    private void showLoading()
    {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading()
    {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {

        // Buttons are told apart by view id; both open their screen with a right slide, while up
        // navigation uses a left slide.
        if(v.getId() == R.id.fabAdicionar)
        {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaBuscarLojas.class)
                    .mType(R.integer.slide_from_right)
                    .go();
        }
        else if(v.getId() == R.id.fabkm)
        {

            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaControleKm.class)
                    .mType(R.integer.slide_from_right)
                    .go();

        }

    }

    /**
     * Required by OnCallBack; this screen takes no action for this variant or for the two
     * overloads further down.
     */
    @Override
    public void onRetorno()
    {

    }

    @Override
    public void onRetorno(boolean sucesso, String mensagem)
    {
        // Visible by default and hidden only on success. An empty route table and a read error
        // both leave the not-found text showing.
        txtNotFound.setVisibility(View.VISIBLE);

        if(sucesso)
        {
            txtNotFound.setVisibility(View.GONE);
        }

        mRecycle.notifyDataSetChanged();
    }

    @Override
    public void onRetorno(String cod, String descricao, Login login)
    {

    }

    @Override
    public void onRetorno(String cod, String descricao, ArrayList<Formulario> formularios)
    {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // Up navigation returns to ActivityPrincipal; returning true consumes the event.
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning false without calling super skips the default back handling, so the
            // hardware back key does not close this screen.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the routes on a worker thread and appends them on the main thread to mRoteiro, the
     * list behind the adapter.
     */
    public class Task extends AsyncTask<Void,Void,Boolean>
    {

        private OnCallBack callBack;
        private Context context;
        private ArrayList<Roteiro> mRoteiroTask;
        private SQLiteDatabase db = null;
        private String mMensagem = "";

        /**
         * Must be constructed on the main thread because it shows the loading wheel immediately.
         * The context must implement OnCallBack, or the cast throws ClassCastException.
         */
        public Task(Context context)
        {
            this.context = context;

            showLoading();
            callBack = (OnCallBack)context;
        }

        @Override
        protected Boolean doInBackground(Void... unused)
        {

            try
            {
                db = SqliteDataBaseHelper.openDB(context);

                RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
                mRoteiroTask = roteiroDAOHelper.lista();

                if (!mRoteiroTask.isEmpty()) {
                    return true;
                }
            }
            catch(Exception e)
            {
                this.mMensagem = LogTrace.logCatch(context,this.getClass(),e,false);
            }
            finally
            {
                // Runs on every path, including the early return after a successful read.
                SqliteDataBaseHelper.closeDB(db);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean sucesso)
        {
            super.onPostExecute(sucesso);

            hideLoading();
            // mRoteiroTask stays null when an exception happens before lista() returns, so nothing
            // is appended in that case.
            if (mRoteiroTask != null) {
                mRoteiro.addAll(mRoteiroTask);
            }
            // The callback comes after the routes are appended, so its notifyDataSetChanged shows
            // them.
            callBack.onRetorno(sucesso, this.mMensagem);
        }
    }

}
