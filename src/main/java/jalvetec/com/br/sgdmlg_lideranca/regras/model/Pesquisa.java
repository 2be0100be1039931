/*
 * Holds a Pesquisa record (codes, text fields, a photo string and five lists under uppercase JSON
 * keys) and stores it as JSON in one of two private SharedPreferences files. init, initPesquisa,
 * initPesquisaReturn and logout use the prefs_pesquisa file. initFormulario and
 * initPesquisaFormulario use prefs_pesquisa_formulario, so each save is read back only by its
 * matching loader. The saving methods parse any earlier copy, clear the whole file if one exists,
 * and write the new JSON. They may then switch screens, which requires the Context to be an
 * Activity. The loaders return new objects and never fill in the instance they are called on.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

public class Pesquisa {

    private String data;
    private String desJustificativa;
    private String nversao;
    private String foto;

    private Integer codBU;
    private Integer codLoja;
    private Integer codPessoa;
    private Integer codPessoaAvaliada;
    private Integer codJustificativa;
    private Integer codRota;

    /**
     * These keys differ from the field names, so the JSON must use CONTROLE_KM, CHECKINOUT,
     * BLACKLIST, FORMULARIO and FORMULARIO_NOVO. A missing key leaves its list null, not empty.
     */
    @SerializedName("CONTROLE_KM")
    private ArrayList<ControleKM> mLControleKm;
    @SerializedName("CHECKINOUT")
    private ArrayList<CheckInOut> mLCheckInOut;
    @SerializedName("BLACKLIST")
    private ArrayList<BlackListApp> mLBlacklist;
    @SerializedName("FORMULARIO")
    private ArrayList<FormularioColetaCabecalho> mLFormularioColetaCabecalhoJson;
    @SerializedName("FORMULARIO_NOVO")
    private ArrayList<FormularioColetaCabecalho> mLFormularioColetaCabecalhoJsonNovo;

    @Expose(deserialize = false, serialize = true)
    private Integer id;

    @Expose(deserialize = false, serialize = true)
    private Integer flEnviado;
    @Expose(deserialize = false, serialize = true)
    private Integer flFotoEnviada;

    @Expose(deserialize = false, serialize = true)
    private String PREFS_PESQUISA = "prefs_pesquisa";
    private String PREFS_PESQUISA_FORMULARIO = "prefs_pesquisa_formulario";
    @Expose(deserialize = false, serialize = true)
    private String PREFS_DADOS_PESQUISA = "prefs_pesquisa_dados";
    private String PREFS_DADOS_PESQUISA_FORMULARIO = "prefs_pesquisa_dados_formulario";


    public Integer getCodPessoaAvaliada() {
        return codPessoaAvaliada;
    }

    public void setCodPessoaAvaliada(Integer codPessoaAvaliada) {
        this.codPessoaAvaliada = codPessoaAvaliada;
    }

    public String getNversao() {
        return nversao;
    }

    public void setNversao(String nversao) {
        this.nversao = nversao;
    }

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

    public Integer getCodBU() {
        return codBU;
    }

    public void setCodBU(Integer codBU) {
        this.codBU = codBU;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Integer getFlFotoEnviada() {
        return flFotoEnviada;
    }

    public void setFlFotoEnviada(Integer flFotoEnviada) {
        this.flFotoEnviada = flFotoEnviada;
    }

    public Integer getFlEnviado() {
        return flEnviado;
    }

    public void setFlEnviado(Integer flEnviado) {
        this.flEnviado = flEnviado;
    }

    public ArrayList<FormularioColetaCabecalho> getmLFormularioColetaCabecalhoJson() {
        return mLFormularioColetaCabecalhoJson;
    }

    public void setmLFormularioColetaCabecalhoJson(ArrayList<FormularioColetaCabecalho> mLFormularioColetaCabecalhoJson) {
        this.mLFormularioColetaCabecalhoJson = mLFormularioColetaCabecalhoJson;
    }

    public ArrayList<ControleKM> getmLControleKm() {
        return mLControleKm;
    }

    public void setmLControleKm(ArrayList<ControleKM> mLControleKm) {
        this.mLControleKm = mLControleKm;
    }

    public ArrayList<CheckInOut> getmLCheckInOut() {
        return mLCheckInOut;
    }

    public void setmLCheckInOut(ArrayList<CheckInOut> mLCheckInOut) {
        this.mLCheckInOut = mLCheckInOut;
    }

    public ArrayList<BlackListApp> getmLBlacklist() {
        return mLBlacklist;
    }

    public void setmLBlacklist(ArrayList<BlackListApp> mLBlacklist) {
        this.mLBlacklist = mLBlacklist;
    }

    public Integer getCodRota() {
        return codRota;
    }

    public void setCodRota(Integer codRota) {
        this.codRota = codRota;
    }


    /**
     * Reads prefs_pesquisa, the file written by initPesquisa and initPesquisaReturn, and returns a
     * new object; the receiver only supplies the key names. Corrupt stored text makes Gson throw.
     */
    public Pesquisa init(Context context) throws Exception {
        Gson gson;
        String json;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA, context.MODE_PRIVATE);
        json = prefs.getString(PREFS_DADOS_PESQUISA, "");
        gson = new Gson();
        Pesquisa pesquisa = gson.fromJson(json, Pesquisa.class);

        return (pesquisa);
    }



    /**
     * Same as init but reads the form file written by initPesquisaFormulario. The two stores never
     * see each other's data.
     */
    public Pesquisa initFormulario(Context context) throws Exception {
        Gson gson;
        String json;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA_FORMULARIO, context.MODE_PRIVATE);
        json = prefs.getString(PREFS_DADOS_PESQUISA_FORMULARIO, "");
        gson = new Gson();
        Pesquisa pesquisa = gson.fromJson(json, Pesquisa.class);

        return (pesquisa);
    }



    /**
     * Saves pesquisa to prefs_pesquisa. When isNoveNavegacao is true, it casts context to Activity
     * and opens the given class through SendIntent with the slide_from_right type. With false,
     * only the save happens and any Context works.
     */
    public void initPesquisa(Context context, Pesquisa pesquisa, boolean isNoveNavegacao, Class<?> Activity) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA, context.MODE_PRIVATE);
        Gson gson;
        String json = prefs.getString(PREFS_DADOS_PESQUISA, "");
        gson = new Gson();
        Pesquisa pesquisaPref = gson.fromJson(json, Pesquisa.class);

        // An earlier copy that parses triggers clear() of the entire file. That clear is applied
        // before the next editor's put, so the new JSON is the only entry left.
        if (pesquisaPref == null) {
        } else {
            prefs.edit().clear().apply();
        }

        SharedPreferences.Editor editor = prefs.edit();
        gson = new Gson();
        json = gson.toJson(pesquisa);
        editor.putString(PREFS_DADOS_PESQUISA, json);
        editor.apply();

        if (isNoveNavegacao) {
            SendIntent.with().mClassFrom((Activity) context).
                    mClassTo(Activity).
                    mType(R.integer.slide_from_right).
                    go();
        }
    }



    public void initPesquisaFormulario(Context context, Pesquisa pesquisa, boolean isNoveNavegacao, Class<?> Activity) throws Exception {
        // Options pair the slide_from_right enter animation with slide_to_left for exit. They are
        // built before anything else, even when no navigation follows.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.slide_from_right, R.anim.slide_to_left);

        // Writes to the form file only. prefs_pesquisa keeps whatever initPesquisa stored there.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA_FORMULARIO, context.MODE_PRIVATE);
        Gson gson;
        String json = prefs.getString(PREFS_DADOS_PESQUISA_FORMULARIO, "");
        gson = new Gson();
        Pesquisa pesquisaPref = gson.fromJson(json, Pesquisa.class);

        if (pesquisaPref == null) {
        } else {
            prefs.edit().clear().apply();
        }

        SharedPreferences.Editor editor = prefs.edit();
        gson = new Gson();
        json = gson.toJson(pesquisa);
        editor.putString(PREFS_DADOS_PESQUISA_FORMULARIO, json);
        editor.apply();

        // CLEAR_TOP drops activities above an existing instance of the target, and NEW_TASK lets
        // the start proceed from the given Context. The cast then finishes the calling screen, so
        // context must be an Activity here.
        if (isNoveNavegacao) {
            Intent intentSaltar = new Intent(context, Activity);
            intentSaltar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentSaltar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentSaltar, options.toBundle());

            ((Activity) context).finish();

        }
    }




    /**
     * Stores pesquisa exactly as initPesquisa does but never navigates. It returns the same object
     * it was given, not a re-read copy.
     */
    public Pesquisa initPesquisaReturn(Context context, Pesquisa pesquisa) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA, context.MODE_PRIVATE);
        Gson gson;
        String json = prefs.getString(PREFS_DADOS_PESQUISA, "");
        gson = new Gson();
        Pesquisa pesquisaPref = gson.fromJson(json, Pesquisa.class);

        if (pesquisaPref == null) {
        } else {
            prefs.edit().clear().apply();
        }

        SharedPreferences.Editor editor = prefs.edit();
        gson = new Gson();
        json = gson.toJson(pesquisa);
        editor.putString(PREFS_DADOS_PESQUISA, json);
        editor.apply();

        return pesquisa;
    }


    /**
     * Clears only prefs_pesquisa; the form file written by initPesquisaFormulario stays. With
     * isNoveNavegacao true, the context, cast to Activity, moves to ActivityListaRoteiro with the
     * slide_from_left type.
     */
    public void logout(Context context, boolean isNoveNavegacao) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PESQUISA, context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        if (isNoveNavegacao) {
            SendIntent.with().mClassFrom((Activity) context).
                    mClassTo(ActivityListaRoteiro.class).
                    mType(R.integer.slide_from_left).
                    go();
        }
    }


    /**
     * Kept under its own FORMULARIO_NOVO key, separate from the FORMULARIO list that has the same
     * element type.
     */
    public ArrayList<FormularioColetaCabecalho> getmLFormularioColetaCabecalhoJsonNovo() {
        return mLFormularioColetaCabecalhoJsonNovo;
    }

    public void setmLFormularioColetaCabecalhoJsonNovo(ArrayList<FormularioColetaCabecalho> mLFormularioColetaCabecalhoJsonNovo) {
        this.mLFormularioColetaCabecalhoJsonNovo = mLFormularioColetaCabecalhoJsonNovo;
    }
}
