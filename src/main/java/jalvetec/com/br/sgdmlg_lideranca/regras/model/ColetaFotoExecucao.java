/*
 * Holds one execution photo entry of a visit, for both Gson and Java serialization. It stores the
 * marca, execution type and exposure place codes, a type description and its list of photos. Five
 * fields carry @SerializedName. desTipoExecucao and the photo list have none, so Gson still reads
 * and writes them under their field names unless it is configured to skip them.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Execution photo collection of a visit: brand, execution type and place, with its photos
 * (TB_Coleta_Foto_Execucao).
 */
public class ColetaFotoExecucao implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codMarca")
    private Integer codMarca;

    @SerializedName("codTipoExecucao")
    private Integer codTipoExecucao;

    @SerializedName("codLocalExposicao")
    private Integer codLocalExposicao;

    /**
     * desTipoExecucao is text held beside codTipoExecucao; nothing here keeps the two in step.
     */
    private String desTipoExecucao;

    /**
     * The element class ColetaFotoExecucaoFotos is Serializable, which this list needs for the
     * whole object to go through Java serialization. The getter and setter share the same list
     * reference rather than copying it.
     */
    private ArrayList<ColetaFotoExecucaoFotos> coletaFotoExecucaoFotosArrayList;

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

    public Integer getCodTipoExecucao() {
        return codTipoExecucao;
    }
    public void setCodTipoExecucao(Integer codTipoExecucao) {
        this.codTipoExecucao = codTipoExecucao;
    }

    public Integer getCodLocalExposicao() {
        return codLocalExposicao;
    }
    public void setCodLocalExposicao(Integer codLocalExposicao) {
        this.codLocalExposicao = codLocalExposicao;
    }

    public String getDesTipoExecucao() {
        return desTipoExecucao;
    }
    public void setDesTipoExecucao(String desTipoExecucao) {
        this.desTipoExecucao = desTipoExecucao;
    }

    public ArrayList<ColetaFotoExecucaoFotos> getColetaFotoExecucaoFotosArrayList() {
        return coletaFotoExecucaoFotosArrayList;
    }
    public void setColetaFotoExecucaoFotosArrayList(ArrayList<ColetaFotoExecucaoFotos> coletaFotoExecucaoFotosArrayList) {
        this.coletaFotoExecucaoFotosArrayList = coletaFotoExecucaoFotosArrayList;
    }
}
