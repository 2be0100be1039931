/*
 * A Serializable holder for one point of planned, realized and justified counts, with its date
 * kept as text and a Float percentage; nothing is computed here.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

public class EfetividadeRetroativaGrafico implements Serializable{

    private String data;
    private Integer planejado;
    private Integer realizado;
    private Integer justificativa;
    /**
     * percentual is set from outside. This class never derives it from planejado or realizado, so
     * keeping it consistent with those counts is up to the caller.
     */
    private Float percentual;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getPlanejado() {
        return planejado;
    }

    public void setPlanejado(Integer planejado) {
        this.planejado = planejado;
    }

    public Integer getRealizado() {
        return realizado;
    }

    public void setRealizado(Integer realizado) {
        this.realizado = realizado;
    }

    public Integer getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(Integer justificativa) {
        this.justificativa = justificativa;
    }

    public Float getPercentual() {
        return percentual;
    }

    public void setPercentual(Float percentual) {
        this.percentual = percentual;
    }
}
