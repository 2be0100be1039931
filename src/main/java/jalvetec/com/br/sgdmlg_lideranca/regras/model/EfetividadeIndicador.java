package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

/**
 * Um indicador do cabeçalho de efetividade do promotor (selectIndadorEfetividade). Ordem 1 e 2
 * são percentuais; resultado vem como texto porque mistura percentuais e contagens.
 */
public class EfetividadeIndicador implements Serializable {

    private Integer codPessoa;
    private Integer ordem;
    private String indicador;
    private String resultado;

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public String getIndicador() {
        return indicador;
    }

    public void setIndicador(String indicador) {
        this.indicador = indicador;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
