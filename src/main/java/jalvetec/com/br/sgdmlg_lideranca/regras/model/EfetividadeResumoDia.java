/*
 * A Serializable holder of five Integer counts with plain getters and setters. All of them start
 * as null, and none is computed from another.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

public class EfetividadeResumoDia implements Serializable {

    private Integer qtdLojas;
    /**
     * The field and its accessors are spelled qtdPendetes, so calling code and any reflective
     * mapping must use that exact name, which differs from qtdPendentes in EfetividadeNumeros.
     */
    private Integer qtdPendetes;
    private Integer qtdCheckin;
    private Integer qtdTransmitidas;
    private Integer qtdJustificadas;

    public Integer getQtdLojas() {
        return qtdLojas;
    }

    public void setQtdLojas(Integer qtdLojas) {
        this.qtdLojas = qtdLojas;
    }

    public Integer getQtdPendetes() {
        return qtdPendetes;
    }

    public void setQtdPendetes(Integer qtdPendetes) {
        this.qtdPendetes = qtdPendetes;
    }

    public Integer getQtdCheckin() {
        return qtdCheckin;
    }

    public void setQtdCheckin(Integer qtdCheckin) {
        this.qtdCheckin = qtdCheckin;
    }

    public Integer getQtdTransmitidas() {
        return qtdTransmitidas;
    }

    public void setQtdTransmitidas(Integer qtdTransmitidas) {
        this.qtdTransmitidas = qtdTransmitidas;
    }

    public Integer getQtdJustificadas() {
        return qtdJustificadas;
    }

    public void setQtdJustificadas(Integer qtdJustificadas) {
        this.qtdJustificadas = qtdJustificadas;
    }
}
