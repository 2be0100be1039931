/*
 * Pairs a codLoja with a codPositivacaoPoP and its description read from JSON. It also holds a
 * statusColeta and a ColetaPositivacaoPop object that have no key mapping and are set through
 * setters or by matching field names.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PositivacaoPop implements Serializable {

    @SerializedName("codLoja")
    private Integer codLoja;
    /**
     * The field name ends in PoP but the JSON key ends in Pop. The annotation is what makes the
     * two match, so keep it if the field is renamed.
     */
    @SerializedName("codPositivacaoPop")
    private Integer codPositivacaoPoP;
    @SerializedName("desPositivacaoPop")
    private String desPositivacaoPop;
    /**
     * Boxed and unmapped, so it stays null until a setter runs or the JSON carries a statusColeta
     * key.
     */
    private Integer statusColeta;
    private ColetaPositivacaoPop coletaPositivacaoPop;

    public Integer getStatusColeta() {
        return statusColeta;
    }

    public void setStatusColeta(Integer statusColeta) {
        this.statusColeta = statusColeta;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getCodPositivacaoPoP() {
        return codPositivacaoPoP;
    }

    public void setCodPositivacaoPoP(Integer codPositivacaoPoP) {
        this.codPositivacaoPoP = codPositivacaoPoP;
    }

    public String getDesPositivacaoPop() {
        return desPositivacaoPop;
    }

    public void setDesPositivacaoPop(String desPositivacaoPop) {
        this.desPositivacaoPop = desPositivacaoPop;
    }

    public ColetaPositivacaoPop getColetaPositivacaoPop() {
        return coletaPositivacaoPop;
    }

    public void setColetaPositivacaoPop(ColetaPositivacaoPop coletaPositivacaoPop) {
        this.coletaPositivacaoPop = coletaPositivacaoPop;
    }
}
