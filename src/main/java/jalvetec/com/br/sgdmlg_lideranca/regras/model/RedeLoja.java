/*
 * Gson model pairing a chain (codRede, desRede) with a store (code, name, address, city), filled
 * from the JSON keys named in each @SerializedName. Unlike most models here it does not implement
 * Serializable, so it cannot be passed as a Serializable extra.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

/**
 * Rede e loja para abertura de chamados (TB_Rede_Loja), recebida na chave "REDELOJA".
 */
public class RedeLoja {

    /**
     * Codes are Integer, so a missing key leaves them null; unboxing one without a check throws
     * NullPointerException.
     */
    @SerializedName("codRede")
    private Integer codRede;
    @SerializedName("desRede")
    private String desRede;
    @SerializedName("codLoja")
    private Integer codLoja;
    @SerializedName("nomeLoja")
    private String nomeLoja;
    @SerializedName("endereco")
    private String endereco;
    @SerializedName("cidade")
    private String cidade;

    public Integer getCodRede() {
        return codRede;
    }

    public void setCodRede(Integer codRede) {
        this.codRede = codRede;
    }

    public String getDesRede() {
        return desRede;
    }

    public void setDesRede(String desRede) {
        this.desRede = desRede;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public String getNomeLoja() {
        return nomeLoja;
    }

    public void setNomeLoja(String nomeLoja) {
        this.nomeLoja = nomeLoja;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }
}
