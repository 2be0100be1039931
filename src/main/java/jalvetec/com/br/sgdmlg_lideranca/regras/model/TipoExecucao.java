/*
 * Describes one execution type parsed by Gson from upper-case JSON keys, with a code, a
 * description and the minimum and maximum photo counts. Unlike the other models here, it does not
 * implement Serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

public class TipoExecucao {

    @SerializedName("COD_TIPO_EXECUCAO")
    private Integer codTipoExecucao;

    @SerializedName("DES_TIPO_EXECUCAO")
    private String desTipoExecucao;

    @SerializedName("QTD_FOTO_MIN")
    private Integer qtdFotoMin;

    @SerializedName("QTD_FOTO_MAX")
    private Integer qtdFotoMax;

    public TipoExecucao() {
    }

    public Integer getCodTipoExecucao() {
        return codTipoExecucao;
    }
    public void setCodTipoExecucao(Integer codTipoExecucao) {
        this.codTipoExecucao = codTipoExecucao;
    }

    public String getDesTipoExecucao() {
        return desTipoExecucao;
    }
    public void setDesTipoExecucao(String desTipoExecucao) {
        this.desTipoExecucao = desTipoExecucao;
    }

    public Integer getQtdFotoMin() {
        return qtdFotoMin;
    }
    public void setQtdFotoMin(Integer qtdFotoMin) {
        this.qtdFotoMin = qtdFotoMin;
    }

    public Integer getQtdFotoMax() {
        return qtdFotoMax;
    }
    public void setQtdFotoMax(Integer qtdFotoMax) {
        this.qtdFotoMax = qtdFotoMax;
    }


    /**
     * Returns the description alone, so any widget that shows objects through toString displays
     * that text. A null description makes this method throw NullPointerException.
     */
    @Override
    public String toString() {
        return this.getDesTipoExecucao().toString();
    }
}
