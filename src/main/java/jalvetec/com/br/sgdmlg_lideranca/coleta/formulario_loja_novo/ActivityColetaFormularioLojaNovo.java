package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo;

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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;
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

/**
 * Coleta dos formulários da loja, uma pergunta por vez (como ActivityColetaFormulario). Grava o
 * codSku do formulário por Sku no cabeçalho e volta para a tela do extra "classfrom".
 */
public class ActivityColetaFormularioLojaNovo extends AppCompatActivity implements View.OnClickListener {

    private SQLiteDatabase db = null;
    private View pView;
    private Formulario mFormulario;
    private Toolbar toolbar;
    private ProgressWheel loading;
    private TextView lblNotFound;
    private Pesquisa mPesquisa;
    private FloatingActionButton fabVoltar, fabSalvar;
    private LinearLayout containerFormulario;
    private Integer mOrdem;
    private Integer mSequencia;
    private File photo;
    private ImageView imageViewFotoCameraGaleria = null;
    private String mMensagem;
    private Class mClasseOrigem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coleta_formulario);

        try {
            iniciarControles();
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciarControles() throws Exception {

        mClasseOrigem = (Class) getIntent().getSerializableExtra("classfrom");

        toolbar          = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.formulario));
        setSupportActionBar(toolbar);

        loading          = (ProgressWheel) findViewById(R.id.loading);
        lblNotFound      = (TextView) findViewById(R.id.lblNotFound);
        fabVoltar        = (FloatingActionButton) findViewById(R.id.fabVoltar);
        fabSalvar        = (FloatingActionButton) findViewById(R.id.fabSalvar);
        containerFormulario = (LinearLayout) findViewById(R.id.containerFormulario);

        fabVoltar.setOnClickListener(ActivityColetaFormularioLojaNovo.this);
        fabSalvar.setOnClickListener(ActivityColetaFormularioLojaNovo.this);

        mPesquisa        = new Pesquisa().init(this);
        mFormulario      = new Formulario().init(this);

        if (mFormulario.getmLFormularioPerguntas() != null && mFormulario.getmLFormularioPerguntas().size() > 0) {
            toolbar.setSubtitle(mFormulario.getDesFormulario());
        }
    }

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

    @Override
    public void onClick(View v) {

        try {

            if (v == fabSalvar){
                if(valida()) {
                    gravar();
                }else{
                    Alerta.show(this, getResources().getString(R.string.atencao), mMensagem);
                }

            }else if (v == fabVoltar){
                saiOuVoltaUmaPergunta();

            }else if (v == imageViewFotoCameraGaleria) {
                if(mFormulario.getmLFormularioPerguntas().size() > 0) {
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

    private void saiOuVoltaUmaPergunta(){

        try{

            db = SqliteDataBaseHelper.openDB(this);

            if (mFormulario.getmLFormularioPerguntas().get(0).getOrdem() == 1){
                SendIntent.with().mClassFrom(this).mClassTo(mClasseOrigem).mType(R.integer.slide_from_left).go();

            }else{
                ColetaFormularioLojaNovoDAOHelper daColetaFormulario = new ColetaFormularioLojaNovoDAOHelper(db);
                mFormulario = daColetaFormulario.selectQuestaoAnterior(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario);
                Formulario formulario = new Formulario();
                formulario.initRedirect(this, mFormulario, false, null);
                new Task(this).execute();
            }

        }catch(Exception e){
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    private void finalizaOuEncaminhaProximaPergunta(){
        try{
            db = SqliteDataBaseHelper.openDB(this);
            ColetaFormularioLojaNovoDAOHelper daColetaFormulario = new ColetaFormularioLojaNovoDAOHelper(db);

            if (mOrdem == 2){
                daColetaFormulario.updateConcluidoOuAlterado(mFormulario.getmLFormularioPerguntas().get(0), 2);

                Class classe = null;
                Bundle extras = new Bundle();

                if(mFormulario.getFlValidaNota() == 1){
                    classe = ActivityValidaNotaFormulario.class;
                    extras.putSerializable("formulario", mFormulario);
                }else{
                    classe = mClasseOrigem;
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

    private void gravar(){

        try{

            db = SqliteDataBaseHelper.openDB(this);
            Long id  = null;
            ColetaFormularioLojaNovoDAOHelper daColetaFormulario = new ColetaFormularioLojaNovoDAOHelper(db);

            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho() == null || mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId() == 0) {

                id = daColetaFormulario.insert(mFormulario, mPesquisa.getId());
            }

            if (id != null) {
                FormularioColetaCabecalho formularioColetaCabecalho = daColetaFormulario.select(id);

                for (int i = 0; i < mFormulario.getmLFormularioPerguntas().size(); i++) {
                    mFormulario.getmLFormularioPerguntas().get(i).setFormularioColetaCabecalho(formularioColetaCabecalho);
                }

            }

            for (FormularioPerguntas formularioPerguntas : mFormulario.getmLFormularioPerguntas()) {
                if((formularioPerguntas.getFormularioColetaResposta().getDesResposta() != null  && !formularioPerguntas.getFormularioColetaResposta().getDesResposta().toString().trim().equals("")) || formularioPerguntas.getFormularioColetaResposta().getFlChecked() == 1){
                    mOrdem      = formularioPerguntas.getOrdem();
                    mSequencia  = formularioPerguntas.getSequencia();
                }
            }

            if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toString().toUpperCase()) == EnumTipo.SELECT){

                if (daColetaFormulario.consultaSelect(mFormulario, mPesquisa.getId()) == false){

                    for (FormularioPerguntas formularioPerguntasSelect : mFormulario.getmLFormularioPerguntas()) {

                        if (formularioPerguntasSelect.getFormularioColetaResposta().getFlChecked() == 1) {
                            daColetaFormulario.insert(formularioPerguntasSelect);
                        }
                    }

                    finalizaOuEncaminhaProximaPergunta();

                }else{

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
                                            LogTrace.logCatch(ActivityColetaFormularioLojaNovo.this, getClass(), e, true);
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

                if (mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase().equals("PRECO") && mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString().equals("") && mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo() != null && !mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString().equals("")){

                    if (Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".","").replace(",","."))) < Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().replace(",",".")))
                            || Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().replace("R$", "").replace(".","").replace(",","."))) > Double.parseDouble(String.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().replace(",",".")))){

                        StringBuffer s = new StringBuffer().append(getResources().getString(R.string.valida_preco).replace("_PRECO",
                                            mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().toString())
                                                .replace("_BANDA_MINIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMinimo().toString())
                                                    .replace("_BANDA_MAXIMA", mFormulario.getmLFormularioPerguntas().get(0).getVlrMaximo().toString()));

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
                inserirDadosTexto();
            }

        }catch(Exception e){
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void inserirDadosTexto(){

        try{

            db = SqliteDataBaseHelper.openDB(this);
            ColetaFormularioLojaNovoDAOHelper daColetaFormulario = new ColetaFormularioLojaNovoDAOHelper(db);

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

    private boolean valida() throws Exception{
        mMensagem = "Erro ao validar os dados";
        if (EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()) == EnumTipo.TEXT){
            mMensagem = getResources().getString(R.string.campo_obrigatorio);
            if (mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta() != null && mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta().trim().length() > 0){
                mMensagem = getResources().getString(R.string.coleta_cpf_cnpj_data_formato).replace(
                                                "_TIPO", mFormulario.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toUpperCase());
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

            if (resultCode == RESULT_OK && requestCode == 1 && photo.isFile()) {

                mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(SupportImagem.ajustOrientation(photo, 256, 144));
                mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photo.getAbsolutePath());
                mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoPath(photo.getAbsolutePath());

                if (imageViewFotoCameraGaleria != null) {
                    AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                            AppBarLayout.LayoutParams .MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
                    imageViewFotoCameraGaleria.setLayoutParams(params);
                    imageViewFotoCameraGaleria.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViewFotoCameraGaleria.setImageBitmap(mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFotoBitmap());
                }
            }

            if (resultCode == RESULT_OK && requestCode == 2){
                if (DadosCameraGaleria.retornaPathImage(data.getData(), this) != null) {
                    File photoGaleria = new File(DadosCameraGaleria.retornaPathImage(data.getData(), this));

                    if (photoGaleria.isFile()) {

                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setFotoBitmap(SupportImagem.ajustOrientation(photoGaleria, 256, 144));
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(photoGaleria.getAbsolutePath());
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

    private void AlertaDesconfiguracao(){

        try{

            Alerta.showErro(this, getResources().getString(R.string.atencao),
                    "O Formulário apresenta erro na configuração, favor contatar o administrator.",
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                SendIntent.with().mClassFrom(ActivityColetaFormularioLojaNovo.this).mClassTo(mClasseOrigem).mType(R.integer.slide_from_left).go();
                            }catch(Exception e){
                                LogTrace.logCatch(ActivityColetaFormularioLojaNovo.this, getClass(), e, true);
                            }
                        }
                    });

        }catch (Exception e){
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, e);
    }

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
                Thread.sleep(500);

                if (mFormulario.getmLFormularioPerguntas() == null) {
                    return false;
                }

                pView = MontarPerguntas.get().contexto(ActivityColetaFormularioLojaNovo.this)
                        .enumTipo(EnumTipo.valueOf(mFormulario.getmLFormularioPerguntas().get(0).getTipoPergunta().toUpperCase()))
                        .formulario(mFormulario)
                        .build();

                if (pView != null) {
                    return true;
                }
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(mContext, getClass(), e, false);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSucess) {
            hideLoading();

            if (isSucess) {
                seImagem();
                lblNotFound.setVisibility(View.GONE);
                containerFormulario.addView(pView);
            } else {
                lblNotFound.setVisibility(View.VISIBLE);
                fabVoltar.setVisibility(View.GONE);
                fabSalvar.setVisibility(View.GONE);

                mFormulario = null;
                AlertaDesconfiguracao();
            }
        }
    }
}
