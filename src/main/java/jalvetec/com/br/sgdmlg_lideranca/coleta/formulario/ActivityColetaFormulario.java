/*
 * Collects answers for one survey form on a device, one question or one group of options at a
 * time, and stores them through ColetaFormularioDAOHelper. onCreate reads the survey and form,
 * then runs Task, which builds the question's view off the UI thread and adds it to
 * containerFormulario. Saving goes from valida to gravar and, for each question type, ends in
 * finalizaOuEncaminhaProximaPergunta, which either closes the form and leaves or loads the next
 * question and runs Task again. Going back loads the previous question the same way. The methods
 * share the db field, open it lazily and close it in their finally blocks. Subclasses change the
 * DAO and the exit screen through coletaDAO and telaLista.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario;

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

public class ActivityColetaFormulario extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Shared SQLite connection. Each method reopens it when it is null or closed, and the
	 * navigation methods close it in finally, so no open connection can be assumed between calls.
	 */
	private SQLiteDatabase db         	    = null;
	/**
	 * View that Task built for the current question. The next Task's constructor removes it from
	 * containerFormulario before a new one is built, so only one question is shown at a time.
	 */
	private View           pView;
	private Formulario     mFormulario;
	private Toolbar        toolbar;
	private ProgressWheel  loading;
	private TextView       lblNotFound;
	private Pesquisa       mPesquisa;
	private FloatingActionButton fabVoltar, fabSalvar;
	private LinearLayout containerFormulario;
	/**
	 * Set by gravar from the last answered question. A value of 2 makes
	 * finalizaOuEncaminhaProximaPergunta finish the form instead of loading the next question.
	 */
	private Integer         mOrdem;
	/**
	 * Sequence of that same answered question, passed to selectProximaQuestao to find which
	 * question follows.
	 */
	private Integer         mSequencia;
	/**
	 * File the camera writes to. It is put in the saved state so that onActivityResult can still
	 * find it if the activity is recreated while the camera is open.
	 */
	private File            photo;
	/**
	 * Found inside pView by seImagem after each build. Clicking it opens the camera or the
	 * gallery, and it shows the chosen picture.
	 */
	private ImageView 		imageViewFotoCameraGaleria   = null;
	/**
	 * Message for the check that failed in valida, shown by onClick when saving is refused.
	 */
	private String          mMensagem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coleta_formulario);
		// Restores the camera file kept by onSaveInstanceState.
		if (savedInstanceState != null) {
			photo = (File) savedInstanceState.getSerializable("photo");
		}

		// Controls and model objects must exist before Task runs, because Task reads mFormulario
		// and the loading views.
		try {
			iniciarControles();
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

	private void iniciarControles() throws Exception {

		toolbar          = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.formulario));
		setSupportActionBar(toolbar);

		loading          = (ProgressWheel) findViewById(R.id.loading);
		lblNotFound      = (TextView) findViewById(R.id.lblNotFound);
		fabVoltar        = (FloatingActionButton) findViewById(R.id.fabVoltar);
		fabSalvar        = (FloatingActionButton) findViewById(R.id.fabSalvar);
		containerFormulario = (LinearLayout) findViewById(R.id.containerFormulario);

		fabVoltar.setOnClickListener(ActivityColetaFormulario.this);
		fabSalvar.setOnClickListener(ActivityColetaFormulario.this);

		// Survey and form state come from their own init calls with this activity. Every later
		// step reads the questions from mFormulario.getmLFormularioPerguntas().
		mPesquisa        = new Pesquisa().init(this);
		mFormulario      = new Formulario().init(this);

		// The subtitle is set only when the form has at least one question, so an empty form keeps
		// the plain title.
		if (mFormulario.getmLFormularioPerguntas() != null && mFormulario.getmLFormularioPerguntas().size() > 0) {
			toolbar.setSubtitle(mFormulario.getDesFormulario());
		}
	}

	/**
	 * Disables both buttons while a question is being built, so save or back can't act on a form
	 * that is changing.
	 */
	private void showLoading() {

		fabVoltar.setClickable(false);
		fabVoltar.setEnabled(false);

		fabSalvar.setClickable(false);
		fabSalvar.setEnabled(false);

		loading.setVisibility(View.VISIBLE);
		lblNotFound.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);

		fabVoltar.setClickable(true);
		fabVoltar.setEnabled(true);

		fabSalvar.setClickable(true);
		fabSalvar.setEnabled(true);
	}

	/**
	 * One listener serves both buttons and the picture, telling them apart by object identity.
	 */
	@Override
	public void onClick(View v) {

		try {

			// Nothing is written unless valida passes; otherwise mMensagem holds the reason it
			// set.
			if (v == fabSalvar){
				if(valida()) {
					gravar();
				}else{
					Alerta.show(this, getResources().getString(R.string.atencao), mMensagem);
				}

			}else if (v == fabVoltar){
				saiOuVoltaUmaPergunta();

			}else if (v == imageViewFotoCameraGaleria) {
				// The first question's subtype picks camera or gallery. A subtype outside
				// EnumTipoPhoto makes valueOf throw, and the exception is logged by the catch
				// below.
				if(mFormulario.getmLFormularioPerguntas().size() > 0) {
					switch (EnumTipo.EnumTipoPhoto.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase())) {
						case FOTOCAMERA:
							photo = SupportImagem.abrirCamera(this, "Foto_Formulario", "jalvetec.com.br.sgdmlg_lideranca");
							break;
						case FOTOGALLERY:
							// Request code 2 is the one onActivityResult treats as a gallery
							// result.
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
	 * If the first question has order 1, the user leaves for the list screen. Otherwise the DAO
	 * returns the previous question, initRedirect is applied and Task rebuilds the screen.
	 */
	private void saiOuVoltaUmaPergunta(){

		try{

			if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(this);

			if (mFormulario.getmLFormularioPerguntas().get(0).getOrdem() == 1){
				SendIntent.with().mClassFrom(this).mClassTo(telaLista()).mType(R.integer.slide_from_left).go();

			}else{
				ColetaFormularioDAOHelper daColetaFormulario = coletaDAO(db);
				mFormulario = daColetaFormulario.selectQuestaoAnterior(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario);
				Formulario formulario = new Formulario();
				formulario.initRedirect(this, mFormulario, false, null);
				new Task(this).execute();
			}


		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}finally{
			SqliteDataBaseHelper.closeDB(db);
		}

	}

	/**
	 * When mOrdem is 2, the question is marked with status 2 and the user leaves. Otherwise the
	 * next question is looked up from the survey, store, form and mSequencia, and Task shows it.
	 */
	private void finalizaOuEncaminhaProximaPergunta(){
		try{
			if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(this);
			ColetaFormularioDAOHelper daColetaFormulario = coletaDAO(db);

			if (mOrdem == 2){
				daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 2);

				Class              classe = null;
				Bundle extras			  = new Bundle();

				// Forms flagged with flValidaNota = 1 go to ActivityValidaNotaFormulario, with the
				// form in the extras. Any other form goes back to the list.
				if(mFormulario.getFlValidaNota() == 1){
					classe = ActivityValidaNotaFormulario.class;
					extras.putSerializable("formulario", mFormulario);
				}else{
					classe = telaLista();
				}

				SendIntent.with().mClassFrom(this).mClassTo(classe).mType(R.integer.slide_from_right).mBundle(extras).go();
			}else{
				mFormulario = daColetaFormulario.selectProximaQuestao(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario, mSequencia);
				Formulario formulario = new Formulario();
				formulario.initRedirect(this, mFormulario, false, null);
				new Task(this).execute();
			}

		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}finally{
			SqliteDataBaseHelper.closeDB(db);
		}

	}

    /**
     * Writes the answers on screen. A header row is created first if needed, and then the path
     * depends on the first question's type, SELECT, TEXT or PHOTO. Each path that stores data ends
     * in finalizaOuEncaminhaProximaPergunta, directly or through a dialog.
     */
    private void gravar(){

		try{

			if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(this);
			Long id  = null;
			ColetaFormularioDAOHelper daColetaFormulario = coletaDAO(db);

			// A header is inserted only when the first question has none or its id is 0. Otherwise
			// id stays null and the existing header is kept.
			if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho() == null || mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId() == 0) {

				id = daColetaFormulario.insert(mFormulario, mPesquisa.getId());
			}

			if (id != null) {
				// The new header is read back and attached to every question, so the answer rows
				// written below refer to it.
				FormularioColetaCabecalho formularioColetaCabecalho = daColetaFormulario.select(id);

				for (int i = 0; i < mFormulario.getmLFormularioPerguntas().size(); i++) {
					mFormulario.getmLFormularioPerguntas().get(i).setFormularioColetaCabecalho(formularioColetaCabecalho);
				}

			}

			// Keeps the order and sequence of the last question in list order that has non-blank
			// text or is checked. For example, if options 1 and 3 of three are checked, option 3's
			// values win. If none is answered, the earlier values stay.
			for (FormularioPerguntas formularioPerguntas : mFormulario.getmLFormularioPerguntas()) {
                if((formularioPerguntas.getFormularioColetaResposta().getDesResposta() != null  && !formularioPerguntas.getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) || formularioPerguntas.getFormularioColetaResposta().getFlChecked() == 1){
                    mOrdem      = formularioPerguntas.getOrdem();
					mSequencia  = formularioPerguntas.getSequencia();
                }
			}

            if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.SELECT){

                // When consultaSelect returns false, every checked option is inserted and the flow
                // moves on.
                if (daColetaFormulario.consultaSelect(mFormulario, mPesquisa.getId()) == false){

                    for (FormularioPerguntas formularioPerguntasSelect : mFormulario.getmLFormularioPerguntas()) {

                        if (formularioPerguntasSelect.getFormularioColetaResposta().getFlChecked() == 1) {
                            daColetaFormulario.insert(formularioPerguntasSelect);
                        }
                    }

                    finalizaOuEncaminhaProximaPergunta();

                }else{

                    // When validaSelect is true, the user must confirm a change. Yes sets status 1
                    // on the first question, deletes the stored options and moves on, and No only
                    // closes the dialog.
                    if (daColetaFormulario.validaSelect(mFormulario, mPesquisa.getId())){

                        Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.coleta_formulario_edicao_pergunta),
								getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 1);
											daColetaFormulario.deletaPerguntas(mFormulario, mPesquisa.getId());
											finalizaOuEncaminhaProximaPergunta();
										}catch(Exception e){
											LogTrace.logCatch(ActivityColetaFormulario.this, getClass(), e, true);
										}
									}
								}, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
                    }else{
                        finalizaOuEncaminhaProximaPergunta();
                    }
                }

            }else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.TEXT){

				// Price range check. It applies only to subtype PRECO when both the minimum and
				// maximum are non-empty.
				if (mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase().equals("PRECO") && mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString().equals("") && mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString().equals("")){

					// The answer loses "R$" and the thousand dots, and its decimal comma becomes a
					// point. The bounds only swap comma for point. For example, "R$ 1.234,56"
					// becomes 1234.56, and a minimum of "10,5" becomes 10.5. Text that still won't
					// parse throws and is logged by the outer catch.
					if (Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".","").replace(",","."))) < Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().replace(",",".")))
							|| Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".","").replace(",","."))) > Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().replace(",",".")))){

                        // Fills the _PRECO, _BANDA_MINIMA and _BANDA_MAXIMA placeholders with the
                        // typed value and the two bounds.
                        StringBuffer s = new StringBuffer().append(getResources().getString(R.string.valida_preco).replace("_PRECO",
											mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())
												.replace("_BANDA_MINIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString())
													.replace("_BANDA_MAXIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString()));

						// An out-of-range price can still be saved if the user answers yes.
						Alerta.show(this, getResources().getString(R.string.atencao), s.toString(),
								getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										inserirDadosTexto();
									}
								}, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

					}else {
						inserirDadosTexto();
					}
				}else{
					inserirDadosTexto();
				}

            }else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.PHOTO){
                // A photo answer is its file path in desResposta, so it is stored the same way as
                // text.
                inserirDadosTexto();
            }

		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}
	}

	/**
	 * Stores only the first question's answer. selectValidaTexto decides between updating an
	 * existing row and inserting a new one, and the flow then moves to the next step.
	 */
	private void inserirDadosTexto(){

		try{

			if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(this);
			ColetaFormularioDAOHelper daColetaFormulario = coletaDAO(db);

			if (daColetaFormulario.selectValidaTexto(mFormulario, mPesquisa.getId())){
				daColetaFormulario.update(mFormulario.getmLFormularioPerguntas().get(0));
			}else {
				daColetaFormulario.insert(mFormulario.getmLFormularioPerguntas().get(0));
			}

            finalizaOuEncaminhaProximaPergunta();

		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}

	}

    /**
     * Checks the answer for the first question's type. mMensagem is narrowed as each check is
     * reached, so on false it names the rule that failed. Any type other than TEXT, SELECT or
     * PHOTO returns false with the default message.
     */
    private boolean valida() throws Exception{
		mMensagem = "Erro ao validar os dados";
        if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.TEXT){
			mMensagem = getResources().getString(R.string.campo_obrigatorio);
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null && mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().trim().length() > 0){
				mMensagem = getResources().getString(R.string.coleta_cpf_cnpj_data_formato).replace(
												"_TIPO", mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase());
                // CPF and CNPJ are unmasked before they are checked, and DATA is checked as typed.
                // Any other listed subtype passes once it is non-blank. A subtype missing from
                // EnumTipoText throws, and onClick's catch handles it.
                switch (EnumTipo.EnumTipoText.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase())) {
                    case CPF:
                        return DocumentValid.isValidSsn(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta()));
                    case CNPJ:
                        return DocumentValid.isValidTin(DocumentValid.unmask(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta()));
                    case DATA:
                        return DocumentValid.validaData(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta());
                    default:
						return true;
                }

			}else{
				return false;
			}
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.SELECT){
			mMensagem = getResources().getString(R.string.coleta_formulario_obrigatorio_selecao);
            // A selection question passes as soon as one option is checked. If none is checked,
            // control reaches the final return false.
            for(FormularioPerguntas formulario:mFormulario.getmLFormularioPerguntas()){

                if (formulario.getFormularioColetaResposta().getFlChecked() == 1){
                    return true;
                }
            }
        } else if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.PHOTO){
			mMensagem = getResources().getString(R.string.foto_obrigatoria);
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null && !mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString().trim().equals("")){
                return true;
            }
        }

        return false;
    }

	/**
	 * Looks two levels deep in pView: it scans each direct LinearLayout child for an ImageView.
	 * break leaves only the inner loop, so when several layouts hold one, the last layout scanned
	 * decides.
	 */
	private void seImagem(){

		try {

			if (pView != null) {
				LinearLayout linearLayout = (LinearLayout) pView;

				for (int i=0; i< linearLayout.getChildCount(); i++) {
					View v = linearLayout.getChildAt(i);

					if (v instanceof LinearLayout) {
						LinearLayout linearLayout1 = (LinearLayout)v;

						for (int i1 = 0; i1 < linearLayout1.getChildCount(); i1++) {
							View v1 = linearLayout1.getChildAt(i1);

							if (v1 instanceof ImageView) {
								imageViewFotoCameraGaleria = (ImageView) v1;
								break;
							}
						}
					}
				}

				if (imageViewFotoCameraGaleria != null) {
					imageViewFotoCameraGaleria.setOnClickListener(this);
				}
			}

		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}



	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			// requestCode 1: camera, 2: gallery
			if (resultCode == RESULT_OK && requestCode == 1 && photo.isFile()) {

				// The bitmap is scaled with ajustOrientation to 256 by 144 for the preview. The
				// file's absolute path becomes both the answer and the photo path, which lets
				// valida accept the photo.
				mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(SupportImagem.ajustOrientation(photo, 256, 144));
				mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photo.getAbsolutePath());
				mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(photo.getAbsolutePath());

				if (imageViewFotoCameraGaleria != null) {
					// The preview is stretched to fill its parent and center-cropped, replacing
					// the placeholder size.
					AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
							AppBarLayout.LayoutParams .MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
					imageViewFotoCameraGaleria.setLayoutParams(params);
					imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
				}
			}

			if (resultCode == RESULT_OK && requestCode == 2){
				// Gallery results store the file's path as the answer, like the camera, and a path
				// resolved from the returned URI as the photo path.
				if (DadosCameraGaleria.retornaPathImage(data.getData(), this) != null) {
					// retornaPathImage is called again here to build the file. The null check
					// above covers only the first call.
					File photoGaleria = new File(DadosCameraGaleria.retornaPathImage(data.getData(), this));

					if (photoGaleria.isFile()) {

						mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(SupportImagem.ajustOrientation(photoGaleria, 256, 144));
						mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photoGaleria.getAbsolutePath());
						// The photo path comes from Util.retornaPathImage on the same URI, not
						// from photoGaleria.
						mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(Util.retornaPathImage(data.getData(), this));

						if (imageViewFotoCameraGaleria != null) {
							AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
									AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
							imageViewFotoCameraGaleria.setLayoutParams(params);
							imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
						}
					}
				}
			}

		}catch(Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}

	}

	/**
	 * Shown when Task can't build the question. Pressing OK sends the user back to the list
	 * screen, because no question view is on screen at that point.
	 */
	private void AlertaDesconfiguracao(){

		try{

			Alerta.showErro(this, getResources().getString(R.string.atencao),
					"O Formulário apresenta erro na configuração, favor contatar o administrator.",
					"OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								SendIntent.with().mClassFrom(ActivityColetaFormulario.this).mClassTo(telaLista()).mType(R.integer.slide_from_left).go();
							}catch(Exception e){
								LogTrace.logCatch(ActivityColetaFormulario.this, getClass(), e, true);
							}
						}
					});

		}catch (Exception e){
			LogTrace.logCatch(this, getClass(), e, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key skips the superclass handling. The screen offers fabVoltar for going back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Builds the current question's view. It must be created on the UI thread, because its
	 * constructor removes the old view from the layout.
	 */
	public class Task extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private String mMensagem = "Erro ao carregar o formulário";

		Task(Context context) {
			mContext = context;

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
		protected Boolean doInBackground(Void... params) {
			try {
				// Holds the loading wheel on screen for at least half a second before building.
				Thread.sleep(500);

				// A form whose question list is null counts as a failed build. onPostExecute then
				// shows the configuration alert.
				if (mFormulario.getmLFormularioPerguntas() == null) {
					return false;
				}

				// The builder is picked from the first question's type and gets the whole form, so
				// the first question's type drives the whole screen.
				pView = MontarPerguntas.get().contexto(ActivityColetaFormulario.this)
						.enumTipo(EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()))
						.formulario(mFormulario)
						.build();

				if (pView != null) {
					return true;
				}
			} catch (Exception e) {
				// The logged message replaces the default text, but only this task's field, not
				// the activity's mMensagem.
				mMensagem = LogTrace.logCatch(mContext, getClass(), e, false);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSucess) {
			hideLoading();

			if (isSucess) {
				// seImagem runs before addView, so a photo question's picture is clickable as soon
				// as it appears.
				seImagem();
				lblNotFound.setVisibility(View.GONE);
				containerFormulario.addView(pView);
			} else {
				// On failure both buttons are hidden and mFormulario is cleared, leaving the
				// alert's OK as the only way out.
				lblNotFound.setVisibility(View.VISIBLE);
				fabVoltar.setVisibility(View.GONE);
				fabSalvar.setVisibility(View.GONE);

				mFormulario = null;
				AlertaDesconfiguracao();
			}
		}
	}

	/**
	 * DAO das respostas; o formulário por Sku (ActivityColetaFormularioLojaNovo) grava também o codSku.
	 */
	protected ColetaFormularioDAOHelper coletaDAO(SQLiteDatabase db) throws Exception {
		// A new helper wraps whatever connection the caller has just opened, and every DAO call in
		// this class goes through it.
		return new ColetaFormularioDAOHelper(db);
	}

	/**
	 * Lista para onde a coleta volta.
	 */
	protected Class telaLista() {
		return ActivityListaFormulario.class;
	}
}
