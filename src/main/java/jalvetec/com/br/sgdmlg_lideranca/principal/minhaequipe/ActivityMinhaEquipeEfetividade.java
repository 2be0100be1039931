/*
 * Shows a promoter's effectiveness screen: a horizontal header of indicator cards above a list of
 * store rows, both read from the local SQLite database for the promoter code taken from
 * MinhaEquipe. iniciaControles wires the views and starts two AsyncTasks, TaskCabecalho for the
 * header and Task for the list. Each task assigns the shared db field in the background and closes
 * it in finally. When the header finds no local indicators it starts a server fetch, and the
 * onRetornoBuscar callback then reruns the header task with buscarServidor turned off. The refresh
 * menu item runs TaskEfetividade after confirmation, and the no-argument onRetorno callback
 * reloads both tasks.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeEfetividadeGrafico;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeEfetividade;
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

public class ActivityMinhaEquipeEfetividade extends AppCompatActivity implements OnCallbackTask, OnCallBackBuscarEfetividadeRetroativa, View.OnClickListener, FragmentoDialogMinhaEquipeEfetividadeGrafico.RetornoResultadoFragmentDialog {

    /**
     * Bound once to mLista; the tasks change that list in place and then call
     * notifyDataSetChanged, so the list instance is never replaced.
     */
    private RecycleMinhaEquipeEfetividade mAdapter;
    private ArrayList<Efetividade> mLista;
    /**
     * loading covers the store list and loadingcabecalho covers the indicator header; each task
     * toggles only its own spinner.
     */
    private ProgressWheel loading, loadingcabecalho;
    /**
     * Shared by both tasks: each assigns it from openDB in doInBackground and passes it to closeDB
     * in finally.
     */
    private SQLiteDatabase db = null;
    private TextView txtNotFound;
    /**
     * Holds the header view built by retornaCabecalho; TaskCabecalho empties it before each run
     * and adds the new view afterwards.
     */
    private CoordinatorLayout lnHorizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_minha_equipe_efetividade);
        // Any failure while wiring views or starting the tasks goes to LogTrace.logCatch instead
        // of escaping onCreate.
        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setTitle(getResources().getString(R.string.minha_equipe_efetividade));
        // This generic subtitle is replaced below by the promoter's name when MinhaEquipe.init
        // returns an object.
        toolbar.setSubtitle(getResources().getString(R.string.minha_equipe));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = ((ProgressWheel) findViewById(R.id.loading));
        loadingcabecalho = ((ProgressWheel) findViewById(R.id.loadingcabecalho));
        txtNotFound = ((TextView) findViewById(R.id.txtNotFound));
        ((ImageView) findViewById(R.id.imggrafico)).setOnClickListener(this);
        lnHorizontal = ((CoordinatorLayout) findViewById(R.id.lnhorizontalscroll));
        RecyclerView recyclerView = ((RecyclerView) findViewById(R.id.rv));
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // relayout of itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLista = new ArrayList<>();
        mAdapter = new RecycleMinhaEquipeEfetividade(this, mLista);
        recyclerView.setAdapter(mAdapter);

        MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
        if (minhaEquipe != null) toolbar.setSubtitle(minhaEquipe.getNomePromotor().toString());

        // Plays DropOut on the imghand hint image for 1000 ms with repeat(2). It then sets the
        // image to GONE 100 ms after the animation ends, so the image no longer takes layout
        // space.
        YoYo.with(Techniques.DropOut)
                .duration(1000)
                .repeat(2)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.imghand).setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                })
                .playOn(findViewById(R.id.imghand));
        // Header and list load in parallel from the same promoter code read by init above.
        new TaskCabecalho(this).execute(minhaEquipe.getCodPromotor());
        new Task(this).execute(minhaEquipe.getCodPromotor());
    }

    private void showLoadingCabecalho() {
        loadingcabecalho.setVisibility(View.VISIBLE);
    }

    private void hideLoadingCabecalho() {
        loadingcabecalho.setVisibility(View.GONE);
    }

    /**
     * Also hides the not-found text so it does not sit under the spinner during a reload;
     * Task.onPostExecute decides whether to show it again.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * This overload and the one below do nothing here; only the no-argument onRetorno reloads the
     * screen.
     */
    @Override
    public void onRetorno(ArrayList<Formulario> pformularioArrayList, ArrayList<FormularioPerguntas> pformularioPerguntas, ArrayList<FormularioSku> pformularioSkuArrayList) {

    }

    @Override
    public void onRetorno(ArrayList<Roteiro> proteiroArrayList) {

    }

    /**
     * Re-reads MinhaEquipe so the current promoter code is used, then reloads header and list from
     * the database.
     */
    @Override
    public void onRetorno() {
        try {
            MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
            new TaskCabecalho(this).execute(minhaEquipe.getCodPromotor());
            new Task(this).execute(minhaEquipe.getCodPromotor());
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imggrafico:
                    // The image stops taking clicks before the dialog opens, so further taps on it
                    // do not show another copy. The view itself is handed to the dialog's show
                    // method.
                    v.setClickable(false);
                    FragmentoDialogMinhaEquipeEfetividadeGrafico fragmentoDialogMinhaEquipeEfetividadeGrafico = new FragmentoDialogMinhaEquipeEfetividadeGrafico();
                    // A non-cancelable DialogFragment is not dismissed by the back key or by
                    // touches outside it.
                    fragmentoDialogMinhaEquipeEfetividadeGrafico.setCancelable(false);
                    fragmentoDialogMinhaEquipeEfetividadeGrafico.show(getSupportFragmentManager(), v);
                    break;
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onFinishUserDialog() {
        // Called back by the chart dialog when it finishes; locks the screen to portrait, upright
        // or upside down as the sensor reports.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Receives the result of the retroactive server fetch that TaskCabecalho starts when no local
     * indicators exist.
     */
    @Override
    public void onRetornoBuscar(boolean sucesso, String msg) {
        try {
            MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
            if (sucesso) {
                TaskCabecalho taskCabecalho = new TaskCabecalho(this);
                // Turned off so that, if the local table is still empty after a successful fetch,
                // the header keeps its placeholder card instead of starting the fetch again in a
                // loop.
                taskCabecalho.buscarServidor = false;
                taskCabecalho.execute(minhaEquipe.getCodPromotor());
            } else {
                // On failure the server message is shown in an error alert, and the header keeps
                // whatever TaskCabecalho last drew.
                Alerta.show(this, getResources().getString(R.string.erro), msg);
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Builds the header in memory as a LinearLayout, which is horizontal by default. It holds one
     * CardView per indicator, or a single placeholder card when the list is empty, so it never
     * returns null.
     */
    private View retornaCabecalho(ArrayList<EfetividadeIndicador> listaIndicadores, Context context) throws Exception {
        View mView = null;
        LinearLayout linearLayoutBase = new LinearLayout(context);
        linearLayoutBase.setLayoutParams(getParans(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false));
        if (listaIndicadores.size() > 0) {
            for (EfetividadeIndicador indicadores : listaIndicadores) {
                CardView cardViewPelo = new CardView(context);
                // Each card asks for 220 px width with weight 1, so the cards share the row's
                // leftover or missing width evenly; all sizes here are raw pixels, not dp.
                cardViewPelo.setLayoutParams(getParans(220, LinearLayout.LayoutParams.WRAP_CONTENT, true));
                cardViewPelo.setRadius(9);
                cardViewPelo.setContentPadding(5, 5, 5, 5);
                cardViewPelo.setMaxCardElevation(15);
                cardViewPelo.setCardElevation(9);
                TextView mTexto = new TextView(context);
                // indicators with order 1 or 2 are percentages
                String htmlTexto = "<b><big>" + indicadores.getResultado().toString() + (indicadores.getOrdem() == 1 || indicadores.getOrdem() == 2 ? "%" : "") + "</big></b><br><br>";
                // Result and name are separated by two line breaks. For example, order 1 with
                // result 85 gives a big bold "85%" above the small indicator name, while order 3
                // gives "85" without the sign.
                htmlTexto += "<small>" + indicadores.getIndicador().toString() + "</small>";
                mTexto.setGravity(Gravity.CENTER);
                mTexto.setText(Html.fromHtml(htmlTexto));
                mTexto.setPadding(0, 5, 0, 0);
                cardViewPelo.addView(mTexto);
                linearLayoutBase.addView(cardViewPelo);
            }
            mView = linearLayoutBase;
        } else {
            CardView cardViewPelo = new CardView(context);
            // The placeholder card wraps its content width and has a fixed height of 150 px.
            cardViewPelo.setLayoutParams(getParans(LinearLayout.LayoutParams.WRAP_CONTENT, 150, true));
            cardViewPelo.setRadius(9);
            cardViewPelo.setContentPadding(5, 5, 5, 5);
            cardViewPelo.setMaxCardElevation(15);
            cardViewPelo.setCardElevation(9);
            TextView mTexto = new TextView(context);
            String htmlTexto = "<small>Nenhuma informação encontrada!!!</small>";
            mTexto.setGravity(Gravity.CENTER);
            mTexto.setTextColor(context.getResources().getColor(R.color.projeto));
            mTexto.setText(Html.fromHtml(htmlTexto));
            cardViewPelo.addView(mTexto);
            linearLayoutBase.addView(cardViewPelo);
            mView = linearLayoutBase;
        }
        return mView;
    }


    /**
     * Always sets weight 1 and centered gravity, and adds 5 px margins on every side only when
     * margens is true. The base row uses MATCH_PARENT with no margins, and the cards use margins.
     */
    private LinearLayout.LayoutParams getParans(Integer comprimento, Integer altura, boolean margens) throws Exception {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(comprimento, altura);
        if (margens)
            params.setMargins(5, 5, 5, 5);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The home arrow opens ActivityMinhaEquipeMenu through SendIntent with a slide-from-left
        // transition.
        if (id == android.R.id.home) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityMinhaEquipeMenu.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        } else if (id == R.id.refresh) {
            try {
                // The item stays disabled while the confirmation is open so repeated taps cannot
                // stack dialogs; both buttons re-enable it in finally.
                item.setEnabled(false);
                Alerta.showT(
                        this,
                        getResources().getString(R.string.sincronizar),
                        getResources().getString(R.string.atualizar_efetividade),
                        getResources().getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The sync runs for the logged-in mobile user, not for the
                                    // promoter shown, and the item is re-enabled once execute
                                    // returns.
                                    String usuario = new Login().init(ActivityMinhaEquipeEfetividade.this).getUsuarioMobile();
                                    new TaskEfetividade(ActivityMinhaEquipeEfetividade.this).execute(usuario);
                                } catch (Exception e) {
                                    LogTrace.logCatch(ActivityMinhaEquipeEfetividade.this, getClass(), e, true);
                                } finally {
                                    item.setEnabled(true);
                                }
                            }
                        },
                        getResources().getString(R.string.nao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    item.setEnabled(true);
                                } catch (Exception e) {
                                    LogTrace.logCatch(ActivityMinhaEquipeEfetividade.this, getClass(), e, true);
                                } finally {
                                    item.setEnabled(true);
                                }
                            }
                        }
                );
            } catch (Exception e) {
                LogTrace.logCatch(this, getClass(), e, true);
            }
            return true;
        }
        // Any other menu id is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // the hardware back key is ignored on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the indicator header for the promoter code in params[0] and returns true when any
     * indicator row exists. buscarServidor must be set before execute, because doInBackground
     * reads it.
     */
    public class TaskCabecalho extends AsyncTask<Integer, Void, Boolean> {
        String mMensagem = "";
        Context context;
        View mViewCabecalho;
        boolean buscarServidor = true;

        public TaskCabecalho(Context pcontext) {
            this.context = pcontext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingCabecalho();
            // Removes the previous header so reruns from onRetorno or onRetornoBuscar do not stack
            // rows.
            if (lnHorizontal != null) lnHorizontal.removeAllViews();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean mBool = false;
            try {
                db = SqliteDataBaseHelper.openDB(context);
                EfetividadeRetroativoDAOHelper efetividadeIndicadorDAOHelper = new EfetividadeRetroativoDAOHelper(db);
                ArrayList<EfetividadeIndicador> mLista = efetividadeIndicadorDAOHelper.selectIndadorEfetividade(params[0]);
                // The view is built even for an empty list, so the placeholder card is shown while
                // the server fetch runs.
                mViewCabecalho = retornaCabecalho(mLista, context);
                mBool = !mLista.isEmpty();
                if (!mBool && buscarServidor) {
                    // no local indicators yet: fetch them from the server
                    new TaskBuscaEfetividadeRetroativa(context).execute(params[0]);
                }
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            } finally {
                // The database is closed on every path, including after an exception.
                SqliteDataBaseHelper.closeDB(db);
            }
            return mBool;
        }

        @Override
        protected void onPostExecute(Boolean logado) {
            super.onPostExecute(logado);
            hideLoadingCabecalho();
            // mViewCabecalho is null only when an exception came before the view was built; the
            // container then stays empty.
            if (mViewCabecalho != null) lnHorizontal.addView(mViewCabecalho);
        }
    }

    /**
     * Loads the store rows for the promoter code in params[0] into mListaLoja, and onPostExecute
     * copies them into the adapter's list.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {
        String mMensagem = "";
        ArrayList<Efetividade> mListaLoja;
        Context context;

        public Task(Context pcontext) {
            this.context = pcontext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Old rows are cleared and the adapter notified first, so stale rows vanish while the
            // spinner shows.
            if (mLista != null)
                mLista.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean mBool = false;
            try {
                db = SqliteDataBaseHelper.openDB(context);
                EfetividadeDAOHelper efetividadeDAOHelper = new EfetividadeDAOHelper(db);
                mListaLoja = efetividadeDAOHelper.selectLojas(params[0]);
                // Rows are appended in onPostExecute to the same list the adapter holds, so the
                // notifyDataSetChanged there is enough to show them.
                mBool = !mListaLoja.isEmpty();
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return mBool;
        }

        @Override
        protected void onPostExecute(Boolean lista) {
            super.onPostExecute(lista);
            hideLoading();
            // The not-found text is shown by default and hidden only when doInBackground returned
            // true. An exception leaves mBool false, so a failure also shows the text.
            txtNotFound.setVisibility(View.VISIBLE);
            if (lista)
                txtNotFound.setVisibility(View.GONE);
            // mListaLoja stays null if selectLojas threw, and then nothing is appended.
            if (mListaLoja != null)
                mLista.addAll(mListaLoja);
            mAdapter.notifyDataSetChanged();
        }
    }

}
