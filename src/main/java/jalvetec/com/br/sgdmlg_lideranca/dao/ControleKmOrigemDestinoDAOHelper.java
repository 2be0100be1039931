/*
 * Saves the origin and destination points used by the mileage control into
 * TB_Controle_KM_Origem_Destino. It reads back the rows whose dataAtualizada equals the string
 * Util.retornaDataFormat gives for dd/MM/yyyy. inserir loops over a list, calling insert for each
 * item while it updates a loading dialog through Util.manipulaLoading. The sbQuery and
 * mControleKmDestinoOrigem fields are rewritten by every call and only keep the last query and
 * last object built.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ControleKmOrigemDestinoDAOHelper extends DAOHelper {

    private ControleKmDestinoOrigem mControleKmDestinoOrigem;

    private StringBuilder sbQuery;

    public ControleKmOrigemDestinoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(ControleKmDestinoOrigem item) throws Exception {

        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Controle_KM_Origem_Destino (codOrigemDestino, desOrigemDestino, latitude, longitude, codTipoOrigemDestino, dataAtualizada) VALUES(?,?,?,?,?,?)");

        // The six values bind to the placeholders in column order. dataAtualizada is stored as the
        // model supplies it, and select later compares it as text.
        executaNoQuery(sbQuery.toString(), item.getCodOrigemDestino(), item.getDesOrigemDestino(), item.getLatitude(), item.getLongitude(), item.getCodTipoOrigemDestino(), item.getDataAtualizada());


    }

    /**
     * The loading dialog is given the total once, then for each item a text and the current index.
     * The text gets the one-based position, so for 5 items the messages run from 1 to 5 of 5.
     */
    public void inserir(ArrayList<ControleKmDestinoOrigem> lstObjeto, Context context) throws Exception {

        Util.manipulaLoading(context, lstObjeto.size(), "", 3);

        // An exception from insert ends the loop and propagates, so the remaining items are
        // neither inserted nor reported to the dialog.
        for (int i = 0; i < lstObjeto.size(); i++) {

            insert(lstObjeto.get(i));

            Util.manipulaLoading(context, 0, String.format(
                    context.getResources().getString(R.string.manipulacao)
                            .replace("_TIPO", "Controle Km!"),
                    i + 1, lstObjeto.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    public ArrayList<ControleKmDestinoOrigem> select() throws Exception {

        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Controle_KM_Origem_Destino WHERE dataAtualizada = ?");

        ArrayList<ControleKmDestinoOrigem> arrCkmDestinoOrigem = new ArrayList<>();

        // The filter is a plain text match against the dd/MM/yyyy string, so a row stored with any
        // other date layout never matches.
        Cursor cursor = executaQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"));

        // A null cursor, or one with no rows, yields an empty list. dataAtualizada is not copied
        // into the returned objects.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                this.mControleKmDestinoOrigem = new ControleKmDestinoOrigem();
                this.mControleKmDestinoOrigem.setCodOrigemDestino(cursor.getInt(cursor.getColumnIndex("codOrigemDestino")));
                this.mControleKmDestinoOrigem.setDesOrigemDestino(cursor.getString(cursor.getColumnIndex("desOrigemDestino")));
                this.mControleKmDestinoOrigem.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                this.mControleKmDestinoOrigem.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                this.mControleKmDestinoOrigem.setCodTipoOrigemDestino(cursor.getInt(cursor.getColumnIndex("codTipoOrigemDestino")));
                arrCkmDestinoOrigem.add(this.mControleKmDestinoOrigem);

            } while (cursor.moveToNext());

        }

        if (cursor != null) {
            cursor.close();
        }

        return arrCkmDestinoOrigem;
    }
}
