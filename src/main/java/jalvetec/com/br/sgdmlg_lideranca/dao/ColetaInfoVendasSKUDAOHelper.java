/*
 * Inserts, deletes and reads the SKU lines of sales invoices. Unlike the invoice helper, insert
 * takes the parent invoice id from the SKU object and returns the new row id directly. Lines can
 * therefore be added to an existing invoice without inserting the invoice on the same instance.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendasSKU;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaInfoVendasSKUDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private SQLiteDatabase db;
    private Long id;

    public ColetaInfoVendasSKUDAOHelper(final SQLiteDatabase db) throws Exception {
        super(db);

        this.db = db;
    }



    /**
     * Returns the row id that SQLiteDatabase.insert yields, which is -1 when the row could not be
     * written. The caller must set idColetaInfoVendas on sku first, since that value is the only
     * link to the invoice.
     */
    public Long insert(ColetaInfoVendasSKU sku) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("TB_Coleta_InfoVendas_SKU");

        ContentValues values = new ContentValues();

        values.put("idColetaInfoVendas", sku.getIdColetaInfoVendas());
        values.put("codSku", sku.getCodSku());
        values.put("qtdVendida", sku.getQtdVendida());
        values.put("vlrPrecoUnitario", sku.getVlrPrecoUnitario());

        return db.insert(this.sbQuery.toString(), null, values);

    }


    /**
     * Deletes one line by its row id; the invoice and its other lines stay.
     */
    public void delete(ColetaInfoVendasSKU info) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_InfoVendas_SKU WHERE id = ? ");

        executaNoQuery(this.sbQuery.toString(), info.getId());


    }



    /**
     * All rows go into one object, so it ends with the last row the cursor visited, or with
     * default field values if the table is empty.
     */
    public ColetaInfoVendasSKU selLista() throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT * FROM TB_Coleta_InfoVendas_SKU");

        ColetaInfoVendasSKU obj = new ColetaInfoVendasSKU();

        final Cursor cr = executaQuery(this.sbQuery.toString());
        if (cr != null && cr.moveToFirst()) {
            do {
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setIdColetaInfoVendas(cr.getInt(cr.getColumnIndex("idColetaInfoVendas")));
                obj.setCodSku(cr.getInt(cr.getColumnIndex("codSku")));
                obj.setQtdVendida(cr.getInt(cr.getColumnIndex("qtdVendida")));
                // The unit price is read as text, matching the String setter, so no numeric
                // conversion happens here.
                obj.setVlrPrecoUnitario(cr.getString(cr.getColumnIndex("vlrPrecoUnitario")));

            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return obj;
    }

    /**
     * Filters the SKU table on its own codPesquisa column, so lines are chosen by survey code
     * without joining the invoice table. No match yields an empty list.
     */
    public ArrayList<ColetaInfoVendasSKU> selLista(Integer codPesquisa) throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT * FROM TB_Coleta_InfoVendas_SKU ");
        this.sbQuery.append("where codPesquisa = ?");


        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa);

        ArrayList<ColetaInfoVendasSKU> lista = new ArrayList<ColetaInfoVendasSKU>();
        if (cr != null && cr.moveToFirst()) {
            do {
                ColetaInfoVendasSKU obj = new ColetaInfoVendasSKU();
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setIdColetaInfoVendas(cr.getInt(cr.getColumnIndex("idColetaInfoVendas")));
                obj.setCodSku(cr.getInt(cr.getColumnIndex("codSku")));
                obj.setQtdVendida(cr.getInt(cr.getColumnIndex("qtdVendida")));
                obj.setVlrPrecoUnitario(cr.getString(cr.getColumnIndex("vlrPrecoUnitario")));

                lista.add(obj);

            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return lista;
    }


}
