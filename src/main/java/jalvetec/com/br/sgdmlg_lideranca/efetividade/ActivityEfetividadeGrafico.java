/*
 * Shows the efetividade chart, read from the local SQLite database, inside mContainer. onCreate
 * sets up the toolbar, the loading wheel, the container and the next button, then starts the inner
 * Task. Task reads a Grafico through GraficoDAOHelper in the background and, on success, adds a
 * chart view built by GraficoPier; otherwise it shows a toast. The refresh menu item asks for
 * confirmation and runs TaskEfetividade with this activity. When the parameterless onRetorno
 * fires, a new Task runs, which first removes the chart held in mView.
 */
package jalvetec.com.br.sgdmlg_lideranca.efetividade;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.GraficoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.graficos.GraficoPier;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Grafico;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;

/**
 * Classe responsável por exibir o gráfico na aba efetividade
 */
public class ActivityEfetividadeGrafico extends AppCompatActivity implements View.OnClickListener, OnCallbackTask {

    //region [Variaveis]
    private FloatingActionButton    fabProximo;
    /**
     * Shown by each Task's constructor and hidden again in its onPostExecute.
     */
    private ProgressWheel           loading;
    private LinearLayout            mContainer;
    /**
     * The chart view currently inside mContainer. It is kept so the next Task can remove it before
     * adding a new one, so repeated reloads do not stack charts.
     */
    private View                    mView;
    /**
     * Opened and closed inside each Task's doInBackground, not held between runs.
     */
    private SQLiteDatabase          db = null;
    //endregion

    //region [OnCreate]
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before iniciaControles, whose findViewById calls search this layout.
        setContentView(R.layout.layout_efetividade_grafico);

        try {

            iniciaControles();
            // Task's constructor touches views, so the task has to be created on the main thread,
            // as it is here.
            new Task(ActivityEfetividadeGrafico.this).execute();
        } catch (Exception e) {

            LogTrace.logCatch(ActivityEfetividadeGrafico.this, getClass(), e, true);
        }
    }
    //endregion

    //region [Controles]
    private void iniciaControles() throws Exception {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.efetividade));
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar. The up arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressWheel)findViewById(R.id.loading);
        // Starts hidden; Task shows it while loading.
        hideLoading();

        mContainer    = (LinearLayout) findViewById(R.id.container_grafico);

        fabProximo    = (FloatingActionButton)findViewById(R.id.fabProximo);
        fabProximo.setOnClickListener(this);
    }

    private void showLoading(){

        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){

        loading.setVisibility(View.GONE);
    }
    //endregion

    //region [OnClick]
    @Override
    public void onClick(View v) {

        // Compares by reference; only the FAB registers this listener.
        if (v == fabProximo) {

            SendIntent.with()
                    .mClassFrom(ActivityEfetividadeGrafico.this)
                    .mClassTo(ActivityListaEfetividade.class)
                    .mType(R.integer.slide_from_right)
                    .go();
        }
    }
    //endregion

    //region [OnRetorno]
    @Override
    public void onRetorno(ArrayList<Roteiro> arrayList) {

    }

    /**
     * Left empty; only the parameterless onRetorno causes a reload on this screen.
     */
    @Override
    public void onRetorno(ArrayList<Formulario> formularios, ArrayList<FormularioPerguntas> formularioPerguntas, ArrayList<FormularioSku> skus) {

    }

    @Override
    public void onRetorno() {

        // Reloads the chart after a refresh; the new Task removes the previous chart first.
        new Task(ActivityEfetividadeGrafico.this).execute();
    }
    //endregion

    //region [Menu]
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // This menu supplies the R.id.atualizar item handled below.
        getMenuInflater().inflate(R.menu.menu_atualizar_efetividade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal.class).mType(R.integer.slide_from_left).go();

            return true;
        } else if (id == R.id.atualizar) {

            Alerta.show(ActivityEfetividadeGrafico.this, getResources().getString(R.string.atencao), getResources().getString(R.string.atualizar_efetividade), getResources().getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // The Login is built from stored data each time, so the user sent
                                // to TaskEfetividade is the current one.
                                Login mLogin = new Login().init(ActivityEfetividadeGrafico.this);
                                new TaskEfetividade(ActivityEfetividadeGrafico.this).execute(mLogin.getUsuarioMobile());
                            } catch (Exception e) {

                                LogTrace.logCatch(ActivityEfetividadeGrafico.this, getClass(), e, true);
                            }
                        }
                    },
                    getResources().getString(R.string.nao),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
        }

        // The refresh branch falls through to here and returns the superclass result, while the
        // dialog stays open.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region [OnKeyDown]
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The back key returns false here without calling super.onKeyDown, so the
                // Activity's default back handling from that method is skipped. Leaving the screen
                // goes through the up button or the FAB.
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region [Task]
    public class Task extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute on the main thread.
         */
        private Grafico   mGraficoTask;
        /**
         * Set to the erro_grafico text before the query, so a null result shows that text. On an
         * exception it is replaced by the text that logCatch returns.
         */
        private String    mMensagem = "";
        private Context   context;

        /**
         * Runs on the calling thread: it shows the wheel and detaches the old chart before the
         * background work starts.
         */
        public Task(Context context) {

            this.context = context;

            showLoading();

            if (mView != null) {

                mContainer.removeView(mView);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // A new connection is opened on each run; the finally block closes it on success,
                // on a null result and on an exception.
                db          = SqliteDataBaseHelper.openDB(context);
                mMensagem   = context.getResources().getString(R.string.erro_grafico);

                GraficoDAOHelper mGraficoDaoHelper  = new GraficoDAOHelper(db);
                mGraficoTask                        = mGraficoDaoHelper.select();

                // A null Grafico means there is nothing to draw, so the task reports failure and
                // the toast shows the preset message.
                if (mGraficoTask != null) {

                    return true;
                } else {

                    return false;
                }
            } catch (Exception e) {

                mMensagem = LogTrace.logCatch(context, getClass(), e, false);

                return false;
            } finally {

                SqliteDataBaseHelper.closeDB(db);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            hideLoading();

            try {

                // doInBackground returns only true or false, never null, so unboxing here cannot
                // throw.
                if (aBoolean) {

                    GraficoPier mGraficoPier    = new GraficoPier(context);
                    // The chart is stored in mView so the next Task can remove it.
                    mView                       = mGraficoPier.addDataEfetividade(mGraficoTask);
                    mContainer.addView(mView);
                } else {

                    Toast.makeText(context, mMensagem, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                LogTrace.logCatch(context, getClass(), e, true);
            }
        }
    }
    //endregion
}
