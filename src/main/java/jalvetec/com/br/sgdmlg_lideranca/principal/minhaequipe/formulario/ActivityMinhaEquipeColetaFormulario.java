/*
 * Shows one question of a team form at a time, stores the answer in SQLite and moves to the next
 * or previous question, or leaves the form. onCreate wires the views and loads the form models,
 * then the inner Task builds the question's view in the background and adds it to the container.
 * The save button checks the answer with valida, gravar writes it (creating the collection header
 * first when needed), and finalizaOuEncaminhaProximaPergunta either closes the form or loads the
 * next question and reruns Task. The back button reloads the previous question the same way. Photo
 * questions open the camera or gallery and receive the picked image in onActivityResult, and most
 * paths read element 0 of the question list.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaMinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMenu;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaCabecalho;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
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

/**
 * One onClick serves the two floating buttons and the photo image view, telling them apart by
 * reference, so any new clickable view must be compared there too.
 */
public class ActivityMinhaEquipeColetaFormulario extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by the back and forward navigation methods, each of which opens it at entry and
     * closes it in finally.
     */
    private SQLiteDatabase db = null;
    private FloatingActionButton fabVoltar;
    private FloatingActionButton fabSalvar;

    private Toolbar toolbar;
    private ProgressWheel loading;
    private TextView lblNotFound;
    private LinearLayout containerFormulario;
    private View pView;

    /**
     * Message shown in the alert when valida returns false; valida sets it before each check so
     * the alert matches the reason.
     */
    private String mMensagem;

    private Formulario mFormulario;
    private MinhaEquipe minhaEquipe;
    private ImageView imageViewFotoCameraGaleria = null;
    /**
     * Order and sequence of the last answered item, set by gravar and read by
     * finalizaOuEncaminhaProximaPergunta to choose between finishing and loading the next
     * question.
     */
    private Integer mOrdem;
    private Integer mSequencia;

    /**
     * Target file of the camera capture, kept across recreation so onActivityResult can still read
     * it.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coleta_formulario);
        // Restores the camera file when the activity was recreated while the camera app was in
        // front; without it photo would be null when the result arrives.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
        }

        try {
            iniciarControles();
            // Task is started only after the form model is loaded, since its background step reads
            // mFormulario.
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File implements Serializable, so it can be stored directly in the bundle.
        outState.putSerializable("photo", photo);
    }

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

        // Both models are built from this activity; mFormulario then holds the current question
        // list that every later step reads.
        minhaEquipe = (new MinhaEquipe()).init(this);

        mFormulario = (new Formulario()).init(this);

        // The subtitle is set only when the form has at least one question; a null or empty list
        // leaves it blank.
        if (mFormulario.getmLFormularioPerguntas()!=null && mFormulario.getmLFormularioPerguntas().size() > 0) {
            toolbar.setSubtitle(mFormulario.getDesFormulario());
        }
    }

    /**
     * Both buttons stay disabled while Task runs, so no click reads a question list that is being
     * replaced.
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
     * lblNotFound is left alone here because onPostExecute decides its visibility.
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
        fabVoltar.setClickable(true);
        fabVoltar.setEnabled(true);
        fabSalvar.setClickable(true);
        fabSalvar.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        try {
            // valida fills mMensagem on failure, so the alert shows why the answer was rejected.
            if (v == fabSalvar) {
                if (valida()) {
                    gravar();
                } else {
                    Alerta.show(this, getResources().getString(R.string.atencao), mMensagem);
                }
            } else if (v == fabVoltar) {
                saiOuVoltaUmaPergunta();
            } else if (v == imageViewFotoCameraGaleria){
                // The switch follows the sub-type of the first question: the camera branch keeps
                // the returned file in photo for onActivityResult, while the gallery branch asks
                // for request code 2 and later gets its path from the returned intent. An unknown
                // sub-type makes valueOf throw, and the catch below logs it.
                if(mFormulario.getmLFormularioPerguntas().size() > 0 && imageViewFotoCameraGaleria != null){
                    switch (EnumTipo.EnumTipoPhoto.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase())) {
                        case FOTOCAMERA:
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

    /**
     * Goes back one step: when the current question is flagged as the first, it returns to the
     * form list for the same form type; otherwise it asks the DAO for the previous question,
     * passes the result to initRedirect and reruns Task to rebuild the view.
     */
    private void saiOuVoltaUmaPergunta(){
        try {
            db = SqliteDataBaseHelper.openDB(this);

            // Reads element 0, so the question list must not be empty here.
            if (mFormulario.getmLFormularioPerguntas().get(0).getFlPrimeira() == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("codtipoformulario", (mFormulario.getCodTipoFormulario()));

                SendIntent.with().mClassFrom(this)
                        .mClassTo(ActivityMinhaEquipeListaFormulario.class)
                        .mType(R.integer.slide_from_left)
                        .mBundle(bundle)
                        .go();
            }else{
                // The returned model replaces mFormulario before Task reads it in the background.
                mFormulario = (new ColetaMinhaEquipeFormularioDAOHelper(db)).selectQuestaoAnterior(minhaEquipe.getCodPromotor(), 0, mFormulario);

                (new Formulario()).initRedirect(this, mFormulario, false, null);

                new Task(this).execute();
            }
        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Called after an answer has been stored. When mOrdem is 2 it marks the current question with
     * status 2 and leaves, either to note validation when the form's validation flag is 1 (passing
     * the whole form) or back to the form list. For any other order it loads the question that
     * follows mSequencia and rebuilds the view. It relies on gravar having set mOrdem and
     * mSequencia first.
     */
    private void finalizaOuEncaminhaProximaPergunta() {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            ColetaMinhaEquipeFormularioDAOHelper daColetaFormulario = new ColetaMinhaEquipeFormularioDAOHelper(db);

            // mOrdem is an Integer, so the comparison unboxes it; a null value would throw and be
            // logged by the catch below.
            if (mOrdem == 2) {
                daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 2);

                Bundle bundle = new Bundle();

                Class<?> cls = null;
                // Example: with getFlValidaNota() equal to 1 the next screen is
                // ActivityValidaNotaFormulario and receives the serialized form; with 0 it is the
                // list, which only needs the form type code.
                if (mFormulario.getFlValidaNota() == 1) {
                    cls = ActivityValidaNotaFormulario.class;
                    bundle.putSerializable("formulario", mFormulario);
                } else {
                    bundle.putInt("codtipoformulario", (mFormulario.getCodTipoFormulario()));
                    cls = ActivityMinhaEquipeListaFormulario.class;
                }

                SendIntent.with().mClassFrom(this)
                        .mClassTo(cls)
                        .mType(R.integer.slide_from_right)
                        .mBundle(bundle)
                        .go();
            } else {
                mFormulario = daColetaFormulario.selectProximaQuestao(minhaEquipe.getCodPromotor(), 0, mFormulario, mSequencia);

                (new Formulario()).initRedirect(this, mFormulario, false, null);

                new Task(this).execute();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            // Closes only the connection opened here; callers close their own.
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Saves the current answer. It first makes sure a collection header exists and is attached to
     * every question, then records which answered item was last. It then branches on the first
     * question's type: SELECT writes checked options, TEXT checks an optional price range, and
     * PHOTO goes through the same single-answer save as TEXT. Some branches end in a dialog, so
     * the actual write and navigation may happen after this method has returned.
     */
    private void gravar() {
        SQLiteDatabase dbGravar = null;
        try {
            Long codigo = null;

            dbGravar = SqliteDataBaseHelper.openDB(this);
            ColetaMinhaEquipeFormularioDAOHelper daColetaFormulario = new ColetaMinhaEquipeFormularioDAOHelper(dbGravar);

            // A header is inserted only when the first question has none or its id is 0; otherwise
            // codigo stays null and the existing header is kept.
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho() == null || mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId() == 0) {
                codigo = daColetaFormulario.insert(mFormulario, 0, minhaEquipe.getCodPromotor());
            }

            if(codigo != null){
                // The stored header is reloaded and set on every question so later answer inserts
                // all point to the same header.
                FormularioColetaCabecalho formularioCabecalho = daColetaFormulario.select(codigo);
                for (int i = 0; i < mFormulario.getmLFormularioPerguntas().size(); i++) {
                    mFormulario.getmLFormularioPerguntas().get(i).setFormularioColetaCabecalho(formularioCabecalho);
                }
            }

            // The last item with non-blank text or a checked flag wins. Example: three options
            // with sequences 1, 2 and 3 where only 2 is checked give mSequencia 2 and that item's
            // order.
            for (FormularioPerguntas item : mFormulario.getmLFormularioPerguntas()) {
                if ((item.getFormularioColetaResposta().getDesResposta() != null && !item.getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) || item.getFormularioColetaResposta().getFlChecked() == 1) {
                    mOrdem = item.getOrdem();
                    mSequencia = item.getSequencia();
                }
            }

            // The type name is upper-cased before valueOf, so lower-case stored values still match
            // the enum.
            if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.SELECT) {
                // When consultaSelect returns false, each checked option is inserted and the flow
                // moves on. When it returns true and validaSelect also returns true, the user must
                // confirm the change first. When only consultaSelect is true, the flow moves on
                // without writing.
                if(!daColetaFormulario.consultaSelect(mFormulario, minhaEquipe.getCodPromotor())){
                    for (FormularioPerguntas perguntas : mFormulario.getmLFormularioPerguntas()) {
                        if (perguntas.getFormularioColetaResposta().getFlChecked() == 1) {
                            daColetaFormulario.insert(perguntas);
                        }
                    }
                    finalizaOuEncaminhaProximaPergunta();
                }else if (daColetaFormulario.validaSelect(mFormulario, minhaEquipe.getCodPromotor())) {
                    Alerta.show(this, getResources().getString(R.string.atencao),
                            getResources().getString(R.string.coleta_formulario_edicao_pergunta),
                            getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Opens its own connection because this runs on a later
                                        // click, after gravar's finally has closed dbGravar.
                                        SQLiteDatabase dbDialogo = SqliteDataBaseHelper.openDB(ActivityMinhaEquipeColetaFormulario.this);
                                        ColetaMinhaEquipeFormularioDAOHelper daDialogo = new ColetaMinhaEquipeFormularioDAOHelper(dbDialogo);
                                        // Status 1 is written and the stored answers removed
                                        // before moving on.
                                        daDialogo.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 1);
                                        daDialogo.deletaPerguntas(mFormulario);
                                        SqliteDataBaseHelper.closeDB(dbDialogo);

                                        finalizaOuEncaminhaProximaPergunta();
                                    } catch (Exception ex) {
                                        LogTrace.logCatch(ActivityMinhaEquipeColetaFormulario.this, getClass(), ex, true);
                                    }
                                }
                            },
                            getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    finalizaOuEncaminhaProximaPergunta();
                }
            }else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.TEXT) {
                // The range check runs only for a PRECO sub-type whose minimum and maximum are
                // both filled; any other text answer is saved directly.
                if (mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase().equals("PRECO") &&
                        mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString().equals("") &&
                        mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString().equals("")) {
                    // The answer is turned into a number by removing the currency sign, dropping
                    // dots used as thousands separators and turning the decimal comma into a
                    // point. Example: "R$ 1.234,56" becomes " 1234.56", which parseDouble reads as
                    // 1234.56 because it ignores surrounding spaces, and a minimum of "10,5"
                    // becomes 10.5. A value outside either bound asks for confirmation.
                    if (Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$","").replace(".","").replace(",","."))) < Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().replace(",","."))) ||
                            Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$","").replace(".","").replace(",","."))) > Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().replace(",",".")))) {
                        // The _PRECO, _BANDA_MINIMA and _BANDA_MAXIMA placeholders in the resource
                        // text are replaced with the typed answer and the two bounds as stored.
                        StringBuffer sb = new StringBuffer().append(
                                getResources().getString(R.string.valida_preco).replace("_PRECO", mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())
                                        .replace("_BANDA_MINIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString()).replace("_BANDA_MAXIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString()));

                        Alerta.show(this, getResources().getString(R.string.atencao), sb.toString(),
                                getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing yes saves the out-of-range price anyway.
                                        inserirDadosTexto();
                                    }
                                },
                                getResources().getString(R.string.nao),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        inserirDadosTexto();
                    }
                }else{
                    inserirDadosTexto();
                }
            }

            // This check stands apart from the chain above, but a type name matches only one enum
            // value, so at most one branch saves.
            if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.PHOTO) {
                inserirDadosTexto();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(dbGravar);
        }
    }

    /**
     * Stores the single answer of the first question, updating when selectValidaTexto returns true
     * and inserting otherwise, then advances. It opens its own connection so it also works when
     * called from a dialog after gravar has closed its connection.
     */
    private void inserirDadosTexto(){
        SQLiteDatabase dbTexto = null;
        try {
            dbTexto = SqliteDataBaseHelper.openDB(this);
            ColetaMinhaEquipeFormularioDAOHelper daColetaFormulario = new ColetaMinhaEquipeFormularioDAOHelper(dbTexto);

            if (daColetaFormulario.selectValidaTexto(mFormulario, minhaEquipe.getCodPromotor())) {
                daColetaFormulario.update(mFormulario.getmLFormularioPerguntas().get(0));
            } else {
                daColetaFormulario.insert(mFormulario.getmLFormularioPerguntas().get(0));
            }
            finalizaOuEncaminhaProximaPergunta();
        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(dbTexto);
        }
    }

    /**
     * Returns whether the current answer may be saved and leaves the reason in mMensagem. The
     * check depends on the first question's type: TEXT needs a non-blank answer and, for CNPJ, CPF
     * and DATA sub-types, a value that passes the matching DocumentValid check. SELECT needs at
     * least one checked option, and PHOTO needs a non-blank answer, which onActivityResult fills
     * with the image. Any other type keeps the generic message and returns false, and an unknown
     * type name makes valueOf throw to the caller.
     */
    private boolean valida() throws Exception {
        this.mMensagem = "Erro ao validar os dados";

        if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.TEXT) {
            this.mMensagem = getResources().getString(R.string.campo_obrigatorio);
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null && !mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) {
                // The format message is set before the switch so a failed CNPJ, CPF or DATA check
                // reports it, with _TIPO replaced by the upper-cased sub-type.
                this.mMensagem = getResources().getString(R.string.coleta_cpf_cnpj_data_formato).replace("_TIPO",mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase());

                switch (EnumTipo.EnumTipoText.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase())) {
                    case CNPJ:
                        return (DocumentValid.isValidTin(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())));
                    case CPF:
                        return (DocumentValid.isValidSsn(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())));
                    case DATA:
                        return (DocumentValid.validaData(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString()));
                    // Other text sub-types only need to be non-blank.
                    default:
                        return true;
                }
            } else{
                return false;
            }
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.SELECT) {
            this.mMensagem = getResources().getString(R.string.coleta_formulario_obrigatorio_selecao);

            for (FormularioPerguntas item : mFormulario.getmLFormularioPerguntas()) {
                if (item.getFormularioColetaResposta().getFlChecked() == 1) {
                    return true;
                }
            }
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.PHOTO){
            this.mMensagem = getResources().getString(R.string.foto_obrigatoria);

            if(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null && !mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString().trim().equals("")){
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the photo view inside the built question. It scans the direct LinearLayout children of
     * pView and takes the first ImageView in each, so when several children hold one, the last
     * such child wins. The found view gets this activity as click listener so taps reach onClick.
     */
    private void seImagem(){
        try {
            if (pView != null) {
                LinearLayout linearLayout = (LinearLayout)pView;
                for(int i=0;i < linearLayout.getChildCount(); i++){
                    View vw = linearLayout.getChildAt(i);
                    if(vw instanceof LinearLayout){
                        LinearLayout linearLayoutFilho = (LinearLayout)vw;

                        for(int u=0;u < linearLayoutFilho.getChildCount(); u++){
                            View vwLinearLayout = linearLayoutFilho.getChildAt(u);
                            if(vwLinearLayout instanceof ImageView){
                                this.imageViewFotoCameraGaleria = (ImageView)vwLinearLayout;
                                break;
                            }
                        }
                    }
                }

                if (this.imageViewFotoCameraGaleria != null) {
                    this.imageViewFotoCameraGaleria.setOnClickListener(this);
                }
            }
        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        }
    }

    /**
     * Request 1 reads the file kept in photo, and request 2 resolves the picked image's path from
     * the returned URI. Both scale the image to a 256 by 144 bitmap through ajustOrientation,
     * store bitmap, answer and path on the first question, and show it in the image view when one
     * was found. The camera answer holds the absolute path, while the gallery answer holds only
     * the file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // requestCode 1: camera, 2: galeria
            if(resultCode == Activity.RESULT_OK && requestCode == 1){
                // The RESULT_OK test keeps cancelled results out, and isFile skips a capture that
                // left no file.
                if (photo.isFile()) {
                    Bitmap bitmap = SupportImagem.ajustOrientation(photo, 256, 144);
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(bitmap);
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photo.getAbsolutePath());
                    mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(photo.getAbsolutePath());

                    if (imageViewFotoCameraGaleria != null) {
                        // The view is stretched to fill its parent and center-cropped so the
                        // preview covers the slot.
                        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
                        imageViewFotoCameraGaleria.setLayoutParams(params);
                        imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
                    }
                }
            }

            if(resultCode == Activity.RESULT_OK && requestCode == 2){
                // A null path leaves the current answer unchanged.
                String filePath = DadosCameraGaleria.retornaPathImage(data.getData(), this);
                if(filePath != null){
                    File photoSelecionadaGaleria = new File(filePath);
                    if (photoSelecionadaGaleria.isFile()) {
                        Bitmap bitmap = SupportImagem.ajustOrientation(photoSelecionadaGaleria, 256, 144);
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(bitmap);
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photoSelecionadaGaleria.getName());
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(Util.retornaPathImage(data.getData(), this));

                        if (imageViewFotoCameraGaleria != null) {
                            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
                            imageViewFotoCameraGaleria.setLayoutParams(params);
                            imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogTrace.logCatch(this, getClass(), ex, true);
        }
    }

    /**
     * Shown when the question view could not be built; its only button leads back to the team
     * menu.
     */
    private void AlertaDesconfiguracao()
    {
        try
        {
            Alerta.showErro(this, getResources().getString(R.string.atencao), "O Formulário apresenta erro na configuração, favor contatar o administrator.",
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                SendIntent.with().mClassFrom(ActivityMinhaEquipeColetaFormulario.this)
                                        .mClassTo(ActivityMinhaEquipeMenu.class)
                                        .mType(R.integer.slide_from_left)
                                        .go();
                            } catch (Exception e) {
                                LogTrace.logCatch(ActivityMinhaEquipeColetaFormulario.this, getClass(), e, true);
                            }
                        }
                    });
        }
        catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super for the back key keeps the default back handling
        // from starting, so users leave through fabVoltar, which steps back through previous
        // questions.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the current question's view off the main thread and attaches it on completion. Each
     * run is constructed on the main thread, where the constructor drops the previous view, so
     * every question change needs a new Task.
     */
    public class Task extends AsyncTask<Void, Void, Boolean> {

        private Context mContext = null;
        /**
         * Shadows the activity's mMensagem, so a load error never overwrites the validation
         * message.
         */
        private String mMensagem = "Erro ao carregar o formulário";

        Task(Context context) {
            this.mContext = context;
            if (pView != null) {
                containerFormulario.removeView(pView);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean retorno = false;

            try {
                // Runs after onPreExecute has shown the spinner, so it stays visible for at least
                // 200 ms.
                Thread.sleep(200);
                // A null list fails the load and leads to the configuration alert; an empty list
                // fails at element 0 instead, lands in the catch and ends the same way.
                if(mFormulario.getmLFormularioPerguntas() == null){
                    return false;
                }

                // The builder picks the layout from the first question's type and receives the
                // whole form; a null result counts as failure.
                pView = MontarPerguntas.get().contexto(ActivityMinhaEquipeColetaFormulario.this)
                        .enumTipo(EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()))
                        .formulario(mFormulario).build();

                if (pView != null) {
                    retorno = true;
                }

            } catch (Exception e) {
                this.mMensagem = LogTrace.logCatch(this.mContext, getClass(), e, false);
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(Boolean retorno) {
            hideLoading();

            if (retorno) {
                // seImagem only walks pView itself, so the photo view is wired to onClick before
                // the view is added.
                seImagem();
                lblNotFound.setVisibility(View.GONE);
                containerFormulario.addView(pView);
            } else {
                lblNotFound.setVisibility(View.VISIBLE);
                // Both buttons are hidden because mFormulario is cleared next and their handlers
                // read it.
                fabVoltar.setVisibility(View.GONE);
                fabSalvar.setVisibility(View.GONE);
                mFormulario = null;
                AlertaDesconfiguracao();
            }
        }
    }
}
