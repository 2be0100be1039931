/*
 * Shows one team member's daily summary and a floating-button menu that leads to that member's
 * sub-screens. On creation it opens the SQLite database and fills the header and counters from DAO
 * helpers keyed by the member's promoter code. It then decides which evaluation buttons are
 * enabled or flagged, using the login level, stored evaluations and filled forms. A central button
 * toggles six action buttons, and each of them starts another activity through SendIntent. The
 * toolbar's send item checks the stored form data, asks for confirmation and starts
 * TaskEnviarDadosFormulario; onRetorno then refreshes the evaluation state when the send succeeds.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeAvaliacaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeMeusChamadosDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeResumoDia;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAvaliacao;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDadosFormulario;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackEnviaFormulario;

/**
 * Acts as the click listener for all seven floating buttons and as the OnCallBackEnviaFormulario
 * handed to the send task, so both the button path and the send path end in methods of this class.
 */
public class ActivityMinhaEquipeMenu extends AppCompatActivity implements View.OnClickListener, OnCallBackEnviaFormulario {

    private FloatingActionButton fabEfetividade, fabJustificativa, fabIncluirLojas, fabDominioPDV, fabComportamental, fabMeusChamados;
    /**
     * Tracks whether the six action buttons are currently shown. animateFab reads it to choose the
     * open or close branch and flips it at the end; it starts false, so the first tap on the
     * central button runs the open branch.
     */
    private Boolean isFabOpen = false;
    /**
     * Loaded once in iniciaControles and reused on every toggle; the same instance is started on
     * all six buttons at once.
     */
    private Animation rotateForward, rotateBackward;
    private Animation animOpen, animClose;
    /**
     * Shared connection for onCreate, the send menu item and onRetorno. Each of these reassigns it
     * with openDB and closes it in its own finally block; atualizaPessoaAvaliada declares a local
     * db of the same name and does not use this field.
     */
    private SQLiteDatabase db = null;
    /**
     * Kept as fields, unlike the other text views, because atualizaPessoaAvaliada rewrites them
     * and runs again from onRetorno after a successful send.
     */
    private TextView txtAvaliacaoPDV, txtAvaliacaoComportamental;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_minha_equipe_menu);
        // Any exception during setup is logged and stops setup at that point, so views wired after
        // the failing step keep their layout defaults. The finally closes the connection whether
        // or not setup finished.
        try {
            db = SqliteDataBaseHelper.openDB(this);

            // Must run while db is open, since every DAO helper built in iniciaControles is given
            // this connection.
            iniciaControles();

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Wires the toolbar and buttons, fills the counters and applies the button rules in a fixed
     * order. atualizaPessoaAvaliada first sets enabled state from evaluations and forms; the
     * login-level check then disables both evaluation buttons for levels 1 and 2, overriding any
     * enabling done before it.
     */
    private void iniciaControles() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.minha_equipe));

        setSupportActionBar(toolbar);
        // Shows the Up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the central button is a local; the other six are fields because animateFab and the
        // evaluation rules change them later.
        FloatingActionButton fabABertoFechado = (FloatingActionButton)findViewById(R.id.fabopenclose);
        fabEfetividade = (FloatingActionButton)findViewById(R.id.fabefetividade);
        fabJustificativa = (FloatingActionButton)findViewById(R.id.fabjustificativa);
        fabIncluirLojas = (FloatingActionButton)findViewById(R.id.fabincluirloja);
        fabDominioPDV = (FloatingActionButton)findViewById(R.id.fabdominiopdv);
        fabComportamental = (FloatingActionButton)findViewById(R.id.fabcomportalmental);
        fabMeusChamados = (FloatingActionButton)findViewById(R.id.fabmeuschamados);

        animOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        animClose = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        rotateForward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_backward);

        // All seven buttons share this activity as listener, and onClick tells them apart by view
        // id.
        fabABertoFechado.setOnClickListener(this);
        fabEfetividade.setOnClickListener(this);
        fabJustificativa.setOnClickListener(this);
        fabIncluirLojas.setOnClickListener(this);
        fabDominioPDV.setOnClickListener(this);
        fabComportamental.setOnClickListener(this);
        fabMeusChamados.setOnClickListener(this);

        TextView txtNomePessoa = (TextView)findViewById(R.id.nomepessoa);
        TextView txtQtdChamados = (TextView)findViewById(R.id.qtdchamados);
        TextView txtQtdLojas = (TextView)findViewById(R.id.qtdlojas);
        TextView txtQtdLojasPendentes = (TextView)findViewById(R.id.qtdlojaspendentes);
        TextView txtQtdCheckin = (TextView)findViewById(R.id.qtdcheckin);
        TextView txtQtdTransmitidas = (TextView)findViewById(R.id.qtdtransmitidas);
        txtAvaliacaoPDV = (TextView)findViewById(R.id.avaliacapdv);
        txtAvaliacaoComportamental = (TextView)findViewById(R.id.avaliacaocomportamental);


        // The team member whose data is shown; its promoter code is the key for every query in
        // this method.
        MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
        EfetividadeDAOHelper efetividadeDAOHelper = new EfetividadeDAOHelper(db);
        MinhaEquipeMeusChamadosDAOHelper minhaEquipeMeusChamadosDAOHelper = new MinhaEquipeMeusChamadosDAOHelper(db);

        EfetividadeResumoDia efetividadeResumoDia = efetividadeDAOHelper.selectEfetividadeResumo(minhaEquipe.getCodPromotor());
        // Count of open calls; it is concatenated into the text, so a null result would show the
        // word null instead of failing.
        Integer qtdChamados = minhaEquipeMeusChamadosDAOHelper.select(minhaEquipe.getCodPromotor());



        // toString() on a null name throws, which ends setup through the catch in onCreate.
        String nomePessoa = "<big>" + minhaEquipe.getNomePromotor().toString() + "</big>" ;
        txtNomePessoa.setText(Html.fromHtml("" + nomePessoa));

        String nomeChamado = "<big>Chamados abertos: " + qtdChamados+ "</big>" ;
        txtQtdChamados.setText(Html.fromHtml("" + nomeChamado));

        // Without a summary row, the four counters keep their layout text. Each value is shown
        // large, bold and grey above a bold label; a store count of 12, for example, renders 12,
        // two line breaks, then Quantidade Lojas.
        if(efetividadeResumoDia != null) {
            String text = "<big><b><font color='#B0B0B0'>" + efetividadeResumoDia.getQtdLojas().toString() + "</font></b></big><br><br><b>Quantidade Lojas</b>";
            txtQtdLojas.setText(Html.fromHtml("" + text));

            String text1 = "<big><b><font color='#B0B0B0'>" + efetividadeResumoDia.getQtdPendetes().toString() + "</font></b></big><br><br><b>Lojas Pendentes</b>";
            txtQtdLojasPendentes.setText(Html.fromHtml("" + text1));

            String text2 = "<big><b><font color='#B0B0B0'>" + efetividadeResumoDia.getQtdCheckin().toString() + "</font></b></big><br><br><b>Lojas c/ CheckIn</b>";
            txtQtdCheckin.setText(Html.fromHtml("" + text2));

            String text3 = "<big><b><font color='#B0B0B0'>" + efetividadeResumoDia.getQtdTransmitidas().toString() + "</font></b></big><br><br><b>Lojas c/ Transmiss\u00e3o</b>";
            txtQtdTransmitidas.setText(Html.fromHtml("" + text3));
        }

        // Sets the evaluation texts and the first enabled state of the two evaluation buttons,
        // using its own connection independent of db.
        atualizaPessoaAvaliada();

        LoginDAOHelper loginDAOHelper   = new LoginDAOHelper(db);
        // Login is taken from init first and rebuilt from the stored login row only when that
        // gives null. It can still be null after both, so each later use checks for null.
        Login login = new Login().init(this);

        if (login == null)
            login = new Login().initReturn(this, loginDAOHelper.select());

        // Levels 1 and 2 get both evaluation buttons disabled and greyed, whatever
        // atualizaPessoaAvaliada decided above.
        if(login != null && (login.getNivel() == 2 || login.getNivel() == 1)){
            fabDominioPDV.setEnabled(false);
            fabDominioPDV.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
            fabComportamental.setEnabled(false);
            fabComportamental.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
        }

        MinhaEquipeFormularioDAOHelper minhaEquipeFormularioDAOHelper = new MinhaEquipeFormularioDAOHelper(db);
        // Validation per form type: 3 is the type the Dominio PDV button opens and 5 the type the
        // Comportamental button opens, as onClick passes in codtipoformulario. The result for 3
        // feeds the Dominio PDV flag below and the result for 5 feeds the Comportamental flag.
        boolean fomularioficha = minhaEquipeFormularioDAOHelper.validadPreenchimentoDominioPDVComportamental(minhaEquipe.getCodPromotor(), 3);
        boolean fomularioDominioPdv = minhaEquipeFormularioDAOHelper.validadPreenchimentoDominioPDVComportamental(minhaEquipe.getCodPromotor(), 5);

        Boolean preenchimentoDominioPDV = false;
        Boolean preenchimentoComportamental = false;

        // A form type counts as filled when select returns at least one row for this member.
        if(minhaEquipeFormularioDAOHelper.select(minhaEquipe.getCodPromotor(), 3).size() > 0){
            preenchimentoDominioPDV = true;
        }

        if(minhaEquipeFormularioDAOHelper.select(minhaEquipe.getCodPromotor(), 5).size() > 0){
            preenchimentoComportamental = true;
        }

        // The flag icon replaces the layout icon only when the user is not level 1 or 2 (or no
        // login is found), rows exist for the form type, and validation passes. Example: level 3,
        // two rows of type 3 and validation true gives the Dominio PDV flag; the same case with
        // validation false leaves the normal icon.
        if(login == null || (login.getNivel() != 2 && login.getNivel() != 1))
            if(preenchimentoDominioPDV)
                if(fomularioficha)
                    fabDominioPDV.setImageResource(R.drawable.menu_dominio_pdv_flag);

        if(login == null || (login.getNivel() != 2 && login.getNivel() != 1))
            if(preenchimentoComportamental)
                if(fomularioDominioPdv)
                    fabComportamental.setImageResource(R.drawable.menu_comportamental_flag);
    }

    /**
     * Rebuilds both evaluation texts and their buttons' enabled state from the member's
     * evaluations selected with 6 and 53 and from form types 3 and 5. It runs from iniciaControles
     * and again from onRetorno, so it recomputes everything without relying on earlier state.
     */
    private void atualizaPessoaAvaliada(){
        try {



            // A local connection that shadows the db field, so this method works the same whether
            // or not the caller has db open.
            SQLiteDatabase db = SqliteDataBaseHelper.openDB(this);



            MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);

            MinhaEquipeAvaliacaoDAOHelper minhaEquipeAvaliacaoDAOHelper = new MinhaEquipeAvaliacaoDAOHelper(db);
            MinhaEquipeAvaliacao minhaEquipeAvaliacao_Dominio = minhaEquipeAvaliacaoDAOHelper.select(minhaEquipe.getCodPromotor(), 6);
            MinhaEquipeAvaliacao minhaEquipeAvaliacao_Comportamental = minhaEquipeAvaliacaoDAOHelper.select(minhaEquipe.getCodPromotor(), 53);

            MinhaEquipeFormularioDAOHelper minhaEquipeFormularioDAOHelper = new MinhaEquipeFormularioDAOHelper(db);

            Boolean preenchimentoDominioPDV = false;
            Boolean preenchimentoComportamental = false;

            if (minhaEquipeFormularioDAOHelper.select(minhaEquipe.getCodPromotor(), 3).size() > 0) {
                preenchimentoDominioPDV = true;
            }

            if (minhaEquipeFormularioDAOHelper.select(minhaEquipe.getCodPromotor(), 5).size() > 0) {
                preenchimentoComportamental = true;
            }


            // Three cases per button. An evaluation exists: show its result with a percent sign
            // (75 becomes 75%) and disable the button. No evaluation but form rows exist: show a
            // dash and enable it with the projeto tint. Neither: show a dash and disable it in
            // grey.
            if (minhaEquipeAvaliacao_Dominio != null){
                String text = "<big><b><font color='#B0B0B0'>" + minhaEquipeAvaliacao_Dominio.getResultado() + "%</font></b></big><br><br><b>Avalia\u00e7\u00e3o Dominio PDV</b>";
                txtAvaliacaoPDV.setText(Html.fromHtml("" + text));
                fabDominioPDV.setEnabled(false);
                fabDominioPDV.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
            }
            else{
                String text = "<big><b><font color='#B0B0B0'>-" +  "</font></b></big><br><br><b>Avalia\u00e7\u00e3o Dominio PDV</b>";
                txtAvaliacaoPDV.setText(Html.fromHtml("" + text));
                if(!preenchimentoDominioPDV) {
                    fabDominioPDV.setEnabled(false);
                    fabDominioPDV.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                }
                else{
                    // This is the only place a button is re-enabled, which is why callers reapply
                    // the level 1 and 2 disable after calling this method.
                    fabDominioPDV.setEnabled(true);
                    fabDominioPDV.setBackgroundTintList(getResources().getColorStateList(R.color.projeto));
                }

            }

            // Same three cases as above, for the Comportamental evaluation and form type 5.
            if (minhaEquipeAvaliacao_Comportamental != null){
                String text = "<big><b><font color='#B0B0B0'>" + minhaEquipeAvaliacao_Comportamental.getResultado() + "%</font></b></big><br><br><b>Avalia\u00e7\u00e3o Comportamental</b>";
                txtAvaliacaoComportamental.setText(Html.fromHtml("" + text));
                fabComportamental.setEnabled(false);
                fabComportamental.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
            }
            else{
                String text = "<big><b><font color='#B0B0B0'>-" +  "</font></b></big><br><br><b>Avalia\u00e7\u00e3o Comportamental</b>";
                txtAvaliacaoComportamental.setText(Html.fromHtml("" + text));
                if(!preenchimentoComportamental){
                    fabComportamental.setEnabled(false);
                    fabComportamental.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                }
                else{
                    fabComportamental.setEnabled(true);
                    fabComportamental.setBackgroundTintList(getResources().getColorStateList(R.color.projeto));
                }


            }

            // Closes only the local connection; the db field is untouched.
            SqliteDataBaseHelper.closeDB(db);

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Dispatches by view id. Every branch except the central toggle starts another activity with a
     * slide-from-right transition, and any failure is logged instead of crashing.
     */
    @Override
    public void onClick(View v) {
        try {
            // The central button only opens or closes the menu; it never navigates.
            if (v.getId() == R.id.fabopenclose) {
                animateFab(v);
            }
            else if(v.getId() == R.id.fabefetividade){
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeEfetividade.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            }
            else if(v.getId() == R.id.fabjustificativa){
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeJustificativa.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            }
            else if(v.getId() == R.id.fabincluirloja){
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeIncluirLojas.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            }
            else if(v.getId() == R.id.fabdominiopdv){
                // Both evaluation buttons open the same list activity, and only the
                // codtipoformulario extra differs: 3 here, 5 for Comportamental.
                Bundle params = new Bundle();
                params.putInt("codtipoformulario", 3);
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeListaFormulario.class)
                        .mType(R.integer.slide_from_right)
                        .mBundle(params)
                        .go();

            }
            else if(v.getId() == R.id.fabcomportalmental){


                Bundle params = new Bundle();
                params.putInt("codtipoformulario", 5);
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeListaFormulario.class)
                        .mType(R.integer.slide_from_right)
                        .mBundle(params)
                        .go();

            }
            else if(v.getId() == R.id.fabmeuschamados){
                SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeMeusChamados.class)
                        .mType(R.integer.slide_from_right)
                        .go();
            }

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }


    /**
     * Closing rotates the central button back, plays the close animation and makes each action
     * button unclickable; opening does the reverse. setClickable(true) does not undo
     * setEnabled(false), so a button disabled by the evaluation or level rules still ignores taps
     * when the menu is open.
     */
    private void   animateFab(View v) throws Exception{
        if(isFabOpen){
            v.startAnimation(rotateBackward);

            fabEfetividade.startAnimation(animClose);
            fabEfetividade.setClickable(false);

            fabJustificativa.startAnimation(animClose);
            fabJustificativa.setClickable(false);

            fabIncluirLojas.startAnimation(animClose);
            fabIncluirLojas.setClickable(false);

            fabDominioPDV.startAnimation(animClose);
            fabDominioPDV.setClickable(false);

            fabComportamental.startAnimation(animClose);
            fabComportamental.setClickable(false);

            fabMeusChamados.startAnimation(animClose);
            fabMeusChamados.setClickable(false);

            isFabOpen = false;
        }
        else{
            v.startAnimation(rotateForward);


            fabEfetividade.startAnimation(animOpen);
            fabEfetividade.setClickable(true);

            fabJustificativa.startAnimation(animOpen);
            fabJustificativa.setClickable(true);

            fabIncluirLojas.startAnimation(animOpen);
            fabIncluirLojas.setClickable(true);

            fabDominioPDV.startAnimation(animOpen);
            fabDominioPDV.setClickable(true);

            fabComportamental.startAnimation(animOpen);
            fabComportamental.setClickable(true);

            fabMeusChamados.startAnimation(animOpen);
            fabMeusChamados.setClickable(true);

            isFabOpen = true;
        }

    }



    /**
     * Inflates the menu holding the enviar item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enviar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns to the team screen and enviar starts the send; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:

                try {
                    // The superior code is read from the current member and passed as the
                    // codsuperior extra to ActivityMinhaEquipe.
                    Integer codSuperior = new MinhaEquipe().init(this).getCodSuperior();

                    Bundle params = new Bundle();
                    params.putInt("codsuperior", codSuperior);

                    SendIntent.with()
                            .mClassFrom(this)
                            .mClassTo(ActivityMinhaEquipe.class)
                            .mType(R.integer.slide_from_left)
                            .mBundle(params)
                            .go();

                    // logout runs only after the navigation has started, so codSuperior was
                    // captured before it.
                    new MinhaEquipe().logout(this);

                }
                catch(Exception e){
                    LogTrace.logCatch(this, getClass(), e, true);
                }

                return true;


            // No data to send shows a warning. Data present but either form type 3 or 5 failing
            // validation shows a different warning. Both passing shows a Sim/Não confirmation, and
            // only Sim starts the task.
            case R.id.enviar:
                try {
                    db = SqliteDataBaseHelper.openDB(this);

                    MinhaEquipeFormularioDAOHelper minhaEquipeFormularioDAOHelper = new MinhaEquipeFormularioDAOHelper(db);
                    MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);

                    if(!minhaEquipeFormularioDAOHelper.validaDadosEnviados(minhaEquipe.getCodPromotor())){
                        Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.minha_equipe_nao_existe_dados) );
                    }
                    else {
                        boolean fomularioficha = minhaEquipeFormularioDAOHelper.validadPreenchimentoDominioPDVComportamental(minhaEquipe.getCodPromotor(), 3);
                        boolean fomularioDominioPdv = minhaEquipeFormularioDAOHelper.validadPreenchimentoDominioPDVComportamental(minhaEquipe.getCodPromotor(), 5);
                        // Both types must pass; type 3 true with type 5 false still shows the
                        // minha_equipe_valida_formulario warning.
                        if (!fomularioficha || !fomularioDominioPdv) {
                            Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.minha_equipe_valida_formulario));
                        } else {
                            Alerta.showT(this, getResources().getString(R.string.enviar_dados),
                                    getResources().getString(R.string.minha_equipe_enviar_dados),
                                    getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The task receives this activity, which implements
                                            // OnCallBackEnviaFormulario. The finally below has
                                            // already closed db by the time Sim is tapped, and the
                                            // task is not given that connection.
                                            TaskEnviarDadosFormulario taskEnviarDadosFormulario = new TaskEnviarDadosFormulario(ActivityMinhaEquipeMenu.this);
                                            taskEnviarDadosFormulario.execute();

                                        }
                                    },
                                    getResources().getString(R.string.nao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                        }
                    }

                } catch (Exception e) {
                    LogTrace.logCatch(this, getClass(), e, true);
                } finally {
                    SqliteDataBaseHelper.closeDB(db);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Returning false without calling the superclass skips the Activity's default back-key
     * handling, so the hardware back key does not leave this screen; leaving goes through the
     * toolbar Up item instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds square CoordinatorLayout params sized by the fab_with_height dimension and anchored
     * to the seperador view, with the placement chosen by the two flags.
     */
    private CoordinatorLayout.LayoutParams getParans(boolean isTop, boolean isLeft) throws Exception{
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.fab_with_height),
                (int)getResources().getDimension(R.dimen.fab_with_height)
        );

        // isLeft only matters when isTop is true: (false, true) gives TOP|CENTER_HORIZONTAL, while
        // (true, false) gives TOP|RIGHT.
        if(!isTop) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.anchorGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        else{
            if(isLeft) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.anchorGravity = Gravity.TOP | Gravity.LEFT;
            }
            else{
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.anchorGravity = Gravity.TOP | Gravity.RIGHT;
            }

        }

        // With an anchor set, anchorGravity places the button relative to seperador instead of to
        // the parent.
        params.setAnchorId(R.id.seperador);

        return params;

    }

    /**
     * Outcome of the send. On success it runs update for the member, refreshes texts and buttons
     * through atualizaPessoaAvaliada, and reapplies the level 1 and 2 disable because the refresh
     * can re-enable a button. On failure it shows the given message in an error alert.
     */
    @Override
    public void onRetorno(boolean isSucesso, String msg) {
        try {
            if(isSucesso){
                db = SqliteDataBaseHelper.openDB(this);

                MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);

                MinhaEquipeFormularioDAOHelper minhaEquipeFormularioDAOHelper = new MinhaEquipeFormularioDAOHelper(db);
                // Runs before atualizaPessoaAvaliada, so the refresh reads the forms as left by
                // update.
                minhaEquipeFormularioDAOHelper.update(minhaEquipe.getCodPromotor());

                atualizaPessoaAvaliada();

                Login login = new Login().init(this);
                if (login == null)
                    login = new Login().initReturn(this, new LoginDAOHelper(db).select());
                if(login != null && (login.getNivel() == 2 || login.getNivel() == 1)){
                    fabDominioPDV.setEnabled(false);
                    fabDominioPDV.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                    fabComportamental.setEnabled(false);
                    fabComportamental.setBackgroundTintList(getResources().getColorStateList(R.color.cinza));
                }

                Alerta.show(this, getResources().getString(R.string.sucesso), getResources().getString(R.string.minha_equipe_dados_salvos) );
            }
            else{
                Alerta.show(this, getResources().getString(R.string.erro), msg);
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
        finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }
}
