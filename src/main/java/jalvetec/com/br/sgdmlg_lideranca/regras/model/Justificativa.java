/*
 * Plain Gson model for one justification reason: each field is filled from the JSON key named in
 * its @SerializedName, and the getters and setters only read and write those fields, with no
 * checks.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Motivo de justificativa (lista "JUSTIFICATIVA", TB_Justificativa). flFoto 1 exige foto.
 */
public class Justificativa implements Serializable {

    /**
     * Numeric fields are Integer wrappers, so a key missing from the JSON leaves them null;
     * unboxing one to int without a null check throws NullPointerException.
     */
    @SerializedName("codJustificativa")
    private Integer codJustificativa;

    @SerializedName("desJustificativa")
    private String desJustificativa;

    /**
     * Kept as Integer rather than boolean, so callers compare it against a number such as 1
     * instead of testing it as true or false.
     */
    @SerializedName("flJustificaColeta")
    private Integer flJustificaColeta;

    @SerializedName("flJustificaAtraso")
    private Integer flJustificaAtraso;

    @SerializedName("flFoto")
    private Integer flFoto;

    public Integer getCodJustificativa() {
        return codJustificativa;
    }
    public void setCodJustificativa(Integer codJustificativa) {
        this.codJustificativa = codJustificativa;
    }

    public String getDesJustificativa() {
        return desJustificativa;
    }
    public void setDesJustificativa(String desJustificativa) {
        this.desJustificativa = desJustificativa;
    }

    public Integer getFlJustificaColeta() {
        return flJustificaColeta;
    }
    public void setFlJustificaColeta(Integer flJustificaColeta) {
        this.flJustificaColeta = flJustificaColeta;
    }

    public Integer getFlJustificaAtraso() {
        return flJustificaAtraso;
    }
    public void setFlJustificaAtraso(Integer flJustificaAtraso) {
        this.flJustificaAtraso = flJustificaAtraso;
    }

    public Integer getFlFoto() {
        return flFoto;
    }
    public void setFlFoto(Integer flFoto) {
        this.flFoto = flFoto;
    }
}
