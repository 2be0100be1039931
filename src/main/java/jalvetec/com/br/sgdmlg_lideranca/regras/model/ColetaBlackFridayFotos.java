/*
 * Holds one photo for a Black Friday sale, bound by Gson to the JSON keys in its annotations: the
 * sale code, a type, the photo text and a sent flag. It implements Serializable, which BlackFriday
 * relies on because it keeps a list of these objects and must serialize them with itself.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Foto coletada para uma venda da Black Friday (TB_Coleta_BlackFriday_Fotos): tipo 1 vendedor,
 * tipo 2 promotor.
 */
public class ColetaBlackFridayFotos implements Serializable {

    @SerializedName("codPesquisaServidorInfoVendas")
    private Integer codPesquisaServidorInfoVendas;
    /**
     * tipo is not checked; values other than 1 and 2, and null, are stored as given.
     */
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("foto")
    private String foto;
    @SerializedName("flEnviado")
    private Integer flEnviado;

    public Integer getCodPesquisaServidorInfoVendas() {
        return codPesquisaServidorInfoVendas;
    }

    public void setCodPesquisaServidorInfoVendas(Integer codPesquisaServidorInfoVendas) {
        this.codPesquisaServidorInfoVendas = codPesquisaServidorInfoVendas;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }
}
