/*
 * Carries one chamado record as Gson maps it from JSON: identifiers, a date, several description
 * texts, and both a numeric and a text status. It has no logic; each accessor reads or writes one
 * field. Every field is a Long, Integer or String, so a whole record can go through Java
 * serialization.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MinhaEquipeMeusChamados implements Serializable {

    /**
     * Long rather than Integer, so codes beyond the 32-bit range still parse. Every field is
     * boxed, so a missing key leaves null.
     */
    @SerializedName("codAtendimentoChamado")
    private Long codAtendimentoChamado;
    @SerializedName("codPessoa")
    private Integer codPessoa;
    /**
     * Kept as the raw JSON text. No date parsing happens here, so any format check belongs to
     * whoever reads it.
     */
    @SerializedName("dtaAtendimento")
    private String dtaAtendimento;
    @SerializedName("desDepartamento")
    private String desDepartamento;
    @SerializedName("desTipoAtendimento")
    private String desTipoAtendimento;
    @SerializedName("nomeLoja")
    private String nomeLoja;
    @SerializedName("desProduto")
    private String desProduto;
    /**
     * The numeric code and the statusChamado text come from separate keys, and nothing here keeps
     * them consistent.
     */
    @SerializedName("staAtendimentoChamado")
    private Integer staAtendimentoChamado;
    @SerializedName("statusChamado")
    private String statusChamado;
    /**
     * Free text taken as sent. Its length and content are not checked.
     */
    @SerializedName("descricao")
    private String descricao;

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Long getCodAtendimentoChamado() {
        return codAtendimentoChamado;
    }

    public void setCodAtendimentoChamado(Long codAtendimentoChamado) {
        this.codAtendimentoChamado = codAtendimentoChamado;
    }

    public String getDtaAtendimento() {
        return dtaAtendimento;
    }

    public void setDtaAtendimento(String dtaAtendimento) {
        this.dtaAtendimento = dtaAtendimento;
    }

    public String getDesDepartamento() {
        return desDepartamento;
    }

    public void setDesDepartamento(String desDepartamento) {
        this.desDepartamento = desDepartamento;
    }

    public String getDesTipoAtendimento() {
        return desTipoAtendimento;
    }

    public void setDesTipoAtendimento(String desTipoAtendimento) {
        this.desTipoAtendimento = desTipoAtendimento;
    }

    public String getNomeLoja() {
        return nomeLoja;
    }

    public void setNomeLoja(String nomeLoja) {
        this.nomeLoja = nomeLoja;
    }

    public String getDesProduto() {
        return desProduto;
    }

    public void setDesProduto(String desProduto) {
        this.desProduto = desProduto;
    }

    public Integer getStaAtendimentoChamado() {
        return staAtendimentoChamado;
    }

    public void setStaAtendimentoChamado(Integer staAtendimentoChamado) {
        this.staAtendimentoChamado = staAtendimentoChamado;
    }

    public String getStatusChamado() {
        return statusChamado;
    }

    public void setStatusChamado(String statusChamado) {
        this.statusChamado = statusChamado;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
