/*
 * Lists the kilometre-control records stored in the local SQLite database. The floating button
 * opens the registration screen, and the toolbar menu sends the records not yet sent. onCreate
 * binds the views and runs the inner Task, which reads the records on a worker thread, appends
 * them on the main thread to mListaKm and reports through onRetorno(boolean, String). The send
 * option asks for confirmation, passes the records whose flEnviado is 0 to TaskControleKm with
 * this activity as callback, and onRetornoTask writes the sent flag back to the database. mListaKm
 * is the adapter's backing list, so every change to it is followed by notifyDataSetChanged.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaControleKmDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskControleKm;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackTask_2;

public class ActivityListaControleKm extends AppCompatActivity implements View.OnClickListener, OnCallBack, OnCallBackTask_2
{

    private CoordinatorLayout mCoord;
    private Toolbar toolbar;
    private ProgressWheel loading;
    private RecyclerView rv;
    private FloatingActionButton fabAdd;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Same instance the adapter was built with, so records must be added to it in place rather
     * than by assigning a new list.
     */
    private ArrayList<ColetaControleKm> mListaKm;
    private RecycleListaControleKm mRecycle;

    public TextView txtNotFound;
    /**
     * Opened in onRetornoTask and held in a field so the finally block there can close it.
     */
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_controle_km);

        try
        {
            iniciaControles();

            Task task = new Task(this);
            task.execute();

        }
        catch (Exception e)
        {
            LogTrace.logCatch(this,this.getClass(),e,true);
        }
    }

    private void iniciaControles()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.lista_controledekm));
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected as navigation back to the
        // route list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCoord = (CoordinatorLayout) findViewById(R.id.mcoord);
        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);

        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdicionar);
        fabAdd.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);
        mListaKm = new ArrayList<>();
        // The adapter receives this activity and the still-empty list; Task fills the list later.
        mRecycle = new RecycleListaControleKm(this,mListaKm);
        rv.setAdapter(mRecycle);
    }

    @Override
    public void onClick(View v)
    {

        if(v == fabAdd)
        {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityCadastraControleKM.class)
                    .mType(R.integer.slide_from_right)
                    .go();
        }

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
    public void onRetorno(boolean sucesso, String mensagem)
    {
        // Visible by default and hidden only on success. Task reports success only when at least
        // one record was read, so both an empty table and a read error leave the not-found text
        // showing.
        txtNotFound.setVisibility(View.VISIBLE);

        if(sucesso)
        {
            txtNotFound.setVisibility(View.GONE);
        }

        mRecycle.notifyDataSetChanged();
    }

    /**
     * Handles the result of a send. On success, each record currently in mListaKm gets flEnviado 1
     * and is written back through the DAO. On failure the message appears in a red Snackbar. The
     * list is refreshed in both cases so the adapter shows the current flags.
     */
    @Override
    public void onRetornoTask(boolean sucesso, String mensagem, ArrayList<ColetaControleKm> lista)
    {

        try
        {

            if(sucesso)
            {

                db = SqliteDataBaseHelper.openDB(this);
                ColetaControleKmDAOHelper controleKmDAOHelper = new ColetaControleKmDAOHelper(db);

                for (ColetaControleKm coletaControleKm : mListaKm)
                {

                    // marca como enviado
                    coletaControleKm.setFlEnviado(1);
                    controleKmDAOHelper.update(coletaControleKm);

                }

            }
            else
            {
                Util.mensagemSnack(mCoord,mensagem, R.color.vermelho,R.drawable.ic_fechar);
            }

        }
        catch (Exception e)
        {
            LogTrace.logCatch(this,this.getClass(),e,true);
        }
        finally
        {
            // Closing runs even when an update throws, so the connection opened above does not
            // stay open.
            SqliteDataBaseHelper.closeDB(db);
        }

        mRecycle.notifyDataSetChanged();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_enviar, menu);
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // Up navigation goes to the route list with a left slide; returning true consumes the
            // event.
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaRoteiro.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        }
        else if(id == R.id.enviar)
        {

            // The button labelled enviar collects the unsent records and starts the send; the
            // cancelar button only dismisses the dialog.
            Alerta.show(this,getResources().getString(R.string.enviar_dados),getResources().getString(R.string.enviar_controle_km),getResources().getString(R.string.enviar),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    try
                    {

                        ArrayList<ColetaControleKm> mListaTask = new ArrayList<>();

                        // apenas os registros ainda nao enviados
                        for (ColetaControleKm coletaControleKm :  mListaKm)
                        {
                            // Only records with flag 0 count as unsent. Example: flags 0, 1, 0
                            // give a task list of two records. intValue() requires getFlEnviado()
                            // to be non-null; a null there is caught and logged below.
                            if(coletaControleKm.getFlEnviado().intValue() == 0)
                            {
                                mListaTask.add(coletaControleKm);
                            }
                        }

                        // An empty selection shows a Snackbar instead of starting a send task.
                        if(mListaTask.size() > 0)
                        {
                            TaskControleKm taskControleKm = new TaskControleKm(ActivityListaControleKm.this, mListaTask);
                            taskControleKm.execute();
                        }
                        else
                        {
                            Util.mensagemSnack(mCoord,getResources().getString(R.string.envio_controle_mensagem), R.color.vermelho,R.drawable.ic_fechar);
                        }

                    }
                    catch (Exception e)
                    {
                        LogTrace.logCatch(ActivityListaControleKm.this,this.getClass(),e,true);
                    }

                }
            }, getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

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
            // hardware back key does not leave this screen.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by the callback interfaces; this screen takes no action for this or the two
     * following variants.
     */
    @Override
    public void onRetorno()
    {

    }

    @Override
    public void onRetorno(String cod, String descricao, ArrayList<Formulario> formularios)
    {

    }

    @Override
    public void onRetorno(String cod, String descricao, Login login)
    {

    }

    /**
     * Reads every record on a worker thread and adds them on the main thread to mListaKm, the list
     * the adapter shows.
     */
    public class Task extends AsyncTask<Void,Void,Boolean>
    {

        private OnCallBack callBack;
        private Context context;
        private ArrayList<ColetaControleKm> mListaTask;
        private SQLiteDatabase db = null;
        private String mMensagem = "";

        /**
         * Must be constructed on the main thread because it shows the loading wheel at once. The
         * context must implement OnCallBack, or the cast throws ClassCastException.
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

                ColetaControleKmDAOHelper controleKmDAOHelper = new ColetaControleKmDAOHelper(db);
                mListaTask = controleKmDAOHelper.select();

                if(!mListaTask.isEmpty())
                {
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
            // mListaTask stays null when an exception happens before select returns, and the guard
            // keeps addAll from receiving null. An empty list is simply appended with no effect.
            if(mListaTask != null)
            {
                mListaKm.addAll(mListaTask);
            }
            // The callback comes after the list is filled, so the notifyDataSetChanged in
            // onRetorno sees the new records.
            callBack.onRetorno(sucesso, this.mMensagem);
        }
    }
}
