/*
 * Describes one selectable origin or destination for KM control: a code and label, its
 * coordinates, a type code and an update date. All fields are mapped by Gson and marked @Expose,
 * so they survive a Gson instance built to exclude unexposed fields. The class is
 * Java-serializable, and its accessors store and return values without conversion.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Origem/destino possível do controle de KM (TB_Controle_KM_Origem_Destino, JSON CONTROLE_KM_ORIGEM_DESTINO).
 */
public class ControleKmDestinoOrigem implements Serializable {

    /**
     * 0 é o item "SELECIONE" dos spinners.
     */
    @SerializedName("codOrigemDestino")
    @Expose
    private Integer codOrigemDestino;

    /**
     * Texto contendo "OUTROS" pede o endereço digitado.
     */
    @SerializedName("desOrigemDestino")
    @Expose
    private String desOrigemDestino;

    /**
     * The coordinates are kept as strings and never parsed here. A distance or map calculation
     * must convert them and cope with null or empty values.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    /**
     * The type code is boxed and has no fixed set of values here. It is null when the JSON omits
     * it, so compare it with equals or check for null before unboxing.
     */
    @SerializedName("codTipoOrigemDestino")
    @Expose
    private Integer codTipoOrigemDestino;

    /**
     * dd/MM/yyyy
     */
    @SerializedName("dataAtualizada")
    @Expose
    private String dataAtualizada;

    public Integer getCodOrigemDestino() {
        return codOrigemDestino;
    }

    public void setCodOrigemDestino(Integer codOrigemDestino) {
        this.codOrigemDestino = codOrigemDestino;
    }

    public String getDesOrigemDestino() {
        return desOrigemDestino;
    }

    public void setDesOrigemDestino(String desOrigemDestino) {
        this.desOrigemDestino = desOrigemDestino;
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

    public Integer getCodTipoOrigemDestino() {
        return codTipoOrigemDestino;
    }

    public void setCodTipoOrigemDestino(Integer codTipoOrigemDestino) {
        this.codTipoOrigemDestino = codTipoOrigemDestino;
    }

    public String getDataAtualizada() {
        return dataAtualizada;
    }

    public void setDataAtualizada(String dataAtualizada) {
        this.dataAtualizada = dataAtualizada;
    }
}
