/*
 * Holds one invoice of a visit's sales collection: number, date, value, photo and sent flag, plus
 * a status and the invoice's SKU lines. Gson binds the annotated fields to their keys. flStatus
 * and the SKU list have no annotation, so under default naming they are read and written by their
 * field names.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice (NF) of the sales info collection of a visit (TB_Coleta_InfoVendas). flStatus is
 * computed by the list query (1 without SKUs, 2 with SKUs).
 */
public class ColetaInfoVendas implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("dataNF")
    private String dataNF;

    @SerializedName("numNF")
    private String numNF;

    /**
     * vlrNF is text, so the invoice value keeps the exact form it was given. It must be parsed
     * before it can be summed or compared as a number.
     */
    @SerializedName("vlrNF")
    private String vlrNF;

    @SerializedName("pathFoto")
    private String pathFoto;

    @SerializedName("flEnviada")
    private Integer flEnviada;

    /**
     * flStatus is only set from outside. Nothing here recomputes it when
     * setColetaInfoVendasSKUArrayList replaces the SKU list, so the two can disagree.
     */
    private Integer flStatus;

    private ArrayList<ColetaInfoVendasSKU> coletaInfoVendasSKUArrayList;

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

    public String getDataNF() {
        return dataNF;
    }
    public void setDataNF(String dataNF) {
        this.dataNF = dataNF;
    }

    public String getNumNF() {
        return numNF;
    }
    public void setNumNF(String numNF) {
        this.numNF = numNF;
    }

    public String getVlrNF() {
        return vlrNF;
    }
    public void setVlrNF(String vlrNF) {
        this.vlrNF = vlrNF;
    }

    public String getPathFoto() {
        return pathFoto;
    }
    public void setPathFoto(String pathFoto) {
        this.pathFoto = pathFoto;
    }

    public Integer getFlEnviada() {
        return flEnviada;
    }
    public void setFlEnviada(Integer flEnviada) {
        this.flEnviada = flEnviada;
    }

    public Integer getFlStatus() {
        return flStatus;
    }
    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }

    public void setColetaInfoVendasSKUArrayList(ArrayList<ColetaInfoVendasSKU> coletaInfoVendasSKUArrayList) {
        this.coletaInfoVendasSKUArrayList = coletaInfoVendasSKUArrayList;
    }
}
