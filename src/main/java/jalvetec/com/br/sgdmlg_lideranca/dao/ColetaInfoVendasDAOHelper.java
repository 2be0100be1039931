/*
 * Persists sales-invoice collection records and their SKU lines in SQLite. insert writes the
 * invoice row and keeps its generated id in a field, and inserir and insertInfoVendasSKU then use
 * that id as the foreign key of each SKU line. Those two calls must therefore follow insert on the
 * same instance. selLista by survey code lists invoices with a status derived from whether SKU
 * lines exist. update rewrites the editable invoice fields, delete removes an invoice with its
 * lines, and validadPreenchimento reduces a survey's invoices to a completeness code.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendasSKU;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaInfoVendasDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private SQLiteDatabase db;
    /**
     * Row id of the invoice last inserted by this instance. It stays null until insert runs, and
     * every later SKU insert reuses it.
     */
    private Long id;

    public ColetaInfoVendasDAOHelper(final SQLiteDatabase db) throws Exception {
        super(db);

        this.db = db;
    }



    public Integer insert(ColetaInfoVendas info) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("TB_Coleta_InfoVendas");

        ContentValues values = new ContentValues();

        values.put("codPesquisa", info.getCodPesquisa());
        values.put("dataNF", info.getDataNF());
        values.put("numNF", info.getNumNF());
        values.put("vlrNF", info.getVlrNF());
        values.put("pathFoto", info.getPathFoto());
        values.put("flEnviada", info.getFlEnviada());

        // db.insert returns -1 if the row could not be written, and that value is both stored and
        // returned.
        id = db.insert(this.sbQuery.toString(), null, values);
        // Converts the long row id through a string; a row id above the int range makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(""+id);

    }

    /**
     * Inserts the SKU lines in list order, all under the invoice id stored by the last insert; an
     * empty list writes nothing.
     */
    public void inserir(ArrayList<ColetaInfoVendasSKU> list) throws Exception {
        for ( int i = 0 ; i < list.size(); i++){

            insertInfoVendasSKU(list.get(i));

        }
    }


    /**
     * Requires a prior insert on this instance, because with id still null, id.toString() throws a
     * NullPointerException. Any parent id already set on sku is ignored in favor of the field.
     */
    public void insertInfoVendasSKU(ColetaInfoVendasSKU sku) throws Exception{

        this.sbQuery = new StringBuilder();

        this.sbQuery.append("INSERT INTO TB_Coleta_InfoVendas_SKU (idColetaInfoVendas, codSku, qtdVendida, vlrPrecoUnitario)");
        this.sbQuery.append("VALUES (?,?,?,?) ");

        executaNoQuery(this.sbQuery.toString(), Integer.parseInt(id.toString()), sku.getCodSku(), sku.getQtdVendida(), sku.getVlrPrecoUnitario()  );

    }

    /**
     * Removes the invoice row first, then every SKU line whose idColetaInfoVendas equals the same
     * id.
     */
    public void delete(ColetaInfoVendas info) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_InfoVendas WHERE id = ? ");

        executaNoQuery(this.sbQuery.toString(), info.getId());


        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_InfoVendas_SKU WHERE idColetaInfoVendas = ? ");

        executaNoQuery(this.sbQuery.toString(), info.getId());


    }



    /**
     * All rows are copied into one object, so it ends with the last row visited, or default values
     * when the table is empty.
     */
    public ColetaInfoVendas selLista() throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT * FROM TB_Coleta_InfoVendas");

        ColetaInfoVendas obj = new ColetaInfoVendas();

        final Cursor cr = executaQuery(this.sbQuery.toString());
        if (cr != null && cr.moveToFirst()) {
            do {
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setCodPesquisa(cr.getInt(cr.getColumnIndex("codPesquisa")));
                obj.setDataNF(cr.getString(cr.getColumnIndex("dataNF")));
                obj.setNumNF(cr.getString(cr.getColumnIndex("numNF")));
                obj.setVlrNF(cr.getString(cr.getColumnIndex("vlrNF")));
                obj.setPathFoto(cr.getString(cr.getColumnIndex("pathFoto")));
                obj.setFlEnviada(cr.getInt(cr.getColumnIndex("flEnviada")));

            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return obj;
    }

    public ArrayList<ColetaInfoVendas> selLista(Integer codPesquisa) throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT distinct t.id, t.codPesquisa, t.dataNF, t.numNF, vlrNF, pathFoto, '0' as flEnviada, case when s.codSku > 0 then 2 else 1 end as flStatus from TB_Coleta_InfoVendas as t ");
        this.sbQuery.append("left join TB_Coleta_InfoVendas_SKU as s on t.id = s.idColetaInfoVendas ");
        this.sbQuery.append("where codPesquisa = ?");

        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa);

        ArrayList<ColetaInfoVendas> lista = new ArrayList<ColetaInfoVendas>();
        if (cr != null && cr.moveToFirst()) {
            do {
                ColetaInfoVendas obj = new ColetaInfoVendas();
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setCodPesquisa(cr.getInt(cr.getColumnIndex("codPesquisa")));
                obj.setDataNF(cr.getString(cr.getColumnIndex("dataNF")));
                obj.setNumNF(cr.getString(cr.getColumnIndex("numNF")));
                obj.setVlrNF(cr.getString(cr.getColumnIndex("vlrNF")));
                obj.setPathFoto(cr.getString(cr.getColumnIndex("pathFoto")));
                // Always 0 here, because the query selects a constant for this column.
                obj.setFlEnviada(cr.getInt(cr.getColumnIndex("flEnviada")));
                obj.setFlStatus(cr.getInt(cr.getColumnIndex("flStatus")));

                lista.add(obj);


            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return lista;
    }


    /**
     * Only dataNF, numNF, vlrNF and pathFoto change; codPesquisa and flEnviada keep their stored
     * values.
     */
    public void update(ColetaInfoVendas coletaInfoVendas) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("UPDATE TB_Coleta_InfoVendas SET  dataNF = ?, numNF = ?, vlrNF = ?, pathFoto = ? ");
        this.sbQuery.append("where id = ? ");


        executaNoQuery(this.sbQuery.toString(),
                coletaInfoVendas.getDataNF(),
                coletaInfoVendas.getNumNF(),
                coletaInfoVendas.getVlrNF(),
                coletaInfoVendas.getPathFoto(),
                coletaInfoVendas.getId());

    }

    public Integer validadPreenchimento(Integer codPesquisa) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT      ");
        // Each invoice contributes qtdColeto 0 or 1, and the sum reaches the count only when all
        // are 1. So status is 1 only when at least one invoice exists and every invoice has SKU
        // lines.
        this.sbQuery.append("CASE WHEN COUNT(id) > 0 AND SUM(qtdColeto) >= COUNT(id) THEN 1 ELSE 0 END AS status,  ");
        this.sbQuery.append("COUNT(id) as qtd ");
        this.sbQuery.append("FROM ");
        this.sbQuery.append("( ");
        this.sbQuery.append("   SELECT  ");
        this.sbQuery.append("      DISTINCT iv.*,  ");
        // Correlated subquery: qtdColeto is 1 when the invoice has one or more SKU lines, else 0.
        this.sbQuery.append("      CASE WHEN (SELECT COUNT(1) FROM TB_Coleta_InfoVendas_SKU ivs WHERE ivs.idColetaInfoVendas = iv.id) > 0 THEN 1 ELSE 0 END AS qtdColeto ");
        this.sbQuery.append("   FROM TB_Coleta_InfoVendas iv ");
        this.sbQuery.append("   WHERE        iv.codPesquisa IN (?) ");
        this.sbQuery.append(") X ");

        Integer flag = 0;

        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa);
        // An aggregate with no GROUP BY returns exactly one row even when no invoice matches, so
        // moveToFirst succeeds whenever the query runs.
        if (cr != null && cr.moveToFirst()) {

            // Result codes: 0 when the survey has no invoices, 1 when some invoice lacks SKU
            // lines, and 2 when all of them have lines. Example: three invoices, two with lines,
            // give qtd 3 and a sum of 2, so status is 0 and the method returns 1.
            if(cr.getInt(cr.getColumnIndex("qtd")) != 0) {

                if (cr.getInt(cr.getColumnIndex("qtd")) > 0 && cr.getInt(cr.getColumnIndex("status")) == 0) {
                    flag = 1;
                } else if (cr.getInt(cr.getColumnIndex("qtd")) > 0 && cr.getInt(cr.getColumnIndex("status")) == 1) {
                    flag = 2;
                }
            }


        }

        cr.close();

        return flag;

    }

}
