/*
 * Holds one per-person entry in the same mutable bean style as Efetividade. Codes, status and
 * level are boxed Integer values that start as null, percentual is a String, and the primitive
 * selection flag starts false. No method does more than read or assign its own field.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

public class EfetividadeNivel implements Serializable {

    private Integer codPessoa;
    private String nomePessoa;
    private Integer flStatus;
    private String percentual;
    private Integer nivel;
    /**
     * codRetorno and codSuperior are plain stored values; this class keeps no link from one entry
     * to another.
     */
    private Integer codRetorno;
    private Integer codSuperior;
    /**
     * Primitive, so it starts false and isChecked can never return null, unlike every other getter
     * in this class.
     */
    private boolean isChecked = false;


    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getNomePessoa() {
        return nomePessoa;
    }

    public void setNomePessoa(String nomePessoa) {
        this.nomePessoa = nomePessoa;
    }

    public Integer getFlStatus() {
        return flStatus;
    }

    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }

    public String getPercentual() {
        return percentual;
    }

    public void setPercentual(String percentual) {
        this.percentual = percentual;
    }

    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    public Integer getCodRetorno() {
        return codRetorno;
    }

    public void setCodRetorno(Integer codRetorno) {
        this.codRetorno = codRetorno;
    }

    public Integer getCodSuperior() {
        return codSuperior;
    }

    public void setCodSuperior(Integer codSuperior) {
        this.codSuperior = codSuperior;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
