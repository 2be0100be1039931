/*
 * Holds one check-in or check-out event, mapped to JSON by Gson: store, person, time, position,
 * battery level, a justification code and text, and a sent flag. Three Java field names differ
 * from their JSON keys, so the annotation, not the field name, fixes the key. Renaming
 * dataCheckinOut, tipoCheckinOut or nivelBateria leaves the JSON unchanged, while editing an
 * annotation string changes it. Every numeric field is boxed, so a missing key yields null rather
 * than 0.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Registro de checkin (tipo 1) ou checkout (tipo 2) em TB_CheckInOut. As chaves JSON são os
 * nomes das colunas: data, tipo e bateria.
 */
public class CheckInOut implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("codLoja")
    private Integer codLoja;

    @SerializedName("codPessoa")
    private Integer codPessoa;

    @SerializedName("data")
    private String dataCheckinOut;

    /**
     * Latitude and longitude are Strings, so the coordinate text is stored exactly as received,
     * without double rounding. Callers must parse it before doing any arithmetic.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    /**
     * Nothing here rejects values other than the two the class comment names. Any Integer, or
     * null, is stored as given.
     */
    @SerializedName("tipo")
    private Integer tipoCheckinOut;

    @SerializedName("bateria")
    private String nivelBateria;

    /**
     * codJustificativa and desJustificativa are independent fields; setting one does not fill the
     * other.
     */
    @SerializedName("codJustificativa")
    private Integer codJustificativa;

    @SerializedName("desJustificativa")
    private String desJustificativa;

    @SerializedName("flEnviado")
    private Integer flEnviado;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodLoja() {
        return codLoja;
    }
    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }
    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getDataCheckinOut() {
        return dataCheckinOut;
    }
    public void setDataCheckinOut(String dataCheckinOut) {
        this.dataCheckinOut = dataCheckinOut;
    }

    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Integer getTipoCheckinOut() {
        return tipoCheckinOut;
    }
    public void setTipoCheckinOut(Integer tipoCheckinOut) {
        this.tipoCheckinOut = tipoCheckinOut;
    }

    public String getNivelBateria() {
        return nivelBateria;
    }
    public void setNivelBateria(String nivelBateria) {
        this.nivelBateria = nivelBateria;
    }

    public Integer getCodJustificativa() {
        return codJustificativa;
    }
    public void setCodJustificativa(Integer codJustificativa) {
        this.codJustificativa = codJustificativa;
    }

    public String getDesJustificativa() {
        return desJustificativa;
    }
    public void setDesJustificativa(String desJustificativa) {
        this.desJustificativa = desJustificativa;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }
    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }
}
