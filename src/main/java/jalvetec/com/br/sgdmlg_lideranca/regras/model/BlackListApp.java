package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Aplicativo proibido (lista "BLACKLIST", TB_Blacklist). packge corresponde à chave e à coluna "package".
 */
public class BlackListApp implements Serializable {

    @SerializedName("nomeApp")
    private String nomeApp;

    @SerializedName("package")
    private String packge;

    public String getNomeApp() {
        return nomeApp;
    }
    public void setNomeApp(String nomeApp) {
        this.nomeApp = nomeApp;
    }

    public String getPackge() {
        return packge;
    }
    public void setPackge(String packge) {
        this.packge = packge;
    }
}
