/*
 * Holds one answer of a form collection: the question and alternative codes, a free-text answer,
 * photo flags and path, a check flag and a header id. Only codPergunta, codAlternativa and
 * desResposta carry annotations, but Gson also writes the other non-transient fields under their
 * own names. The Bitmap is the one field that both Gson and Java serialization leave out.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormularioColetaResposta implements Serializable {

    private Integer id;

    private Integer idCabecalho;

    @SerializedName(value = "codPergunta")
    private Integer codPergunta;

    @SerializedName(value = "codAlternativa")
    private Integer codAlternativa;

    @SerializedName(value = "desResposta")
    private String desResposta;

    /**
     * flFotoEnviada, flFoto and flChecked are boxed Integer flags and stay null until set.
     * Unboxing them in a condition without a null check throws NullPointerException.
     */
    private Integer flFotoEnviada;

    private Integer flFoto;

    private Integer flChecked;

    private String fotoPath;

    /**
     * Miniatura mostrada na tela; transient porque o Formulario vai para as preferências (Gson) e
     * para o Bundle (serialização Java).
     */
    private transient Bitmap fotoBitmap;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdCabecalho(Integer idCabecalho) {
        this.idCabecalho = idCabecalho;
    }

    public void setCodPergunta(Integer codPergunta) {
        this.codPergunta = codPergunta;
    }

    public Integer getCodAlternativa() {
        return codAlternativa;
    }

    public void setCodAlternativa(Integer codAlternativa) {
        this.codAlternativa = codAlternativa;
    }

    public String getDesResposta() {
        return desResposta;
    }

    public void setDesResposta(String desResposta) {
        this.desResposta = desResposta;
    }

    public void setFlFotoEnviada(Integer flFotoEnviada) {
        this.flFotoEnviada = flFotoEnviada;
    }

    public Integer getFlFoto() {
        return flFoto;
    }

    public void setFlFoto(Integer flFoto) {
        this.flFoto = flFoto;
    }

    public Integer getFlChecked() {
        return flChecked;
    }

    public void setFlChecked(Integer flChecked) {
        this.flChecked = flChecked;
    }

    public void setFotoPath(String fotoPath) {
        this.fotoPath = fotoPath;
    }

    /**
     * After a Gson or Java-serialization round trip this returns null, so code that shows the
     * thumbnail must check for null and rebuild it.
     */
    public Bitmap getFotoBitmap() {
        return fotoBitmap;
    }

    public void setFotoBitmap(Bitmap fotoBitmap) {
        this.fotoBitmap = fotoBitmap;
    }
}
