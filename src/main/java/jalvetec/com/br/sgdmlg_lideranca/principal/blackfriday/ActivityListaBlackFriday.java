/*
 * Lists Black Friday rows from the local SQLite database for the store picked in a spinner.
 * onCreate wires the views and starts Task with codLoja 0. Task shows the loading wheel, clears
 * the rows and runs the query off the UI thread. It then fills mLista and reports through
 * onRetorno(boolean, String), which reloads the store spinner and shows or hides the not-found
 * text. Picking a store with a nonzero code reruns Task for that code, while code 0 only resets
 * the screen. The refresh menu item asks for confirmation before running TaskBlackFriday, and
 * onRetornoSinc reruns Task on success or shows the error.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterBlackFridayLojas;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBK;

/**
 * The activity is its own OnCallBackBK, so Task casts its context back to this activity to deliver
 * results; it is also its own spinner selection listener.
 */
public class ActivityListaBlackFriday extends AppCompatActivity implements OnCallBackBK, AdapterView.OnItemSelectedListener {

    //region Controles

    private ArrayList<BlackFriday> mLista, mListaLojas;
    private RecycleBlackFriday mRecycle;
    private AdapterBlackFridayLojas adapterBKLojas;

    private Spinner spnLoja;

    //endregion

    private TextView txtNotFound;
    private ProgressWheel loading;

    /**
     * Store code of the current query. It starts at 0, so the first Task run from onCreate queries
     * code 0 before any store is picked. onItemSelected overwrites it, and onRetornoSinc reuses
     * the last value.
     */
    private Integer codLoja = 0;

    //region Eventos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_blackfriday);
        try {

            controles();
            // The spinner is filled only after this first Task finishes, because carregaSpinner
            // runs from onRetorno(boolean, String).
            carregaTask();

        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);

        }
    }

    private void carregaTask() {

        // Task's constructor shows the wheel, and its onPreExecute clears mLista at once, because
        // execute runs onPreExecute on the calling UI thread before any background work.
        new Task(this).execute(codLoja);

    }


    //endregion

    //region Controles

    private void controles() throws Exception {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.blackfriday));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);

        final RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));

        spnLoja = (Spinner) findViewById(R.id.spn_loja);
        spnLoja.setOnItemSelectedListener(this);

        mListaLojas = new ArrayList<>();

        // The adapters are built over these list objects, so carregaSpinner and Task refill the
        // same lists in place and then notify, rather than assigning new lists.
        adapterBKLojas = new AdapterBlackFridayLojas(this, mListaLojas);
        spnLoja.setAdapter(adapterBKLojas);

        mLista = new ArrayList<>();
        mRecycle = new RecycleBlackFriday(this, mLista);
        rv.setAdapter(mRecycle);

    }

    private void carregaSpinner() {
        SQLiteDatabase db = null;
        try {

            // The list is cleared before refilling, so repeated callbacks replace the store
            // entries instead of appending duplicates.
            if (mListaLojas != null && mListaLojas.size() > 0) {
                mListaLojas.clear();
            }

            db = SqliteDataBaseHelper.openDB(this);
            BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(db);

            // Reads the store entries synchronously on the UI thread. The finally block closes the
            // database even when select throws.
            mListaLojas.addAll(blackFridayDAOHelper.select());

            adapterBKLojas.notifyDataSetChanged();

        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Empties the visible rows at once, whichever branch follows.
            mLista.clear();

            // Spinner items are the BlackFriday entries loaded by carregaSpinner, so the cast
            // holds for them.
            BlackFriday lojas = (BlackFriday) parent.getSelectedItem();

            codLoja = lojas.getCodLoja();

            // Code 0 runs no query: onRetorno(false, "") reloads the spinner and shows the
            // not-found text over an empty list. Any other code, for example 12, sets codLoja to
            // 12 and queries that store.
            if (!lojas.getCodLoja().equals(0))
                carregaTask();
            else
                onRetorno(false, "");

            mRecycle.notifyDataSetChanged();

        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //endregion

    //region Loading

    private void showLoading() {

        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    //endregion

    //region Events

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRetorno(String operacao, String mensagem, Login formulario) {

    }

    @Override
    public void onRetorno(String operacao, String mensagem, ArrayList<Formulario> formularios) {

    }

    @Override
    public void onRetorno() {

    }

    @Override
    public void onRetorno(int position) {
        // Redraws one row in place, leaving the rest of the list as it is.
        mRecycle.notifyItemChanged(position);

    }

    @Override
    public void onRetorno(boolean status, String mensagem) {
        // Stores are reloaded every time a Task finishes or store code 0 is picked.
        carregaSpinner();
        // The not-found text is shown by default and hidden only when status is true, which Task
        // reports only for a non-empty result.
        txtNotFound.setVisibility(View.VISIBLE);
        if (status) {
            txtNotFound.setVisibility(View.GONE);
        }

        mRecycle.notifyDataSetChanged();


    }

    @Override
    public void onRetornoSinc(boolean status, String mensagem) {

        // When the sync succeeds, Task reruns with the last codLoja. Otherwise the message is
        // shown with its HTML markup converted to plain text.
        if (status)
            carregaTask();
        else
            Alerta.show(this, getResources().getString(R.string.erro), String.valueOf(Html.fromHtml(mensagem)));
    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes to ActivityPrincipal through SendIntent with a slide-from-left
        // transition.
        if (id == android.R.id.home) {
            SendIntent
                    .with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal.class)
                    .mType(R.integer.slide_from_left)
                    .go();

            return true;

        } else if (id == R.id.refresh) {

            // Refresh asks for confirmation first. Only Yes starts TaskBlackFriday with this
            // activity as its context, while No just dismisses the dialog.
            Alerta.show(this,
                    getResources().getString(R.string.blackfriday),
                    getResources().getString(R.string.atualizar_blackfriday),
                    getResources().getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new TaskBlackFriday(ActivityListaBlackFriday.this).execute();
                        }
                    },
                    getResources().getString(R.string.nao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling super, so the base Activity back handling is
        // skipped for it. The toolbar up item is the shown way back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    //endregion

    //region Tasks

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        /**
         * The context must implement OnCallBackBK; the constructor casts it and throws
         * ClassCastException otherwise.
         */
        private OnCallBackBK callBack;
        /**
         * Stays empty unless the query throws, in which case it holds the text that
         * LogTrace.logCatch returns.
         */
        private String mMensagem = "";
        private SQLiteDatabase db = null;
        private ArrayList<BlackFriday> mResultado = new ArrayList<>();

        public Task(Context context) {
            this.context = context;
            // Runs on the constructing thread, so the wheel appears and the not-found text hides
            // before execute is called.
            showLoading();
            callBack = (OnCallBackBK) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the rows happens on the UI thread, before onPostExecute refills the list.
            mLista.clear();
            mRecycle.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // params[0] is the store code passed to execute. The database is closed in finally
                // whether the query succeeds or throws.
                db = SqliteDataBaseHelper.openDB(context);
                BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(db);

                // Rows are moved into mLista on the UI thread in onPostExecute, and the adapter
                // is notified through onRetorno.
                mResultado.addAll(blackFridayDAOHelper.select(params[0]));

                // Returns true only for at least one row; an empty result and a failure both
                // return false.
                if (!mResultado.isEmpty())
                    return true;

            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, getClass(), ex, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideLoading();

            // Appends to the list already cleared in onPreExecute, so rows from the previous run
            // do not remain.
            mLista.addAll(mResultado);

            // The activity's onRetorno(boolean, String) then notifies the adapter and sets the
            // not-found text.
            callBack.onRetorno(result, mMensagem);


        }

    }

    //endregion

}
