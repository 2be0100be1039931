/*
 * Holds one odometer record for Gson to read and write: person, origin and destination with codes,
 * names, types and typed addresses, start and end km, an odometer photo and a sent flag. Every
 * field carries @Expose as well as @SerializedName. @Expose only has an effect in a Gson built
 * with excludeFieldsWithoutExposeAnnotation, and under such a builder a new field added without
 * @Expose would be left out of the JSON. The class holds no logic, so no rule between its fields
 * is enforced here, including any order between the initial and final km.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Registro de KM percorrido (TB_Coleta_Controle_KM), enviado em lista para url_json_controle_km.
 */
public class ColetaControleKm implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * yyyy-MM-dd kk:mm:ss.SSS
     */
    @SerializedName("dataInserido")
    @Expose
    private String dataInserido;

    @SerializedName("codPessoa")
    @Expose
    private Integer codPessoa;

    /**
     * Origin is described by codOrigem, desOrigem, tipoOrigem and endOrigem, and the destination
     * mirrors them. None of these is derived from another here, so each must be set on its own.
     */
    @SerializedName("codOrigem")
    @Expose
    private Integer codOrigem;

    @SerializedName("desOrigem")
    @Expose
    private String desOrigem;

    @SerializedName("codDestino")
    @Expose
    private Integer codDestino;

    @SerializedName("desDestino")
    @Expose
    private String desDestino;

    /**
     * The initial and final readings are separate Integers with no check between them. Any
     * distance, such as 1250 − 1200 = 50 km, must be computed outside this class, and unboxing
     * either reading when it is null throws NullPointerException.
     */
    @SerializedName("qtdKmInicial")
    @Expose
    private Integer qtdKmInicial;

    @SerializedName("qtdKmFinal")
    @Expose
    private Integer qtdKmFinal;

    /**
     * Endereço digitado quando a origem é "OUTROS"; null nos demais casos.
     */
    @SerializedName("endOrigem")
    @Expose
    private String endOrigem;

    /**
     * Endereço digitado quando o destino é "OUTROS"; null nos demais casos.
     */
    @SerializedName("endDestino")
    @Expose
    private String endDestino;

    /**
     * Caminho da foto do hodômetro; só o nome do arquivo depois de enviada.
     */
    @SerializedName("fotoHodometro")
    @Expose
    private String fotoHodometro;

    @SerializedName("tipoOrigem")
    @Expose
    private Integer tipoOrigem;

    @SerializedName("tipoDestino")
    @Expose
    private Integer tipoDestino;

    /**
     * 0 pendente, 1 enviado.
     */
    @SerializedName("flEnviado")
    @Expose
    private Integer flEnviado;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the insertion time as text in the pattern given on the field. In that pattern, kk is
     * the hour from 1 to 24, so a record made in the first hour after midnight shows hour 24, not
     * 00.
     */
    public String getDataInserido() {
        return dataInserido;
    }

    public void setDataInserido(String dataInserido) {
        this.dataInserido = dataInserido;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Integer getCodOrigem() {
        return codOrigem;
    }

    public void setCodOrigem(Integer codOrigem) {
        this.codOrigem = codOrigem;
    }

    public String getDesOrigem() {
        return desOrigem;
    }

    public void setDesOrigem(String desOrigem) {
        this.desOrigem = desOrigem;
    }

    public Integer getCodDestino() {
        return codDestino;
    }

    public void setCodDestino(Integer codDestino) {
        this.codDestino = codDestino;
    }

    public String getDesDestino() {
        return desDestino;
    }

    public void setDesDestino(String desDestino) {
        this.desDestino = desDestino;
    }

    public Integer getQtdKmInicial() {
        return qtdKmInicial;
    }

    public void setQtdKmInicial(Integer qtdKmInicial) {
        this.qtdKmInicial = qtdKmInicial;
    }

    public Integer getQtdKmFinal() {
        return qtdKmFinal;
    }

    public void setQtdKmFinal(Integer qtdKmFinal) {
        this.qtdKmFinal = qtdKmFinal;
    }

    public String getEndOrigem() {
        return endOrigem;
    }

    public void setEndOrigem(String endOrigem) {
        this.endOrigem = endOrigem;
    }

    public String getEndDestino() {
        return endDestino;
    }

    public void setEndDestino(String endDestino) {
        this.endDestino = endDestino;
    }

    /**
     * Returns whatever path text was last set. Per the field comment, that is a full path before
     * sending and only a file name after, so callers cannot assume either form.
     */
    public String getFotoHodometro() {
        return fotoHodometro;
    }

    public void setFotoHodometro(String fotoHodometro) {
        this.fotoHodometro = fotoHodometro;
    }

    public Integer getTipoOrigem() {
        return tipoOrigem;
    }

    public void setTipoOrigem(Integer tipoOrigem) {
        this.tipoOrigem = tipoOrigem;
    }

    public Integer getTipoDestino() {
        return tipoDestino;
    }

    public void setTipoDestino(Integer tipoDestino) {
        this.tipoDestino = tipoDestino;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }
}
