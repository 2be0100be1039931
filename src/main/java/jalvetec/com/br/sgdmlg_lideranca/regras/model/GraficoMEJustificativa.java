package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

/**
 * Fatia do gráfico de justificativas do promotor: o tipo de justificativa, seu percentual e o
 * total de justificativas.
 */
public class GraficoMEJustificativa implements Serializable {

    private String indicador;
    private Float percentual;
    private Integer total;

    public String getIndicador() {
        return indicador;
    }

    public void setIndicador(String indicador) {
        this.indicador = indicador;
    }

    public Float getPercentual() {
        return percentual;
    }

    public void setPercentual(Float percentual) {
        this.percentual = percentual;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
