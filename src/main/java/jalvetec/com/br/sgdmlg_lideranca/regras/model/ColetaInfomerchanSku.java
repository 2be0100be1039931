/*
 * Holds one SKU row of an Infomerchan collection as a plain Gson-mapped and Java-serializable
 * bean. It has four boxed Integer codes plus a nested Produto, and each getter and setter stores
 * or returns its value with no checks.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SKU found in an Infomerchan collection (Tb_Coleta_Infomerchan_Sku). produto carries only the
 * SKU description.
 */
public class ColetaInfomerchanSku implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codPesquisaInfomerchan")
    private Integer codPesquisaInfomerchan;

    @SerializedName("codSku")
    private Integer codSku;

    private Produto produto;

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

    public Integer getCodPesquisaInfomerchan() {
        return codPesquisaInfomerchan;
    }
    public void setCodPesquisaInfomerchan(Integer codPesquisaInfomerchan) {
        this.codPesquisaInfomerchan = codPesquisaInfomerchan;
    }

    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public Produto getProduto() {
        return produto;
    }
    public void setProduto(Produto produto) {
        this.produto = produto;
    }
}
