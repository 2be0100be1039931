/*
 * Stores and reads promoter rows in Tb_Promotor through the query helpers inherited from
 * DAOHelper. inserir sends each list entry through insert and reports progress, selListaPromotores
 * maps the table back into Promotor objects, and updateStatusColetaDominio changes the collection
 * flag of one promoter code.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Promotor;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class PromotorDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    /**
     * Holds the row being built by selListaPromotores; each row gets a new object, so the returned
     * list never repeats an entry.
     */
    private Promotor promotor;

    public PromotorDAOHelper(SQLiteDatabase pDb) throws Exception {
        super(pDb);
    }

    /**
     * Values are bound in the order of the column list, so a new column needs a name, a
     * placeholder and a getter at the same position.
     */
    public void insert(Promotor promotor) throws Exception{

        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO Tb_Promotor (codPromotor, nomPromotor,codRota,desRota,flColeta) VALUES (?,?,?,?,?)");
        executaNoQuery(sbQuery.toString(),
                promotor.getCodPromotor(),
                promotor.getNomPromotor(),
                promotor.getCodRota(),
                promotor.getDesRota(),
                promotor.getFlColeta());
    }

    /**
     * Rows are written one at a time; if insert throws, the loop stops and this method does not
     * remove rows already written. An empty list only makes the first call, with a count of 0.
     */
    public void inserir(ArrayList<Promotor> promotor, Context context ) throws Exception{


        // The last argument picks the call's role: 3 with the row count before the loop, then 1
        // with the message and 2 with the rows done after each insert.
        Util.manipulaLoading(context, promotor.size(), "", 3);

        for (int i = 0; i < promotor.size(); i++) {

            insert(promotor.get(i));

            // "_TIPO" in the resource text is replaced by the label first, and then String.format
            // fills in the one-based position and the total. For example, the last of 10 rows passes
            // 10 and 10.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO","Promotores!"), i + 1, promotor.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);

        }

    }

    /**
     * DISTINCT spans all five columns, so exact duplicates come back once, sorted by name; a null
     * or empty cursor gives an empty list.
     */
    public ArrayList<Promotor> selListaPromotores() throws Exception{

        ArrayList<Promotor> listaPromotores = new ArrayList<Promotor>();
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT distinct codPromotor, nomPromotor,codRota, desRota,flColeta FROM Tb_Promotor order by  nomPromotor ");
        Cursor c = executaQuery(sbQuery.toString());

        if(c != null && c.moveToFirst()) {

            do {
                promotor = new Promotor();
                promotor.setCodPromotor(c.getInt(c.getColumnIndex("codPromotor")));
                promotor.setNomPromotor(c.getString(c.getColumnIndex("nomPromotor")));
                promotor.setCodRota(c.getInt(c.getColumnIndex("codRota")));
                promotor.setDesRota(c.getString(c.getColumnIndex("desRota")));
                promotor.setFlColeta(c.getInt(c.getColumnIndex("flColeta")));
                listaPromotores.add(promotor);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return listaPromotores;
    }

    /**
     * flColeta binds to SET and codPromotor to WHERE, in placeholder order; every row with that
     * code is changed.
     */
    public void updateStatusColetaDominio(Integer codPromotor,Integer flColeta) throws Exception {
        Log.i("update","valor: "+codPromotor+"-"+flColeta);
        sbQuery = new StringBuilder();

        sbQuery.append("UPDATE Tb_Promotor set flColeta = ? WHERE codPromotor  = ?");
        executaNoQuery(sbQuery.toString(), flColeta,codPromotor);

    }


}
