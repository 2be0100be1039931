/*
 * Describes a form as a Gson-mapped bean and also stores a chosen form in the app's
 * SharedPreferences so another screen can read it back. initRedirect and initFormulario write the
 * given Formulario as JSON under one fixed key in the prefs_formulario file. Before writing, they
 * clear the whole file if the JSON already stored there parses to a non-null object. init reads
 * that same key back into a new Formulario. Both initRedirect variants can then open the target
 * activity: one through SendIntent, the other through an explicit Intent that also finishes the
 * caller.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

public class Formulario implements Serializable {

    @SerializedName(value = "codLoja")
    private Integer codLoja;

    @SerializedName(value = "codFormulario")
    private Integer codFormulario;

    @SerializedName(value = "desFormulario")
    private String desFormulario;

    @SerializedName(value = "desSku")
    private String desSku;

    @SerializedName(value = "codTipoFormulario")
    private Integer codTipoFormulario;

    @SerializedName(value = "desTipoFormulario")
    private String desTipoFormulario;

    @SerializedName(value = "flMultiplasRespostas")
    private Integer flMultiplasRespostas;

    @SerializedName(value = "flValidaNota")
    private Integer flValidaNota;

    private Integer flObrigatorio;

    private Integer contadorColeta;

    private Integer idCabecalhoMultiplos;

    private Integer statusColeta;

    private FormularioSku mFormularioSku;

    /**
     * getmLFormularioPerguntas returns this same list, not a copy, so changes made through it show
     * up in the form. Java serialization of a Formulario also needs FormularioPerguntas and
     * FormularioSku to be Serializable.
     */
    private ArrayList<FormularioPerguntas> mLFormularioPerguntas;

    /**
     * These two names choose the preferences file and the key inside it, and every method below
     * reads and writes through them. Changing either one means data saved under the old names is
     * no longer found.
     */
    private String PREFS_FORMULARIO = "prefs_formulario";
    private String PREFS_DADOS_FORMULARIO = "prefs_formulario_dados";

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public Integer getCodFormulario() {
        return codFormulario;
    }

    public void setCodFormulario(Integer codFormulario) {
        this.codFormulario = codFormulario;
    }

    public String getDesFormulario() {
        return desFormulario;
    }

    public void setDesFormulario(String desFormulario) {
        this.desFormulario = desFormulario;
    }

    public String getDesSku() {
        return desSku;
    }

    public void setDesSku(String desSku) {
        this.desSku = desSku;
    }

    public Integer getCodTipoFormulario() {
        return codTipoFormulario;
    }

    public void setCodTipoFormulario(Integer codTipoFormulario) {
        this.codTipoFormulario = codTipoFormulario;
    }

    public String getDesTipoFormulario() {
        return desTipoFormulario;
    }

    public void setDesTipoFormulario(String desTipoFormulario) {
        this.desTipoFormulario = desTipoFormulario;
    }

    public Integer getFlMultiplasRespostas() {
        return flMultiplasRespostas;
    }

    public void setFlMultiplasRespostas(Integer flMultiplasRespostas) {
        this.flMultiplasRespostas = flMultiplasRespostas;
    }

    public Integer getFlValidaNota() {
        return flValidaNota;
    }

    public void setFlValidaNota(Integer flValidaNota) {
        this.flValidaNota = flValidaNota;
    }

    public Integer getContadorColeta() {
        return contadorColeta;
    }

    public void setContadorColeta(Integer contadorColeta) {
        this.contadorColeta = contadorColeta;
    }

    public Integer getIdCabecalhoMultiplos() {
        return idCabecalhoMultiplos;
    }

    public void setIdCabecalhoMultiplos(Integer idCabecalhoMultiplos) {
        this.idCabecalhoMultiplos = idCabecalhoMultiplos;
    }

    public ArrayList<FormularioPerguntas> getmLFormularioPerguntas() {
        return mLFormularioPerguntas;
    }

    public void setmLFormularioPerguntas(ArrayList<FormularioPerguntas> mLFormularioPerguntas) {
        this.mLFormularioPerguntas = mLFormularioPerguntas;
    }

    public Integer getStatusColeta() {
        return statusColeta;
    }

    public void setStatusColeta(Integer statusColeta) {
        this.statusColeta = statusColeta;
    }

    /**
     * Builds a new Formulario from the JSON saved by initRedirect or initFormulario. The
     * receiver's data fields are neither read nor changed, so this can be called on a throwaway
     * instance, and Gson parse errors propagate through the throws clause.
     */
    public Formulario init(Context context) throws Exception{
        SharedPreferences prefs        = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE);
        // Falls back to an empty string when nothing has been saved under the key.
        String key = prefs.getString(PREFS_DADOS_FORMULARIO, "");
        Gson  g             = new Gson();
        return g.fromJson(key, Formulario.class);
    }

    /**
     * Saves mFormulario as the current form and, when go is true, navigates from context to the
     * given activity class. In that case context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public void initRedirect(Context context, Formulario mFormulario, boolean go, Class FormularioActivity) throws Exception {
        // Obtem as preferencias salvas
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE);
        String key = prefs.getString(PREFS_DADOS_FORMULARIO, "");
        Gson g = new Gson();
        // The old content is parsed as Pesquisa only to check whether anything readable is stored;
        // the parsed object is not used afterwards.
        Pesquisa pesquisa = g.fromJson(key, Pesquisa.class);
        // Se existir algum dado salvo limpa as preferencias
        if (pesquisa != null) {
            // clear removes every key in the prefs_formulario file, not just the form key, so any
            // other values stored in that file are lost too.
            prefs.edit().clear().apply();
        }
        // salva o formulario
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DADOS_FORMULARIO, g.toJson(mFormulario));
        editor.apply();
        if (go) {
            // Navigation is delegated to SendIntent, which receives the calling activity, the
            // target class and the R.integer.slide_from_right value.
            SendIntent.with().mClassFrom((Activity) context)
                    .mClassTo(FormularioActivity)
                    .mType(R.integer.slide_from_right).go();
        }
    }

    /**
     * Saves the form the same way as the four-argument version, but checks the old content by
     * parsing it as a Formulario. When go is true, it starts the activity itself and finishes the
     * caller.
     */
    public void initRedirect(Context context, Formulario mFormulario, boolean go, Class FormularioActivity, Class from) throws Exception {

        // The options are built first, even when go is false. slide_from_right is the enter
        // animation for the new screen and slide_to_left the exit animation for the current one.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.slide_from_right, R.anim.slide_to_left);

        // Obtem as preferencias salvas
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE);
        String key = prefs.getString(PREFS_DADOS_FORMULARIO, "");
        Gson g = new Gson();
        Formulario formulario = g.fromJson(key, Formulario.class);
        // Se existir algum dado salvo limpa as preferencias
        if (formulario != null) {
            prefs.edit().clear().apply();
        }
        // salva o formulario
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DADOS_FORMULARIO, g.toJson(mFormulario));
        editor.apply();
        if (go) {
            Intent intent = new Intent(context, FormularioActivity);
            // CLEAR_TOP removes activities above an existing instance of the target in its task,
            // and NEW_TASK lets the start work from the given context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The source class is added as a Serializable extra under classfrom, so the opened
            // screen can read which class sent it.
            intent.putExtra("classfrom", from);
            context.startActivity(intent, options.toBundle());
            ((Activity) context).finish();
        }
    }

    /**
     * Performs only the save half of initRedirect and returns true whenever no exception escapes;
     * no activity is started here.
     */
    public boolean initFormulario(Context context, Formulario mFormulario, boolean go, Class FormularioActivity) throws Exception {
        // Obtem as preferencias salvas
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE);
        String key = prefs.getString(PREFS_DADOS_FORMULARIO, "");
        Gson g = new Gson();
        Pesquisa pesquisa = g.fromJson(key, Pesquisa.class);
        // Se existir algum dado salvo limpa as preferencias
        if (pesquisa != null) {
            prefs.edit().clear().apply();
        }
        // salva o formulario
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DADOS_FORMULARIO, g.toJson(mFormulario));
        editor.apply();
        return true;
    }

    public Integer getFlObrigatorio() {
        return flObrigatorio;
    }

    public void setFlObrigatorio(Integer flObrigatorio) {
        this.flObrigatorio = flObrigatorio;
    }

    public FormularioSku getmFormularioSku() {
        return mFormularioSku;
    }

    public void setmFormularioSku(FormularioSku mFormularioSku) {
        this.mFormularioSku = mFormularioSku;
    }
}
