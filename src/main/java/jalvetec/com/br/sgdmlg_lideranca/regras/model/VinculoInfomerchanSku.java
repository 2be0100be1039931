/*
 * Links an infomerchan code to a SKU and a store as parsed by Gson, and can also hold the matching
 * Produto and an id.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VinculoInfomerchanSku implements Serializable {

    @SerializedName("codInfomerchan")
    private Integer codInfomerchan;

    @SerializedName("codSku")
    private Integer codSku;

    @SerializedName("codLoja")
    private Integer codLoja;

    private Integer id;
    private Produto produto;

    public VinculoInfomerchanSku() {
    }

    public Produto getProduto() {
        return produto;
    }
    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodInfomerchan() {
        return codInfomerchan;
    }
    public void setCodInfomerchan(Integer codInfomerchan) {
        this.codInfomerchan = codInfomerchan;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }
}
