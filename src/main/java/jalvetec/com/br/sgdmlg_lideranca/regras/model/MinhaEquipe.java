/*
 * Holds codPromotor, nomePromotor and codSuperior and keeps a single instance as JSON in a private
 * SharedPreferences file. saveMinhaEquipe writes the JSON, init parses it back into a new object,
 * and logout wipes the file. The three share only the two key strings stored as fields.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class MinhaEquipe {

    private Integer codPromotor;
    private String nomePromotor;
    private Integer codSuperior;


    @Expose(deserialize = false, serialize = true)
    private String PREFS_MINHA_EQUIPE = "prefs_minha_equipe";
    @Expose(deserialize = false, serialize = true)
    private String PREFS_DADOS_MINHA_EQUIPE = "prefs_minha_equipe_dados";

    public Integer getCodPromotor() {
        return codPromotor;
    }

    public void setCodPromotor(Integer codPromotor) {
        this.codPromotor = codPromotor;
    }

    public String getNomePromotor() {
        return nomePromotor;
    }

    public void setNomePromotor(String nomePromotor) {
        this.nomePromotor = nomePromotor;
    }

    public Integer getCodSuperior() {
        return codSuperior;
    }

    public void setCodSuperior(Integer codSuperior) {
        this.codSuperior = codSuperior;
    }

    /**
     * Returns a fresh object parsed from the stored JSON and leaves this instance untouched, so
     * callers must use the return value. Malformed stored text makes Gson throw.
     */
    public MinhaEquipe init(Context context) throws Exception {
        Gson gson;
        String json;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_MINHA_EQUIPE, context.MODE_PRIVATE);
        json = prefs.getString(PREFS_DADOS_MINHA_EQUIPE, "");
        gson = new Gson();
        MinhaEquipe minhaEquipe = gson.fromJson(json, MinhaEquipe.class);

        return (minhaEquipe);
    }

    public void saveMinhaEquipe(Context context, MinhaEquipe minhaEquipe) throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_MINHA_EQUIPE, context.MODE_PRIVATE);
        Gson gson;
        String json = prefs.getString(PREFS_DADOS_MINHA_EQUIPE, "");
        gson = new Gson();
        MinhaEquipe MinhaEquipePref = gson.fromJson(json, MinhaEquipe.class);

        // When an earlier copy parses, the whole file is cleared, not just this key. That clear is
        // applied before the next editor's put, so the new JSON survives as the only entry.
        if (MinhaEquipePref == null) {
        } else {
            prefs.edit().clear().apply();
        }

        SharedPreferences.Editor editor = prefs.edit();
        gson = new Gson();
        json = gson.toJson(minhaEquipe);
        editor.putString(PREFS_DADOS_MINHA_EQUIPE, json);
        editor.apply();
    }

    /**
     * Removes every key in the file, so a later init finds no saved object.
     */
    public void logout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_MINHA_EQUIPE, context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

}
