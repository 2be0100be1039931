/*
 * Holds one floor share count for a pair of level codes in a visit, mapped by Gson to the keys in
 * its annotations.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Floor share count of one brand (second level) in one category (first level) of a
 * visit. Row of TB_Coleta_Floor_Share.
 */
public class ColetaFloorShare implements Serializable {

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codPrimeiroNivel")
    private Integer codPrimeiroNivel;

    @SerializedName("codSegundoNivel")
    private Integer codSegundoNivel;

    @SerializedName("quantidade")
    private Integer quantidade;

    public Integer getCodPesquisa() {
        return codPesquisa;
    }
    public void setCodPesquisa(Integer codPesquisa) {
        this.codPesquisa = codPesquisa;
    }

    /**
     * The two level codes have setters but no getters. Gson reads fields directly, so both are
     * still written to JSON, but Java code cannot read them back from this object.
     */
    public void setCodPrimeiroNivel(Integer codPrimeiroNivel) {
        this.codPrimeiroNivel = codPrimeiroNivel;
    }

    public void setCodSegundoNivel(Integer codSegundoNivel) {
        this.codSegundoNivel = codSegundoNivel;
    }

    public Integer getQuantidade() {
        return quantidade;
    }
    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }
}
