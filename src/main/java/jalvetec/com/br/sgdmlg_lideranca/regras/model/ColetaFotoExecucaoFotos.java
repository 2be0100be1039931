/*
 * Holds one photo of an execution photo entry, mapped by Gson. It stores its own id, the parent
 * entry's id in idColetaFotoExecucao, the photo path and a sent flag.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of an execution photo collection (TB_Coleta_Foto_Execucao_Fotos).
 */
public class ColetaFotoExecucaoFotos implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("idColetaFotoExecucao")
    private Integer idColetaFotoExecucao;

    @SerializedName("pathFoto")
    private String pathFoto;

    /**
     * The key here is "flEnviada", not the "flEnviado" used by several sibling classes. JSON
     * written for one of those classes will not fill this field.
     */
    @SerializedName("flEnviada")
    private Integer flEnviada;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdColetaFotoExecucao() {
        return idColetaFotoExecucao;
    }
    public void setIdColetaFotoExecucao(Integer idColetaFotoExecucao) {
        this.idColetaFotoExecucao = idColetaFotoExecucao;
    }

    public String getPathFoto() {
        return pathFoto;
    }
    public void setPathFoto(String pathFoto) {
        this.pathFoto = pathFoto;
    }

    public Integer getFlEnviada() {
        return flEnviada;
    }
    public void setFlEnviada(Integer flEnviada) {
        this.flEnviada = flEnviada;
    }
}
