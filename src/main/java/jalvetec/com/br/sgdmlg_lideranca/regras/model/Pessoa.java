/*
 * Holds a codPessoa with nomePessoa, codRota, three fl flags and qtdTotalLoja, all boxed, so unset
 * values are null. No Gson annotations appear, so any JSON mapping uses the field names directly,
 * and every field type is serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

public class Pessoa implements Serializable {

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * the accessors.
     */
    Integer codPessoa;
    String nomePessoa;
    Integer codRota;
    Integer flColeta;
    Integer flJustificativa;
    Integer flCheckInOut;
    Integer qtdTotalLoja;

    public Integer getCodRota() {
        return codRota;
    }

    public void setCodRota(Integer codRota) {
        this.codRota = codRota;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Integer getFlCheckInOut() {
        return flCheckInOut;
    }

    public void setFlCheckInOut(Integer flCheckInOut) {
        this.flCheckInOut = flCheckInOut;
    }

    public Integer getFlColeta() {
        return flColeta;
    }

    public void setFlColeta(Integer flColeta) {
        this.flColeta = flColeta;
    }

    public Integer getFlJustificativa() {
        return flJustificativa;
    }

    public void setFlJustificativa(Integer flJustificativa) {
        this.flJustificativa = flJustificativa;
    }

    public String getNomePessoa() {
        return nomePessoa;
    }

    public void setNomePessoa(String nomePessoa) {
        this.nomePessoa = nomePessoa;
    }

    public Integer getQtdTotalLoja() {
        return qtdTotalLoja;
    }

    public void setQtdTotalLoja(Integer qtdTotalLoja) {
        this.qtdTotalLoja = qtdTotalLoja;
    }

}
