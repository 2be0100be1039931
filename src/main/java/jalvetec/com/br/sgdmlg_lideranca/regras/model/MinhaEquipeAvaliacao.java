package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Resultado da avaliação de um formulário (Domínio PDV, Comportamental) de um membro da equipe,
 * como vem no JSON FORMULARIO_AVALIACAO e fica em TB_Minha_Equipe_Avaliacao.
 */
public class MinhaEquipeAvaliacao implements Serializable {

    @SerializedName("codFormulario")
    private Integer codFormulario;
    @SerializedName("codPessoa")
    private Integer codPessoa;
    @SerializedName("nota")
    private Integer nota;
    @SerializedName("peso")
    private Integer peso;
    /**
     * Texto mostrado com "%" no menu do promotor.
     */
    @SerializedName("resultado")
    private String resultado;

    public Integer getCodFormulario() {
        return codFormulario;
    }

    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Integer getNota() {
        return nota;
    }

    public void setNota(Integer nota) {
        this.nota = nota;
    }

    public Integer getPeso() {
        return peso;
    }

    public void setPeso(Integer peso) {
        this.peso = peso;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
