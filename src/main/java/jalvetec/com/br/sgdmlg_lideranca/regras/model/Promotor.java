/*
 * Holds one promoter record parsed by Gson, pairing a person with a route and an Integer
 * collection flag; it is Serializable so it can be passed as a Bundle extra.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Promotor implements Serializable {

    /**
     * The Java names differ from the JSON keys: codPromotor and nomPromotor are read from
     * codPessoa and nomPessoa. Renaming a field leaves parsing intact, but changing a key breaks
     * it.
     */
    @SerializedName("codPessoa")
    private Integer codPromotor;

    @SerializedName("nomPessoa")
    private String nomPromotor;

    @SerializedName("codRota")
    private Integer codRota;

    @SerializedName("desRota")
    private String desRota;

    @SerializedName("flColeta")
    private Integer flColeta;

    public Promotor() {
    }

    public Integer getCodPromotor() {
        return codPromotor;
    }
    public void setCodPromotor(Integer codPromotor) {
        this.codPromotor = codPromotor;
    }

    public String getNomPromotor() {
        return nomPromotor;
    }
    public void setNomPromotor(String nomPromotor) {
        this.nomPromotor = nomPromotor;
    }

    public Integer getCodRota() {
        return codRota;
    }
    public void setCodRota(Integer codRota) {
        this.codRota = codRota;
    }

    public String getDesRota() {
        return desRota;
    }
    public void setDesRota(String desRota) {
        this.desRota = desRota;
    }

    public Integer getFlColeta() {
        return flColeta;
    }
    public void setFlColeta(Integer flColeta) {
        this.flColeta = flColeta;
    }
}
