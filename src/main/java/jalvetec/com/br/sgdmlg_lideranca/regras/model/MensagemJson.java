/*
 * Same two fields as Mensagem, status and descricao, as a separate type, so a change to the reply
 * format may have to be made in both classes.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status devolvido pelo servidor no objeto "MENSAGEMJSONNOVO".
 */
public class MensagemJson implements Serializable {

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
