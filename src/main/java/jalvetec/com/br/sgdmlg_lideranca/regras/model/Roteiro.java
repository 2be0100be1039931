/*
 * Describes one scheduled store visit parsed by Gson. It covers the superior and the person, the
 * chain and store with address and coordinates, visit order, date and times, justification,
 * transmission, check-in and check-out data, and an Integer flag per execution task. It also keeps
 * the current visit in a private SharedPreferences file as a single JSON string: initRoteiro and
 * initRoteiroRetorn write it, init reads it back, and logout wipes the file. These methods never
 * touch the fields of the instance they are called on, which only supplies the two preference
 * names. When asked, initRoteiro and logout also open another Activity.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

public class Roteiro implements Serializable {


    @SerializedName("codSuperior")
    private Integer codSuperior;

    @SerializedName("tipoControle")
    private Integer tipoControle;

    @SerializedName("nomSuperior")
    private String nomeSuperior;

    @SerializedName("codPessoa")
    private Integer codPessoa;

    @SerializedName("nomPessoa")
    private String nomePessoa;

    @SerializedName("codRede")
    private Integer codRede;

    @SerializedName("desRede")
    private String desRede;

    @SerializedName("codLoja")
    private Integer codLoja;

    @SerializedName("nomeLoja")
    private String nomeLoja;

    @SerializedName("endLoja")
    private String endLoja;

    @SerializedName("numLoja")
    private String numLoja;

    @SerializedName("cidade")
    private String cidade;

    /**
     * Coordinates stay as text exactly as received, so any numeric use must parse them first;
     * Double.parseDouble throws on null or non-numeric text.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("ordemVisita")
    private Integer ordemVisita;

    /**
     * The date and times are kept as received strings, with no parsing or format check in this
     * class.
     */
    @SerializedName("dataVisita")
    private String dataVisita;

    @SerializedName("horaInicio")
    private String horaInicio;

    @SerializedName("horaFim")
    private String horaFim;

    @SerializedName("codJustificativa")
    private Integer codJustificativa;

    @SerializedName("desJustificativa")
    private String desJustificativa;

    @SerializedName("dtaTransmissao")
    private String dtaTransmissao;

    @SerializedName("dtaCheckin")
    private String dtaCheckin;

    /**
     * Check-in and check-out distances are strings too, so comparing them with a number needs
     * parsing first.
     */
    @SerializedName("distCheckin")
    private String distCheckin;

    @SerializedName("dtaCheckout")
    private String dtaCheckout;

    @SerializedName("distCheckout")
    private String distCheckout;

    /**
     * FLAGS DE EXECUÇÃO
     */
    @SerializedName("flProduto")
    private Integer flProduto;

    /**
     * Like flProduto above, each execution flag is a nullable Integer set from the JSON. An absent
     * key leaves it null, so compare with equals or check for null rather than unboxing.
     */
    @SerializedName("flPresenca")
    private Integer flPresenca;

    @SerializedName("flFloorShare")
    private Integer flFloorShare;

    @SerializedName("flPositivacaoPop")
    private Integer flPositivacaoPop;

    @SerializedName("flQuestionario")
    private Integer flQuestionario;

    @SerializedName("flInfoVendas")
    private Integer flInfoVendas;

    @SerializedName("flInfoMerchan")
    private Integer flInfoMerchan;

    @SerializedName("flFotoExecucao")
    private Integer flFotoExecucao;

    @SerializedName("flMobiliario")
    private Integer flMobiliario;

    @SerializedName("flColeta")
    private Integer flColeta;

    /**
     * Unlike the boolean in Produto, this selection mark is an Integer read from the isSelected
     * key, and it is null when that key is absent.
     */
    @SerializedName("isSelected")
    private Integer isSelected;

    /**
     * PREFERÊNCIAS ROTEIRO
     */
    private String PREFS_ROTEIRO = "prefs_roteiro";
    /**
     * Both preference names are instance fields that are neither static nor transient. Gson
     * therefore writes PREFS_ROTEIRO and PREFS_DADOS_ROTEIRO as keys into every saved Roteiro
     * JSON, and Java serialization copies them as well. Reading such JSON back sets them from
     * those keys after the initializers run.
     */
    private String PREFS_DADOS_ROTEIRO = "prefs_roteiro_dados";

    /**
     * Gson creates instances through this constructor, so the two preference names already hold
     * their values before any JSON is applied.
     */
    public Roteiro() {
    }

    //TIPO DE CONTROLE
    public Integer getTipoControle() {
        return tipoControle;
    }
    public void setTipoControle(Integer tipoControle) {
        this.tipoControle = tipoControle;
    }

    public Integer getIsSelected() {
        return isSelected;
    }
    public void setIsSelected(Integer isSelected) {
        this.isSelected = isSelected;
    }

    //DATA VISITA
    public String getDataVisita() {
        return dataVisita;
    }
    public void setDataVisita(String dataVisita) {
        this.dataVisita = dataVisita;
    }

    //COD SUPERIOR
    public Integer getCodSuperior() {
        return codSuperior;
    }
    public void setCodSuperior(Integer codSuperior) {
        this.codSuperior = codSuperior;
    }

    //NOME SUPERIOR
    public String getNomeSuperior() {
        return nomeSuperior;
    }
    public void setNomeSuperior(String nomSuperior) {
        this.nomeSuperior = nomSuperior;
    }

    //COD PESSOA
    public Integer getCodPessoa() {
        return codPessoa;
    }
    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    //NOME PESSOA
    public String getNomePessoa() {
        return nomePessoa;
    }
    public void setNomePessoa(String nomPessoa) {
        this.nomePessoa = nomPessoa;
    }

    //COD REDE
    public Integer getCodRede() {
        return codRede;
    }
    public void setCodRede(Integer codRede) {
        this.codRede = codRede;
    }

    //DES REDE
    public String getDesRede() {
        return desRede;
    }
    public void setDesRede(String desRede) {
        this.desRede = desRede;
    }

    //COD LOJA
    public Integer getCodLoja() {
        return codLoja;
    }
    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    //NOME LOJA
    public String getNomeLoja() {
        return nomeLoja;
    }
    public void setNomeLoja(String nomeLoja) {
        this.nomeLoja = nomeLoja;
    }

    //ENDEREÇO LOJA
    public String getEndLoja() {
        return endLoja;
    }
    public void setEndLoja(String endLoja) {
        this.endLoja = endLoja;
    }

    //NUMERO LOJA
    public String getNumLoja() {
        return numLoja;
    }
    public void setNumLoja(String numLoja) {
        this.numLoja = numLoja;
    }

    //CIDADE
    public String getCidade() {
        return cidade;
    }
    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    //LATITUDE
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    //LONGITUDE
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    //ORDEM VISITA
    public Integer getOrdemVisita() {
        return ordemVisita;
    }
    public void setOrdemVisita(Integer ordemVisita) {
        this.ordemVisita = ordemVisita;
    }

    //HORA INICIO
    public String getHoraInicio() {
        return horaInicio;
    }
    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    //HORA FIM
    public String getHoraFim() {
        return horaFim;
    }
    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    //COD JUSTIFICATIVA
    public Integer getCodJustificativa() {
        return codJustificativa;
    }
    public void setCodJustificativa(Integer codJustificativa) {
        this.codJustificativa = codJustificativa;
    }

    //DES JUSTIFICATIVA
    public String getDesJustificativa() {
        return desJustificativa;
    }
    public void setDesJustificativa(String desJustificativa) {
        this.desJustificativa = desJustificativa;
    }

    //DATA TRANSMISSAO
    public String getDtaTransmissao() {
        return dtaTransmissao;
    }
    public void setDtaTransmissao(String dtaTransmissao) {
        this.dtaTransmissao = dtaTransmissao;
    }

    //DATA CHECKIN
    public String getDtaCheckin() {
        return dtaCheckin;
    }
    public void setDtaCheckin(String dtaCheckin) {
        this.dtaCheckin = dtaCheckin;
    }

    //DISTANCIA CHECKIN
    public String getDistCheckin() {
        return distCheckin;
    }
    public void setDistCheckin(String distCheckin) {
        this.distCheckin = distCheckin;
    }

    //DATA CHECKOUT
    public String getDtaCheckout() {
        return dtaCheckout;
    }
    public void setDtaCheckout(String dtaCheckout) {
        this.dtaCheckout = dtaCheckout;
    }

    //DISTANCIA CHECKOUT
    public String getDistCheckout() {
        return distCheckout;
    }
    public void setDistCheckout(String distCheckout) {
        this.distCheckout = distCheckout;
    }

    //FL PRODUTO
    public Integer getFlProduto() {
        return flProduto;
    }
    public void setFlProduto(Integer flProduto) {
        this.flProduto = flProduto;
    }

    //FL PRESENCA
    public Integer getFlPresenca() {
        return flPresenca;
    }
    public void setFlPresenca(Integer flPresenca) {
        this.flPresenca = flPresenca;
    }

    //FL FLOOR SHARE
    public Integer getFlFloorShare() {
        return flFloorShare;
    }
    public void setFlFloorShare(Integer flFloorShare) {
        this.flFloorShare = flFloorShare;
    }

    //FL POSITIVACAO POP
    public Integer getFlPositivacaoPop() {
        return flPositivacaoPop;
    }
    public void setFlPositivacaoPop(Integer flPositivacaoPop) {
        this.flPositivacaoPop = flPositivacaoPop;
    }

    //FL QUESTIONARIO
    public Integer getFlQuestionario() {
        return flQuestionario;
    }
    public void setFlQuestionario(Integer flQuestionario) {
        this.flQuestionario = flQuestionario;
    }

    //FL FOTOS EXECUÇÃO
    public Integer getFlFotoExecucao() {
        return flFotoExecucao;
    }
    public void setFlFotoExecucao(Integer flFotoExecucao) {
        this.flFotoExecucao = flFotoExecucao;
    }

    //FL INFORMAÇÕES DE VENDAS
    public Integer getFlInfoVendas() {
        return flInfoVendas;
    }
    public void setFlInfoVendas(Integer flInfoVendas) {
        this.flInfoVendas = flInfoVendas;
    }

    //FL INFO MERCHAN
    public Integer getFlInfoMerchan() {
        return flInfoMerchan;
    }
    public void setFlInfoMerchan(Integer flInfoMerchan) {
        this.flInfoMerchan = flInfoMerchan;
    }

    //FL MOBILIARIO
    public Integer getFlMobiliario() {
        return flMobiliario;
    }
    public void setFlMobiliario(Integer flMobiliario) {
        this.flMobiliario = flMobiliario;
    }

    //FL COLETA
    public Integer getFlColeta() {
        return flColeta;
    }
    public void setFlColeta(Integer flColeta) {
        this.flColeta = flColeta;
    }

    /**
     * Returns the stored visit, or null, so callers must check the result. For example, a visit
     * saved from a null roteiro is stored as the text null, which fromJson turns back into null.
     * Stored text that is not valid Roteiro JSON makes fromJson throw, and the throws clause
     * passes that exception on.
     */
    public Roteiro init(Context context) throws Exception{
        SharedPreferences prefs = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE);
        String salvar = prefs.getString(PREFS_DADOS_ROTEIRO, "");
        // The result is a fresh object built from the stored text, so changes to it do not reach
        // storage until it is saved again through initRoteiro or initRoteiroRetorn.
        Roteiro roteiro = new Gson().fromJson(salvar, Roteiro.class);
        return roteiro ;
    }

    /**
     * Saves roteiro as the current visit, replacing any earlier one, and then, if isNavigation is
     * true, opens mClassTo with mBundle. Saving comes first so the next screen can read the visit
     * through init, because SharedPreferences apply updates the in-memory copy at once and writes
     * to disk in the background.
     */
    public void initRoteiro(Context context, Roteiro roteiro, boolean isNavigation, Bundle mBundle, Class mClassTo) throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE);
        String salvar = prefs.getString(PREFS_DADOS_ROTEIRO, "");
        Roteiro rot = new Gson().fromJson(salvar, Roteiro.class);
        // When a visit is already stored, the whole prefs_roteiro file is cleared, not just this
        // key, so any other key kept in that file is lost here too.
        if(rot != null){
            prefs.edit().clear().apply();
        }

        // A separate editor then writes the new JSON after the clear has been applied in memory,
        // so the new entry survives. A null roteiro is stored as the text null, which init later
        // parses back to null.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DADOS_ROTEIRO, new Gson().toJson(roteiro));
        editor.apply();

        // Navigation casts context to Activity, so when isNavigation is true the caller must pass
        // an Activity. Otherwise a ClassCastException is thrown after the visit has already been
        // saved. The animation argument is the resource id R.integer.slide_from_right itself.
        if(isNavigation){
            SendIntent.with()
                .mClassFrom((Activity) context)
                .mClassTo(mClassTo)
                .mType(R.integer.slide_from_right)
                .mBundle(mBundle)
            .go();
        }

    }


    /**
     * Performs the same save as initRoteiro but without navigation. It returns the very roteiro
     * passed in, not a copy read back from storage, so later changes to that object are not stored
     * until it is saved again.
     */
    public Roteiro initRoteiroRetorn(Context context, Roteiro roteiro) throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE);
        String salvar = prefs.getString(PREFS_DADOS_ROTEIRO, "");
        Roteiro rot = new Gson().fromJson(salvar, Roteiro.class);
        if(rot != null){
            prefs.edit().clear().apply();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DADOS_ROTEIRO, new Gson().toJson(roteiro));
        editor.apply();

        return roteiro ;

    }

    /**
     * Clears every key in the prefs_roteiro file unconditionally, so a following init finds no
     * saved visit. With isNavigation true it opens mClassTo using R.integer.slide_from_left and no
     * bundle, and context must then be an Activity.
     */
    public void logout(Context context, boolean isNavigation, Class mClassTo){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        if(isNavigation){
            SendIntent.with()
                .mClassFrom((Activity) context)
                .mClassTo(mClassTo)
                .mType(R.integer.slide_from_left)
            .go();
        }

    }

}
