/*
 * Writes store-chain rows into TB_Rede_Loja and reads them back at two levels. inserir feeds each
 * list entry to insert while reporting progress. select() lists each distinct chain, and
 * select(codRede) lists the stores of one chain. Each reader fills only the fields its own query
 * returns.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class RedeLojaDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    /**
     * Reused by both select methods for the row being built; each row still gets a fresh object.
     */
    private RedeLoja mRedeLoja;

    public RedeLojaDAOHelper(SQLiteDatabase pDb) throws Exception {
        super(pDb);
    }

    /**
     * The six getters follow the column list order; keep columns, placeholders and arguments
     * aligned when changing any of them.
     */
    public void insert(RedeLoja aRedeLoja) throws Exception{

        sbQuery = new StringBuilder();

        sbQuery.append("INSERT INTO TB_Rede_Loja ");
        sbQuery.append("(codRede, desRede, codLoja, nomeLoja, endereco, cidade) ");
        sbQuery.append("VALUES(?,?,?,?,?,?)");

        executaNoQuery(sbQuery.toString(), aRedeLoja.getCodRede(),
                                           aRedeLoja.getDesRede(),
                                           aRedeLoja.getCodLoja(),
                                           aRedeLoja.getNomeLoja(),
                                           aRedeLoja.getEndereco(),
                                           aRedeLoja.getCidade());
    }

    /**
     * Inserts row by row with no undo: if insert throws, earlier rows stay written. An empty list
     * makes only the first progress call, with a count of 0.
     */
    public void inserir(ArrayList<RedeLoja> redeLoja, Context context ) throws Exception{
        Util.manipulaLoading(context, redeLoja.size(), "", 3);

        for (int i = 0; i < redeLoja.size(); i++) {

            insert(redeLoja.get(i));

            // The progress text takes the one-based position and the total. With 4 rows, the last
            // message gets 4 and 4.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO","Rede Loja"), i + 1, redeLoja.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);

        }
    }

    /**
     * Only codRede and desRede are set on each result. DISTINCT makes a chain with many stores
     * appear once. With no ORDER BY, the order is whatever SQLite returns.
     */
    public ArrayList<RedeLoja> select() throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("SELECT DISTINCT codRede, desRede FROM TB_Rede_Loja ");

        Cursor c = executaQuery(sbQuery.toString());
        ArrayList<RedeLoja> redeLoja = new ArrayList<>();

        if(c != null && c.moveToFirst()) {

            do {
                mRedeLoja = new RedeLoja();
                mRedeLoja.setCodRede(c.getInt(c.getColumnIndex("codRede")));
                mRedeLoja.setDesRede(c.getString(c.getColumnIndex("desRede")));

                redeLoja.add(mRedeLoja);

            } while (c.moveToNext());

        }

        if(c != null)
            c.close();

        return redeLoja;
    }

    /**
     * IN with a single placeholder matches one code, the same as equality. Only the store fields
     * are set; codRede and desRede are not read back. A null or empty cursor gives an empty list.
     */
    public ArrayList<RedeLoja> select(Integer codRede) throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("SELECT * FROM TB_Rede_Loja WHERE codRede IN (?) ");

        Cursor c = executaQuery(sbQuery.toString(), codRede);
        ArrayList<RedeLoja> redeLoja = new ArrayList<>();

        if(c != null && c.moveToFirst()) {

            do {
                mRedeLoja = new RedeLoja();
                mRedeLoja.setCodLoja(c.getInt(c.getColumnIndex("codLoja")));
                mRedeLoja.setNomeLoja(c.getString(c.getColumnIndex("nomeLoja")));
                mRedeLoja.setEndereco(c.getString(c.getColumnIndex("endereco")));
                mRedeLoja.setCidade(c.getString(c.getColumnIndex("cidade")));
                redeLoja.add(mRedeLoja);

            } while (c.moveToNext());
        }

        if(c != null)
            c.close();

        return redeLoja;
    }
}
