/*
 * Carries the codBandeira, desBandeira, codUf, desUf, codCidade and desCidade pairs that Gson
 * reads from JSON, each a numeric code beside its text. It matches the first six fields of
 * LojasMinhaEquipe but shares no supertype with it, so values must be copied field by field.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LojasMinhaEquipeRegiao implements Serializable {

    /**
     * Keys equal the field names one to one. All fields are boxed, so a key absent from the JSON
     * leaves null.
     */
    @SerializedName("codBandeira")
    private Integer codBandeira;
    @SerializedName("desBandeira")
    private String desBandeira;
    @SerializedName("codUf")
    private Integer codUf;
    @SerializedName("desUf")
    private String desUf;
    @SerializedName("codCidade")
    private Integer codCidade;
    @SerializedName("desCidade")
    private String desCidade;

    public Integer getCodBandeira() {
        return codBandeira;
    }

    public void setCodBandeira(Integer codBandeira) {
        this.codBandeira = codBandeira;
    }

    public String getDesBandeira() {
        return desBandeira;
    }

    public void setDesBandeira(String desBandeira) {
        this.desBandeira = desBandeira;
    }

    public Integer getCodUf() {
        return codUf;
    }

    public void setCodUf(Integer codUf) {
        this.codUf = codUf;
    }

    public String getDesUf() {
        return desUf;
    }

    public void setDesUf(String desUf) {
        this.desUf = desUf;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(Integer codCidade) {
        this.codCidade = codCidade;
    }

    public String getDesCidade() {
        return desCidade;
    }

    public void setDesCidade(String desCidade) {
        this.desCidade = desCidade;
    }
}
