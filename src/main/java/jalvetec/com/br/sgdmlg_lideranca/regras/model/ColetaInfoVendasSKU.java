/*
 * Holds one SKU line of an invoice, mapped by Gson: the invoice id, the SKU code, the quantity
 * sold, the unit price and a status.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SKU sold in an invoice (TB_Coleta_InfoVendas_SKU). id -1 means not collected yet.
 */
public class ColetaInfoVendasSKU implements Serializable {

    /**
     * Because id is a boxed Integer, a test such as id == -1 unboxes it and throws
     * NullPointerException when id is null. Use Integer.valueOf(-1).equals(id) instead.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("idColetaInfoVendas")
    private Integer idColetaInfoVendas;

    @SerializedName("codSku")
    private Integer codSku;

    @SerializedName("qtdVendida")
    private Integer qtdVendida;

    /**
     * The unit price is text. A line total such as 3 × "2.50" = 7.50 requires parsing the price
     * first.
     */
    @SerializedName("vlrPrecoUnitario")
    private String vlrPrecoUnitario;

    private Integer flStatus;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdColetaInfoVendas() {
        return idColetaInfoVendas;
    }
    public void setIdColetaInfoVendas(Integer idColetaInfoVendas) {
        this.idColetaInfoVendas = idColetaInfoVendas;
    }

    public Integer getCodSku() {
        return codSku;
    }
    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public Integer getQtdVendida() {
        return qtdVendida;
    }
    public void setQtdVendida(Integer qtdVendida) {
        this.qtdVendida = qtdVendida;
    }

    public String getVlrPrecoUnitario() {
        return vlrPrecoUnitario;
    }
    public void setVlrPrecoUnitario(String vlrPrecoUnitario) {
        this.vlrPrecoUnitario = vlrPrecoUnitario;
    }

    public Integer getFlStatus() {
        return flStatus;
    }
    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }
}
