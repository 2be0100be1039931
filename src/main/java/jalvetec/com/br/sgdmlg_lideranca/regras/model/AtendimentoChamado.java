/*
 * Serializable model of a service call whose JSON keys, through Gson's SerializedName, match the
 * field names. Serializable lets the object travel in Android Bundles or Intent extras. Its list
 * of AtendimentoChamadoDetalhe messages feeds retornaQtdNaoLidas, which counts unread messages by
 * other people. All fields use boxed types, so a key missing from the JSON leaves the field null
 * rather than 0.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chamado de atendimento (TB_Atendimento_Chamado), recebido na chave "ATENDIMENTO" e enviado com
 * a sua lista de mensagens em "ATENDIMENTO_CHAMADO". Os campos sem SerializedName so existem no
 * aparelho (descricoes e contagem montadas pelo AtendimentoChamadoDAOHelper).
 */
public class AtendimentoChamado implements Serializable {

    /**
     * Has no SerializedName. With a default Gson instance a non-transient field without the
     * annotation is still read and written under its own name, so excluding it depends on how Gson
     * is configured.
     */
    private Integer id;

    /**
     * Long, unlike the other codes, which are Integer.
     */
    @SerializedName("codAtendimento")
    private Long codAtendimento;
    @SerializedName("codPessoa")
    private Integer codPessoa;
    @SerializedName("data")
    private String data;
    @SerializedName("codDepartamento")
    private Integer codDepartamento;
    @SerializedName("codTipoAtendimento")
    private Integer codTipoAtendimento;
    @SerializedName("codLoja")
    private Integer codLoja;
    @SerializedName("desProduto")
    private String desProduto;
    @SerializedName("flStatus")
    private Integer flStatus;
    @SerializedName("primeiroComentario")
    private String primeiroComentario;
    /**
     * Null when the JSON lacks this key, and retornaQtdNaoLidas iterates it without a null check.
     */
    @SerializedName("mListaDetalhe")
    private ArrayList<AtendimentoChamadoDetalhe> mListaDetalhe;

    private String desDepartamento;
    private String desTipoDepartamento;
    /**
     * Set only through its setter and not kept in step with retornaQtdNaoLidas, so the two can
     * differ.
     */
    private Integer qtdFlNaoLida;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public void setCodAtendimento(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getCodDepartamento() {
        return codDepartamento;
    }

    public void setCodDepartamento(Integer codDepartamento) {
        this.codDepartamento = codDepartamento;
    }

    public Integer getCodTipoAtendimento() {
        return codTipoAtendimento;
    }

    public void setCodTipoAtendimento(Integer codTipoAtendimento) {
        this.codTipoAtendimento = codTipoAtendimento;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public String getDesProduto() {
        return desProduto;
    }

    public void setDesProduto(String desProduto) {
        this.desProduto = desProduto;
    }

    public Integer getFlStatus() {
        return flStatus;
    }

    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }

    public String getPrimeiroComentario() {
        return primeiroComentario;
    }

    public void setPrimeiroComentario(String primeiroComentario) {
        this.primeiroComentario = primeiroComentario;
    }

    public ArrayList<AtendimentoChamadoDetalhe> getmListaDetalhe() {
        return mListaDetalhe;
    }

    public void setmListaDetalhe(ArrayList<AtendimentoChamadoDetalhe> mListaDetalhe) {
        this.mListaDetalhe = mListaDetalhe;
    }

    public String getDesDepartamento() {
        return desDepartamento;
    }

    public void setDesDepartamento(String desDepartamento) {
        this.desDepartamento = desDepartamento;
    }

    public String getDesTipoDepartamento() {
        return desTipoDepartamento;
    }

    public void setDesTipoDepartamento(String desTipoDepartamento) {
        this.desTipoDepartamento = desTipoDepartamento;
    }

    public Integer getQtdFlNaoLida() {
        return qtdFlNaoLida;
    }

    public void setQtdFlNaoLida(Integer qtdFlNaoLida) {
        this.qtdFlNaoLida = qtdFlNaoLida;
    }

    /**
     * Conta as mensagens da lista ainda nao lidas (flLido 0) escritas por outra pessoa que nao
     * codPessoa.
     */
    public Integer retornaQtdNaoLidas(Integer codPessoa) {
        // A primitive counter, boxed to Integer on return.
        int qtd = 0;
        // An empty list returns 0, and a null list throws NullPointerException.
        for (AtendimentoChamadoDetalhe detalhe : mListaDetalhe) {
            // Authors 5, 7 and 7 with flLido 0, 0 and 1, and codPessoa 5, count only the second
            // message, giving 1. A null codPessoa in a detail throws, a null argument counts every
            // author as another person, and a null flLido throws on unboxing.
            if (!detalhe.getCodPessoa().equals(codPessoa) && detalhe.getFlLido() == 0) {
                qtd++;
            }
        }
        return qtd;
    }
}
