/*
 * Holds four values of the daily effectiveness chart as boxed Integers. The class is neither
 * Serializable nor Gson-annotated.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

/**
 * Percentuais do dia para o gráfico de efetividade geral (GraficoDAOHelper.select).
 */
public class Grafico {

    /**
     * Integer fields drop any fraction, so a value such as 33.3 must be rounded or truncated
     * before it is set. Each value stays null until set.
     */
    private Integer pendente;
    private Integer iniciada;
    private Integer transmitida;
    private Integer justificadas;

    public Integer getPendente() {
        return pendente;
    }

    public void setPendente(Integer pendente) {
        this.pendente = pendente;
    }

    public Integer getIniciada() {
        return iniciada;
    }

    public void setIniciada(Integer iniciada) {
        this.iniciada = iniciada;
    }

    public Integer getTransmitida() {
        return transmitida;
    }

    public void setTransmitida(Integer transmitida) {
        this.transmitida = transmitida;
    }

    public Integer getJustificadas() {
        return justificadas;
    }

    public void setJustificadas(Integer justificadas) {
        this.justificadas = justificadas;
    }
}
