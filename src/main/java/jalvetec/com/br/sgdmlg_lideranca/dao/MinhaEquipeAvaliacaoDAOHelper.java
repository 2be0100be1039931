/*
 * Stores evaluation results, one set of grade, weight and result per person and form, in
 * TB_Minha_Equipe_Avaliacao through DAOHelper's query helpers. inserir loads a list with
 * Util.manipulaLoading progress. The table can be cleared whole or for one person, and select
 * reads back one person and form pair.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAvaliacao;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class MinhaEquipeAvaliacaoDAOHelper extends DAOHelper {

    public MinhaEquipeAvaliacaoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(MinhaEquipeAvaliacao model) throws Exception {
        String sql = "INSERT INTO TB_Minha_Equipe_Avaliacao" +
                "(codFormulario, codPessoa, nota, peso, resultado)" +
                "VALUES(?,?,?,?,?)";

        // Bound in the same order as the column list: form, person, grade, weight, result.
        executaNoQuery(sql,  model.getCodFormulario(),
                             model.getCodPessoa(),
                             model.getNota(),
                             model.getPeso(),
                             model.getResultado());
    }

    /**
     * Same progress flow as the other DAOs: one call with the size, then a text and a step count
     * for each inserted row.
     */
    public void inserir(List<MinhaEquipeAvaliacao> lista, Context context) throws Exception{
        Util.manipulaLoading(context, lista.size(), "", 3);
        for (int x = 0; x < lista.size(); x++) {
            insert(lista.get(x));
            String texto = String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Avaliações"),x + 1,lista.size());
            Util.manipulaLoading(context, 0, texto, 1);
            Util.manipulaLoading(context, x + 1, "", 2);
        }
    }

    public void deletar() throws Exception{
        String sql = "DELETE FROM TB_Minha_Equipe_Avaliacao";
        executaNoQuery(sql);
    }

    /**
     * Removes every form's rows for that person, not just one evaluation.
     */
    public void deletarAvaliacaoUsuario(Integer codPessoa) throws Exception{
        String sql = "DELETE FROM TB_Minha_Equipe_Avaliacao WHERE codPessoa IN (?) ";
        executaNoQuery(sql, codPessoa);
    }

    /**
     * Returns null when no row matches. If several rows match, each pass replaces model, so the
     * last row the cursor reads is returned: for example, two rows for person 7 and form 3 give
     * only the second.
     */
    public MinhaEquipeAvaliacao select(Integer codPessoa, Integer codFormulario) throws Exception {
        String sql = "SELECT * FROM TB_Minha_Equipe_Avaliacao WHERE codPessoa IN (?) AND codFormulario IN (?) ";

        MinhaEquipeAvaliacao model = null;
        Cursor cursor = executaQuery(sql, codPessoa, codFormulario);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                model = new MinhaEquipeAvaliacao();

                model.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                model.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                model.setNota(cursor.getInt(cursor.getColumnIndex("nota")));
                model.setPeso(cursor.getInt(cursor.getColumnIndex("peso")));
                model.setResultado(cursor.getString(cursor.getColumnIndex("resultado")));

            } while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return model;
    }

}
