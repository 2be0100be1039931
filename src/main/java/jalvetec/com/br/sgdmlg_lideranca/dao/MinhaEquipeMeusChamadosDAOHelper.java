/*
 * Keeps a local copy of call records in TB_Meus_Chamados. inserir loads a list row by row while
 * driving a loading indicator, deletar empties the table, and two select overloads read it back.
 * One select filters by person, date range and optional status, and the other counts a person's
 * rows. Inserts go through the raw SQLiteDatabase handle, while deletes and reads use the
 * inherited helpers with positional bindings.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.util.FormataData;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class MinhaEquipeMeusChamadosDAOHelper extends DAOHelper {

    /**
     * Same handle passed to the base class; only insert uses it.
     */
    private SQLiteDatabase db = null;

    public MinhaEquipeMeusChamadosDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
        this.db = db;
    }

    /**
     * Maps each model field to the column of the same name and inserts one row.
     */
    public void insert(MinhaEquipeMeusChamados item) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("TB_Meus_Chamados");
        ContentValues cv = new ContentValues();
        cv.put("codPessoa", item.getCodPessoa());
        cv.put("codAtendimentoChamado", item.getCodAtendimentoChamado());
        cv.put("dtaAtendimento", item.getDtaAtendimento());
        cv.put("desDepartamento", item.getDesDepartamento());
        cv.put("desTipoAtendimento", item.getDesTipoAtendimento());
        cv.put("nomeLoja", item.getNomeLoja());
        cv.put("desProduto", item.getDesProduto());
        cv.put("staAtendimentoChamado", item.getStaAtendimentoChamado());
        cv.put("statusChamado", item.getStatusChamado());
        cv.put("descricao", item.getDescricao());
        db.insert(sql.toString(), null, cv);
    }

    /**
     * The loading indicator is set up with the total count first. Then, for each item, the message
     * is updated with the position (starting at 1) and the total, followed by the progress position.
     * With 10 items, the position runs from 1 to 10.
     */
    public void inserir(List<MinhaEquipeMeusChamados> itens, Context mContext) throws Exception {
        Util.manipulaLoading(mContext, itens.size(), "", 3);
        for (int i = 0; i < itens.size(); i++) {
            insert(itens.get(i));
            // The _TIPO token in the string resource is replaced with the section name first, then
            // String.format fills in the 1-based position and the total.
            Util.manipulaLoading(mContext, 0, String.format(mContext.getResources().getString(R.string.manipulacao).replace("_TIPO", "Meus Chamados"), i + 1, itens.size()), 1);
            Util.manipulaLoading(mContext, i + 1, "", 2);
        }
    }

    /**
     * Removes every row for all persons, with no filter.
     */
    public void deletar() throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_Meus_Chamados");
        executaNoQuery(query.toString());
    }

    /**
     * Both bounds must be dd/MM/yyyy strings; otherwise SimpleDateFormat.parse throws
     * ParseException, which reaches the caller. Passing -1 as the status skips the status filter.
     */
    public ArrayList<MinhaEquipeMeusChamados> select(Integer codPessoa, String dtaInicial, String dtaFinal, Integer staAtendimentoChamado) throws Exception {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append("FROM TB_Meus_Chamados ");
        query.append("WHERE codPessoa IN (?) ");

        // dtaAtendimento is stored as dd/MM/yyyy text, so the SQL rebuilds it as yyyyMMdd: year
        // from position 7, month from 4, day from 1. That key sorts like a date, so the two text
        // comparisons form an inclusive range.
        query.append("AND substr(dtaAtendimento,7)||substr(dtaAtendimento,4,2)||substr(dtaAtendimento,1,2) >= ? ");
        query.append("AND substr(dtaAtendimento,7)||substr(dtaAtendimento,4,2)||substr(dtaAtendimento,1,2) <= ? ");

        SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
        Date data1 = formatoData.parse(dtaInicial);
        Date data2 = formatoData.parse(dtaFinal);

        // Parsing and re-formatting normalizes the input, then FormataData turns it into its
        // numeric form. That form is compared as text with the yyyyMMdd key, so it has to use the
        // same digit layout.
        Calendar c1 = FormataData.getCalendar(formatoData.format(data1), FormataData.DiaMesAno);
        dtaInicial = FormataData.get(c1, FormataData.Numerico);
        Calendar c2 = FormataData.getCalendar(formatoData.format(data2), FormataData.DiaMesAno);
        dtaFinal = FormataData.get(c2, FormataData.Numerico);

        if (staAtendimentoChamado != -1) {
            // The status is appended as literal SQL after the date clauses and adds no
            // placeholder, so the bindings stay person, start, end.
            query.append("AND staAtendimentoChamado IN (" + staAtendimentoChamado + ") ");
        }

        ArrayList<MinhaEquipeMeusChamados> itens = new ArrayList<>();

        Cursor cursor = executaQuery(query.toString(), codPessoa, dtaInicial, dtaFinal);

        if (cursor != null && cursor.moveToFirst()) {
            do {

                MinhaEquipeMeusChamados item = new MinhaEquipeMeusChamados();
                item.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                item.setCodAtendimentoChamado(cursor.getLong(cursor.getColumnIndex("codAtendimentoChamado")));
                item.setDtaAtendimento(cursor.getString(cursor.getColumnIndex("dtaAtendimento")));
                item.setDesDepartamento(cursor.getString(cursor.getColumnIndex("desDepartamento")));
                item.setDesTipoAtendimento(cursor.getString(cursor.getColumnIndex("desTipoAtendimento")));
                item.setNomeLoja(cursor.getString(cursor.getColumnIndex("nomeLoja")));
                item.setDesProduto(cursor.getString(cursor.getColumnIndex("desProduto")));
                item.setStaAtendimentoChamado(cursor.getInt(cursor.getColumnIndex("staAtendimentoChamado")));
                item.setStatusChamado(cursor.getString(cursor.getColumnIndex("statusChamado")));
                item.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                itens.add(item);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return itens;
    }

    /**
     * Counts the person's rows by stepping through the cursor; every status is included, and an
     * empty result returns 0.
     */
    public Integer select(Integer codPessoa) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append("FROM TB_Meus_Chamados ");
        query.append("WHERE codPessoa IN (?) ");

        Integer qtdAguardando = 0;
        Cursor cursor = executaQuery(query.toString(), codPessoa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                qtdAguardando++;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return qtdAguardando;
    }
}
