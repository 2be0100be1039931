/*
 * Caches the detail entries of service calls in TB_Meus_Chamados_Detalhe. insert goes straight to
 * SQLiteDatabase.insert with ContentValues, while the deletes and the read use DAOHelper's
 * executaNoQuery and executaQuery. inserir loops over a list and reports progress through
 * Util.manipulaLoading. select returns the entries of one codAtendimento in ascending data order,
 * and deletarCodAtendimento drops the same set.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class MinhaEquipeAtendimentoChamadoDAOHelper extends DAOHelper {

    /**
     * Kept so that insert can call SQLiteDatabase.insert directly; the other methods use the
     * inherited helpers.
     */
    private SQLiteDatabase db = null;

    public MinhaEquipeAtendimentoChamadoDAOHelper(SQLiteDatabase db) throws Exception{
        super(db);
        this.db = db;
    }

    /**
     * The StringBuilder holds only the table name, not SQL. Each ContentValues key must match a
     * column name; a null getter value is stored as NULL. The id column is not supplied here.
     */
    public void insert(MinhaEquipeAtendimentoChamadoDetalhe model) throws Exception{

        StringBuilder sql = new StringBuilder();
        sql.append("TB_Meus_Chamados_Detalhe");

        // One put per column that is written, in any order, because ContentValues maps by name and
        // not by position.
        ContentValues values = new ContentValues();
        values.put("dataAtualizacao", model.getDataAtualizacao());
        values.put("codAtendimentoDetalhe", model.getCodAtendimentoDetalhe());
        values.put("codAtendimento", model.getCodAtendimento());
        values.put("data", model.getData());
        values.put("descricao", model.getDescricao());
        values.put("anexo", model.getAnexo());
        values.put("tipoAnexo", model.getTipoAnexo());
        values.put("dataAnexo", model.getDataAnexo());
        values.put("codPessoa", model.getCodPessoa());
        values.put("nomPessoa", model.getNomPessoa());
        values.put("flLido", model.getFlLido());

        db.insert(sql.toString(), null, values);
    }

    /**
     * Same progress pattern as the other DAOs: code 3 with the size once, then codes 1 and 2 for
     * each row with the one-based x + 1.
     */
    public void inserir(ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> lista, Context context) throws Exception{
        Util.manipulaLoading(context, lista.size(), "", 3);

        for (int x = 0; x < lista.size(); x++) {
            insert(lista.get(x));
            String texto = String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Atendimento Chamado"),x + 1,lista.size());
            Util.manipulaLoading(context, 0, texto, 1);
            Util.manipulaLoading(context, x + 1, "", 2);
        }
    }

    public void deletar() throws Exception{

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM TB_Meus_Chamados_Detalhe ");

        executaNoQuery(sql.toString());
    }

    /**
     * The value is written into the SQL text as is. A null codAtendimento gives "IN (null)", which
     * matches no rows, so nothing is deleted.
     */
    public void deletarCodAtendimento(Long codAtendimento) throws Exception{

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM TB_Meus_Chamados_Detalhe ");
        sql.append("WHERE codAtendimento IN (" + codAtendimento + ")");

        executaNoQuery(sql.toString());
    }

    /**
     * Reads id as well, though insert never writes it. data is compared as stored, so the
     * ascending order depends on how those strings are formatted. No rows gives an empty list, not
     * null.
     */
    public ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> select(Long codAtendimento) throws Exception{
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append("FROM TB_Meus_Chamados_Detalhe ");
        sql.append("WHERE codAtendimento IN (" + codAtendimento + ") ");
        sql.append("ORDER BY data asc ");

        ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> lista = new ArrayList<MinhaEquipeAtendimentoChamadoDetalhe>();
        // Joining with "" turns the StringBuilder into the SQL string; no values are bound.
        Cursor cursor = executaQuery("" + sql);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                MinhaEquipeAtendimentoChamadoDetalhe model = new MinhaEquipeAtendimentoChamadoDetalhe();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setDataAtualizacao(cursor.getString(cursor.getColumnIndex("dataAtualizacao")));
                model.setCodAtendimentoDetalhe(cursor.getLong(cursor.getColumnIndex("codAtendimentoDetalhe")));
                model.setCodAtendimento(cursor.getLong(cursor.getColumnIndex("codAtendimento")));
                model.setData(cursor.getString(cursor.getColumnIndex("data")));
                model.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                model.setAnexo(cursor.getString(cursor.getColumnIndex("anexo")));
                model.setTipoAnexo(cursor.getString(cursor.getColumnIndex("tipoAnexo")));
                model.setDataAnexo(cursor.getString(cursor.getColumnIndex("dataAnexo")));
                model.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                model.setNomPessoa(cursor.getString(cursor.getColumnIndex("nomPessoa")));
                model.setFlLido(cursor.getInt(cursor.getColumnIndex("flLido")));
                lista.add(model);

            } while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return lista;
    }

}
