/*
 * Runs the main screen shown after login. It builds the toolbar, the drawer and its menu, fills
 * the counter badges for forms and Black Friday items from the local SQLite database, and shows
 * the logged user in the drawer header. Drawer and toolbar items open other screens through
 * SendIntent with a slide animation, and the floating button starts a TaskRoteiro sync.
 * TaskRoteiro gets this activity as its OnCallBack, and the overload that carries a form list
 * either offers a newer app build or refreshes the badges. Every database use opens the shared db
 * field and closes it again in a finally block, so no connection is held between events.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityListaPromotores;
import jalvetec.com.br.sgdmlg_lideranca.efetividade.ActivityEfetividadeGrafico;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamado;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.ActivityListaBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.principal.formulario.ActivityListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaslojas.ActivityMinhasLojas;
import jalvetec.com.br.sgdmlg_lideranca.principal.webviewcli.ActivityWebViewCLI;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

/**
 * One instance serves as the drawer item listener, the click listener of the floating button and
 * the OnCallBack handed to TaskRoteiro, so all three paths arrive at methods of this class.
 */
public class ActivityPrincipal extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, OnCallBack {

    /******************************************
     *           Globais
     ******************************************/

    public  static final String mBroadCastString = "NOTIFICACAO";
    /**
     * Static and assigned in iniciaControles, then read again in onRetorno to refresh the badges;
     * it holds the navigation view of the most recently created instance.
     */
    public  static NavigationView mNavView;

    /******************************************
     *           Internos
     ******************************************/

    private Toolbar                 toolbar;
    /**
     * Kept as a field because it is the anchor view for the success Snackbar shown after a sync.
     */
    private DrawerLayout            drawer;
    /**
     * Kept so onClick can compare the clicked view by reference, since this activity is the click
     * listener.
     */
    private FloatingActionButton    fabAtualizar;

    /******************************************
     *                 DTOs
     ******************************************/

    private Login mLogin;

    /*****************************************
     *               DALs
     *****************************************/

    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_principal);

        try {

            // The connection is closed in the finally block below, so every database read that
            // iniciaControles needs must finish before it returns.
            this.db = SqliteDataBaseHelper.openDB(this);

            this.iniciaControles();

        } catch (Exception exception) {
            // A failure while building the controls is logged instead of crashing onCreate, and
            // the screen may then be left partly set up. Such failures include a missing view or a
            // configuration value that does not parse as a number.
            LogTrace.logCatch(this, this.getClass(), exception, true);
        } finally {
            // Runs on both the normal and the failing path, so the connection is released before
            // the screen is shown.
            SqliteDataBaseHelper.closeDB(this.db);
        }
    }

    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.nome_app));
        // The toolbar must be the support action bar before the drawer toggle is built, because
        // the toggle draws its menu icon on this same toolbar.
        setSupportActionBar(toolbar);

        this.fabAtualizar = (FloatingActionButton) findViewById(R.id.fabAtualizar);
        this.fabAtualizar.setOnClickListener(this);

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.setDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state; without it the
        // icon can show the wrong state after the activity is recreated.
        toggle.syncState();

        mNavView = (NavigationView) findViewById(R.id.nav_view);
        mNavView.setNavigationItemSelectedListener(this);

        // The action views of these two menu items are cast to TextView and used as counter
        // badges, so the menu layout must give them a TextView action view or the cast fails.
        TextView actionView = (TextView) mNavView.getMenu().findItem(R.id.nav_formulario).getActionView();
        TextView taskView   = (TextView) mNavView.getMenu().findItem(R.id.nav_blackfriday).getActionView();

        // With 3 stored forms the badge gets the circle background and the text "3". With 0 it is
        // left as inflated, which is fine here because the view is new.
        Integer quantidadeFormularios = new FormularioDAOHelper(this.db).count();
        if (quantidadeFormularios > 0) {
            actionView.setBackgroundResource(R.mipmap.ic_circulo);
            actionView.setText(String.valueOf(quantidadeFormularios));
        }

        // The Black Friday item is hidden first and shown only when the BLACKFRIDAY setting exists
        // and its description parses to 1. A description of "0" keeps it hidden, and a non-numeric
        // one throws into the catch in onCreate.
        Configuracao configuracao = new ConfiguracaoDAOHelper(this.db).select("BLACKFRIDAY");
        mNavView.getMenu().findItem(R.id.nav_blackfriday).setVisible(false);
        if (null != configuracao && Integer.parseInt(configuracao.getDescricaoConfiguracao()) == 1) {
            mNavView.getMenu().findItem(R.id.nav_blackfriday).setVisible(true);

            Integer quantidadeBlackFriday = new BlackFridayDAOHelper(this.db).quantidade();
            if (quantidadeBlackFriday > 0) {
                taskView.setBackgroundResource(R.mipmap.ic_circulo);
                taskView.setText(String.valueOf(quantidadeBlackFriday));
            }
        }

        this.mLogin = new Login().init(this);
        View headerView = mNavView.getHeaderView(0);

        TextView nome = (TextView) headerView.findViewById(R.id.nome);
        TextView twBU = (TextView) headerView.findViewById(R.id.txtBU);
        TextView twVR = (TextView) headerView.findViewById(R.id.txtVersao);

        // Falls back to "Promotor" and an empty BU when no login could be loaded.
        nome.setText(null != this.mLogin ? mLogin.getNomPessoa().toString().toUpperCase() : "Promotor");
        twBU.setText(null != this.mLogin ? mLogin.getDesBU() : "");
        // The header label is treated as a template: "Versão " is removed and "_VERSAO" is
        // replaced by "v" plus the installed versionName. For example, "Versão _VERSAO" with
        // versionName 2.3 becomes "v2.3".
        twVR.setText(
                twVR.getText().toString()
                        .replace("Versão ", "")
                        .replace("_VERSAO", String.format("v%1$s", SupportBase.getInfoApp(this).versionName))
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.sair_sistema).replace("_SISTEMA", getResources().getString(R.string.nome_app)), getResources().getString(R.string.sim),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new Login().logout(ActivityPrincipal.this, true);
                    }
                });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            switch (item.getItemId())
            {
                case R.id.atendimento:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityListaChamado.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.nav_roteiro:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityListaRoteiro.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.nav_formulario:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityListaFormularioP.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.nav_blackfriday:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityListaBlackFriday.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.nav_cli:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityWebViewCLI.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.efetividade_geral:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityEfetividadeGrafico.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.minhaequipe:

                    // The connection from onCreate is already closed, so this branch reopens it
                    // before querying.
                    this.db = SqliteDataBaseHelper.openDB(this);

                    // The team screen opens only when the daily efficiency load checks as valid.
                    // Otherwise the user gets an alert saying the data is out of date, and no
                    // navigation happens.
                    boolean blnCargaValida = new EfetividadeDAOHelper(this.db).validaCargaDiaria();
                    if (blnCargaValida) {
                        SendIntent
                                .with()
                                .mClassFrom(this)
                                .mClassTo(ActivityMinhaEquipe.class)
                                .mType(R.integer.slide_from_right)
                                .go();
                    } else {
                        Alerta.show(this, this.getResources().getString(R.string.atencao), this.getResources().getString(R.string.dados_efetividade_desatualizado));
                    }

                    break;

                case R.id.nav_dominiopdv:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityListaPromotores.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.minhaslojas:

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityMinhasLojas.class)
                            .mType(R.integer.slide_from_right)
                            .go();

                    break;

                case R.id.nav_sair:
                    // Uses the same confirm-then-logout dialog as the back button and the toolbar
                    // exit item, with the app name put into the "_SISTEMA" placeholder.
                    Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.sair_sistema).replace("_SISTEMA", getResources().getString(R.string.nome_app)), getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    new Login().logout(ActivityPrincipal.this, true);
                                }
                            });
                    break;
            }


        } catch (Exception exception) {
            LogTrace.logCatch(this, this.getClass(), exception, true);
        } finally {
            SqliteDataBaseHelper.closeDB(this.db);
        }

        // Returning false tells NavigationView not to mark the tapped item as checked, whatever
        // the branch did.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is handled, and clicks from any other view are ignored.
        if (view == this.fabAtualizar) {
            try {

                this.db = SqliteDataBaseHelper.openDB(this);

                // When local route rows already exist, the user confirms before they are
                // re-synced. For example, a list of 5 rows shows the dialog, while an empty list
                // starts TaskRoteiro at once.
                if (new RoteiroDAOHelper(this.db).lista().size() > 0) {

                    Alerta.show(
                            this,
                            this.getResources().getString(R.string.atencao),
                            this.getResources().getString(R.string.roteiro_atualizado_sincronizacao),
                            this.getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Runs later, when the user taps yes, after the finally block
                                    // below has already closed db. The credentials come from the
                                    // login loaded in iniciaControles.
                                    new TaskRoteiro(ActivityPrincipal.this).execute(mLogin.getUsuarioMobile().toString(), mLogin.getSenhaMobile().toString());
                                }
                            },
                            this.getResources().getString(R.string.nao),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }
                    );

                } else {
                    new TaskRoteiro(this).execute(mLogin.getUsuarioMobile().toString(), mLogin.getSenhaMobile().toString());
                }

            } catch (Exception exception) {
                LogTrace.logCatch(this, this.getClass(), exception, true);
            } finally {
                SqliteDataBaseHelper.closeDB(this.db);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the exit menu visible in the toolbar.
        getMenuInflater().inflate(R.menu.menu_sair, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The exit item gets the same confirmation dialog. Any other item is passed to the
        // superclass.
        if (item.getItemId() == R.id.sair) {
            Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.sair_sistema).replace("_SISTEMA", getResources().getString(R.string.nome_app)), getResources().getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new Login().logout(ActivityPrincipal.this, true);
                        }
                    });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetorno(boolean erro, String mensagem) {
        // The erro flag is not checked, so every call shows the message under the error title.
        Alerta.show(this, getResources().getString(R.string.erro), mensagem);
    }

    /**
     * Empty because this screen has nothing to do for this callback form; it exists only to
     * satisfy OnCallBack.
     */
    @Override
    public void onRetorno() {

    }

    /**
     * Also empty. Only the overloads with a message or a form list react on this screen.
     */
    @Override
    public void onRetorno(String versaoNova, String mensagem, Login login) {

    }

    @Override
    public void onRetorno(String versaoNova, String mensagem, ArrayList<Formulario> formularios) {
        try {

            // Any difference between the server version string and the installed versionName
            // triggers the prompt, not only a higher one. "2.4" against "2.3" prompts, and an
            // exact match goes to the badge refresh.
            if (!versaoNova.toString().equals(String.valueOf(SupportBase.getInfoApp(this).versionName))) {

                // Fills the download text placeholders with the new version, the app name and the
                // server message. "_ROTEIRO" is blanked because no route count applies here.
                Alerta.showNovaVersao(
                        this,
                        getResources().getString(R.string.title_download).replace("_PROJETO", getResources().getString(R.string.nome_app)),
                        getResources().getString(R.string.download_descricao)
                                .replace("_VERSAO", versaoNova.toString())
                                .replace("_PROJETO", getResources().getString(R.string.nome_app))
                                .replace("_MENSAGEM", mensagem.toString())
                                .replace("_ROTEIRO", ""),
                        getResources().getString(R.string.instalar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Logs out with the false flag and then opens the download screen.
                                // The BU code and description are read from mLogin after the
                                // logout call and passed in the bundle.
                                new Login().logout(ActivityPrincipal.this, false);

                                Bundle bundle = new Bundle();
                                bundle.putInt("codBU", mLogin.getCodBU());
                                bundle.putString("desBU", mLogin.getDesBU());

                                SendIntent
                                        .with()
                                        .mClassFrom(ActivityPrincipal.this)
                                        .mClassTo(ActivityDownload.class)
                                        .mType(R.integer.slide_from_right)
                                        .mBundle(bundle)
                                        .go();
                            }
                        }
                );

            } else {

                // Reopened because earlier handlers closed the shared connection.
                this.db = SqliteDataBaseHelper.openDB(this);

                TextView actionView = (TextView) mNavView.getMenu().findItem(R.id.nav_formulario).getActionView();
                TextView taskView   = (TextView) mNavView.getMenu().findItem(R.id.nav_blackfriday).getActionView();

                Integer quantidadeFormularios = new FormularioDAOHelper(this.db).count();
                // Unlike onCreate, a zero count clears the badge background and text. This removes
                // a count left over from before the sync, for example going from 2 forms to 0.
                if (quantidadeFormularios > 0) {
                    actionView.setBackgroundResource(R.mipmap.ic_circulo);
                    actionView.setText(String.valueOf(quantidadeFormularios));
                } else {
                    actionView.setBackgroundResource(0);
                    actionView.setText("");
                }

                Configuracao configuracao = new ConfiguracaoDAOHelper(this.db).select("BLACKFRIDAY");
                // Repeats the Black Friday check from iniciaControles, so a setting changed by the
                // sync can show or hide the item. When the item is shown, a zero count clears its
                // badge.
                mNavView.getMenu().findItem(R.id.nav_blackfriday).setVisible(false);
                if (null != configuracao && Integer.parseInt(configuracao.getDescricaoConfiguracao()) == 1) {
                    mNavView.getMenu().findItem(R.id.nav_blackfriday).setVisible(true);

                    Integer quantidadeBlackFriday = new BlackFridayDAOHelper(this.db).quantidade();
                    if (quantidadeBlackFriday > 0) {
                        taskView.setBackgroundResource(R.mipmap.ic_circulo);
                        taskView.setText(String.valueOf(quantidadeBlackFriday));
                    } else {
                        taskView.setBackgroundResource(0);
                        taskView.setText("");
                    }
                }

                // Closed as soon as the reads are done, before the Snackbar work. The finally
                // block closes it again on both paths.
                SqliteDataBaseHelper.closeDB(this.db);

                /* Aviso de finalização */
                Snackbar snackbar = Snackbar.make(this.drawer, getResources().getString(R.string.roteiro_atualizado), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                view.setBackgroundResource(R.color.concluido);
                // Reaches the Snackbar's inner text view through the design support library id, to
                // put a check icon on the right and center the text.
                TextView textView = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_ok_branco, 0);
                textView.setGravity(Gravity.CENTER);
                snackbar.show();
            }

        } catch (Exception exception) {
            // Any failure, such as a null version string or an unparsable setting, is logged. In
            // that case no success Snackbar is shown.
            LogTrace.logCatch(this, this.getClass(), exception, true);
        } finally {
            SqliteDataBaseHelper.closeDB(this.db);
        }
    }
}
