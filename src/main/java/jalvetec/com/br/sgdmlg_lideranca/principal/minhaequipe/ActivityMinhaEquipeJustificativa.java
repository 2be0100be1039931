/*
 * Lists the Efetividade rows stored locally for the team member read from MinhaEquipe, with
 * checkboxes, and lets the user send the checked rows to a justification dialog or open a chart
 * dialog. The inner Task reads SQLite off the main thread into its own buffer and then refills
 * mLista in place, the list the adapter was built with. Task starts when the screen opens and
 * again whenever onRetorno() or onFinishUserDialog is called. Checking rows drives listChecked,
 * which shows or hides the add button through animateFab and the isOpen flag. The refresh menu
 * item asks for confirmation before starting TaskEfetividade.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeJustificativaGrafico;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeIndicador;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskBuscaEfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBuscarEfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;

/**
 * Acts as its own click listener and as the callback target for the sync tasks and the
 * justification dialog, so their results arrive here on this instance.
 */
public class ActivityMinhaEquipeJustificativa extends AppCompatActivity implements View.OnClickListener, OnCallbackTask, OnCallBackBuscarEfetividadeRetroativa,FragmentoDialogMinhaEquipeJustificativa.RetornoResultadoFragmentDialog {

    /**
     * Built in iniciaControles with mLista. Every reload clears or refills that list in place and
     * then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private RecycleMinhaEquipeJustificativa mAdapter;
    private ArrayList<Efetividade> mLista;
    /**
     * Assigned and closed inside each Task's doInBackground, so every Task run opens into and
     * closes this one field.
     */
    private SQLiteDatabase db = null;
    private ProgressWheel loading;
    private ProgressWheel loadingcabecalho;
    private TextView txtNotFound;
    private FloatingActionButton fabAddJustificativa;
    private Animation animOpen, animClose;
    /**
     * True while the open animation is the last one played. animateFab checks it so that checking
     * more rows does not restart the open animation, while hiding runs whatever its value.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_minha_equipe_justificativa);

        // Any setup failure is handed to LogTrace.logCatch rather than crashing onCreate.
        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.minha_equipe_justificativa));
        toolbar.setSubtitle(getResources().getString(R.string.minha_equipe));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = (ProgressWheel) findViewById(R.id.loading);
        loadingcabecalho = (ProgressWheel) findViewById(R.id.loadingcabecalho);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        fabAddJustificativa = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAddJustificativa.setOnClickListener(this);
        ImageView imgGrafico = (ImageView) findViewById(R.id.imggrafico);
        imgGrafico.setOnClickListener(this);

        RecyclerView mRecycleView = (RecyclerView) findViewById(R.id.rv);
        mRecycleView.setHasFixedSize(true);
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(lManager);
        mLista = new ArrayList<>();
        mAdapter = new RecycleMinhaEquipeJustificativa(this, mLista);
        mRecycleView.setAdapter(mAdapter);

        // The promoter code from this object is the key that Task queries by, here and in both
        // reload callbacks.
        MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);

        // Loaded once and reused by every animateFab call.
        animOpen = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fab_open);
        animClose = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fab_close);

        if (minhaEquipe!=null){
            toolbar.setSubtitle(minhaEquipe.getNomePromotor().toString());
        }

        // The first load. onPreExecute clears the list, so it starts out empty until the
        // background read finishes.
        new Task(this).execute(minhaEquipe.getCodPromotor());

        // Plays DropOut on the hand image with a 1000 ms duration and a repeat setting of 2. When
        // it ends, the image is hidden.
        YoYo.with(Techniques.DropOut)
                .duration(1000)
                .repeat(2)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // The hide is posted 100 ms after the animation's end callback. Setting
                        // GONE rather than INVISIBLE also frees its space in the layout.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageView img = (ImageView) findViewById(R.id.imghand);
                                img.setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                })
                .playOn(findViewById(R.id.imghand));
    }

    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == R.id.imggrafico) {
                // Turned off at once so that a quick second tap cannot open a second chart dialog
                // on top of the first.
                v.setClickable(false);
                FragmentoDialogMinhaEquipeJustificativaGrafico fragmentEvolucaoSemanalDetalhe = new FragmentoDialogMinhaEquipeJustificativaGrafico();
                // Not cancelable, so back presses or taps outside do not dismiss it; only the
                // dialog's own controls close it.
                fragmentEvolucaoSemanalDetalhe.setCancelable(false);
                fragmentEvolucaoSemanalDetalhe.show(getSupportFragmentManager(), v);
            } else if (v.getId() == R.id.fabAdd) {

                // Only checked rows go to the dialog. For example, with 5 rows of which rows 2 and
                // 4 are checked, a 2-item list goes into the bundle under "listaefetividade".
                ArrayList<Efetividade> lista = new ArrayList<>();
                for (Efetividade e : mLista) {
                    if (e.isChecked())
                        lista.add(e);
                }

                if (lista.size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("listaefetividade", lista);

                    FragmentoDialogMinhaEquipeJustificativa fragmentItensJustificativa = new FragmentoDialogMinhaEquipeJustificativa();
                    fragmentItensJustificativa.setCancelable(false);
                    fragmentItensJustificativa.setArguments(args);
                    fragmentItensJustificativa.show(getSupportFragmentManager(), v);

                } else {
                    // With nothing checked no dialog opens; only the warning alert appears.
                    Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.minha_equipe_just_lista_vazia));
                }

            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    /**
     * Rescans the whole list on every call instead of keeping a running count. One or more checked
     * rows shows the button; zero hides it. With 3 checked rows, count is 3 and animateFab(true)
     * runs.
     */
    public void listChecked() {
        try {
            int count = 0;
            for (Efetividade e : mLista) {
                if (e.isChecked()) {
                    count++;

                }
            }
            if (count > 0) {
                animateFab(true);
            } else {
                animateFab(false);
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * On the hide path the close animation plays even if the button is already hidden, and the
     * button stops taking clicks. On the show path nothing happens when isOpen is already true.
     */
    private void animateFab(boolean mostrar) throws Exception {

        try {
            if (!mostrar) {
                fabAddJustificativa.startAnimation(animClose);
                fabAddJustificativa.setClickable(false);
                isOpen = false;
            } else {
                if (!isOpen) {
                    fabAddJustificativa.startAnimation(animOpen);
                    fabAddJustificativa.setClickable(true);
                    isOpen = true;
                }

            }

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    private void showLoadingCabecalho() {
        loadingcabecalho.setVisibility(View.VISIBLE);
    }

    private void hideLoadingCabecalho() {
        loadingcabecalho.setVisibility(View.GONE);
    }

    /**
     * Hiding txtNotFound here keeps the "not found" text from showing while a load is in progress.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Takes the promoter code as its single Integer parameter and returns true only when at least
     * one row was read.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Stays empty unless doInBackground catches an exception; onPostExecute shows an error
         * alert only when it is non-empty.
         */
        String mMensagem = "";
        Context context;
        /**
         * Filled on the background thread, so mLista is not changed there while the adapter may be
         * reading it.
         */
        ArrayList<Efetividade> mLojas = new ArrayList<>();

        public Task(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Runs on the UI thread before the background read, so old rows disappear as the
            // spinner appears.
            if (mLista != null)
                mLista.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {

                // Closed in the finally block on every path, including both return statements and
                // the catch.
                db = SqliteDataBaseHelper.openDB(context);

                EfetividadeRetroativoDAOHelper dao = new EfetividadeRetroativoDAOHelper(db);

                // Only this list's emptiness is used below, to decide whether to start the server
                // fetch.
                ArrayList<EfetividadeIndicador> lista = dao.selectIndadorEfetividade(params[0]);

                EfetividadeDAOHelper daoEfetividade = new EfetividadeDAOHelper(db);
                // Rows are collected here and moved into mLista, the list the adapter holds, only
                // in onPostExecute, where the adapter is notified.
                mLojas.addAll(daoEfetividade.selectLojas(params[0]));

                // no indicators stored locally yet: fetch them from the server
                if (lista.isEmpty()) {
                    new TaskBuscaEfetividadeRetroativa(context).execute(params[0]);
                }

                // The result reflects only the locally read rows; a server fetch started above
                // does not change it.
                if (mLojas.isEmpty())
                    return false;
                else
                    return true;

            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            // Reached only after the catch block, so a failure shows the same "not found" state as
            // an empty result, plus the alert.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // Shown by default and hidden only when rows were found, so both an empty result and
            // an error leave the text visible.
            txtNotFound.setVisibility(View.VISIBLE);
            if (result) {
                txtNotFound.setVisibility(View.GONE);
            }
            // Runs whatever the result, appending whatever the buffer holds.
            mLista.addAll(mLojas);
            mAdapter.notifyDataSetChanged();
            if (!mMensagem.isEmpty()) {
                try {
                    Alerta.show(context, getResources().getString(R.string.erro), mMensagem);
                } catch (Exception e) {
                    LogTrace.logCatch(context, context.getClass(), e, true);
                }
            }
        }
    }

    @Override
    public void onRetorno(ArrayList<Roteiro> lista) {

    }

    /**
     * Reloads the list, reading MinhaEquipe again so the current promoter code is used.
     */
    @Override
    public void onRetorno() {
        try {
            MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
            new Task(this).execute(minhaEquipe.getCodPromotor());

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Called when the justification dialog reports it has finished; reloading replaces the rows so
     * the list matches the database after the dialog's changes.
     */
    @Override
    public void onFinishUserDialog() {
        try {
            MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
            new Task(this).execute(minhaEquipe.getCodPromotor());
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onRetorno(ArrayList<Formulario> lista, ArrayList<FormularioPerguntas> listaperguntas, ArrayList<FormularioSku> listaSkus) {

    }

    @Override
    public void onRetornoBuscar(boolean result, String descricao) {
        // Only failures are reported to the user; a successful fetch is silent here.
        if (!result) {
            try {
                Alerta.show(this, getResources().getString(R.string.erro), descricao);
            } catch (Exception e) {
                LogTrace.logCatch(this, getClass(), e, true);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes to ActivityMinhaEquipeMenu with a slide-from-left transition type;
            // together with onKeyDown this is how the screen is left.
            SendIntent.with().mClassFrom(this).mClassTo(ActivityMinhaEquipeMenu.class).mType(R.integer.slide_from_left).go();
            return true;
        } else if (id == R.id.refresh) {
            // Disabled until the user answers the confirmation, so a second tap cannot stack
            // dialogs. Both the yes and the no handler enable it again.
            item.setEnabled(false);
            Alerta.showT(ActivityMinhaEquipeJustificativa.this, getResources().getString(R.string.sincronizar), getResources().getString(R.string.atualizar_efetividade), getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The button is hidden before the sync starts, and the sync runs with the
                        // logged-in user's mobile user value.
                        animateFab(false);
                        Login usuario = new Login().init(ActivityMinhaEquipeJustificativa.this);
                        new TaskEfetividade(ActivityMinhaEquipeJustificativa.this).execute(usuario.getUsuarioMobile());
                    } catch (Exception e) {
                        LogTrace.logCatch(ActivityMinhaEquipeJustificativa.this, getClass(), e, true);
                    } finally {
                        item.setEnabled(true);
                    }
                }
            }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        item.setEnabled(true);
                    } catch (Exception e) {
                        LogTrace.logCatch(ActivityMinhaEquipeJustificativa.this, getClass(), e, true);
                    } finally {
                        item.setEnabled(true);
                    }
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns without calling super for the back key, so the default back handling never
        // starts and the hardware back button does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;

        return super.onKeyDown(keyCode, event);

    }
}
