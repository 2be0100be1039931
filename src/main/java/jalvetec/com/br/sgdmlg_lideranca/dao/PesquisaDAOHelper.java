/*
 * Writes and reads TB_Pesquisa rows identified by store and person. insert and update both end by
 * calling select, which looks up the row for that store and person whose data falls on today's
 * date. The caller gets that stored row with its id back, or null when no row for today matches.
 * selectDominioPdv runs the same lookup keyed on codPessoaAvaliada, and delete removes a store and
 * person's rows on every date.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class PesquisaDAOHelper extends DAOHelper {

    public PesquisaDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * The eleven values bind in the column order of the INSERT text. The returned object comes
     * from the today-filtered select, so a row whose data is not today's date is stored but is not
     * what comes back.
     */
    public Pesquisa insert(Pesquisa item)throws Exception {

        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO TB_Pesquisa (codLoja, codPessoa, codBu, data, codJustificativa, desJustificativa, foto, flFotoEnviada, flEnviado,codPessoaAvaliada, codRota) VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
        executaNoQuery(query.toString(),
                item.getCodLoja(), item.getCodPessoa(), item.getCodBU(), item.getData(), item.getCodJustificativa(),
                item.getDesJustificativa(), item.getFoto(), item.getFlFotoEnviada(), item.getFlEnviado(),item.getCodPessoaAvaliada(),
                item.getCodRota());
        return select(item.getCodLoja(), item.getCodPessoa());
    }

    public void delete(Integer codPessoa, Integer codLoja)throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM TB_Pesquisa WHERE codPessoa in (?) AND codLoja IN (?)");
        executaNoQuery(query.toString(), codPessoa, codLoja);
    }

    /**
     * Changes only the justification, photo and photo-sent fields of the row with the given id;
     * store, person and date stay as they were. The result is re-read through select by store and
     * person, not by id.
     */
    public Pesquisa update(Pesquisa pesquisa)throws Exception {

        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_Pesquisa SET codJustificativa = ?, ");
        query.append("desJustificativa = ?, foto = ?, flFotoEnviada = ? ");
        query.append("WHERE id IN (?) ");
        executaNoQuery(query.toString(), pesquisa.getCodJustificativa(), pesquisa.getDesJustificativa(),
                pesquisa.getFoto(), pesquisa.getFlFotoEnviada(), pesquisa.getId());
        return select(pesquisa.getCodLoja(), pesquisa.getCodPessoa());
    }

    /**
     * Compares the date part of data with today's yyyy-MM-dd. When several rows match, each pass
     * overwrites pesquisa, so the last row the cursor yields is returned, or null when none
     * matches.
     */
    public Pesquisa select(Integer codLoja, Integer codPessoa)throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT * FROM TB_Pesquisa WHERE codLoja IN (?) AND codPessoa IN (?) ");
        query.append("AND strftime('%Y-%m-%d', data) = ? ");
        Cursor cursor = executaQuery(query.toString(), codLoja, codPessoa, Util.retornaDataFormat("yyyy-MM-dd"));

        Pesquisa pesquisa = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                pesquisa = new Pesquisa();
                pesquisa.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pesquisa.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                pesquisa.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                pesquisa.setCodBU(cursor.getInt(cursor.getColumnIndex("codBU")));
                pesquisa.setData(cursor.getString(cursor.getColumnIndex("data")));
                pesquisa.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                pesquisa.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                pesquisa.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                pesquisa.setFlFotoEnviada(cursor.getInt(cursor.getColumnIndex("flFotoEnviada")));
                pesquisa.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                pesquisa.setCodPessoaAvaliada(cursor.getInt(cursor.getColumnIndex("codPessoaAvaliada")));
                pesquisa.setCodRota(cursor.getInt(cursor.getColumnIndex("codRota")));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return pesquisa;
    }

    /**
     * Same mapping as select, but the second argument is matched against codPessoaAvaliada instead
     * of codPessoa, so the returned row's codPessoa can be any person.
     */
    public Pesquisa selectDominioPdv(Integer codLoja, Integer codPessoa)throws Exception {

        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT * FROM TB_Pesquisa WHERE codLoja IN (?) AND codPessoaAvaliada IN (?) ");
        query.append("AND strftime('%Y-%m-%d', data) = ? ");
        Cursor cursor = executaQuery(query.toString(), codLoja, codPessoa, Util.retornaDataFormat("yyyy-MM-dd"));

        Pesquisa pesquisa = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                pesquisa = new Pesquisa();
                pesquisa.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pesquisa.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                pesquisa.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                pesquisa.setCodBU(cursor.getInt(cursor.getColumnIndex("codBU")));
                pesquisa.setData(cursor.getString(cursor.getColumnIndex("data")));
                pesquisa.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                pesquisa.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                pesquisa.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                pesquisa.setFlFotoEnviada(cursor.getInt(cursor.getColumnIndex("flFotoEnviada")));
                pesquisa.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                pesquisa.setCodPessoaAvaliada(cursor.getInt(cursor.getColumnIndex("codPessoaAvaliada")));
                pesquisa.setCodRota(cursor.getInt(cursor.getColumnIndex("codRota")));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return pesquisa;
    }

}
