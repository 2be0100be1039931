package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleFormularioSelecao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;

/**
 * Monta a view de uma pergunta do formulario de acordo com o seu tipo.
 */
public class MontarPerguntas implements View.OnClickListener {

    public static EditText edtResposta;
    private Context mContext;
    private Formulario mForm;
    private LinearLayout mLinearPrincipal;
    private EnumTipo mEnum;
    private View pView = null;
    public static Montar mMontar;

    private MontarPerguntas(Montar montar) {
        mContext = montar.mContext;
        mEnum = montar.mEnum;
        mForm = montar.mForm;
    }

    /**
     * Método utilizado para identificar o tipo de pergunta e montar o layout com base no tipo de pergunta como sugere os atributos estaticos
     * EnumTipo.EnumTipoText ou EnumTipo
     *
     * @return Retorna o View montado
     * @throws Exception tratamento de exceções
     */
    public View build() throws Exception {
        mLinearPrincipal = new LinearLayout(mContext);
        mLinearPrincipal.setOrientation(LinearLayout.VERTICAL);
        mLinearPrincipal.setLayoutParams(getParans(true, LinearLayout.LayoutParams.WRAP_CONTENT));
        switch (mEnum) {
            case TEXT:
                setLinear(true, mForm).addView(getEditText(EnumTipo.EnumTipoText.valueOf(mForm.getmLFormularioPerguntas()
                        .get(0).getTipoSubPergunta().toUpperCase())));
                break;
            case SELECT:
                setLinear(true, mForm).addView(getRecycle(mForm));
                break;
            case PHOTO:
                setLinear(false, mForm).addView(getPhoto());
                break;
            default:
                break;
        }

        pView = getmLinearPrincipal();
        return pView;
    }

    /**
     * Método para montar o Layout Params que é utizado pelo elemento view
     *
     * @param aplica_margin Indica se as margens devem ser aplicadas
     * @param dimencao Recebe a dimenção para colocar dentro do layoutParams
     * @return LayoutParams com largura MATCH_PARENT e a altura informada
     * @throws Exception tratamento de exceções
     */
    private LinearLayout.LayoutParams getParans(boolean aplica_margin, int dimencao) throws Exception {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimencao, 1.0f);
        if (aplica_margin)
            params.setMargins(10, 10, 10, 120);
        return params;
    }

    /**
     * Método para configurar o recyclerview que será utilizado em mais de um local.
     *
     * @param mForm Recebe um parâmetro para utilizar os dados e montar o recyclerview
     * @return Um recyclerView montado e pronto para o uso
     * @throws Exception tratamento de exceções
     */
    private RecyclerView getRecycle(Formulario mForm) throws Exception {
        RecyclerView mR = new RecyclerView(mContext);
        mR.setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mR.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mR.setScrollbarFadingEnabled(true);
        mR.setScrollBarFadeDuration(0);
        mR.setHasFixedSize(true);
        mR.setLayoutManager(getLayoutManager());
        mR.setAdapter(setAdapter(mForm));
        return mR;
    }

    /**
     * Método para instanciar um adapter para enviar dados para o recyclerview
     *
     * @param mForm Recebe um parâmetro para montar o adapter
     * @return Um adapter para o recyclerview
     * @throws Exception tratamento de exeções
     */
    private RecycleFormularioSelecao setAdapter(Formulario mForm) throws Exception {
        return new RecycleFormularioSelecao(mContext, mForm.getmLFormularioPerguntas());
    }

    /**
     * Método para montar o LayoutManager utilizado no ReccyclerView
     *
     * @return Retorna o layoutmanager montado
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    /**
     * Método para configurar e montar o linear layout da pergunta e adicioná-lo ao layout principal
     *
     * @param mForm Recebe um formulario para servir de conteúdo a criação do objeto LinearLayout
     * @return Retorna o layout criado
     * @throws Exception tratamento de exceções
     */
    private LinearLayout setLinear(boolean aplica_margin, Formulario mForm) throws Exception {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(getParans(aplica_margin, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(setLinearPergunta(mForm));
        mLinearPrincipal.addView(linearLayout);
        return linearLayout;
    }

    /**
     * Método para configurar e montar o layout para inserir a pergunta
     *
     * @param mForm Recebe um formulario para servir de conteúdo a criação do objeto
     * @return Retorna um layout linear horizontal com a pergunta
     * @throws Exception tratamento de exceções
     */
    private LinearLayout setLinearPergunta(Formulario mForm) throws Exception {
        LinearLayout linearTextViewImageView = new LinearLayout(mContext);
        linearTextViewImageView.setOrientation(LinearLayout.HORIZONTAL);
        linearTextViewImageView.addView(setPergunta());
        return linearTextViewImageView;
    }

    /**
     * Método para pegar o objeto instanciado em build()
     *
     * @return Retorn oLinearlayout
     * @throws Exception tratamento de exceções
     */
    private LinearLayout getmLinearPrincipal() throws Exception {
        return mLinearPrincipal;
    }

    /**
     * Método para montar o edittext como campo de input para os tipos: PRECO, PHONE, NORMAL, DATA, CNPJ, CPF, NUMERIC
     *
     * @param tipo Parâmetro que possui a quantidade de tipo de dados válidas para montar uma view Edit text
     * @return Retorna o editttext já formatado e</br>
     * pronto para ser utilizado
     * @throws Exception tratamento de exceções
     */
    private EditText getEditText(EnumTipo.EnumTipoText tipo) throws Exception {
        EditText edt = new EditText(mContext);
        edt.setTextSize(20);
        switch (tipo) {
            case NORMAL:
                edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                edt.setHeight(300);
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                break;
            case CPF:
                edt.setHint(mContext.getResources().getString(R.string.insira_cpf));
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case CNPJ:
                edt.setHint(mContext.getResources().getString(R.string.insira_cnpj));
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case DATA:
                edt.setClickable(false);
                edt.setFocusableInTouchMode(false);
                edt.setHint(mContext.getResources().getString(R.string.insira_data));
                edt.setOnClickListener(new DataDialogFormulario(edt, mContext, mForm));
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case PHONE:
                edt.setHint(mContext.getResources().getString(R.string.insira_telefone));
                edt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
                edt.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                break;
            case PRECO:
                edt.setHint(mContext.getResources().getString(R.string.insira_preco));
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                break;
            case NUMERIC:
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                edt.addTextChangedListener(new TextWatcherFormaterFormulario(mContext, edt,
                        mForm.getmLFormularioPerguntas().get(0).getTipoSubPergunta().toString().toUpperCase(), mForm));
                break;
            default:
                break;
        }
        for (FormularioPerguntas lFP : mForm.getmLFormularioPerguntas()) {
            edt.setText(lFP.getFormularioColetaResposta().getDesResposta());
        }
        setEditText(edt);

        return edt;
    }

    /**
     * Método para montar o textview com o texto da pergunta.
     *
     * @return Retorna o TextView com a pergunta, já escrito
     * @throws Exception tratamento de exceções
     */
    private TextView setPergunta() throws Exception {
        TextView mTextView = new TextView(mContext);
        LinearLayout.LayoutParams mLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        mLinearLayout.setMargins(10, 0, 0, 80);
        mTextView.setLayoutParams(mLinearLayout);
        mTextView.setText(mForm.getmLFormularioPerguntas().get(0).getDesPergunta().toString().toUpperCase());
        mTextView.setTextSize(15);
        return mTextView;
    }

    /**
     * Método para montar o imageview que ira ajudar com a montagem das perguntas.
     *
     * @param mForm Recebe um formulario para montar um objeto do tipo ImageView
     * @return Um objeto do tipo ImageView já montado
     * @throws Exception tratamento de exceções
     */
    private ImageView setImageView(Formulario mForm) throws Exception {
        ImageView photo = new ImageView(mContext);
        photo.setImageResource(R.drawable.ic_imagem_preto);
        photo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70));
        photo.setOnClickListener(this);
        photo.setTag(mForm);
        return photo;
    }

    /**
     * Método para montar o imageView da pergunta do tipo foto.
     *
     * @return Uma objeto ImageView
     * @throws Exception tratamento de exceções
     */
    private ImageView getPhoto() throws Exception {
        ImageView iVPhoto = new ImageView(mContext);
        iVPhoto.setMinimumWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        iVPhoto.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        iVPhoto.setLayoutParams(getParans(false, 250));
        if (mForm.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getFlFoto() == 1) {
            File imgFile = new File(mForm.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getDesResposta());
            if (imgFile.isFile()) {
                Bitmap myBitmap = SupportImagem.ajustOrientation(imgFile, 256, 144);
                iVPhoto.setImageBitmap(myBitmap);
            }
        } else iVPhoto.setImageResource(R.drawable.ic_camera_preto);
        iVPhoto.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200, 1.0f));
        return iVPhoto;
    }

    /**
     * Guarda o EditText montado na referência estática edtResposta
     *
     * @param edString EditText montado
     */
    private void setEditText(EditText edString) throws Exception {
        edtResposta = edString;
    }

    /**
     * Método para pegar o edittext que esta dentro da classe e utlizalo para receber os dados
     *
     * @return Um objeto edttext com dados dentro ou vazio, dependendo de como estava
     */
    public static EditText getEditText() throws Exception {
        return edtResposta;
    }

    /**
     * Cria um novo Montar para configurar a montagem da pergunta.
     *
     * @return Montar
     */
    public static Montar get() {
        mMontar = new Montar();
        return mMontar;
    }

    /**
     * Nenhuma ação ao clicar
     *
     * @param v View clicada
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Classe que monta o context, tipo(de pergunta) e model
     */
    public static final class Montar {
        private Context mContext;
        private EnumTipo mEnum;
        private Formulario mForm;

        public Montar() {
        }

        /**
         * Este método garante que este objeto sempre possuirá um context para instanciar componentes
         *
         * @param mContext Recebe o context da Activity, para instanciar os componentes
         * @return Retorna este Montar
         */
        public Montar contexto(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        /**
         * Este método garante que este objeto sempre possuirá um enum para poder instanciar objetos
         *
         * @param mEnum define qual o tipo de pergunotas que será instanciado
         * @return Retorna este Montar
         */
        public Montar enumTipo(EnumTipo mEnum) {
            this.mEnum = mEnum;
            return this;
        }

        /**
         * Este método garante que este objeto sempre possuirá um formulario para poder linseri dados
         * dentro dos objetos comfromulario que ja possui dados
         *
         * @param mForm formulario com a pergunta a ser montada
         * @return Retorna este Montar
         */
        public Montar formulario(Formulario mForm) {
            this.mForm = mForm;
            return this;
        }

        public View build() throws Exception {
            return new MontarPerguntas(this).build();
        }
    }
}
