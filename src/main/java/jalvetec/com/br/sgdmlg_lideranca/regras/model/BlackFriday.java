/*
 * Carries one Black Friday sale as Gson reads and writes it, together with the list of photos
 * attached when the sale is sent back. Each annotated field binds to the JSON key in its
 * annotation; id has none and uses its own name under Gson's default naming. The photo list is
 * typed ArrayList<ColetaBlackFridayFotos>, so Gson builds nested objects of that class from a JSON
 * array and writes them out the same way. The class implements Serializable with no
 * serialVersionUID, so the JVM derives one from the class shape. Adding or removing a field
 * therefore makes previously serialized copies unreadable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Venda da Black Friday (TB_BlackFriday), recebida na chave "BLACKFRIDAY" e enviada de volta com
 * as fotos do vendedor e do promotor em mListaFotos.
 */
public class BlackFriday implements Serializable {

    private Integer id;

    @SerializedName("codPesquisaServidor")
    private Integer codPesquisaServidor;
    /**
     * The same key, codPesquisaServidorInfoVendas, also appears in ColetaBlackFridayFotos and
     * BlackFridaySku.
     */
    @SerializedName("codPesquisaServidorInfoVendas")
    private Integer codPesquisaServidorInfoVendas;
    @SerializedName("dataPesquisaServidor")
    private String dataPesquisaServidor;
    @SerializedName("desRede")
    private String desRede;
    @SerializedName("codLoja")
    private Integer codLoja;
    @SerializedName("nomLoja")
    private String nomLoja;
    @SerializedName("nomeVendedor")
    private String nomeVendedor;
    /**
     * cpfVendedor is a String, so a value beginning with 0 keeps that leading 0. Stored as a
     * number, the leading zero would be dropped.
     */
    @SerializedName("cpfVendedor")
    private String cpfVendedor;
    @SerializedName("numeroNota")
    private String numeroNota;
    @SerializedName("dtaNota")
    private String dtaNota;
    @SerializedName("foto")
    private String foto;
    @SerializedName("flEnviado")
    private Integer flEnviado;
    /**
     * Java serialization of this object writes every element of this list. That works only because
     * ColetaBlackFridayFotos implements Serializable; an element class that did not would throw
     * NotSerializableException. The getter and setter pass the same list reference in and out, so
     * changes made through either one are seen by this object.
     */
    @SerializedName("mListaFotos")
    private ArrayList<ColetaBlackFridayFotos> mListaFotos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodPesquisaServidor() {
        return codPesquisaServidor;
    }

    public void setCodPesquisaServidor(Integer codPesquisaServidor) {
        this.codPesquisaServidor = codPesquisaServidor;
    }

    public Integer getCodPesquisaServidorInfoVendas() {
        return codPesquisaServidorInfoVendas;
    }

    public void setCodPesquisaServidorInfoVendas(Integer codPesquisaServidorInfoVendas) {
        this.codPesquisaServidorInfoVendas = codPesquisaServidorInfoVendas;
    }

    public String getDataPesquisaServidor() {
        return dataPesquisaServidor;
    }

    public void setDataPesquisaServidor(String dataPesquisaServidor) {
        this.dataPesquisaServidor = dataPesquisaServidor;
    }

    public String getDesRede() {
        return desRede;
    }

    public void setDesRede(String desRede) {
        this.desRede = desRede;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public String getNomLoja() {
        return nomLoja;
    }

    public void setNomLoja(String nomLoja) {
        this.nomLoja = nomLoja;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public String getCpfVendedor() {
        return cpfVendedor;
    }

    public void setCpfVendedor(String cpfVendedor) {
        this.cpfVendedor = cpfVendedor;
    }

    public String getNumeroNota() {
        return numeroNota;
    }

    public void setNumeroNota(String numeroNota) {
        this.numeroNota = numeroNota;
    }

    public String getDtaNota() {
        return dtaNota;
    }

    public void setDtaNota(String dtaNota) {
        this.dtaNota = dtaNota;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }

    public ArrayList<ColetaBlackFridayFotos> getmListaFotos() {
        return mListaFotos;
    }

    public void setmListaFotos(ArrayList<ColetaBlackFridayFotos> mListaFotos) {
        this.mListaFotos = mListaFotos;
    }
}
