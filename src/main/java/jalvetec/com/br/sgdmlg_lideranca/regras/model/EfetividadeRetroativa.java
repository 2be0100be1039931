/*
 * Maps one JSON object to a Serializable bean through Gson annotations, with getters and setters
 * that only read and write. Each @SerializedName value matches its field's own name, so JSON keys
 * and fields line up one to one. Numeric values are boxed Integer, so a key missing from the JSON
 * leaves its field null.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EfetividadeRetroativa implements Serializable{

    /**
     * The explicit name pins the JSON key. A Java field could be renamed without changing what
     * Gson reads or writes, as long as the annotation value stays the same.
     */
    @SerializedName(value = "codLoja")
    private Integer codLoja;

    @SerializedName(value = "codPessoa")
    private Integer codPessoa;

    @SerializedName(value = "nomPessoa")
    private String nomPessoa;

    @SerializedName(value = "data")
    private String data;

    @SerializedName(value = "planejado")
    private Integer planejado;

    @SerializedName(value = "realizado")
    private Integer realizado;

    /**
     * justificativa is an Integer here but a String in Efetividade, so values cannot be copied
     * between the two classes without a conversion.
     */
    @SerializedName(value = "justificativa")
    private Integer justificativa;

    /**
     * An Integer flag, not a boolean. Gson fills it from a JSON number, and this class does not
     * limit it to 0 or 1.
     */
    @SerializedName(value = "flJustificativaElegivel")
    private Integer flJustificativaElegivel;

    @SerializedName(value = "tipoJustificativa")
    private String tipoJustificativa;

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getNomPessoa() {
        return nomPessoa;
    }

    public void setNomPessoa(String nomPessoa) {
        this.nomPessoa = nomPessoa;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getPlanejado() {
        return planejado;
    }

    public void setPlanejado(Integer planejado) {
        this.planejado = planejado;
    }

    public Integer getRealizado() {
        return realizado;
    }

    public void setRealizado(Integer realizado) {
        this.realizado = realizado;
    }

    public Integer getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(Integer justificativa) {
        this.justificativa = justificativa;
    }

    public Integer getFlJustificativaElegivel() {
        return flJustificativaElegivel;
    }

    public void setFlJustificativaElegivel(Integer flJustificativaElegivel) {
        this.flJustificativaElegivel = flJustificativaElegivel;
    }

    public String getTipoJustificativa() {
        return tipoJustificativa;
    }

    public void setTipoJustificativa(String tipoJustificativa) {
        this.tipoJustificativa = tipoJustificativa;
    }
}
