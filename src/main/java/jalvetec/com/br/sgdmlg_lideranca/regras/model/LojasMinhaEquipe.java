/*
 * Holds one row of a store list as Gson maps it from JSON. It has the same six codBandeira to
 * desCidade fields as LojasMinhaEquipeRegiao, plus the store's code and name, two time strings and
 * flStatus. Four numeric fields and a checked flag have no key mapping and are filled through
 * setters or by Gson matching their field names. There is no logic: each method reads or writes
 * one field, and no method keeps any two fields consistent.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LojasMinhaEquipe implements Serializable {

    @SerializedName("codBandeira")
    private Integer codBandeira;
    @SerializedName("desBandeira")
    private String desBandeira;
    @SerializedName("codUf")
    private Integer codUf;
    @SerializedName("desUf")
    private String desUf;
    @SerializedName("codCidade")
    private Integer codCidade;
    @SerializedName("desCidade")
    private String desCidade;
    @SerializedName("codLoja")
    private Integer codLoja;
    @SerializedName("nomeLoja")
    private String nomeLoja;
    /**
     * Start and end times stay as the raw JSON text. Nothing here parses them or keeps them in
     * step with codHoraInicio and codHoraFim.
     */
    @SerializedName("horaInicio")
    private String horaInicio;
    @SerializedName("horaFim")
    private String horaFim;
    @SerializedName("flStatus")
    private Integer flStatus;
    /**
     * These four carry no annotation. Gson's default naming still maps them to JSON keys equal to
     * the field names, so they are written out and read back if such keys exist.
     */
    private Integer codHoraInicio;
    private Integer codHoraFim;
    private Integer codSuperior;
    private Integer codPessoa;

    /**
     * Selection state, false on every new instance. It is not transient, so a plain Gson also
     * writes it under the key isChecked and reads it back from that key.
     */
    private boolean isChecked = false;

    public Integer getCodBandeira() {
        return codBandeira;
    }

    public void setCodBandeira(Integer codBandeira) {
        this.codBandeira = codBandeira;
    }

    public String getDesBandeira() {
        return desBandeira;
    }

    public void setDesBandeira(String desBandeira) {
        this.desBandeira = desBandeira;
    }

    public Integer getCodUf() {
        return codUf;
    }

    public void setCodUf(Integer codUf) {
        this.codUf = codUf;
    }

    public String getDesUf() {
        return desUf;
    }

    public void setDesUf(String desUf) {
        this.desUf = desUf;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(Integer codCidade) {
        this.codCidade = codCidade;
    }

    public String getDesCidade() {
        return desCidade;
    }

    public void setDesCidade(String desCidade) {
        this.desCidade = desCidade;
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

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public Integer getFlStatus() {
        return flStatus;
    }

    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }

    public Integer getCodHoraInicio() {
        return codHoraInicio;
    }

    public void setCodHoraInicio(Integer codHoraInicio) {
        this.codHoraInicio = codHoraInicio;
    }

    public Integer getCodHoraFim() {
        return codHoraFim;
    }

    public void setCodHoraFim(Integer codHoraFim) {
        this.codHoraFim = codHoraFim;
    }

    public Integer getCodSuperior() {
        return codSuperior;
    }

    public void setCodSuperior(Integer codSuperior) {
        this.codSuperior = codSuperior;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
