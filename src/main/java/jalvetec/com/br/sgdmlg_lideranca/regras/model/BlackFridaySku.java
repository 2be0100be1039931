/*
 * Holds one SKU line of a Black Friday sale as Gson maps it from JSON, with id bound by its own
 * name under Gson's default naming. Unlike most model classes here, it does not implement
 * Serializable. It can be converted by Gson but cannot be written by ObjectOutputStream.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sku de uma venda da Black Friday (TB_BlackFriday_Sku), recebido na chave "BLACKFRIDAY_SKU".
 * vlrVenda chega como numero e e exibido ja formatado em R$ pelo BlackFridayDAOHelper.
 */
public class BlackFridaySku {

    private Integer id;

    @SerializedName("codPesquisaServidorInfoVendas")
    private Integer codPesquisaServidorInfoVendas;
    @SerializedName("codSku")
    private Integer codSku;
    @SerializedName("desSku")
    private String desSku;
    @SerializedName("qtd")
    private Integer qtd;
    /**
     * vlrVenda is a String even though the value arrives as a JSON number. Gson's String adapter
     * accepts a numeric token and keeps its text, so 19.9 is stored as "19.9" with no
     * floating-point rounding.
     */
    @SerializedName("vlrVenda")
    private String vlrVenda;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodPesquisaServidorInfoVendas() {
        return codPesquisaServidorInfoVendas;
    }

    public void setCodPesquisaServidorInfoVendas(Integer codPesquisaServidorInfoVendas) {
        this.codPesquisaServidorInfoVendas = codPesquisaServidorInfoVendas;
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

    public Integer getQtd() {
        return qtd;
    }

    public void setQtd(Integer qtd) {
        this.qtd = qtd;
    }

    public String getVlrVenda() {
        return vlrVenda;
    }

    public void setVlrVenda(String vlrVenda) {
        this.vlrVenda = vlrVenda;
    }
}
