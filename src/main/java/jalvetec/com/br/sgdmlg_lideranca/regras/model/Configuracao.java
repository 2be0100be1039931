/*
 * Holds one configuration entry as two strings, a type and its description, which Gson maps to
 * JSON keys of the same names. The class is Java-serializable, and its setters accept any string,
 * null included.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Par tipo/valor de configuração (lista "CONFIGURACAO", TB_Configuracao).
 */
public class Configuracao implements Serializable {

    @SerializedName("tipoConfiguracao")
    private String tipoConfiguracao;

    @SerializedName("descricaoConfiguracao")
    private String descricaoConfiguracao;

    public String getTipoConfiguracao() {
        return tipoConfiguracao;
    }
    public void setTipoConfiguracao(String tipoConfiguracao) {
        this.tipoConfiguracao = tipoConfiguracao;
    }

    public String getDescricaoConfiguracao() {
        return descricaoConfiguracao;
    }
    public void setDescricaoConfiguracao(String descricaoConfiguracao) {
        this.descricaoConfiguracao = descricaoConfiguracao;
    }
}
