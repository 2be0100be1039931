/*
 * Keeps a list of apps, each a display name and a package name, in TB_Blacklist: insert and
 * inserir write rows, and lista reads every row back.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackListApp;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class BlackListAppDAOHelper extends DAOHelper {

    /**
     * Reassigned for each row read by lista, so afterwards it holds only the last item built.
     */
    private BlackListApp blackListApp;
    private StringBuilder sbQuery;

    public BlackListAppDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * The package name goes into the column named package and comes from getPackge.
     */
    public void insert(BlackListApp item) throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Blacklist (nomeApp, package) VALUES (?,?)");
        executaNoQuery(sbQuery.toString(), item.getNomeApp(), item.getPackge());
    }

    /**
     * Inserts each element in list order; context is not used and no progress is reported.
     */
    public void inserir(List<BlackListApp> lista, Context context) throws Exception{
        for (int i = 0; i < lista.size(); i++) {
            insert(lista.get(i));
        }
    }

    public ArrayList<BlackListApp> lista() throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Blacklist");
        ArrayList<BlackListApp> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString());
        // The finally block closes the cursor even when reading a row throws.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    blackListApp = new BlackListApp();
                    blackListApp.setNomeApp(cursor.getString(cursor.getColumnIndex("nomeApp")));
                    blackListApp.setPackge(cursor.getString(cursor.getColumnIndex("package")));
                    listaRetorno.add(blackListApp);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listaRetorno;
    }
}
