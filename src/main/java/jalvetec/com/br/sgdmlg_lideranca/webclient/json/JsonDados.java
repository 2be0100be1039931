/*
 * Holds one decoded server response. Gson maps each top-level JSON key named in a @SerializedName
 * onto the public field beside it, so this one class serves every DadosMobileClient endpoint. A
 * reply fills only the keys it contains and Gson leaves every other field null, so callers must
 * null-check the field they expect before reading it. Most keys hold arrays decoded into ArrayList
 * fields, while MENSAGEMJSON and MENSAGEMJSONNOVO hold single objects. Because the class is
 * Serializable, Java serialization of an instance also requires every element type held in these
 * lists to be serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackListApp;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAvaliacao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Promotor;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.TipoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VersaoApp;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoProduto;

public class JsonDados implements Serializable {

    @SerializedName("MENSAGEM")
    public ArrayList<Mensagem> mLMensagem;

    @SerializedName("LOGIN")
    public ArrayList<Login> mLLogin;

    /**
     * The ROTEIRO list has the element type that OnCallbackTask.onRetorno(ArrayList<Roteiro>)
     * takes.
     */
    @SerializedName("ROTEIRO")
    public ArrayList<Roteiro> mLRoteiro;

    @SerializedName("CODEDATA")
    public ArrayList<CodeData> mLCodeData;

    @SerializedName("PRODUTO")
    public ArrayList<Produto> mLProduto;

    @SerializedName("FORMULARIO")
    public ArrayList<Formulario> mLFormulario;

    @SerializedName("POSITIVACAO_POP")
    public ArrayList<PositivacaoPop> mLPositivacaoPop;

    @SerializedName("REDELOJA")
    public ArrayList<RedeLoja> mLRedeLoja;

    /**
     * Decoded as one Mensagem object, not as a list like MENSAGEM. If the server sends an array
     * under this key, Gson fails the whole response with a JsonSyntaxException rather than leaving
     * the field null.
     */
    @SerializedName("MENSAGEMJSON")
    public Mensagem mMensagem;

    /**
     * MENSAGEMJSONNOVO is also a single object, typed MensagemJson, which is the type the
     * OnCallBackIncluirLoja and OnCallBackJustificativa callbacks receive.
     */
    @SerializedName("MENSAGEMJSONNOVO")
    public MensagemJson mMensagemJson;

    @SerializedName("PROMOTORES")
    public ArrayList<Promotor> mPromotor;

    /**
     * FORMULARIOPERGUNTAS and the FORMULARIOSKU list below are the lists OnCallbackTask.onRetorno
     * accepts in one call, alongside mLFormulario.
     */
    @SerializedName("FORMULARIOPERGUNTAS")
    public ArrayList<FormularioPerguntas> mLFormularioPerguntas;

    @SerializedName("FORMULARIOSKU")
    public ArrayList<FormularioSku> mLFormularioSku;

    /**
     * BLACKFRIDAY and BLACKFRIDAY_SKU arrive as separate top-level arrays. Nothing in this class
     * links a BlackFridaySku to its BlackFriday, so any pairing happens in the code that reads
     * both.
     */
    @SerializedName("BLACKFRIDAY")
    public ArrayList<BlackFriday> mLBlackFriday;

    @SerializedName("BLACKFRIDAY_SKU")
    public ArrayList<BlackFridaySku> mLBlackFridaySku;

    @SerializedName("BLACKLIST")
    public ArrayList<BlackListApp> mLBlacklist;

    @SerializedName("TIPO_EXECUCAO")
    public ArrayList<TipoExecucao> mLTipoExecucao;

    @SerializedName("ATENDIMENTO")
    public ArrayList<AtendimentoChamado> mLAtendimentoChamado;

    @SerializedName("ATENDIMENTO_DETALHE")
    public ArrayList<AtendimentoChamadoDetalhe> mLAtendimentoChamadoDetalhe;

    @SerializedName("FORMULARIO_AVALIACAO")
    public ArrayList<MinhaEquipeAvaliacao> mLMinhaEquipeAvaliacao;

    @SerializedName("VERSAOAPP")
    public ArrayList<VersaoApp> mLVersaoApp;

    @SerializedName("DEPARTAMENTO")
    public ArrayList<Departamento> mLDepartamento;

    @SerializedName("MEUS_CHAMADOS")
    public ArrayList<MinhaEquipeMeusChamados> mLMinhaEquipeMeusChamados;

    @SerializedName("ATENDIMENTO_DETALHE_ME")
    public ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> mLAtendimentoChamadoDetalheMe;

    @SerializedName("CONFIGURACAO")
    public ArrayList<Configuracao> mLConfiguracao;

    @SerializedName("JUSTIFICATIVA")
    public ArrayList<Justificativa> mLJustificativa;

    @SerializedName("CONTROLE_KM_ORIGEM_DESTINO")
    public ArrayList<ControleKmDestinoOrigem> mControleKmDestinoOrigem;

    /**
     * LOJAS_MINHA_EQUIPE has the list type OnCallBackBuscarLojas delivers, and the regional
     * variant comes under its own key below.
     */
    @SerializedName("LOJAS_MINHA_EQUIPE")
    public ArrayList<LojasMinhaEquipe> mLLojasMinhaEquipe;

    @SerializedName("LOJAS_MINHA_EQUIPE_REGIAO")
    public ArrayList<LojasMinhaEquipeRegiao> mLLojasMinhaEquipeRegiao;

    @SerializedName("EFETIVIDADE_RETROATIVO")
    public ArrayList<EfetividadeRetroativa> mLEfetividadeRetroativa;

    /**
     * EFETIVIDADE and EFETIVIDADE_RETROATIVO are separate keys with separate element types, so a
     * reply that carries only one of them leaves the other null.
     */
    @SerializedName("EFETIVIDADE")
    public ArrayList<Efetividade> mEfetividade;

    @SerializedName("INFOMERCHAN")
    public ArrayList<Infomerchan> mInfomerchan;

    @SerializedName("INFOMERCHAN_SKU")
    public ArrayList<VinculoInfomerchanSku> mVinculoInfomerchan;

    @SerializedName("VINCULO_FLOOR_SHARE")
    public ArrayList<VinculoFloorShare> mLVinculoFloorShare;

    /**
     * VINCULOPRODUTO has no underscore, unlike VINCULO_FLOOR_SHARE. Every annotation string must
     * match the server key exactly, because Gson compares these names case-sensitively and without
     * any normalization.
     */
    @SerializedName("VINCULOPRODUTO")
    public ArrayList<VinculoProduto> mLProdutoVinculo;



}
