/*
 * Shows a two-level list of floor-share links for the current survey and store. A background task
 * loads the rows from SQLite and copies them into a list that the RecyclerView adapter was built
 * on. onCreate sets up the views and loads level 0. The "voltar" menu item either goes back to
 * level 0 or, when already there, returns to ActivityColeta. After saving, the quantity dialog
 * calls onFinishUserDialog, which only redraws the adapter.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare;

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
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.fragmento.FragmentoDialogFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.dao.VinculoFloorShareDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityListaFloorShare extends AppCompatActivity implements FragmentoDialogFloorShare.RetornoResultadoFragmentDialog{
    private SQLiteDatabase db = null;

    /**
     * Screen level: 0 selects the first-level query, and any other value is passed to the
     * second-level query. The back menu item reads it, but carregaTask does not set it.
     */
    public Integer nivelTela = 0;

   private Toolbar toolbar;
   private Pesquisa mPesquisa;
   private ProgressWheel loading;
   private TextView txtNotFound;
   private RecyclerView recyclerView;
   /**
    * onPostExecute clears and refills this same instance instead of assigning a new list, and then
    * notifies the adapter that was constructed with it.
    */
   private ArrayList<VinculoFloorShare> mVinculoFloorShare;
   private RecycleFloorShare mRecycle;
   private RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_floorshare);
        try {
            // Must run before carregaTask, because the Task constructor calls showLoading, which
            // uses the loading and txtNotFound views set up here.
            iniciaControles();
            carregaTask(nivelTela);
         } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }


    @Override
    public void onFinishUserDialog() {
       // Only redraws the rows already in the list; it does not run the database query again.
       mRecycle.notifyDataSetChanged();
    }


    private void iniciaControles() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.floorshare));
            setSupportActionBar(toolbar);
            loading = (ProgressWheel) findViewById(R.id.loading);
            txtNotFound = (TextView) findViewById(R.id.txtNotFound);

            recyclerView = (RecyclerView) findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            mVinculoFloorShare = new ArrayList<>();
            mRecycle = new RecycleFloorShare(this,mVinculoFloorShare);
            recyclerView.setAdapter(mRecycle);

            // Provides the survey id and store code that both task queries filter on.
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

    public void carregaTask(Integer nivel) {
        // Each call starts a new task. The constructor runs on the calling thread, so the spinner
        // appears before the query starts.
        new Task(this).execute(nivel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voltar) {
            // For example, with nivelTela 5, back resets it to 0 and reloads the first level,
            // staying in this activity.
            if (nivelTela != 0) {
                nivelTela = 0;
                carregaTask(nivelTela);
            } else {
                // CLEAR_TOP removes any activities stacked above an existing ActivityColeta before
                // it is shown again.
                Intent intent = new Intent(this, ActivityColeta.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is not passed to super, so its default handling there does not run.
            // Users navigate through the menu item instead.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;
        /**
         * This connection belongs to the task and shadows the activity's own db field. It is
         * opened and closed inside doInBackground.
         */
        public SQLiteDatabase db = null;
        private String mMensagem = "";
        private ArrayList<VinculoFloorShare> mVinculoFloorShareTask;

        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                VinculoFloorShareDAOHelper vinculoFloorShareDAOHelper = new VinculoFloorShareDAOHelper(db);

                // Level 0 filters by survey id and store. Any other level is passed between those
                // two arguments of the second-level query.
                if (integers[0] == 0){
                    mVinculoFloorShareTask = vinculoFloorShareDAOHelper.selFloorSharePrimeiroNivel(mPesquisa.getId(),mPesquisa.getCodLoja());
                }
                else {
                    mVinculoFloorShareTask = vinculoFloorShareDAOHelper.selFloorShareSegundoNivel(mPesquisa.getId(),integers[0],mPesquisa.getCodLoja());
                }


                // Returns true only when rows were found. An empty result returns false, and
                // onPostExecute then shows the "not found" text.
                return mVinculoFloorShareTask.isEmpty() ? false : true;
            } catch (Exception e) {
                // On failure the message is logged, the task list may still be null, and the
                // method falls through to return false.
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // The connection is closed even when a query throws.
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            if (mVinculoFloorShare != null){
                mVinculoFloorShare.clear();
                // If the query failed and left this null, the shared list stays cleared and the
                // screen shows the empty state.
                if (mVinculoFloorShareTask != null) {
                    mVinculoFloorShare.addAll(mVinculoFloorShareTask);
                }
            }
            mRecycle.notifyDataSetChanged();
            if (aBoolean) {
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

}
