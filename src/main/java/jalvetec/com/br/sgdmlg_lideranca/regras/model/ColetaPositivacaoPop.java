/*
 * Carries one POP material record of a visit as a mutable bean that Gson maps to and from JSON and
 * that Java serialization can write. Its getters and setters store and return values with no
 * validation. Three fields use JSON keys that differ from their Java names, so the annotations,
 * not the field names, fix the wire format.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POP material collection of a visit (TB_Coleta_PositivacaoPop): present with situation, photo
 * and note, or absent with a reason.
 */
public class ColetaPositivacaoPop implements Serializable {

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codPositivacaoPop")
    private Integer codPositivacaoPop;

    @SerializedName("flPresente")
    private Integer flPresente;

    /**
     * The Java name is motivo and the JSON key is "codMotivo". Renaming the field leaves the JSON
     * unchanged, but editing the annotation changes what the server must send. The field is boxed,
     * so it is null when the key is absent.
     */
    @SerializedName("codMotivo")
    private Integer motivo;

    @SerializedName("codSituacao")
    private Integer situacao;

    @SerializedName("foto")
    private String foto;

    @SerializedName("obs")
    private String observacao;

    public Integer getCodPesquisa() {
        return codPesquisa;
    }
    public void setCodPesquisa(Integer codPesquisa) {
        this.codPesquisa = codPesquisa;
    }

    public Integer getCodPositivacaoPop() {
        return codPositivacaoPop;
    }
    public void setCodPositivacaoPop(Integer codPositivacaoPop) {
        this.codPositivacaoPop = codPositivacaoPop;
    }

    public Integer getFlPresente() {
        return flPresente;
    }
    public void setFlPresente(Integer flPresente) {
        this.flPresente = flPresente;
    }

    public Integer getMotivo() {
        return motivo;
    }
    public void setMotivo(Integer motivo) {
        this.motivo = motivo;
    }

    public Integer getSituacao() {
        return situacao;
    }
    public void setSituacao(Integer situacao) {
        this.situacao = situacao;
    }

    public String getFoto() {
        return foto;
    }
    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getObservacao() {
        return observacao;
    }
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
