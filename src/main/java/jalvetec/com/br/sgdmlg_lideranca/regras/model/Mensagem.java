/*
 * Gson model for a server status reply: status and descricao are read from the JSON keys of the
 * same names and exposed through plain getters and setters.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status devolvido pelo servidor: lista "MENSAGEM" ou objeto "MENSAGEMJSON".
 */
public class Mensagem implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("descricao")
    private String descricao;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
