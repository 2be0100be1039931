/*
 * Collects answers to a form one question at a time, saving each answer to SQLite and moving to
 * the next or previous question. onCreate loads the Pesquisa and Formulario, then the inner Task
 * builds the current question's view through MontarPerguntas and adds it to containerFormulario.
 * The save button runs valida, then gravar writes the header and answer rows, and
 * finalizaOuEncaminhaProximaPergunta either closes the form or loads the next question and starts
 * a new Task. The back button loads the previous question the same way. Photo questions open the
 * camera or gallery, and onActivityResult stores the picked image on the first question's answer,
 * while mFormulario, pView and the db field are shared by all these steps.
 */
package jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityValidaNotaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaCabecalho;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.DadosCameraGaleria;
import jalvetec.com.br.sgdmlg_lideranca.util.DocumentValid;
import jalvetec.com.br.sgdmlg_lideranca.util.EnumTipo;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.MontarPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityColetaFormularioS extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout containerFormulario;
    /**
     * Question view built by Task.doInBackground; the next Task's constructor removes it from the
     * container before a new one is built, so only one question view is in the container at a
     * time.
     */
    private View pView;
    private Formulario mFormulario;
    private FloatingActionButton fabVoltar, fabSalvar;
    /**
     * Message shown by onClick when valida returns false; valida sets it to match the check that
     * failed.
     */
    private String mMensagem;
    private Pesquisa mPesquisa;
    /**
     * Ordem and sequência of the last answered item, set by gravar;
     * finalizaOuEncaminhaProximaPergunta reads mOrdem to decide whether to close the form and
     * passes mSequencia to the DAO when loading the next question.
     */
    private Integer mOrdem, mSequencia;
    private ProgressWheel loading;
    private TextView lblNotFound;
    /**
     * Reassigned by every method that opens the database, including nested calls, so methods that
     * must close their own connection also keep it in a local variable.
     */
    private SQLiteDatabase db = null;
    /**
     * ImageView of a photo question, found by seImagem; clicks on it open the camera or gallery.
     */
    private ImageView imageViewFotoCameraGaleria = null;
    /**
     * Camera target file returned by SupportImagem.abrirCamera; saved in the instance state so the
     * camera result can still be read if the activity is recreated while the camera is open.
     */
    private File photo;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coleta_formulario);
        // Restores the camera file before anything else so onActivityResult finds it after a
        // recreation.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
        }
        try {
            iniciarControles();
            // Task is started only if iniciarControles succeeded; an exception there is logged and
            // no question view is built.
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    /**
     * Binds views and listeners, then loads the Pesquisa through the overridable carregaPesquisa
     * and the Formulario for the current question; any exception propagates to onCreate.
     */
    private void iniciarControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.formulario));
        setSupportActionBar(toolbar);
        loading = (ProgressWheel) findViewById(R.id.loading);
        lblNotFound = (TextView) findViewById(R.id.lblNotFound);
        fabVoltar = (FloatingActionButton) findViewById(R.id.fabVoltar);
        fabSalvar = (FloatingActionButton) findViewById(R.id.fabSalvar);
        containerFormulario = (LinearLayout) findViewById(R.id.containerFormulario);
        fabVoltar.setOnClickListener(this);
        fabSalvar.setOnClickListener(this);
        mPesquisa = carregaPesquisa();
        mFormulario = new Formulario().init(this);
        // The subtitle shows the form description only when the form has at least one question.
        if (mFormulario.getmLFormularioPerguntas() != null && mFormulario.getmLFormularioPerguntas().size() > 0) {
            toolbar.setSubtitle(mFormulario.getDesFormulario());
        }
    }

    /**
     * Disables both buttons while a Task builds a question, so neither save nor back can act
     * before the new view is in place.
     */
    private void showLoading() {
        fabVoltar.setClickable(false);
        fabVoltar.setEnabled(false);
        fabSalvar.setClickable(false);
        fabSalvar.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        lblNotFound.setVisibility(View.GONE);
    }

    /**
     * Re-enables the buttons and hides the wheel; lblNotFound's visibility is left to
     * onPostExecute.
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
        fabVoltar.setClickable(true);
        fabVoltar.setEnabled(true);
        fabSalvar.setClickable(true);
        fabSalvar.setEnabled(true);
    }

    /**
     * Routes the two buttons and the photo ImageView; any exception, including an unknown type
     * name given to an enum valueOf, is logged by LogTrace instead of propagating.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == fabSalvar) {
                if (valida()) {
                    gravar();
                } else {
                    Alerta.show(this, getResources().getString(R.string.atencao), mMensagem);
                }
            } else if (view == fabVoltar) {
                saiOuVoltaUmaPergunta();
            } else if (view == imageViewFotoCameraGaleria) {
                if (mFormulario.getmLFormularioPerguntas().size() > 0 && imageViewFotoCameraGaleria != null) {
                    // The photo source comes from the first question's subtype and only FOTOCAMERA
                    // and FOTOGALLERY are handled; onActivityResult treats request code 1 as the
                    // camera and 2, the code passed to abrirGaleria, as the gallery.
                    switch (EnumTipo.EnumTipoPhoto.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase())) {
                        case FOTOCAMERA:
                            // Keeps the returned file so onActivityResult can read the captured
                            // image from it.
                            photo = SupportImagem.abrirCamera(this, "Foto_Formulario", "jalvetec.com.br.sgdmlg_lideranca");
                            break;
                        case FOTOGALLERY:
                            SupportImagem.abrirGaleria(this, 2);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /*
     * Se for a primeira pergunta simplesmente sai. Caso contrário volta uma pergunta
     */
    private void saiOuVoltaUmaPergunta() {
        try {
            // The connection is closed in finally on both branches, after the DAO has read the
            // previous question.
            db = SqliteDataBaseHelper.openDB(this);
            // Only the first question's ordem decides; a value of 1 leaves for telaLista's screen
            // with a left slide.
            if (mFormulario.getmLFormularioPerguntas().get(0).getOrdem().intValue() == 1) {
                SendIntent.with().mClassFrom(this).mClassTo(telaLista()).mType(R.integer.slide_from_left).go();
            } else {
                // The DAO returns the form for the previous question of this pesquisa and store,
                // which replaces mFormulario before the view is rebuilt.
                mFormulario = new ColetaFormularioDAOHelper(db).selectQuestaoAnterior(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario);
                new Formulario().initRedirect(this, mFormulario, false, null);
                new Task(this).execute();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Called after the answer is stored, from gravar, inserirDadosTexto or a dialog button; it
     * opens its own connection, overwriting the db field, and closes it in finally.
     */
    private void finalizaOuEncaminhaProximaPergunta() {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            ColetaFormularioDAOHelper daColetaFormulario = new ColetaFormularioDAOHelper(db);
            // An answered item with ordem 2 ends the form and any other ordem moves on; for
            // example, if the checked option has ordem 2, the first question gets status 2 and the
            // screen is left.
            if (mOrdem.intValue() == 2) {
                // finaliza o formulario, Se for o caso redireciona para a tela de validacao de nota fiscal
                daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 2);
                @SuppressWarnings("rawtypes")
                Class calssTo = telaLista();
                Bundle bundle = new Bundle();
                // When flValidaNota is 1 the form is sent in the bundle to
                // ActivityValidaNotaFormulario; otherwise telaLista's screen opens with an empty
                // bundle.
                if (mFormulario.getFlValidaNota() == 1) {
                    bundle.putSerializable("formulario", mFormulario);
                    calssTo = ActivityValidaNotaFormulario.class;
                }
                SendIntent.with().mClassFrom(this).mClassTo(calssTo).mType(R.integer.slide_from_right).mBundle(bundle).go();
            } else {
                // Redireciona para a proxima pergunta
                mFormulario = daColetaFormulario.selectProximaQuestao(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario, mSequencia);
                // selectProximaQuestao gets the pesquisa id, store code, current form and the
                // sequence saved by gravar; its result goes to initRedirect and a new Task shows
                // it.
                new Formulario().initRedirect(this, mFormulario, false, null);
                new Task(this).execute();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Writes the header first, then records which item was answered, then stores the answer by
     * question type; SELECT and TEXT can stop at a confirmation dialog whose buttons continue the
     * flow later.
     */
    private void gravar() {
        SQLiteDatabase dbGravar = null;
        try {
            // dbGravar keeps this connection because the nested calls below reassign the db field;
            // finally closes dbGravar, not db.
            dbGravar = db = SqliteDataBaseHelper.openDB(this);
            ColetaFormularioDAOHelper daColetaFormulario = new ColetaFormularioDAOHelper(db);
            // Cria o cabecalho se ainda nao existir
            Long idCabecalho = null;
            // A header is inserted when the first question has none or its id is 0; otherwise
            // idCabecalho stays null and the items keep their current header.
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho() == null
                    || mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId().intValue() == 0) {
                idCabecalho = daColetaFormulario.insert(mFormulario, mPesquisa.getId());
            }
            if (idCabecalho != null) {
                // The newly read header is set on every item so the answer rows inserted
                // afterwards carry it.
                FormularioColetaCabecalho CabecalhoColeta = daColetaFormulario.select(idCabecalho);
                // setando o cabecalho em todos os itens
                for (int i = 0; i < mFormulario.getmLFormularioPerguntas().size(); i++) {
                    mFormulario.getmLFormularioPerguntas().get(i).setFormularioColetaCabecalho(CabecalhoColeta);
                }
            }
            // Verifica a Ordem da pergunta por causa do select
            for (FormularioPerguntas formularioPerguntas : mFormulario.getmLFormularioPerguntas()) {
                // Each item with a non-blank answer or a checked flag overwrites mOrdem and
                // mSequencia, so the last such item in list order wins; valida has already
                // required at least one such item.
                if ((formularioPerguntas.getFormularioColetaResposta().getDesResposta() != null && !formularioPerguntas.getFormularioColetaResposta().getDesResposta().toString().trim().equals(""))
                        || formularioPerguntas.getFormularioColetaResposta().getFlChecked() == 1) {
                    mOrdem = formularioPerguntas.getOrdem();
                    mSequencia = formularioPerguntas.getSequencia();
                }
            }
            // Verifica o tipo da pergunta
            if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.SELECT) {
                // Verifica se ja existe pergunta do tipo select no sql
                if (!daColetaFormulario.consultaSelect(mFormulario, mPesquisa.getId())) {
                    // Insere a pergunta no banco de dados
                    for (FormularioPerguntas formularioPerguntas : mFormulario.getmLFormularioPerguntas()) {
                        // With no earlier SELECT rows, each checked option is inserted as its own
                        // row before moving on.
                        if (formularioPerguntas.getFormularioColetaResposta().getFlChecked() == 1) {
                            daColetaFormulario.insert(formularioPerguntas);
                        }
                    }
                    finalizaOuEncaminhaProximaPergunta();
                } else {
                    // Ja existe pergunta no sql pergunta se quer atualizar ou nao
                    if (daColetaFormulario.validaSelect(mFormulario, mPesquisa.getId())) {
                        // Copy of the connection for the dialog; dbGravar is set to null after the
                        // dialog is shown so gravar's finally leaves it open, and each button
                        // closes it instead.
                        final SQLiteDatabase dbSelect = dbGravar;
                        Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.coleta_formulario_edicao_pergunta),
                                getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Marca a pergunta como editada (alterada) e atualiza o banco de dados
                                            daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 1);
                                            // Status 1 is written before the existing rows for
                                            // this form and pesquisa are deleted, and then
                                            // finalizaOuEncaminhaProximaPergunta moves on.
                                            daColetaFormulario.deletaPerguntas(mFormulario, mPesquisa.getId());
                                            finalizaOuEncaminhaProximaPergunta();
                                        } catch (Exception e) {
                                            LogTrace.logCatch(ActivityColetaFormularioS.this, getClass(), e, true);
                                        } finally {
                                            SqliteDataBaseHelper.closeDB(dbSelect);
                                        }
                                    }
                                }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining closes the kept connection and stays on the
                                        // question without writing anything.
                                        SqliteDataBaseHelper.closeDB(dbSelect);
                                        dialog.dismiss();
                                    }
                                });
                        dbGravar = null;
                    } else
                        finalizaOuEncaminhaProximaPergunta();
                }
            } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.TEXT) {
                // Verifica se o campo preco esta dentro da banda
                if (mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase().equals("PRECO")
                        && mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString().equals("")
                        && mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString().equals("")) {
                    // Formatando para poder comparar o preco
                    if (Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".", "").replace(",", ".")))
                            < Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().replace(",", ".")))
                            ||
                            Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".","").replace(",",".")))
                                    > Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().replace(",", ".")))
                            ) {
                        // Reached when the answer is below vlrMinimo or above vlrMaximo. The
                        // answer is parsed by dropping "R$" and dots and turning the comma into a
                        // decimal point, so "R$1.234,56" becomes 1234.56, while the limits only
                        // have the comma replaced, so "10,50" becomes 10.5. A non-numeric answer
                        // makes parseDouble throw into the catch. The message fills _PRECO,
                        // _BANDA_MINIMA and _BANDA_MAXIMA with the raw strings.
                        StringBuffer mensagem = new StringBuffer().append(getResources().getString(R.string.valida_preco)
                                .replace("_PRECO", mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())
                                .replace("_BANDA_MINIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString())
                                .replace("_BANDA_MAXIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString()));
                        // Avisa o usuario que o preco esta fora da banda se ele quiser sim ele grava se nao ele nao grava
                        Alerta.show(this, getResources().getString(R.string.atencao), mensagem.toString(), getResources().getString(R.string.sim),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming saves the out-of-range price anyway;
                                        // inserirDadosTexto opens a new connection because
                                        // gravar's finally has already closed its own.
                                        inserirDadosTexto();
                                    }
                                }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // Price within the range is saved directly.
                        inserirDadosTexto();
                    }
                } else {
                    // Non-price text, or a price question missing either limit, is saved without a
                    // range check.
                    inserirDadosTexto();
                }
            } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.PHOTO) {
                // Photo answers take the text path, since the image path is held in desResposta.
                inserirDadosTexto();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(dbGravar);
        }
    }

    /**
     * Saves only the first question, updating the row selectValidaTexto finds for this form and
     * pesquisa or inserting one, then advances; used for TEXT and PHOTO answers and by the price
     * confirmation.
     */
    private void inserirDadosTexto() {
        SQLiteDatabase dbTexto = null;
        try {
            // Same local-copy pattern as gravar, since finalizaOuEncaminhaProximaPergunta
            // reassigns db.
            dbTexto = db = SqliteDataBaseHelper.openDB(this);
            ColetaFormularioDAOHelper daColetaFormulario = new ColetaFormularioDAOHelper(db);
            if (daColetaFormulario.selectValidaTexto(mFormulario, mPesquisa.getId())) {
                daColetaFormulario.update(mFormulario.getmLFormularioPerguntas().get(0));
            } else {
                daColetaFormulario.insert(mFormulario.getmLFormularioPerguntas().get(0));
            }
            finalizaOuEncaminhaProximaPergunta();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(dbTexto);
        }
    }

    /**
     * Checks only what the first question's type requires and leaves mMensagem describing the
     * failed check; a type other than TEXT, SELECT or PHOTO returns false with the default
     * message.
     */
    private boolean valida() throws Exception {
        mMensagem = "Erro ao validar os dados";
        if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.TEXT) {
            mMensagem = getResources().getString(R.string.campo_obrigatorio);
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null
                    && !mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) {
                // Once the answer is non-blank the message switches to the format error, with
                // _TIPO replaced by the upper-cased subtype, for example "CPF".
                mMensagem = getResources().getString(R.string.coleta_cpf_cnpj_data_formato).replace("_TIPO", mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase());

                // CPF and CNPJ are unmasked before the document check and DATA is checked as
                // typed; any other EnumTipoText subtype passes, and a subtype missing from the
                // enum makes valueOf throw to onClick's catch.
                switch (EnumTipo.EnumTipoText.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase())) {
                    case CPF:
                        return DocumentValid.isValidSsn(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString()));
                    case CNPJ:
                        return DocumentValid.isValidTin(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString()));
                    case DATA:
                        return DocumentValid.validaData(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString());
                }
                return true;
            }
            return false;
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.SELECT) {
            mMensagem = getResources().getString(R.string.coleta_formulario_obrigatorio_selecao);
            // Verifica se selecionou pelo menos uma alternativa do select
            for (FormularioPerguntas pergunta : mFormulario.getmLFormularioPerguntas()) {
                // One checked option is enough; with none the loop ends and the final return false
                // keeps the selection message.
                if (pergunta.getFormularioColetaResposta().getFlChecked() == 1)
                    return true;
            }
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.PHOTO) {
            mMensagem = getResources().getString(R.string.foto_obrigatoria);
            // A photo counts as given once onActivityResult has put the image path into
            // desResposta.
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null
                    && !mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ImageView inside pView's question layouts becomes the photo target whose clicks onClick
     * handles. This runs before pView is added to the container.
     */
    private void seImagem() {
        try {
            if (pView != null) {
                LinearLayout layout = (LinearLayout) pView;
                View vh;
                // Only two levels are searched, the LinearLayout children of pView and then their
                // direct ImageView children; when several match, the last one found is kept.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    vh = layout.getChildAt(i);
                    // MontarPerguntas põe a foto dentro de um LinearLayout da pergunta.
                    if (vh instanceof LinearLayout) {
                        for (int j = 0; j < ((LinearLayout) vh).getChildCount(); j++) {
                            if (((LinearLayout) vh).getChildAt(j) instanceof ImageView) {
                                imageViewFotoCameraGaleria = (ImageView) ((LinearLayout) vh).getChildAt(j);
                            }
                        }
                    }
                }
                // The listener is attached only after the search, so onClick's ImageView branch
                // fires for the view found here.
                if (imageViewFotoCameraGaleria != null) {
                    imageViewFotoCameraGaleria.setOnClickListener(this);
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Receives the camera and gallery results started from onClick and stores the image on the
     * first question's answer, which valida and inserirDadosTexto later read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // -1 is Activity.RESULT_OK; a cancelled or failed result leaves the answer unchanged.
            if (resultCode == -1 && requestCode == 1) {
                // When the camera file is not a regular file nothing is stored; otherwise the
                // scaled bitmap and the absolute path go into both desResposta and fotoPath.
                if (photo.isFile()) {
                    // Salva os dados do bitmap
                    // Comprime a imagem nas proporcoes passadas
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta()
                            .setFotoBitmap(SupportImagem.ajustOrientation(photo, 256, 144));
                    // Salva os dados do path para saber qual imagem e para inclui-lo no sqlite
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photo.getAbsolutePath());
                    // Salva o path
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(photo.getAbsolutePath());
                    if (imageViewFotoCameraGaleria != null) {
                        // The ImageView is stretched to fill its parent with center crop before
                        // the new bitmap is shown.
                        AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
                        imageViewFotoCameraGaleria.setLayoutParams(lp);
                        imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
                    }
                }
            }
            // For the gallery, desResposta holds the file's path, while fotoPath gets the path from
            // Util. A picked item whose path cannot be resolved to a file is ignored.
            if (resultCode == -1 && requestCode == 2) {
                // Verifica se o arquivo existe no smartphone
                if (DadosCameraGaleria.retornaPathImage(data.getData(), this) != null) {
                    // The path is resolved twice through DadosCameraGaleria, once for the null
                    // check and once to build the File.
                    File file = new File(DadosCameraGaleria.retornaPathImage(data.getData(), this));
                    // A resolved path that is not a regular file leaves the answer unchanged.
                    if (file.isFile()) {
                        // Salva os dados do bitmap
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta()
                                .setFotoBitmap(SupportImagem.ajustOrientation(file, 256, 144));
                        // Salva os dados do path para saber qual imagem e para inclui-lo no sqlite
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(file.getAbsolutePath());
                        // Salva o path da image na galeria
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(Util.retornaPathImage(data.getData(), this));
                        if (imageViewFotoCameraGaleria != null) {
                            AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
                            imageViewFotoCameraGaleria.setLayoutParams(lp);
                            imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Error dialog shown when a question view cannot be built; its OK button leaves for
     * telaLista's screen with a left slide.
     */
    private void AlertaDesconfiguracao() {
        try {
            Alerta.showErro(this, getResources().getString(R.string.atencao),
                    "O Formulário apresenta erro na configuração, favor contatar o administrator.",
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                SendIntent.with().mClassFrom(ActivityColetaFormularioS.this).mClassTo(telaLista()).mType(R.integer.slide_from_left).go();
                            } catch (Exception e) {
                                LogTrace.logCatch(ActivityColetaFormularioS.this, getClass(), e, true);
                            }
                        }
                    });
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Builds one question view per run; a new Task is created for each question shown, and
     * constructing it removes the previous view.
     */
    public class Task extends AsyncTask<Void, Void, Boolean> {
        @SuppressWarnings("unused")
		private Context mContext;
        private String mMensagem = "Erro ao carregar o formulário";

        /**
         * The constructor runs on the thread that creates the Task, here the UI thread, so the old
         * view is gone before onPreExecute shows the wheel.
         */
        Task(Context context) {
            mContext = context;
            // Remove a view da pergunta anterior antes de montar a nova
            if (pView != null)
                containerFormulario.removeView(pView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Fixed 500 ms pause before building, during which the wheel stays visible.
                Thread.sleep(500);
                // A null question list or a null view from the builder both return false; an empty
                // list makes get(0) throw, which is caught and also returns false.
                if (mFormulario.getmLFormularioPerguntas() == null) {
                    return false;
                } else {
                    pView = MontarPerguntas.get()
                            .contexto(ActivityColetaFormularioS.this)
                            .enumTipo(EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()))
                            .formulario(mFormulario)
                            .build();
                    if (pView != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                // The text returned by LogTrace.logCatch goes into this Task's own mMensagem,
                // separate from the activity's validation message.
                mMensagem = LogTrace.logCatch(mContext, getClass(), e, false);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideLoading();
            // seImagem runs before addView so the photo target is wired when the view appears.
            if (result) {
                seImagem();
                lblNotFound.setVisibility(View.GONE);
                containerFormulario.addView(pView);
            } else {
                // On failure both buttons are hidden and mFormulario is cleared, leaving the error
                // dialog's OK as the way out.
                lblNotFound.setVisibility(View.VISIBLE);
                fabVoltar.setVisibility(View.GONE);
                fabSalvar.setVisibility(View.GONE);
                mFormulario = null;
                AlertaDesconfiguracao();
            }
        }
    }

    /**
     * Pesquisa da avaliação de domínio; o formulário do promotor (ActivityColetaFormularioP) lê a dele.
     */
    protected Pesquisa carregaPesquisa() throws Exception {
        // Called from iniciarControles; the pesquisa id and store code it supplies key every DAO
        // call in this class.
        return new Pesquisa().init(this);
    }

    /**
     * Lista para onde a coleta volta.
     */
    protected Class telaLista() {
        // Destination when leaving the first question, finishing a form without nota validation,
        // and from the configuration error dialog.
        return ActivityListaFormularioS.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from closing the screen, so
        // leaving goes through fabVoltar, the save flow or the error dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
