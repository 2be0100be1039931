package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Item de lista de códigos (lista "CODEDATA", TB_CodeData). tipo agrupa os itens.
 */
public class CodeData implements Serializable {

    @SerializedName("codigo")
    private Integer codigo;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("descricao")
    private String descricao;

    public Integer getCodigo() {
        return codigo;
    }
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getTipo() {
        return tipo;
    }
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Texto mostrado pelos ArrayAdapter de CodeData (marca e local da foto de execução).
     */
    @Override
    public String toString() {
        return this.getDescricao();
    }
}
