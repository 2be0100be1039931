/*
 * Runs the store visit screen for one route entry. It loads the current Pesquisa, Roteiro and
 * Login, rebuilds a missing Roteiro or Pesquisa from SQLite, and wires floating buttons for the
 * questionnaire, justification, checkout and transmission, plus one button for each collection a
 * Roteiro flag enables. A justification code above zero greys out the questionnaire and checkout
 * buttons and lets transmission skip the pending-item check. Without one, transmission first lists
 * the missing items and asks to send only when none remain. The database field is opened and
 * closed around onCreate, onClick and onRetorno(boolean, String), and the private helpers that
 * query it are called only inside those windows.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.ActivityListaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao.ActivityListaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.ActivityListaInfomerchan;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityListaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.coleta.justificativa.FragmentoDialogJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.ActivityListaMateriais;
import jalvetec.com.br.sgdmlg_lideranca.coleta.produto.ActivityListaColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.dao.CheckInOutDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityMapa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDados;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

public class ActivityColeta extends AppCompatActivity implements FragmentoDialogJustificativa.RetornoResultadoFragmentDialog, View.OnClickListener, OnCallBack {
    /**
     * Opened at the start of onCreate, onClick and onRetorno(boolean, String) and closed in each
     * one's finally block; the DAO helpers built in between need it open at that moment.
     */
    private SQLiteDatabase db = null;
    private FloatingActionButton fabFormulario;
    private FloatingActionButton fabCheckout;
    private FloatingActionButton fabTransmissao;
    private FloatingActionButton fabJustificativa;
    private Toolbar toolbar;

    private Roteiro mRoteiro;
    private Pesquisa mPesquisa;
    private Login mLogin;

    /**
     * Pending-items text built by validaPreenchimento. The transmission branch reads it only right
     * after validaPreenchimento has returned false, and that call has just rewritten it, so an old
     * message is not shown.
     */
    private String mMensagemAlerta = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coleta);
        // Any exception during setup, including one from validaObjetos or a DAO, goes to
        // LogTrace.logCatch, and the finally block still closes the database.
        try {
            this.db = SqliteDataBaseHelper.openDB(this);
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(this.db);
        }
    }

    private void iniciaControles() throws Exception {
        // Each model comes from its own init. validaObjetos then tries to rebuild a null Roteiro
        // or Pesquisa through DAO queries, which is why the database must already be open here.
        mPesquisa = new Pesquisa().init(this);
        mRoteiro = new Roteiro().init(this);
        mLogin = new Login().init(this);

        validaObjetos();

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        this.fabFormulario = (FloatingActionButton) findViewById(R.id.fabformulario);
        this.fabFormulario.setOnClickListener(this);

        this.fabCheckout = (FloatingActionButton) findViewById(R.id.fabcheckout);
        this.fabCheckout.setOnClickListener(this);

        this.fabTransmissao = (FloatingActionButton) findViewById(R.id.fabtransmissao);
        this.fabTransmissao.setOnClickListener(this);

        this.fabJustificativa = (FloatingActionButton) findViewById(R.id.fabjustificativa);
        this.fabJustificativa.setOnClickListener(this);

        // Must run after the four buttons above are looked up, because it changes their tint, icon
        // and clickability.
        validadJustificativa();

        // The status icons are updated only when no justification is recorded; with one,
        // validadJustificativa has already greyed out both buttons.
        if (mPesquisa.getCodJustificativa() == null || mPesquisa.getCodJustificativa() <= 0) {
            FormularLojaNovoDAOHelper formularLojaNovoDAOHelper = new FormularLojaNovoDAOHelper(db);
            // For example, FlQuestionario 1 with the form filled for this Pesquisa id and store
            // shows the completed questionnaire icon. FlQuestionario 0 keeps the grey icon set by
            // validadJustificativa.
            if (mRoteiro.getFlQuestionario() == 1 && formularLojaNovoDAOHelper.validaPreenchimento(mPesquisa.getId(), mPesquisa.getCodLoja()))
                this.fabFormulario.setImageResource(R.drawable.menu_questionario_ok);

            // Any check-in/out row for this store and the logged-in person means checkout is done,
            // so the button is made unclickable, tinted grey and given the completed icon.
            if (new CheckInOutDAOHelper(db).select(mRoteiro.getCodLoja(), mLogin.getCodPessoa()).size() > 0) {
                this.fabCheckout.setClickable(false);
                this.fabCheckout.setImageResource(R.drawable.menu_checkout_ok);
                this.fabCheckout.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
            }
        }

        // Coletas da loja: cada botão aparece quando o flag correspondente do Roteiro é 1
        mostraColeta(R.id.fabfloorshare, mRoteiro.getFlFloorShare(), ActivityListaFloorShare.class);
        mostraColeta(R.id.fabproduto, mRoteiro.getFlProduto(), ActivityListaColetaProduto.class);
        mostraColeta(R.id.fabpositivacaopop, mRoteiro.getFlPositivacaoPop(), ActivityListaMateriais.class);
        mostraColeta(R.id.fabfotoexecucao, mRoteiro.getFlFotoExecucao(), ActivityListaFotoExecucao.class);
        mostraColeta(R.id.fabinfovendas, mRoteiro.getFlInfoVendas(), ActivityListaInfoVendas.class);
        mostraColeta(R.id.fabinfomerchan, mRoteiro.getFlInfoMerchan(), ActivityListaInfomerchan.class);
    }

    /**
     * Mostra o botão da coleta quando o flag é 1; o clique abre a tela da coleta.
     */
    private void mostraColeta(int idBotao, Integer flag, final Class telaColeta) {
        // A null flag, or any value other than 1, leaves the button as the layout declares it and
        // attaches no listener, so only enabled collections can be opened.
        if (flag != null && flag == 1) {
            FloatingActionButton fab = (FloatingActionButton) findViewById(idBotao);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // telaColeta is final so the anonymous listener can use it later. Each click
                    // hands it to SendIntent with the slide_from_right type.
                    SendIntent.with()
                            .mClassFrom(ActivityColeta.this)
                            .mClassTo(telaColeta)
                            .mType(R.integer.slide_from_right)
                            .go();
                }
            });
        }
    }

    /**
     * Reloads mPesquisa from the saved state on every call, when present there, so the buttons
     * reflect a justification just saved by the dialog (see onFinishUserDialog).
     */
    private void validadJustificativa() {
        try {
            Pesquisa pesquisa = new Pesquisa().init(this);
            // A null init result keeps the earlier mPesquisa instead of replacing it.
            if (pesquisa != null)
                mPesquisa = pesquisa;
            // This method only disables buttons and never re-enables them, so once a justification
            // is applied, questionnaire and checkout stay greyed out while this activity lives.
            if (mPesquisa.getCodJustificativa() != null && mPesquisa.getCodJustificativa() > 0) {
                this.fabFormulario.setClickable(false);
                this.fabFormulario.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                this.fabFormulario.setImageResource(R.drawable.menu_questionario);

                this.fabCheckout.setClickable(false);
                this.fabCheckout.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                this.fabCheckout.setImageResource(R.drawable.menu_checkout);

            } else {
                // With no justification, the questionnaire button is greyed out only when the
                // route has no questionnaire (flag 0). Checkout is left as iniciaControles set it.
                if (mRoteiro.getFlQuestionario() == 0) {
                    this.fabFormulario.setClickable(false);
                    this.fabFormulario.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                    this.fabFormulario.setImageResource(R.drawable.menu_questionario);
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click opens the database for the DAO lookups in validaPreenchimento and closes it
        // in finally. The send confirmation runs later, after this close, and builds
        // TaskEnviarDados without touching db.
        try {
            this.db = SqliteDataBaseHelper.openDB(this);
            // The branches are separate ifs that compare by view identity, and a clicked view
            // matches at most one of these buttons.
            if (v.equals(this.fabFormulario)) {
                SendIntent.with()
                        .mClassFrom(ActivityColeta.this)
                        .mClassTo(ActivityListaFormularioLojaNovo.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            }

            // O retorno do diálogo chega em onFinishUserDialog.
            if (v.equals(this.fabJustificativa)) {
                new FragmentoDialogJustificativa().show(getSupportFragmentManager());
            }

            // Checkout passes the current Roteiro, a Bundle holding tipo 2 and the codedata text,
            // and the map screen class to Roteiro.initRoteiro. A failure there is logged in this
            // inner catch and does not reach the outer handler.
            if (v.equals(this.fabCheckout)) {

                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tipo", 2);
                    bundle.putString("codedata", "LIMITE TEMPO CHECKIN");
                    new Roteiro().initRoteiro(ActivityColeta.this, mRoteiro, true, bundle, ActivityMapa.class);
                } catch (Exception e) {
                    LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
                }
            }

            if (v.equals(this.fabTransmissao)) {
                // With a justification, the send only needs confirmation. Without one,
                // validaPreenchimento must return true first; otherwise its pending-items message
                // is shown instead.
                if (mPesquisa != null && mPesquisa.getCodJustificativa() != null && mPesquisa.getCodJustificativa() > 0) {
                    Alerta.show(ActivityColeta.this
                            , getResources().getString(R.string.enviar_pesquisa)
                            , getResources().getString(R.string.enviar_pesquisa_corpo)
                            , getResources().getString(R.string.sim)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity itself goes in with mPesquisa as the
                                    // OnCallBack; the onRetorno overloads below are its callback
                                    // methods.
                                    new TaskEnviarDados(ActivityColeta.this, mPesquisa).execute();
                                }
                            }, getResources().getString(R.string.nao)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    if (validaPreenchimento()) {
                        Alerta.show(ActivityColeta.this
                                , getResources().getString(R.string.enviar_pesquisa)
                                , getResources().getString(R.string.enviar_pesquisa_corpo)
                                , getResources().getString(R.string.sim)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new TaskEnviarDados(ActivityColeta.this, mPesquisa).execute();
                                    }
                                }, getResources().getString(R.string.nao)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        Alerta.show(ActivityColeta.this
                                , getResources().getString(R.string.atencao)
                                , mMensagemAlerta);
                    }

                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(this.db);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Voltar goes back to the route list with the left slide, the same exit the route error
        // dialog uses.
        if (item.getItemId() == (R.id.voltar)) {
            SendIntent.with()
                    .mClassFrom(ActivityColeta.this)
                    .mClassTo(ActivityListaRoteiro.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validaObjetos() throws Exception {
        // With both missing, neither can be looked up from the other, so only the error dialog is
        // shown.
        if (mRoteiro == null && mPesquisa == null) {
            alertaErroRoteiroPesquisa();
            return;
        }

        if (mRoteiro == null) {
            RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(this.db);

            // The route is looked up by the Pesquisa's store and person codes. A null from
            // initRoteiroRetorn raises the same error dialog.
            this.mRoteiro = new Roteiro().initRoteiroRetorn(this, roteiroDAOHelper.select(mPesquisa.getCodLoja(), mPesquisa.getCodPessoa()));
            if (this.mRoteiro == null) {
                alertaErroRoteiroPesquisa();
                return;
            }
        }

        if (mPesquisa == null) {
            PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);

            // The Pesquisa is looked up by the route's store code and the person code from mLogin.
            // A null result raises the error dialog.
            mPesquisa = new Pesquisa().initPesquisaReturn(ActivityColeta.this, pesquisaDAOHelper.select(mRoteiro.getCodLoja(), mLogin.getCodPessoa()));

            if (mPesquisa == null)
                alertaErroRoteiroPesquisa();
        }
    }

    private void alertaErroRoteiroPesquisa() throws Exception {
        // The dialog's one button sends the user back to the route list. A failure while
        // navigating is only logged.
        Alerta.showErro(ActivityColeta.this
                , getResources().getString(R.string.roteiro)
                , getResources().getString(R.string.erro_roteiro)
                , getResources().getString(R.string.voltar_roteiro), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            SendIntent.with()
                                    .mClassFrom(ActivityColeta.this)
                                    .mClassTo(ActivityListaRoteiro.class)
                                    .mType(R.integer.slide_from_left)
                                    .go();
                        } catch (Exception e) {
                            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips the superclass handling for the back key, so Activity's default back navigation
        // does not start here. Leaving the screen goes through the voltar menu item or the other
        // SendIntent calls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onFinishUserDialog() {
        // Callback from FragmentoDialogJustificativa, which the justification button opens; it
        // reapplies the button state after the dialog closes.
        validadJustificativa();
    }

    /**
     * Lists pending items and returns true only when none are found. If a lookup throws, the error
     * is logged and the form is listed as pending, so it returns false.
     */
    private boolean validaPreenchimento() {
        // Stays true unless an item is listed as pending below.
        boolean ret = true;
        ArrayList<String> validos = new ArrayList<>();
        StringBuilder builder = new StringBuilder();

        try {
            // The questionnaire counts as pending only when there is no justification and the
            // route requires one. Checkout is checked in every case, by person and store.
            if (mPesquisa.getCodJustificativa() == null || mPesquisa.getCodJustificativa() <= 0) {
                FormularLojaNovoDAOHelper formularLojaNovoDAOHelper = new FormularLojaNovoDAOHelper(db);
                if (mRoteiro.getFlQuestionario() == 1 && !formularLojaNovoDAOHelper.validaPreenchimento(mPesquisa.getId(), mPesquisa.getCodLoja()))
                    validos.add("Formulário");
            }
            if (!new CheckInOutDAOHelper(db).validaPreenchimento(mPesquisa.getCodPessoa(), mPesquisa.getCodLoja())) {
                validos.add("Checkout");
            }

        } catch (Exception e) {
            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
            validos.add("Formulário");
        }

        // For example, a required form left unfilled and no checkout record give the
        // pendente_preenchimento text followed by Formulário and Checkout, each ending in a
        // newline, and the method returns false.
        if (validos.size() > 0) {
            ret = false;
            builder.append(getResources().getString(R.string.pendente_preenchimento));
            for (String valido : validos) {
                builder.append(valido);
                builder.append("\n");
            }
            mMensagemAlerta = builder.toString();
        }
        return ret;
    }

    /**
     * Login results are not used by this screen.
     */
    @Override
    public void onRetorno(String title, String message, Login login) {

    }

    /**
     * Form list results are not used here either.
     */
    @Override
    public void onRetorno(String title, String message, ArrayList<Formulario> formularios) {

    }

    @Override
    public void onRetorno(boolean retorno, String erro) {
        try {
            // Opens its own connection, since onClick closed the one it used before the send was
            // confirmed.
            this.db = SqliteDataBaseHelper.openDB(this);
            if (retorno) {
                // On success, the store's route collection status is set to 2 and the user goes
                // back to the route list. On failure, the error text is shown and the screen stays
                // open.
                new RoteiroDAOHelper(db).updateStatusColetaRoteiro(mPesquisa.getCodLoja(), 2);

                SendIntent.with()
                        .mClassFrom(ActivityColeta.this)
                        .mClassTo(ActivityListaRoteiro.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            } else {
                Alerta.show(this
                        , getResources().getString(R.string.erro)
                        , erro);
            }
        } catch (Exception e) {
            LogTrace.logCatch(ActivityColeta.this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(this.db);
        }

    }

    /**
     * The no-argument callback is also not used here.
     */
    @Override
    public void onRetorno() {

    }
}
