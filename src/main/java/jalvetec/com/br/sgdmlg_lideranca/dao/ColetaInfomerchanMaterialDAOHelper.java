/*
 * Stores and reads the materials recorded against an infomerchan collection in
 * Tb_Coleta_Infomerchan_material. It uses the inherited executaNoQuery and executaQuery, with
 * values bound to the ? placeholders in order. insert adds one row per call, and delete removes
 * rows by codPesquisaInfomerchan and codMaterial; the class has no update, so changing a quantity
 * means a delete followed by an insert. listaMateriais reaches the rows through their parent
 * Tb_Coleta_infomerchan record and attaches each material's description. Each method rebuilds its
 * SQL in the shared sbQuery field before running it.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanMaterial;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaInfomerchanMaterialDAOHelper extends DAOHelper {
    /**
     * Reset to a new builder at the start of every method, so it only ever holds the SQL of the
     * latest call.
     */
    private StringBuilder sbQuery;
    /**
     * Overwritten by listaMateriais on each row, but every list element is still its own object
     * because a new one is created per row.
     */
    private ColetaInfomerchanMaterial mColetaInfomerchanMaterial;

    public ColetaInfomerchanMaterialDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(ColetaInfomerchanMaterial mColetaInfomerchanMaterial) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO Tb_Coleta_Infomerchan_material (codPesquisa, codPesquisaInfomerchan, codMaterial, qtd) VALUES(?,?,?,?)");

        executaNoQuery(sbQuery.toString(),
                mColetaInfomerchanMaterial.getCodPesquisa(),
                mColetaInfomerchanMaterial.getCodPesquisaInfomerchan(),
                mColetaInfomerchanMaterial.getCodMaterial(),
                mColetaInfomerchanMaterial.getQtd());
    }

    public void delete(ColetaInfomerchanMaterial mColetaInfomerchanMaterial) throws Exception {

        sbQuery = new StringBuilder();
        // codPesquisa takes no part in the match: a row with codPesquisaInfomerchan 7 and
        // codMaterial 3 is removed whatever its codPesquisa.
        sbQuery.append("DELETE FROM Tb_Coleta_infomerchan_material WHERE codPesquisaInfomerchan = ? and codMaterial =? ");

        executaNoQuery(sbQuery.toString(), mColetaInfomerchanMaterial.getCodPesquisaInfomerchan(), mColetaInfomerchanMaterial.getCodMaterial());
        // Reached only if the delete did not throw; it logs the SQL followed by both parameters
        // joined with "-", for example ending in -7-3.
        Log.i("query", sbQuery.toString() + "-" + mColetaInfomerchanMaterial.getCodPesquisaInfomerchan() + "-" + mColetaInfomerchanMaterial.getCodMaterial());
    }

    public ArrayList<ColetaInfomerchanMaterial> listaMateriais(Integer codPesquisa, Integer codInfomerchan) {
        sbQuery = new StringBuilder();
        // DISTINCT collapses result rows whose five columns all repeat, which happens when
        // Tb_Infomerchan holds several identical rows for the same codInfomerchan and codMaterial.
        sbQuery.append("SELECT DISTINCT cs.id,cs.codPesquisaInfomerchan, cs.codMaterial, im.desMaterial, cs.qtd ");
        sbQuery.append(" FROM Tb_Coleta_Infomerchan_material cs  ");
        sbQuery.append(" inner join Tb_Coleta_infomerchan i on i.id = codPesquisaInfomerchan  ");
        // Both codInfomerchan and codMaterial must match, so the description comes from the
        // material of the same infomerchan as the parent collection.
        sbQuery.append(" inner join Tb_Infomerchan im on im.codInfomerchan = i.codInfomerchan and im.codMaterial = cs.codMaterial  ");
        sbQuery.append(" where i.codPesquisa = ? and i.codInfomerchan = ?  ");

        ArrayList<ColetaInfomerchanMaterial> lista = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPesquisa, codInfomerchan);

        // A null or empty cursor skips the loop, and the method then returns an empty list rather
        // than null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mColetaInfomerchanMaterial = new ColetaInfomerchanMaterial();
                // Only id, codPesquisaInfomerchan, qtd and codMaterial are filled; codPesquisa
                // stays unset, and the attached Infomerchan carries only desMaterial.
                mColetaInfomerchanMaterial.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mColetaInfomerchanMaterial.setCodPesquisaInfomerchan(cursor.getInt(cursor.getColumnIndex("codPesquisaInfomerchan")));
                mColetaInfomerchanMaterial.setQtd(cursor.getInt(cursor.getColumnIndex("qtd")));
                mColetaInfomerchanMaterial.setCodMaterial(cursor.getInt(cursor.getColumnIndex("codMaterial")));

                Infomerchan mInfomerchan = new Infomerchan();
                mInfomerchan.setDesMaterial(cursor.getString(cursor.getColumnIndex("desMaterial")));
                mColetaInfomerchanMaterial.setInfomerchan(mInfomerchan);
                lista.add(mColetaInfomerchanMaterial);

            } while (cursor.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path before the list is returned.
        if (cursor != null) {
            cursor.close();
        }
        return lista;
    }
}
