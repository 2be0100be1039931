/*
 * Holds one Infomerchan entry of a visit, mapped field by field to JSON keys by Gson: the
 * Infomerchan code, before and after photos, and a note.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Infomerchan collection of a visit: photos before and after and a note (Tb_Coleta_Infomerchan).
 */
public class ColetaInfomerchan implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    /**
     * codInfomerchan is distinct from both id and codPesquisa; all three are set separately.
     */
    @SerializedName("codInfomerchan")
    private Integer codInfomerchan;

    /**
     * The two photo fields are independent Strings. Either can be null while the other is set, and
     * nothing here requires both.
     */
    @SerializedName("fotoAntes")
    private String fotoAntes;

    @SerializedName("fotoDepois")
    private String fotoDepois;

    /**
     * observacao is free text; this class enforces no length limit.
     */
    @SerializedName("observacao")
    private String observacao;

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

    public Integer getCodInfomerchan() {
        return codInfomerchan;
    }
    public void setCodInfomerchan(Integer codInfomerchan) {
        this.codInfomerchan = codInfomerchan;
    }

    public String getFotoAntes() {
        return fotoAntes;
    }
    public void setFotoAntes(String fotoAntes) {
        this.fotoAntes = fotoAntes;
    }

    public String getFotoDepois() {
        return fotoDepois;
    }
    public void setFotoDepois(String fotoDepois) {
        this.fotoDepois = fotoDepois;
    }

    public String getObservacao() {
        return observacao;
    }
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
