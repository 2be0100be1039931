/*
 * Holds one product record parsed from JSON by Gson, where each @SerializedName ties a field to
 * its exact, case-sensitive JSON key. The fields run from business unit through brand, category
 * and subcategory down to the SKU, followed by SKU attributes and flags. Three nested objects
 * carry collection data linked to the product, and two booleans keep on-screen check and selection
 * state. Every accessor reads or writes its field directly with no validation. Implementing
 * Serializable lets an instance be placed in a Bundle or Intent extra.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Produto implements Serializable {

    /**
     * Codes are boxed Integers, so a key missing from the JSON leaves them null, and unboxing one
     * into an int in calling code then throws NullPointerException.
     */
    @SerializedName("codBu")
    private Integer codBu;

    @SerializedName("desBu")
    private String desBu;

    @SerializedName("codMarca")
    private Integer codMarca;

    @SerializedName("desMarca")
    private String desMarca;

    @SerializedName("codCategoria")
    private Integer codCategoria;

    @SerializedName("desCategoria")
    private String desCategoria;

    @SerializedName("codSubCategoria")
    private Integer codSubCategoria;

    @SerializedName("desSubCategoria")
    private String desSubCategoria;

    @SerializedName("codSku")
    private Integer codSku;

    @SerializedName("desSku")
    private String desSku;

    @SerializedName("desSkuMobile")
    private String desSkuMobile;

    /**
     * This flag is held as an Integer, while flParedao and flColetaInfovendas below are Strings,
     * so each flag must be compared with a value of its own type: Integer 1 never equals the
     * String "1".
     */
    @SerializedName("flConcorrente")
    private Integer flConcorrente;

    @SerializedName("desSkuAno")
    private String desSkuAno;

    @SerializedName("desSkuPolegada")
    private String desSkuPolegada;

    @SerializedName("desSkuPotencia")
    private String desSkuPotencia;

    @SerializedName("desSkuSistema")
    private String desSkuSistema;

    @SerializedName("desSkuTecnologia")
    private String desSkuTecnologia;

    @SerializedName("flParedao")
    private String flParedao;

    @SerializedName("flColetaInfovendas")
    private String flColetaInfovendas;

    //COLETA
    @SerializedName("VINCULO_PRODUTO")
    private VinculoProduto vinculoProduto;

    /**
     * This object and the neighbouring VINCULO_PRODUTO and INFO_VENDAS_SKU objects use upper-case
     * keys, unlike the camelCase keys above, and Gson matches keys exactly, so the JSON must use
     * these spellings. When a nested value is non-null, its class must also be serializable, or
     * Java serialization of the whole Produto throws NotSerializableException.
     */
    @SerializedName("COLETA_PRODUTOS")
    private ColetaProduto coletaProduto;

    @SerializedName("INFO_VENDAS_SKU")
    private ColetaInfoVendasSKU coletaInfoVendasSKU;

    private boolean isChecked = false;
    private boolean isSelected = false;

    /**
     * Gson builds instances through this no-argument constructor, which is why the field
     * initializers above run before any JSON values are applied.
     */
    public Produto() {
    }

    //COD BU
    public Integer getCodBu() {
        return codBu;
    }
    /**
     * Gson fills fields by reflection without calling setters, so logic added to any setter in
     * this class would not run for parsed objects.
     */
    public void setCodBu(Integer codBu) {
        this.codBu = codBu;
    }

    //DES BU
    public String getDesBu() {
        return desBu;
    }
    public void setDesBu(String desBu) {
        this.desBu = desBu;
    }

    //COD MARCA
    public Integer getCodMarca() {
        return codMarca;
    }
    public void setCodMarca(Integer codMarca) {
        this.codMarca = codMarca;
    }

    //DES MARCA
    public String getDesMarca() {
        return desMarca;
    }
    public void setDesMarca(String desMarca) {
        this.desMarca = desMarca;
    }

    //COD CATEGORIA
    public Integer getCodCategoria() {
        return codCategoria;
    }
    public void setCodCategoria(Integer codCategoria) {
        this.codCategoria = codCategoria;
    }

    //DES CATEGORIA
    public String getDesCategoria() {
        return desCategoria;
    }
    public void setDesCategoria(String desCategoria) {
        this.desCategoria = desCategoria;
    }

    //COD SUB CATEGORIA
    public Integer getCodSubCategoria() {
        return codSubCategoria;
    }
    public void setCodSubCategoria(Integer codSubCategoria) {
        this.codSubCategoria = codSubCategoria;
    }

    //DES SUB CATEGORIA
    public String getDesSubCategoria() {
        return desSubCategoria;
    }
    public void setDesSubCategoria(String desSubCategoria) {
        this.desSubCategoria = desSubCategoria;
    }

    //COD SKU
    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    //DES SKU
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

    //FL PROPRIO / CONCORRENTE
    public Integer getFlConcorrente() {
        return flConcorrente;
    }
    public void setFlConcorrente(Integer flConcorrente) {
        this.flConcorrente = flConcorrente;
    }

    //extras
    public String getDesSkuAno() {
        return desSkuAno;
    }
    public void setDesSkuAno(String desSkuAno) {
        this.desSkuAno = desSkuAno;
    }

    public String getDesSkuPolegada() {
        return desSkuPolegada;
    }
    public void setDesSkuPolegada(String desSkuPolegada) {
        this.desSkuPolegada = desSkuPolegada;
    }

    public String getDesSkuPotencia() {
        return desSkuPotencia;
    }
    public void setDesSkuPotencia(String desSkuPotencia) {
        this.desSkuPotencia = desSkuPotencia;
    }

    public String getDesSkuSistema() {
        return desSkuSistema;
    }
    public void setDesSkuSistema(String desSkuSistema) {
        this.desSkuSistema = desSkuSistema;
    }

    public String getDesSkuTecnologia() {
        return desSkuTecnologia;
    }
    public void setDesSkuTecnologia(String desSkuTecnologia) {
        this.desSkuTecnologia = desSkuTecnologia;
    }

    public String getFlParedao() {
        return flParedao;
    }
    public void setFlParedao(String flParedao) {
        this.flParedao = flParedao;
    }

    public String getFlColetaInfovendas() {
        return flColetaInfovendas;
    }
    public void setFlColetaInfovendas(String flColetaInfovendas) {
        this.flColetaInfovendas = flColetaInfovendas;
    }

    public VinculoProduto getVinculoProduto() {
        return vinculoProduto;
    }
    public void setVinculoProduto(VinculoProduto vinculoProduto) {
        this.vinculoProduto = vinculoProduto;
    }

    public ColetaProduto getColetaProduto() {
        return coletaProduto;
    }
    public void setColetaProduto(ColetaProduto coletaProduto) {
        this.coletaProduto = coletaProduto;
    }

    public ColetaInfoVendasSKU getColetaInfoVendasSKU() {
        return coletaInfoVendasSKU;
    }
    public void setColetaInfoVendasSKU(ColetaInfoVendasSKU coletaInfoVendasSKU) {
        this.coletaInfoVendasSKU = coletaInfoVendasSKU;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
