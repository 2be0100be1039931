/*
 * Carries four Integer counts with getters and setters only, and each one is null until it is set.
 * Unlike most models here, it does not implement Serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

public class EfetividadeNumeros {

    /**
     * No total is derived: qtdTotal is stored exactly as given and is never checked against the
     * other three counts.
     */
    private Integer qtdTotal;
    private Integer qtdPendentes;
    private Integer qtdCheckin;
    private Integer qtdTransmitidas;

    public Integer getQtdTotal() {
        return qtdTotal;
    }

    public void setQtdTotal(Integer qtdTotal) {
        this.qtdTotal = qtdTotal;
    }

    public Integer getQtdPendentes() {
        return qtdPendentes;
    }

    public void setQtdPendentes(Integer qtdPendentes) {
        this.qtdPendentes = qtdPendentes;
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
}
