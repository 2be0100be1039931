/*
 * Gson model linking a SKU to a store, with Integer flags and a minimum and maximum price, filled
 * from the JSON keys named in each @SerializedName.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Link of a SKU to a store with the fields to collect and the price band (JSON VINCULOPRODUTO,
 * TB_Produto_Vinculo).
 */
public class VinculoProduto implements Serializable {

    @SerializedName("codSku")
    private Integer codSku;

    @SerializedName("codLoja")
    private Integer codLoja;

    /**
     * Has a getter but no setter; Gson sets it by reflection when the object is deserialized.
     */
    @SerializedName("flColetaRegular")
    private Integer flColetaRegular;

    /**
     * Each fl field is an Integer flag that stays null when the key is missing; unboxing one
     * without a null check throws NullPointerException.
     */
    @SerializedName("flPresenca")
    private Integer flPresenca;

    @SerializedName("flPreco")
    private Integer flPreco;

    @SerializedName("flFrentes")
    private Integer flFrentes;

    @SerializedName("flEstoque")
    private Integer flEstoque;

    @SerializedName("flVendas")
    private Integer flVendas;

    /**
     * Prices come as text, so a band check must parse them first, using whatever decimal separator
     * the server sent; a null or unparseable value makes that parse fail.
     */
    @SerializedName("precoMinimo")
    private String precoMinimo;

    /**
     * Together with precoMinimo this gives the band; nothing here enforces that the minimum is not
     * above the maximum.
     */
    @SerializedName("precoMaximo")
    private String precoMaximo;

    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public Integer getCodLoja() {
        return codLoja;
    }
    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getFlColetaRegular() {
        return flColetaRegular;
    }

    public Integer getFlPresenca() {
        return flPresenca;
    }
    public void setFlPresenca(Integer flPresenca) {
        this.flPresenca = flPresenca;
    }

    public Integer getFlPreco() {
        return flPreco;
    }
    public void setFlPreco(Integer flPreco) {
        this.flPreco = flPreco;
    }

    public Integer getFlFrentes() {
        return flFrentes;
    }
    public void setFlFrentes(Integer flFrentes) {
        this.flFrentes = flFrentes;
    }

    public Integer getFlEstoque() {
        return flEstoque;
    }
    public void setFlEstoque(Integer flEstoque) {
        this.flEstoque = flEstoque;
    }

    public Integer getFlVendas() {
        return flVendas;
    }
    public void setFlVendas(Integer flVendas) {
        this.flVendas = flVendas;
    }

    public String getPrecoMinimo() {
        return precoMinimo;
    }
    public void setPrecoMinimo(String precoMinimo) {
        this.precoMinimo = precoMinimo;
    }

    public String getPrecoMaximo() {
        return precoMaximo;
    }
    public void setPrecoMaximo(String precoMaximo) {
        this.precoMaximo = precoMaximo;
    }
}
