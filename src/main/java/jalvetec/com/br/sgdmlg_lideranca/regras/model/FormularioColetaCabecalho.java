/*
 * Holds the header of one form collection: the search, form, SKU and person codes, a status and a
 * sent flag, with the answers nested as a list under the JSON key "RESPOSTAS". Gson writes every
 * non-transient field, so id, status and flEnviado appear under their own names even without
 * annotations. Java serialization also walks the answer list, whose elements are Serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FormularioColetaCabecalho implements Serializable {

    private Integer id;

    @SerializedName(value = "codPesquisa")
    private Integer codPesquisa;

    @SerializedName(value = "codFormulario")
    private Integer codFormulario;

    @SerializedName(value = "codSku")
    private Integer codSku;

    @SerializedName(value = "codPessoa")
    private Integer codPessoa;

    private Integer status;

    private Integer flEnviado;

    @SerializedName("RESPOSTAS")
    private ArrayList<FormularioColetaResposta> mLFormularioColetaResposta;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodPesquisa() {
        return codPesquisa;
    }

    public void setCodPesquisa(Integer codPesquisa) {
        this.codPesquisa = codPesquisa;
    }

    /**
     * codFormulario, codSku, status, flEnviado and the answer list have setters but no getters.
     * Their values leave the object through Gson's direct field access.
     */
    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public void setCodSku(Integer codSku) {
        this.codSku = codSku;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }

    public void setmLFormularioColetaResposta(ArrayList<FormularioColetaResposta> mLFormularioColetaResposta) {
        this.mLFormularioColetaResposta = mLFormularioColetaResposta;
    }
}
