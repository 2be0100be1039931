/*
 * Represents one material line of a store's Infomerchan as mapped by Gson, together with a
 * collection status, a nested collection object and a list of SKU links. The nested collection
 * object starts non-null through the field initializer. Because Gson uses the implicit no-argument
 * constructor, a JSON without that key leaves the initial object in place.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Infomerchan of a store, one row per material (JSON INFOMERCHAN, TB_Infomerchan). The default
 * constructor creates an empty coletaInfomerchan, which the DAOs fill.
 */
public class Infomerchan implements Serializable {

    @SerializedName("codInfomerchan")
    private Integer codInfomerchan;

    /**
     * The Java field is desinfoMerchan while the JSON key is "desInfomerchan". The annotation
     * bridges the difference in case, so it must stay as long as the field keeps this name.
     */
    @SerializedName("desInfomerchan")
    private String desinfoMerchan;

    @SerializedName("codMaterial")
    private Integer codMaterial;

    @SerializedName("desMaterial")
    private String desMaterial;

    @SerializedName("codLoja")
    private Integer codLoja;

    private Integer statusColeta;

    private ColetaInfomerchan coletaInfomerchan = new ColetaInfomerchan();

    private ArrayList<VinculoInfomerchanSku> listaVinculoInfomerchanSku;

    public Integer getCodInfomerchan() {
        return codInfomerchan;
    }
    public void setCodInfomerchan(Integer codInfomerchan) {
        this.codInfomerchan = codInfomerchan;
    }

    public String getDesinfoMerchan() {
        return desinfoMerchan;
    }
    public void setDesinfoMerchan(String desinfoMerchan) {
        this.desinfoMerchan = desinfoMerchan;
    }

    public Integer getCodMaterial() {
        return codMaterial;
    }
    public void setCodMaterial(Integer codMaterial) {
        this.codMaterial = codMaterial;
    }

    public String getDesMaterial() {
        return desMaterial;
    }
    public void setDesMaterial(String desMaterial) {
        this.desMaterial = desMaterial;
    }

    public Integer getCodLoja() {
        return codLoja;
    }
    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getStatusColeta() {
        return statusColeta;
    }
    public void setStatusColeta(Integer statusColeta) {
        this.statusColeta = statusColeta;
    }

    public ColetaInfomerchan getColetaInfomerchan() {
        return coletaInfomerchan;
    }
    /**
     * Passing null replaces the initial empty object, and getColetaInfomerchan then returns null.
     */
    public void setColetaInfomerchan(ColetaInfomerchan coletaInfomerchan) {
        this.coletaInfomerchan = coletaInfomerchan;
    }

    /**
     * The SKU link list has only this setter and stays null until it is called.
     */
    public void setListaVinculoInfomerchanSku(ArrayList<VinculoInfomerchanSku> listaVinculoInfomerchanSku) {
        this.listaVinculoInfomerchanSku = listaVinculoInfomerchanSku;
    }
}
