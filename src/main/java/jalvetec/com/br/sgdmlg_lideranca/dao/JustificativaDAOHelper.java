/*
 * Stores justification reasons in TB_Justificativa and reads them back as lists. inserir writes a
 * downloaded list with progress reporting. selectColeta and selectAtraso return the reasons
 * flagged for collection or for delay, each list headed by the placeholder that retornaSelecione
 * builds, so index 0 is never a stored reason.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class JustificativaDAOHelper extends DAOHelper {
    private StringBuilder sbQuery;
    /**
     * Scratch holder reused by both selects. Each row gets a new object, so the list entries stay
     * distinct, and after a select the field points at the last row read.
     */
    private Justificativa mJustificativa;

    public JustificativaDAOHelper(SQLiteDatabase sqLiteDatabase) throws Exception {
        super(sqLiteDatabase);
    }

    public void insert(Justificativa justificativa) throws Exception {
        sbQuery = new StringBuilder();
        // Placeholders bind in the order of the five getter values below.
        sbQuery.append("INSERT INTO TB_Justificativa (codJustificativa, desJustificativa, flJustificaColeta, flJustificaAtraso, flFoto) VALUES(?,?,?,?,?)");
        executaNoQuery(sbQuery.toString(),
                justificativa.getCodJustificativa(),
                justificativa.getDesJustificativa(),
                justificativa.getFlJustificaColeta(),
                justificativa.getFlJustificaAtraso(),
                justificativa.getFlFoto()
        );
    }

    /**
     * Same progress pattern as the other DAO helpers: total first, then the one-based position after
     * each insert. An empty list only sets the total.
     */
    public void inserir(List<Justificativa> lst, Context pContext) throws Exception {
        Util.manipulaLoading(pContext, lst.size(), "", 3);
        for (int i = 0; i < lst.size(); i++) {
            insert(lst.get(i));
            // The resource text has "_TIPO" replaced by the list name and is formatted with the
            // one-based position and the total; the third of 10 reasons passes 3 and 10.
            Util.manipulaLoading(pContext, 0, String.format(pContext.getResources().getString(R.string.manipulacao).replace("_TIPO", "Lista de Justificativas"), i + 1, lst.size()), 1);
            Util.manipulaLoading(pContext, i + 1, "", 2);
        }
    }

    public ArrayList<Justificativa> selectColeta() throws Exception {
        sbQuery = new StringBuilder();
        // A flag matches only when it equals 1; a reason with both flags at 1 appears in this list
        // and in selectAtraso.
        sbQuery.append("SELECT * FROM TB_Justificativa WHERE flJustificaColeta = 1 ");

        ArrayList<Justificativa> lstJutificativa = new ArrayList<Justificativa>();
        // The placeholder is added before the query runs, so the returned list has at least one
        // entry even when the cursor is null or empty; stored reasons start at index 1.
        lstJutificativa.add(retornaSelecione());
        Cursor mCursor = executaQuery(sbQuery.toString());
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    mJustificativa = new Justificativa();
                    mJustificativa.setCodJustificativa(mCursor.getInt(mCursor.getColumnIndex("codJustificativa")));
                    mJustificativa.setDesJustificativa(mCursor.getString(mCursor.getColumnIndex("desJustificativa")));
                    mJustificativa.setFlJustificaColeta(mCursor.getInt(mCursor.getColumnIndex("flJustificaColeta")));
                    mJustificativa.setFlJustificaAtraso(mCursor.getInt(mCursor.getColumnIndex("flJustificaAtraso")));
                    mJustificativa.setFlFoto(mCursor.getInt(mCursor.getColumnIndex("flFoto")));
                    lstJutificativa.add(mJustificativa);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return lstJutificativa;
    }

    public ArrayList<Justificativa> selectAtraso() throws Exception {
        sbQuery = new StringBuilder();
        // Same shape as selectColeta, filtered on the delay flag instead.
        sbQuery.append("SELECT * FROM TB_Justificativa WHERE flJustificaAtraso = 1 ");

        ArrayList<Justificativa> lstJutificativa = new ArrayList<Justificativa>();
        // As in selectColeta, the size is the number of matching rows plus one.
        lstJutificativa.add(retornaSelecione());
        Cursor mCursor = executaQuery(sbQuery.toString());
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    mJustificativa = new Justificativa();
                    mJustificativa.setCodJustificativa(mCursor.getInt(mCursor.getColumnIndex("codJustificativa")));
                    mJustificativa.setDesJustificativa(mCursor.getString(mCursor.getColumnIndex("desJustificativa")));
                    mJustificativa.setFlJustificaColeta(mCursor.getInt(mCursor.getColumnIndex("flJustificaColeta")));
                    mJustificativa.setFlJustificaAtraso(mCursor.getInt(mCursor.getColumnIndex("flJustificaAtraso")));
                    mJustificativa.setFlFoto(mCursor.getInt(mCursor.getColumnIndex("flFoto")));
                    lstJutificativa.add(mJustificativa);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return lstJutificativa;
    }

    // Default "Selecione" entry placed first in the lists
    public Justificativa retornaSelecione() {
        // Code 0 marks the placeholder. Both flags are 1, the same values the two queries filter
        // on, and flFoto is 0.
        Justificativa justificativa = new Justificativa();
        justificativa.setCodJustificativa(0);
        justificativa.setDesJustificativa("Selecione");
        justificativa.setFlJustificaColeta(1);
        justificativa.setFlJustificaAtraso(1);
        justificativa.setFlFoto(0);
        return justificativa;
    }
}
