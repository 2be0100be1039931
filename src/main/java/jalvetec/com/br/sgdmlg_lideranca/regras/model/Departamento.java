/*
 * Holds one department and service-type pair for calls in four Gson-mapped fields, with codes as
 * boxed Integers and descriptions as strings. It does not implement Serializable, so Java
 * serialization cannot write it and it cannot go into a Bundle as a Serializable extra.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

/**
 * Departamento e tipo de atendimento dos chamados (TB_Departamento_Chamado), recebido na chave
 * "DEPARTAMENTO": uma linha por tipo de atendimento do departamento.
 */
public class Departamento {

    @SerializedName("codDepartamento")
    private Integer codDepartamento;
    @SerializedName("desDepartamento")
    private String desDepartamento;
    @SerializedName("codTipoAtendimento")
    private Integer codTipoAtendimento;
    /**
     * The annotation pins the JSON key, so the Java field can be renamed freely. The key string,
     * though, must match what the server sends exactly, including case.
     */
    @SerializedName("desTipoDepartamento")
    private String desTipoDepartamento;

    public Integer getCodDepartamento() {
        return codDepartamento;
    }

    public void setCodDepartamento(Integer codDepartamento) {
        this.codDepartamento = codDepartamento;
    }

    public String getDesDepartamento() {
        return desDepartamento;
    }

    public void setDesDepartamento(String desDepartamento) {
        this.desDepartamento = desDepartamento;
    }

    public Integer getCodTipoAtendimento() {
        return codTipoAtendimento;
    }

    public void setCodTipoAtendimento(Integer codTipoAtendimento) {
        this.codTipoAtendimento = codTipoAtendimento;
    }

    public String getDesTipoDepartamento() {
        return desTipoDepartamento;
    }

    public void setDesTipoDepartamento(String desTipoDepartamento) {
        this.desTipoDepartamento = desTipoDepartamento;
    }
}
