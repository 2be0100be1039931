/*
 * Links a SKU to a form and a store, with its two descriptions and its category, plus fields for a
 * form description, a header id, a collection counter and a status. The six annotated fields map
 * JSON keys of the same names. The four unannotated fields are not transient, so Gson still writes
 * and reads them under their field names.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormularioSku implements Serializable {

    @SerializedName(value = "codLoja")
    private Integer codLoja;

    @SerializedName(value = "codFormulario")
    private Integer codFormulario;

    @SerializedName(value = "codSku")
    private Integer codSku;

    @SerializedName(value = "desSku")
    private String desSku;

    @SerializedName(value = "desSkuMobile")
    private String desSkuMobile;

    @SerializedName(value = "desCategoria")
    private String desCategoria;

    private String desFormulario;

    private Integer idCabecalhoMultiplos;

    /**
     * contadorColeta and status are boxed and null until set, so arithmetic on the counter must
     * handle null before unboxing.
     */
    private Integer contadorColeta;

    private Integer status;

    /**
     * codLoja has a getter but no setter, so its value arrives through deserialization rather than
     * through this class's methods.
     */
    public Integer getCodLoja() {
        return codLoja;
    }

    public Integer getCodFormulario() {
        return codFormulario;
    }

    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public Integer getCodSku() {
        return codSku;
    }

    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public String getDesSku() {
        return desSku;
    }

    public void setDesSku(String desSku) {
        this.desSku = desSku;
    }

    public String getDesSkuMobile() {
        return desSkuMobile;
    }

    public void setDesSkuMobile(String desSkuMobile) {
        this.desSkuMobile = desSkuMobile;
    }

    public String getDesCategoria() {
        return desCategoria;
    }

    public void setDesCategoria(String desCategoria) {
        this.desCategoria = desCategoria;
    }

    public String getDesFormulario() {
        return desFormulario;
    }

    public void setDesFormulario(String desFormulario) {
        this.desFormulario = desFormulario;
    }

    public Integer getIdCabecalhoMultiplos() {
        return idCabecalhoMultiplos;
    }

    public void setIdCabecalhoMultiplos(Integer idCabecalhoMultiplos) {
        this.idCabecalhoMultiplos = idCabecalhoMultiplos;
    }

    public Integer getContadorColeta() {
        return contadorColeta;
    }

    public void setContadorColeta(Integer contadorColeta) {
        this.contadorColeta = contadorColeta;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
