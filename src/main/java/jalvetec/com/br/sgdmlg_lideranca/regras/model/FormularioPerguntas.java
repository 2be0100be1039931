/*
 * Describes one form question row with an alternative, its sequence and order, the question and
 * sub-question types, an allowed value range and two flags, all mapped from JSON by Gson. It also
 * carries a header object and an answer object that are not annotated but are not transient
 * either. Gson therefore writes them under their field names, and Java serialization writes them
 * as nested objects. Both nested types are Serializable, so the whole row, including the header's
 * answer list, can go through Java serialization.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormularioPerguntas implements Serializable {

    @SerializedName(value = "codMobileFormulario")
    private Integer codMobileFormulario;

    @SerializedName(value = "codFormulario")
    private Integer codFormulario;

    @SerializedName(value = "codPergunta")
    private Integer codPergunta;

    @SerializedName(value = "desPergunta")
    private String desPergunta;

    /**
     * Each instance holds a single alternative code and description, so several alternatives of
     * one question take several instances.
     */
    @SerializedName(value = "codAlternativa")
    private Integer codAlternativa;

    @SerializedName(value = "desAlternativa")
    private String desAlternativa;

    @SerializedName(value = "sequencia")
    private Integer sequencia;

    @SerializedName(value = "ordem")
    private Integer ordem;

    @SerializedName(value = "tipoPergunta")
    private String tipoPergunta;

    @SerializedName(value = "tipoSubPergunta")
    private String tipoSubPergunta;

    /**
     * The minimum and maximum stay strings and no numeric comparison happens here. A caller that
     * validates an answer against them must parse both and handle null or empty limits.
     */
    @SerializedName(value = "vlrMinimo")
    private String vlrMinimo;

    @SerializedName(value = "vlrMaximo")
    private String vlrMaximo;

    @SerializedName(value = "flPrimeira")
    private Integer flPrimeira;

    /**
     * flPrimeira and flCorreta are boxed flags and may be null when the JSON omits them. Compare
     * them with equals or test for null before unboxing.
     */
    @SerializedName(value = "flCorreta")
    private Integer flCorreta;

    /**
     * If several instances are given the same header object and serialized together with Java
     * serialization, it is written once and the sharing is kept. Gson, by contrast, writes a
     * separate copy inside each serialized instance.
     */
    private FormularioColetaCabecalho formularioColetaCabecalho;

    /**
     * This answer is set independently of the header's answer list. Setting one here does not
     * update the other.
     */
    private FormularioColetaResposta formularioColetaResposta;

    public Integer getCodMobileFormulario() {
        return codMobileFormulario;
    }

    public void setCodMobileFormulario(Integer codMobileFormulario) {
        this.codMobileFormulario = codMobileFormulario;
    }

    public Integer getCodFormulario() {
        return codFormulario;
    }

    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public Integer getCodPergunta() {
        return codPergunta;
    }

    public void setCodPergunta(Integer codPergunta) {
        this.codPergunta = codPergunta;
    }

    public String getDesPergunta() {
        return desPergunta;
    }

    public void setDesPergunta(String desPergunta) {
        this.desPergunta = desPergunta;
    }

    public Integer getCodAlternativa() {
        return codAlternativa;
    }

    public void setCodAlternativa(Integer codAlternativa) {
        this.codAlternativa = codAlternativa;
    }

    public String getDesAlternativa() {
        return desAlternativa;
    }

    public void setDesAlternativa(String desAlternativa) {
        this.desAlternativa = desAlternativa;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public String getTipoPergunta() {
        return tipoPergunta;
    }

    public void setTipoPergunta(String tipoPergunta) {
        this.tipoPergunta = tipoPergunta;
    }

    public String getTipoSubPergunta() {
        return tipoSubPergunta;
    }

    public void setTipoSubPergunta(String tipoSubPergunta) {
        this.tipoSubPergunta = tipoSubPergunta;
    }

    public String getVlrMinimo() {
        return vlrMinimo;
    }

    public void setVlrMinimo(String vlrMinimo) {
        this.vlrMinimo = vlrMinimo;
    }

    public String getVlrMaximo() {
        return vlrMaximo;
    }

    public void setVlrMaximo(String vlrMaximo) {
        this.vlrMaximo = vlrMaximo;
    }

    public Integer getFlPrimeira() {
        return flPrimeira;
    }

    public void setFlPrimeira(Integer flPrimeira) {
        this.flPrimeira = flPrimeira;
    }

    public Integer getFlCorreta() {
        return flCorreta;
    }

    public void setFlCorreta(Integer flCorreta) {
        this.flCorreta = flCorreta;
    }

    public FormularioColetaCabecalho getFormularioColetaCabecalho() {
        return formularioColetaCabecalho;
    }

    public void setFormularioColetaCabecalho(FormularioColetaCabecalho formularioColetaCabecalho) {
        this.formularioColetaCabecalho = formularioColetaCabecalho;
    }

    public FormularioColetaResposta getFormularioColetaResposta() {
        return formularioColetaResposta;
    }

    public void setFormularioColetaResposta(FormularioColetaResposta formularioColetaResposta) {
        this.formularioColetaResposta = formularioColetaResposta;
    }
}
