/*
 * Checks which apps listed in the local database are installed. retornaListAppBlackList opens the
 * database, reads the list through BlackListAppDAOHelper and keeps the entries whose package the
 * PackageManager knows; validaBlackLIst turns a non-empty result into an alert and returns false.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackListAppDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackListApp;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Verifica os aplicativos proibidos (TB_Blacklist) instalados no aparelho.
 */
public class BlackListAppUtil {

    private Context mContext;

    public BlackListAppUtil(Context context) {
        mContext = context;
    }

    /**
     * Retorna true quando nenhum aplicativo proibido está instalado; senão avisa quais são e retorna false.
     */
    public boolean validaBlackLIst() throws Exception {
        ArrayList<BlackListApp> instalados = retornaListAppBlackList();
        // An empty blacklist table also ends up here, so having no stored entries means validation
        // passes.
        if (instalados.isEmpty())
            return true;

        StringBuilder nomes = new StringBuilder();
        for (BlackListApp app : instalados) {
            // A newline goes before each name, so two apps give two lines that replace the _APP
            // marker in the message text.
            nomes.append("\n").append(app.getNomeApp());
        }
        Alerta.show(mContext, mContext.getResources().getString(R.string.atencao),
                mContext.getResources().getString(R.string.blacklist_app_instalado).replace("_APP", nomes.toString()));
        return false;
    }

    /**
     * Retorna os aplicativos proibidos que estão instalados no aparelho.
     */
    public ArrayList<BlackListApp> retornaListAppBlackList() throws Exception {
        SQLiteDatabase db = null;
        try {
            db = SqliteDataBaseHelper.openDB(mContext);
            ArrayList<BlackListApp> instalados = new ArrayList<>();
            for (BlackListApp app : new BlackListAppDAOHelper(db).lista()) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, and catching it skips that entry.
                    mContext.getPackageManager().getPackageInfo(app.getPackge(), 0);
                    instalados.add(app);
                } catch (PackageManager.NameNotFoundException e) {
                    // não instalado
                }
            }
            return instalados;
        } finally {
            // Runs even when lista or the loop throws, so the database is closed before the
            // exception reaches the caller.
            SqliteDataBaseHelper.closeDB(db);
        }
    }
}
