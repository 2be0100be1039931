/*
 * Stores and reads execution-type rows of TB_Tipo_Execucao, each holding a code, a description and
 * a minimum and a maximum photo count. Single rows go in through insert, and inserir feeds a whole
 * list through it while reporting progress through Util.manipulaLoading. sel returns every row,
 * and lista returns only the rows matching one code; both map columns to TipoExecucao the same
 * way. Every method rebuilds sbQuery before use, so no SQL carries over between calls.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.TipoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class TipoExecucaoDAOHelper extends DAOHelper {
    private StringBuilder sbQuery;
    /**
     * Reused by sel and lista for each row. Every row gets a new instance, so list entries stay
     * separate, and after a read the field points at the last row mapped.
     */
    private TipoExecucao mTipoExecucao;

    public TipoExecucaoDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception{
        super(pSQLiteDatabase);
    }

    public void insert(TipoExecucao pTipoExecucao) throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Tipo_Execucao (codTipoExecucao, desTipoExecucao, qtdFotoMin, qtdFotoMax ) VALUES(?,?,?,?)");

        // The four values bind to the placeholders in column order, so their order must match the
        // column list above.
        executaNoQuery(sbQuery.toString(), pTipoExecucao.getCodTipoExecucao(), pTipoExecucao.getDesTipoExecucao(), pTipoExecucao.getQtdFotoMin(), pTipoExecucao.getQtdFotoMax());
    }

    public void inserir(ArrayList<TipoExecucao> pTipoExecucao, Context context) throws Exception{
        // The list size is reported once before the loop. For each row, a label and then the count
        // of rows done (i + 1) are reported after the insert, so a three-item list ends by
        // reporting 3.
        Util.manipulaLoading(context, pTipoExecucao.size(), "", 3);
        for (int i = 0; i < pTipoExecucao.size(); i++) {
            insert(pTipoExecucao.get( i ));
            // The position shown is one-based, so the first row reports 1 of N.
            Util.manipulaLoading(context, 0, String.format( context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Tipo Execução!"), i + 1, pTipoExecucao.size() ), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    public ArrayList<TipoExecucao> sel() throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Tipo_Execucao");

        ArrayList<TipoExecucao> lstTipoExecucao = new ArrayList<TipoExecucao>();

        Cursor cursor = executaQuery(sbQuery.toString());

        // moveToFirst returns false on an empty result, so an empty table yields an empty list
        // without reading any row.
        if (cursor != null && cursor.moveToFirst()){
            do {
                mTipoExecucao = new TipoExecucao();
                mTipoExecucao.setCodTipoExecucao(cursor.getInt(cursor.getColumnIndex("codTipoExecucao")));
                mTipoExecucao.setDesTipoExecucao(cursor.getString(cursor.getColumnIndex("desTipoExecucao")));
                mTipoExecucao.setQtdFotoMin(cursor.getInt(cursor.getColumnIndex("qtdFotoMin")));
                mTipoExecucao.setQtdFotoMax(cursor.getInt(cursor.getColumnIndex("qtdFotoMax")));

                lstTipoExecucao.add(mTipoExecucao);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return lstTipoExecucao;
    }

    public ArrayList<TipoExecucao> lista(String pCodTipoExecucao) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Tipo_Execucao WHERE codTipoExecucao = ?");

        ArrayList<TipoExecucao> lstTipoExecucao = new ArrayList<TipoExecucao>();

        // A null argument throws NullPointerException at toUpperCase before any query runs. For a
        // numeric string such as "12", upper-casing leaves the bound value unchanged.
        Cursor cursor = executaQuery(sbQuery.toString(), pCodTipoExecucao.toUpperCase());

        if (cursor != null && cursor.moveToFirst()){
            do {
                mTipoExecucao = new TipoExecucao();
                mTipoExecucao.setCodTipoExecucao(cursor.getInt(cursor.getColumnIndex("codTipoExecucao")));
                mTipoExecucao.setDesTipoExecucao(cursor.getString(cursor.getColumnIndex("desTipoExecucao")));
                mTipoExecucao.setQtdFotoMin(cursor.getInt(cursor.getColumnIndex("qtdFotoMin")));
                mTipoExecucao.setQtdFotoMax(cursor.getInt(cursor.getColumnIndex("qtdFotoMax")));

                lstTipoExecucao.add(mTipoExecucao);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return lstTipoExecucao;
    }

}
