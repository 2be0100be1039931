/*
 * Holds one message of a support ticket as Gson maps it to and from JSON. Each annotated field
 * reads and writes the key named in its annotation; id has no annotation, so under Gson's default
 * naming it uses the key "id". Every field is a boxed type or a String with a plain getter and
 * setter, so a key missing from the JSON leaves its field null. Code that unboxes codPessoa or
 * flLido to int must check for null first, or it throws NullPointerException.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Mensagem de um chamado (TB_Atendimento_Chamado_Detalhe), recebida na chave
 * "ATENDIMENTO_DETALHE".
 */
public class AtendimentoChamadoDetalhe implements Serializable {

    private Integer id;

    @SerializedName("codAtendimentoDetalhe")
    private Long codAtendimentoDetalhe;
    @SerializedName("codAtendimento")
    private Long codAtendimento;
    /**
     * data and dataAnexo keep the text exactly as received. Nothing in this class parses dates, so
     * whatever format the JSON sends is stored unchanged.
     */
    @SerializedName("data")
    private String data;
    @SerializedName("descricao")
    private String descricao;
    @SerializedName("anexo")
    private String anexo;
    @SerializedName("tipoAnexo")
    private String tipoAnexo;
    @SerializedName("dataAnexo")
    private String dataAnexo;
    @SerializedName("codPessoa")
    private Integer codPessoa;
    @SerializedName("nomPessoa")
    private String nomPessoa;
    /**
     * flLido is a boxed flag. An absent key gives null, which is not equal to 0 under equals and
     * throws NullPointerException if unboxed.
     */
    @SerializedName("flLido")
    private Integer flLido;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCodAtendimentoDetalhe() {
        return codAtendimentoDetalhe;
    }

    public void setCodAtendimentoDetalhe(Long codAtendimentoDetalhe) {
        this.codAtendimentoDetalhe = codAtendimentoDetalhe;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public void setCodAtendimento(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAnexo() {
        return anexo;
    }

    public void setAnexo(String anexo) {
        this.anexo = anexo;
    }

    public String getTipoAnexo() {
        return tipoAnexo;
    }

    public void setTipoAnexo(String tipoAnexo) {
        this.tipoAnexo = tipoAnexo;
    }

    public String getDataAnexo() {
        return dataAnexo;
    }

    public void setDataAnexo(String dataAnexo) {
        this.dataAnexo = dataAnexo;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getNomPessoa() {
        return nomPessoa;
    }

    public void setNomPessoa(String nomPessoa) {
        this.nomPessoa = nomPessoa;
    }

    public Integer getFlLido() {
        return flLido;
    }

    public void setFlLido(Integer flLido) {
        this.flLido = flLido;
    }
}
