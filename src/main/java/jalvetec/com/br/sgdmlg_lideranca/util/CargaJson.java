package jalvetec.com.br.sgdmlg_lideranca.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;

/**
 * Envelope do JSON enviado ao servidor (campo dadosJson) com a pesquisa da visita.
 */
public class CargaJson {

    @SerializedName("PESQUISA")
    @Expose
    private Pesquisa pesquisa;

    public void setPesquisa(Pesquisa pesquisa) {
        this.pesquisa = pesquisa;
    }
}
