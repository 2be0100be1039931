/*
 * Holds the logged-in user's data as a Gson model and persists the whole object as one JSON string
 * in a private SharedPreferences file. initReturn and initRedirect write it, init reads it back
 * and discards it when dataVisita does not match today's date text, and logout clears the file. An
 * instance serves as a helper: init, initReturn, initRedirect and logout work on the Context and
 * the argument, never on the fields of the object they are called on. With navigation on,
 * initRedirect and logout cast the Context to Activity.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityLogin;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;

/**
 * Usuário logado (lista "LOGIN", TB_Login). A sessão fica como JSON numa SharedPreferences
 * própria, como em Roteiro, e vale apenas no dia do login (dataVisita dd/MM/yyyy).
 */
public class Login implements Serializable {

    @SerializedName("codPessoa")
    private Integer codPessoa;

    @SerializedName("nomPessoa")
    private String nomPessoa;

    @SerializedName("codRota")
    private Integer codRota;

    @SerializedName("desRota")
    private String desRota;

    @SerializedName("codBU")
    private Integer codBU;

    @SerializedName("desBU")
    private String desBU;

    @SerializedName("codSubBU")
    private Integer codSubBU;

    @SerializedName("desSubBU")
    private String desSubBU;

    /**
     * Must hold the day in dd/MM/yyyy form, because init compares it as plain text with today's
     * date in that pattern; any other format never matches and so ends the session.
     */
    @SerializedName("dataVisita")
    private String dataVisita;

    @SerializedName("usuarioMobile")
    private String usuarioMobile;

    @SerializedName("senhaMobile")
    private String senhaMobile;

    @SerializedName("codPerfil")
    private Integer codPerfil;

    @SerializedName("desPerfil")
    private String desPerfil;

    @SerializedName("nivel")
    private Integer nivel;

    /**
     * PREFERÊNCIAS LOGIN
     */
    private static final String PREFS_LOGIN = "prefs_login";
    /**
     * The single key inside the PREFS_LOGIN file under which the whole Login is stored as JSON.
     */
    private static final String PREFS_DADOS_LOGIN = "prefs_login_dados";

    public Integer getCodPessoa() {
        return codPessoa;
    }
    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getNomPessoa() {
        return nomPessoa;
    }
    public void setNomPessoa(String nomPessoa) {
        this.nomPessoa = nomPessoa;
    }

    public Integer getCodRota() {
        return codRota;
    }
    public void setCodRota(Integer codRota) {
        this.codRota = codRota;
    }

    public String getDesRota() {
        return desRota;
    }
    public void setDesRota(String desRota) {
        this.desRota = desRota;
    }

    public Integer getCodBU() {
        return codBU;
    }
    public void setCodBU(Integer codBU) {
        this.codBU = codBU;
    }

    public String getDesBU() {
        return desBU;
    }
    public void setDesBU(String desBU) {
        this.desBU = desBU;
    }

    public Integer getCodSubBU() {
        return codSubBU;
    }
    public void setCodSubBU(Integer codSubBU) {
        this.codSubBU = codSubBU;
    }

    public String getDesSubBU() {
        return desSubBU;
    }
    public void setDesSubBU(String desSubBU) {
        this.desSubBU = desSubBU;
    }

    public String getDataVisita() {
        return dataVisita;
    }
    public void setDataVisita(String dataVisita) {
        this.dataVisita = dataVisita;
    }

    public String getUsuarioMobile() {
        return usuarioMobile;
    }
    public void setUsuarioMobile(String usuarioMobile) {
        this.usuarioMobile = usuarioMobile;
    }

    public String getSenhaMobile() {
        return senhaMobile;
    }
    public void setSenhaMobile(String senhaMobile) {
        this.senhaMobile = senhaMobile;
    }

    public Integer getCodPerfil() {
        return codPerfil;
    }
    public void setCodPerfil(Integer codPerfil) {
        this.codPerfil = codPerfil;
    }

    public String getDesPerfil() {
        return desPerfil;
    }
    public void setDesPerfil(String desPerfil) {
        this.desPerfil = desPerfil;
    }

    public Integer getNivel() {
        return nivel;
    }
    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    /**
     * Devolve o login guardado, ou null quando não há sessão ou quando ela é de outro dia.
     */
    public Login init(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
        // When nothing is stored, Gson yields null, the date check below is skipped, and the
        // caller gets null, the same result as for an expired session.
        Login login = new Gson().fromJson(prefs.getString(PREFS_DADOS_LOGIN, ""), Login.class);
        // A session saved with yesterday's date text fails this equals and gives null, but the
        // stored JSON stays in the file until the next save or logout.
        if (login != null && !Util.retornaDataFormat("dd/MM/yyyy").equals(login.getDataVisita())) {
            return null;
        }
        return login;
    }

    /**
     * Guarda o login e, com isNavigation, abre a tela principal (context deve ser uma Activity).
     */
    public void initRedirect(Context context, Login login, boolean isNavigation) throws Exception {
        // Saving before navigating means the next screen already finds the new session when it
        // calls init, since apply updates the in-memory preferences at once.
        initReturn(context, login);
        if (isNavigation) {
            // The cast throws ClassCastException if context is not an Activity, but only after the
            // login has been saved.
            SendIntent.with()
                .mClassFrom((Activity) context)
                .mClassTo(ActivityPrincipal.class)
                .mType(R.integer.slide_from_right)
            .go();
        }
    }

    /**
     * Guarda o login sem navegar e devolve o próprio argumento.
     */
    public Login initReturn(Context context, Login login) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
        // clear() drops everything else in the file before the new JSON is put, so the file holds
        // only this key; apply writes to disk asynchronously and reports no failure. A null login
        // is written as the text null, which init reads back as null.
        prefs.edit().clear().putString(PREFS_DADOS_LOGIN, new Gson().toJson(login)).apply();
        return login;
    }

    /**
     * Apaga a sessão e, com isNavigation, volta para a tela de login.
     */
    public void logout(Context context, boolean isNavigation) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
        // Clearing the whole file removes the session key, so a later init returns null.
        prefs.edit().clear().apply();
        if (isNavigation) {
            SendIntent.with()
                .mClassFrom((Activity) context)
                .mClassTo(ActivityLogin.class)
                .mType(R.integer.slide_from_left)
            .go();
        }
    }
}
