/*
 * Records whether an alternative of a form question is correct. The three codes can only be set,
 * and flCorreta is the one field that can be read back. The class is not Serializable and has no
 * Gson annotations.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

public class FormularioResultado {

    private Integer codFormulario;

    private Integer codPergunta;

    private Integer codAlternativa;

    private Integer flCorreta;

    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public void setCodPergunta(Integer codPergunta) {
        this.codPergunta = codPergunta;
    }

    public void setCodAlternativa(Integer codAlternativa) {
        this.codAlternativa = codAlternativa;
    }

    public Integer getFlCorreta() {
        return flCorreta;
    }

    public void setFlCorreta(Integer flCorreta) {
        this.flCorreta = flCorreta;
    }
}
