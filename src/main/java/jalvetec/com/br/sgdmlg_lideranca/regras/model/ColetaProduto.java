/*
 * Models one product collection row of a visit as a Gson-mapped, Java-serializable bean: codes for
 * the search, brand, category, subcategory and SKU, then the measured values and a send flag.
 * Every field is boxed, so any of them can be null after deserialization, and unboxing such a
 * value into an int throws NullPointerException. The accessors only store and return values, with
 * no range or consistency checks.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Product collection of a visit: presence, price, facings, stock and sales of one SKU
 * (TB_Coleta_Produto). status is computed by the queries (0, 1 or 2).
 */
public class ColetaProduto implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codMarca")
    private Integer codMarca;

    @SerializedName("codCategoria")
    private Integer codCategoria;

    @SerializedName("codSubCategoria")
    private Integer codSubCategoria;

    @SerializedName("codSku")
    private Integer codSku;

    @SerializedName("flPresente")
    private Integer flPresente;

    /**
     * The price is kept as text rather than a number, so no parsing or decimal format is applied
     * here. Whatever string arrives, including null or empty, is stored and sent back unchanged.
     */
    @SerializedName("preco")
    private String preco;

    /**
     * frentes, estoque and vendas are plain counts in Integer boxes, and negative values are not
     * rejected here.
     */
    @SerializedName("frentes")
    private Integer frentes;

    @SerializedName("estoque")
    private Integer estoque;

    @SerializedName("vendas")
    private Integer vendas;

    @SerializedName("flEnviado")
    private Integer flEnviado;

    private Integer status;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodPesquisa() {
        return codPesquisa;
    }
    public void setCodPesquisa(Integer codPesquisa) {
        this.codPesquisa = codPesquisa;
    }

    public Integer getCodMarca() {
        return codMarca;
    }
    public void setCodMarca(Integer codMarca) {
        this.codMarca = codMarca;
    }

    public Integer getCodCategoria() {
        return codCategoria;
    }
    public void setCodCategoria(Integer codCategoria) {
        this.codCategoria = codCategoria;
    }

    public Integer getCodSubCategoria() {
        return codSubCategoria;
    }
    public void setCodSubCategoria(Integer codSubCategoria) {
        this.codSubCategoria = codSubCategoria;
    }

    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public Integer getFlPresente() {
        return flPresente;
    }
    public void setFlPresente(Integer flPresente) {
        this.flPresente = flPresente;
    }

    public String getPreco() {
        return preco;
    }
    public void setPreco(String preco) {
        this.preco = preco;
    }

    public Integer getFrentes() {
        return frentes;
    }
    public void setFrentes(Integer frentes) {
        this.frentes = frentes;
    }

    public Integer getEstoque() {
        return estoque;
    }
    public void setEstoque(Integer estoque) {
        this.estoque = estoque;
    }

    public Integer getVendas() {
        return vendas;
    }
    public void setVendas(Integer vendas) {
        this.vendas = vendas;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }
    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }

    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
}
