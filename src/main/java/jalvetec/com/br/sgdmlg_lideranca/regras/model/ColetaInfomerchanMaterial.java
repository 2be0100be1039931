/*
 * Holds one material count in an Infomerchan entry: visit code, entry code, material code and
 * quantity, plus an attached Infomerchan object. Gson maps the five annotated fields. infomerchan
 * has no annotation, so under default naming Gson also reads and writes it as a nested object
 * under the key "infomerchan".
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Material counted in an Infomerchan collection (Tb_Coleta_Infomerchan_Material). infomerchan
 * carries only the material description.
 */
public class ColetaInfomerchanMaterial implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codPesquisa")
    private Integer codPesquisa;

    @SerializedName("codPesquisaInfomerchan")
    private Integer codPesquisaInfomerchan;

    @SerializedName("codMaterial")
    private Integer codMaterial;

    /**
     * qtd is a boxed Integer; unboxing a missing quantity throws NullPointerException.
     */
    @SerializedName("qtd")
    private Integer qtd;

    /**
     * The getter returns the stored reference, not a copy, so a change made to the returned
     * Infomerchan is seen through this object too.
     */
    private Infomerchan infomerchan;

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

    public Integer getCodMaterial() {
        return codMaterial;
    }
    public void setCodMaterial(Integer codMaterial) {
        this.codMaterial = codMaterial;
    }

    public Integer getQtd() {
        return qtd;
    }
    public void setQtd(Integer qtd) {
        this.qtd = qtd;
    }

    public Infomerchan getInfomerchan() {
        return infomerchan;
    }
    public void setInfomerchan(Infomerchan infomerchan) {
        this.infomerchan = infomerchan;
    }
}
