/*
 * Carries one KM-control record of a store as a Gson-mapped, Java-serializable bean: mostly
 * strings, plus a boxed id and a boxed sent flag. Every field carries @Expose, so all of them stay
 * in the JSON even when the Gson instance is built to exclude unexposed fields. Values are stored
 * as given, with no parsing or checks, so the coordinates, the KM amount and the check-in date
 * stay text.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Controle de KM da loja (TB_ControleKM), enviado na Pesquisa como CONTROLE_KM.
 */
public class ControleKM implements Serializable {

    /**
     * Coluna id.
     */
    @SerializedName("idControle")
    @Expose
    private Integer idControle;

    @SerializedName("codPromotor")
    @Expose
    private String codPromotor;

    @SerializedName("codLoja")
    @Expose
    private String codLoja;

    @SerializedName("origemSaida")
    @Expose
    private String origemSaida;

    /**
     * Coluna dataControle.
     */
    @SerializedName("dataCheckin")
    @Expose
    private String dataCheckin;

    /**
     * latitude and longitude are strings, so their precision and decimal separator are whatever
     * the producer wrote, and nothing here converts them.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    @SerializedName("nomeFoto")
    @Expose
    private String nomeFoto;

    @SerializedName("tipoControle")
    @Expose
    private String tipoControle;

    /**
     * The KM amount is text and no numeric format is enforced. A caller that sums or compares
     * amounts must parse it and handle null or non-numeric strings.
     */
    @SerializedName("quantidadeKM")
    @Expose
    private String quantidadeKM;

    /**
     * Coluna flEnviada.
     */
    @SerializedName("flEnviado")
    @Expose
    private Integer flEnviado;

    /**
     * The id has only a setter. Gson can still write it out, because Gson accesses fields
     * directly.
     */
    public void setIdControle(Integer idControle) {
        this.idControle = idControle;
    }

    public String getCodPromotor() {
        return codPromotor;
    }

    public void setCodPromotor(String codPromotor) {
        this.codPromotor = codPromotor;
    }

    public String getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(String codLoja) {
        this.codLoja = codLoja;
    }

    public String getOrigemSaida() {
        return origemSaida;
    }

    public void setOrigemSaida(String origemSaida) {
        this.origemSaida = origemSaida;
    }

    public String getDataCheckin() {
        return dataCheckin;
    }

    public void setDataCheckin(String dataCheckin) {
        this.dataCheckin = dataCheckin;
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

    public String getNomeFoto() {
        return nomeFoto;
    }

    public void setNomeFoto(String nomeFoto) {
        this.nomeFoto = nomeFoto;
    }

    public String getTipoControle() {
        return tipoControle;
    }

    public void settipoControle(String tipoControle) {
        this.tipoControle = tipoControle;
    }

    public String getQuantidadeKM() {
        return quantidadeKM;
    }

    public void setQuantidadeKM(String quantidadeKM) {
        this.quantidadeKM = quantidadeKM;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }
}
