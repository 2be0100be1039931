/*
 * Stores and reads Black Friday sales in local SQLite through the DAOHelper base, across three
 * tables that share the key codPesquisaServidorInfoVendas: TB_BlackFriday holds the sale header,
 * TB_BlackFriday_Sku its items and TB_Coleta_BlackFriday_Fotos its photos. The bulk inserters
 * write one row per list element and report progress through Util.manipulaLoading at every step.
 * Reads go from store to sale to photos: select() lists the stores, select(codLoja) returns that
 * store's sales with their photos attached, and selectSku fetches the items of one sale on demand.
 * Sync state lives in the header's flEnviado column, which quantidade counts and update sets.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaBlackFridayFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class BlackFridayDAOHelper extends DAOHelper{
    public BlackFridayDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Writes one header row; the twelve values bind in the order of the column list, so a new
     * column needs its getter added at the same position. id is not among the bound columns, yet
     * select(codLoja) reads it back.
     */
    public void insert(BlackFriday blackFriday) throws Exception {
        executaNoQuery(new StringBuilder()
                .append("INSERT INTO TB_BlackFriday ")
                .append("(codPesquisaServidor, ")
                .append("codPesquisaServidorInfoVendas, ")
                .append("dataPesquisaServidor, ")
                .append("desRede, ")
                .append("codLoja, ")
                .append("nomLoja, ")
                .append("nomeVendedor, ")
                .append("cpfVendedor, ")
                .append("numeroNota, ")
                .append("dtaNota, ")
                .append("foto, ")
                .append("flEnviado) ")
                .append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?)").toString(),
                blackFriday.getCodPesquisaServidor(),
                blackFriday.getCodPesquisaServidorInfoVendas(),
                blackFriday.getDataPesquisaServidor(),
                blackFriday.getDesRede(),
                blackFriday.getCodLoja(),
                blackFriday.getNomLoja(),
                blackFriday.getNomeVendedor(),
                blackFriday.getCpfVendedor(),
                blackFriday.getNumeroNota(),
                blackFriday.getDtaNota(),
                blackFriday.getFoto(),
                blackFriday.getFlEnviado());
    }

    /**
     * Inserts the list one row at a time. Util.manipulaLoading is called with mode 3 and the list
     * size before the loop, then for each row with mode 1 and a message, and with mode 2 and the
     * count done so far. The message is the R.string.manipulacao text with _TIPO replaced by the
     * label, its format slots filled with the position and the total, e.g. 2 and 5 for the second
     * of five rows. An empty list still makes the first call with size 0 and inserts nothing. A
     * failing insert throws out of the loop, so later elements are not processed.
     */
    public void inserir(ArrayList<BlackFriday> lista, Context context) throws Exception{
        int i;
        Util.manipulaLoading(context, lista.size(), "", 3);
        for (i = 0; i < lista.size(); i++) {
            insert(lista.get(i));
            Util.manipulaLoading(
                    context,
                    0,
                    String.format(
                            context.getResources().getString(R.string.manipulacao).replace("_TIPO", "BlackFriday!"),
                            i + 1,
                            lista.size()
                    ),
                    1
            );
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    /**
     * Writes one item row linked to its sale by codPesquisaServidorInfoVendas; vlrVenda is bound
     * exactly as the getter returns it, and selectSku reformats it on the way out.
     */
    public void insert(BlackFridaySku blackFriday) throws Exception{
        executaNoQuery(new StringBuilder()
                .append("INSERT INTO TB_BlackFriday_Sku ")
                .append("(codPesquisaServidorInfoVendas, ")
                .append("codSku, ")
                .append("desSku, ")
                .append("qtd, ")
                .append("vlrVenda) ")
                .append("VALUES(?,?,?,?,?)").toString(),
                blackFriday.getCodPesquisaServidorInfoVendas(),
                blackFriday.getCodSku(),
                blackFriday.getDesSku(),
                blackFriday.getQtd(),
                blackFriday.getVlrVenda());
    }

    /**
     * Uses the same progress sequence as inserir, labelled BlackFriday Sku instead.
     */
    public void inserirSku(ArrayList<BlackFridaySku> lista, Context context) throws Exception{
        int i;
        Util.manipulaLoading(context, lista.size(), "", 3);
        for (i = 0; i < lista.size(); i++) {
            insert(lista.get(i));
            Util.manipulaLoading(
                    context,
                    0,
                    String.format(
                            context.getResources().getString(R.string.manipulacao).replace("_TIPO", "BlackFriday Sku"),
                            i + 1,
                            lista.size()
                    ),
                    1
            );
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    /**
     * Writes one photo row for a sale; tipo tells apart photos of the same sale, and flEnviado is
     * stored as given.
     */
    public void insert(ColetaBlackFridayFotos fotos) throws Exception{
        executaNoQuery(new StringBuilder()
                .append("INSERT INTO TB_Coleta_BlackFriday_Fotos ")
                .append("(codPesquisaServidorInfoVendas, ")
                .append("tipo, ")
                .append("foto, ")
                .append("flEnviado) ")
                .append("VALUES(?,?,?,?)").toString(),
                fotos.getCodPesquisaServidorInfoVendas(),
                fotos.getTipo(),
                fotos.getFoto(),
                fotos.getFlEnviado());
    }

    /**
     * Removes only the photo rows of the sale; its header and SKU rows stay. IN with a single
     * placeholder matches like an equality test.
     */
    public void deletar(Integer codPesquisaServidorInfoVendas) throws Exception{
        executaNoQuery(new StringBuilder()
                .append("DELETE FROM TB_Coleta_BlackFriday_Fotos ")
                .append("WHERE codPesquisaServidorInfoVendas IN (?) ").toString(), codPesquisaServidorInfoVendas);
    }

    /**
     * Marks every header row with this key as sent, which removes those rows from quantidade's
     * count. The flEnviado of the sale's photo rows is left unchanged.
     */
    public void update(Integer codPesquisaServidorInfoVendas) throws Exception{
        executaNoQuery(new StringBuilder()
                .append("UPDATE TB_BlackFriday ")
                .append("SET flEnviado = 1 ")
                .append("WHERE codPesquisaServidorInfoVendas IN (?) ").toString(), codPesquisaServidorInfoVendas);
    }


    /**
     * Empties all three tables, headers first, then items, then photos, each as its own statement.
     */
    public void deleteTudo(){
        executaNoQuery(new StringBuilder()
                .append("DELETE FROM TB_BlackFriday ").toString());
        executaNoQuery(new StringBuilder()
                .append("DELETE FROM TB_BlackFriday_Sku ").toString());
        executaNoQuery(new StringBuilder()
                .append("DELETE FROM TB_Coleta_BlackFriday_Fotos ").toString());
    }

    /**
     * The result always starts with the placeholder from selecione (codLoja 0, SELECIONE), so real
     * stores begin at index 1, and an empty table yields a list of one element. DISTINCT applies
     * to the pair of columns, so a codLoja stored under two different names appears twice.
     */
    public ArrayList<BlackFriday> select() throws Exception {
        StringBuilder sbQuery = new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("codLoja, ")
                .append("nomLoja ")
                .append("FROM TB_BlackFriday ");
        ArrayList<BlackFriday> listaRetorno = new ArrayList<>();
        listaRetorno.add(selecione());
        Cursor cursor = executaQuery(sbQuery.toString());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BlackFriday blackFriday = new BlackFriday();
                blackFriday.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                blackFriday.setNomLoja(cursor.getString(cursor.getColumnIndex("nomLoja")));
                listaRetorno.add(blackFriday);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaRetorno;
    }

    /**
     * Counts unsent headers by fetching every matching row and taking the cursor's row count; with
     * three rows at flEnviado 0 and two at 1, the result is 3.
     */
    public Integer quantidade() throws Exception{
        Integer qtd = 0;
        StringBuilder sbQuery = new StringBuilder()
                .append("SELECT * FROM TB_BlackFriday ")
                .append("WHERE flEnviado = 0 ");

        Cursor cursor = executaQuery(sbQuery.toString());
        qtd = cursor.getCount();
        cursor.close();
        return qtd;
    }

    /**
     * Reads every header column of the store's sales into new objects; the items are not loaded
     * here and must be fetched with selectSku.
     */
    public ArrayList<BlackFriday> select(Integer codLoja) throws Exception {
        StringBuilder sbQuery = new StringBuilder()
                .append("SELECT * FROM TB_BlackFriday ")
                .append("WHERE codLoja IN (?) ");
        ArrayList<BlackFriday> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codLoja);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BlackFriday blackFriday = new BlackFriday();
                blackFriday.setId(cursor.getInt(cursor.getColumnIndex("id")));
                blackFriday.setCodPesquisaServidor(cursor.getInt(cursor.getColumnIndex("codPesquisaServidor")));
                blackFriday.setCodPesquisaServidorInfoVendas(cursor.getInt(cursor.getColumnIndex("codPesquisaServidorInfoVendas")));
                blackFriday.setDataPesquisaServidor(cursor.getString(cursor.getColumnIndex("dataPesquisaServidor")));
                blackFriday.setDesRede(cursor.getString(cursor.getColumnIndex("desRede")));
                blackFriday.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                blackFriday.setNomLoja(cursor.getString(cursor.getColumnIndex("nomLoja")));
                blackFriday.setNomeVendedor(cursor.getString(cursor.getColumnIndex("nomeVendedor")));
                blackFriday.setCpfVendedor(cursor.getString(cursor.getColumnIndex("cpfVendedor")));
                blackFriday.setNumeroNota(cursor.getString(cursor.getColumnIndex("numeroNota")));
                blackFriday.setDtaNota(cursor.getString(cursor.getColumnIndex("dtaNota")));
                blackFriday.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                blackFriday.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                // Runs one extra query per sale to attach its photos by
                // codPesquisaServidorInfoVendas, so n sales cost n + 1 queries.
                blackFriday.setmListaFotos(selectFotos(blackFriday.getCodPesquisaServidorInfoVendas()));
                listaRetorno.add(blackFriday);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaRetorno;
    }

    /**
     * Returns the item rows of one sale, in the order the query yields them.
     */
    public ArrayList<BlackFridaySku> selectSku(Integer codPesquisaServidorInfoVendas) throws Exception{
        StringBuilder sbQuery = new StringBuilder()
                .append("SELECT * FROM TB_BlackFriday_Sku ")
                .append("WHERE codPesquisaServidorInfoVendas IN (?) ");
        ArrayList<BlackFridaySku> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPesquisaServidorInfoVendas);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BlackFridaySku blackFridaySku = new BlackFridaySku();
                blackFridaySku.setId(cursor.getInt(cursor.getColumnIndex("id")));
                blackFridaySku.setCodPesquisaServidorInfoVendas(cursor.getInt(cursor.getColumnIndex("codPesquisaServidorInfoVendas")));
                blackFridaySku.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                blackFridaySku.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                blackFridaySku.setQtd(cursor.getInt(cursor.getColumnIndex("qtd")));
                // vlrVenda is read as text and parsed; a value that is a number is formatted as
                // Brazilian real currency, e.g. 1234.5 becomes R$ 1.234,50, and only a value that
                // parses to NaN is kept as the raw text.
                if(!Double.isNaN(Double.parseDouble(cursor.getString(cursor.getColumnIndex("vlrVenda")))))
                    blackFridaySku.setVlrVenda(NumberFormat.getCurrencyInstance(new Locale("pt","BR")).format(Double.parseDouble(cursor.getString(cursor.getColumnIndex("vlrVenda")))));
                else
                    blackFridaySku.setVlrVenda(cursor.getString(cursor.getColumnIndex("vlrVenda")));
                listaRetorno.add(blackFridaySku);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaRetorno;
    }

    /**
     * Returns the photo rows of one sale; id is not read, so the returned objects carry no id.
     */
    public ArrayList<ColetaBlackFridayFotos> selectFotos(Integer codPesquisaServidorInfoVendas) throws Exception{
        StringBuilder sbQuery = new StringBuilder()
                .append("SELECT * FROM TB_Coleta_BlackFriday_Fotos ")
                .append("WHERE codPesquisaServidorInfoVendas IN (?) ");
        ArrayList<ColetaBlackFridayFotos> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPesquisaServidorInfoVendas);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaBlackFridayFotos coletaBlackFridayFotos = new ColetaBlackFridayFotos();
                coletaBlackFridayFotos.setCodPesquisaServidorInfoVendas(cursor.getInt(cursor.getColumnIndex("codPesquisaServidorInfoVendas")));
                coletaBlackFridayFotos.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                coletaBlackFridayFotos.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                coletaBlackFridayFotos.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                listaRetorno.add(coletaBlackFridayFotos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaRetorno;
    }

    /**
     * Builds the placeholder that select() puts at the head of its list, with codLoja 0 and the
     * label SELECIONE; each call returns a new instance.
     */
    public BlackFriday selecione(){
        BlackFriday blackFriday = new BlackFriday();
        blackFriday.setCodLoja(0);
        blackFriday.setNomLoja("SELECIONE");
        return blackFriday;
    }

}
