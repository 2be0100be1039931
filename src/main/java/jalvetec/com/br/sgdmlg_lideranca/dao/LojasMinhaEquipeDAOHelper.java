/*
 * Keeps a team's store list and a region table of flag, state and city in local SQLite, writing
 * and reading through the executaNoQuery and executaQuery calls inherited from DAOHelper. The
 * batch methods insert row by row and report progress to Util.manipulaLoading. selectBandeira,
 * selectUf and selectCidade read the region table step by step: first the flags, then the states
 * of one flag, then the cities of one flag and state. Those picks then drive select, which lists
 * the stores and marks each one against TB_Efetividade for a promoter. The selecione methods build
 * "SELECIONE" entries with code 0, and select reads 0 for UF or city as "no filter".
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class LojasMinhaEquipeDAOHelper extends DAOHelper {

    public LojasMinhaEquipeDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * The ten bound values follow the column list one to one, so a column added or moved must
     * change both the list and the argument order.
     */
    public void insert(LojasMinhaEquipe model) throws Exception {
        String sql = "INSERT INTO TB_Lojas_Minha_Equipe" +
                "(codBandeira, desBandeira, codUf, desUf, codCidade, desCidade, codLoja, nomeLoja, horaInicio, horaFim)" +
                "VALUES(?,?,?,?,?,?,?,?,?,?)";

        executaNoQuery(sql,  model.getCodBandeira(),
                             model.getDesBandeira(),
                             model.getCodUf(),
                             model.getDesUf(),
                             model.getCodCidade(),
                             model.getDesCidade(),
                             model.getCodLoja(),
                             model.getNomeLoja(),
                             model.getHoraInicio(),
                             model.getHoraFim());
    }

    /**
     * Fills only the six flag, state and city columns; this table holds no store, code or hour
     * fields.
     */
    public void insertRegiao(LojasMinhaEquipeRegiao model) throws Exception {
        String sql = "INSERT INTO TB_Lojas_Minha_Equipe_Regiao" +
                "(codBandeira, desBandeira, codUf, desUf, codCidade, desCidade)" +
                "VALUES(?,?,?,?,?,?)";

        executaNoQuery(sql,  model.getCodBandeira(),
                             model.getDesBandeira(),
                             model.getCodUf(),
                             model.getDesUf(),
                             model.getCodCidade(),
                             model.getDesCidade());
    }

    /**
     * Passes code 3 with the list size once, then inserts each row in list order. An empty list
     * makes only that first call, with 0, and inserts nothing. If an insert throws, the loop stops
     * and the rows this loop already wrote are not removed here.
     */
    public void inserir(List<LojasMinhaEquipe> lista, Context context) throws Exception{
        Util.manipulaLoading(context, lista.size(), "", 3);
        for (int x = 0; x < lista.size(); x++) {
            insert(lista.get(x));
            // "_TIPO" is replaced before formatting, so the string resource must keep two integer
            // specifiers for x + 1 and the size. With 5 rows the text runs from 1 to
            // 5 against 5.
            String texto = String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Minhas Lojas"),x + 1,lista.size());
            Util.manipulaLoading(context, 0, texto, 1);
            Util.manipulaLoading(context, x + 1, "", 2);
        }
    }

    /**
     * Same flow as inserir, but it writes to the region table and uses its own label in the
     * progress text.
     */
    public void inserirRegiao(List<LojasMinhaEquipeRegiao> lista, Context context) throws Exception{
        Util.manipulaLoading(context, lista.size(), "", 3);
        for (int x = 0; x < lista.size(); x++) {
            insertRegiao(lista.get(x));
            String texto = String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Minhas Lojas por Região"),x + 1,lista.size());
            Util.manipulaLoading(context, 0, texto, 1);
            Util.manipulaLoading(context, x + 1, "", 2);
        }
    }

    /**
     * Clears only TB_Lojas_Minha_Equipe; TB_Lojas_Minha_Equipe_Regiao keeps its rows.
     */
    public void deletar() throws Exception{
        String sql = "DELETE FROM TB_Lojas_Minha_Equipe";
        executaNoQuery(sql);
    }

    /**
     * DISTINCT folds the many city rows of one flag into a single entry. Only the flag code and
     * name are set on each model. No rows gives an empty list, not null.
     */
    public ArrayList<LojasMinhaEquipeRegiao> selectBandeira() throws Exception {
        String sql = "SELECT DISTINCT codBandeira, desBandeira " +
                "FROM TB_Lojas_Minha_Equipe_Regiao " +
                "ORDER BY desBandeira ASC ";

        ArrayList<LojasMinhaEquipeRegiao> lista = new ArrayList<LojasMinhaEquipeRegiao>();
        Cursor cursor = executaQuery(sql);
        // moveToFirst is false on an empty result, so the do-while body runs only when there is at
        // least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();

                model.setCodBandeira(cursor.getInt(cursor.getColumnIndex("codBandeira")));
                model.setDesBandeira(cursor.getString(cursor.getColumnIndex("desBandeira")));

                lista.add(model);

            } while (cursor.moveToNext());
        }
        
        if(cursor != null){
            cursor.close();
        }

        return lista;
    }

    /**
     * IN (?) with one bound value acts as an equality test. For example, flag 1 with rows for two
     * cities of the same state gives one entry for that state.
     */
    public ArrayList<LojasMinhaEquipeRegiao> selectUf(Integer codBandeira) throws Exception {
        String sql = "SELECT DISTINCT codUf, desUf " +
                "FROM TB_Lojas_Minha_Equipe_Regiao " +
                "WHERE codBandeira IN (?) " +
                "ORDER BY desUf ASC ";

        ArrayList<LojasMinhaEquipeRegiao> lista = new ArrayList<LojasMinhaEquipeRegiao>();
        Cursor cursor = executaQuery(sql, codBandeira);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();

                model.setCodUf(cursor.getInt(cursor.getColumnIndex("codUf")));
                model.setDesUf(cursor.getString(cursor.getColumnIndex("desUf")));

                lista.add(model);

            } while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return lista;
    }

    /**
     * Both codes are bound in order, so only cities that have rows for that exact flag and state
     * pair come back, sorted by name.
     */
    public ArrayList<LojasMinhaEquipeRegiao> selectCidade(Integer codBandeira, Integer codUf) throws Exception {
        String sql = "SELECT DISTINCT codCidade, desCidade " +
                "FROM TB_Lojas_Minha_Equipe_Regiao " +
                "WHERE codBandeira IN (?) AND codUf IN (?) " +
                "ORDER BY desCidade ASC ";

        ArrayList<LojasMinhaEquipeRegiao> lista = new ArrayList<LojasMinhaEquipeRegiao>();
        Cursor cursor = executaQuery(sql, codBandeira, codUf);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();

                model.setCodCidade(cursor.getInt(cursor.getColumnIndex("codCidade")));
                model.setDesCidade(cursor.getString(cursor.getColumnIndex("desCidade")));

                lista.add(model);

            } while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return lista;
    }

    /**
     * Each store shows up even with no match in TB_Efetividade, because of the LEFT JOIN. flStatus
     * is 0 when no efetividade row exists for that store and promoter, and 2 when one does. codUf
     * and codCidade are unboxed when compared with 0, so null throws; pass 0 to skip a filter.
     */
    public ArrayList<LojasMinhaEquipe> select(Integer codPromotor, Integer codBandeira, Integer codUf, Integer codCidade) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT le.*, ");
        sql.append("CASE WHEN IFNULL(e.codLoja, 0) = 0 THEN 0 ELSE 2 END AS flStatus ");

        sql.append("FROM TB_Lojas_Minha_Equipe le ");
        // The promoter placeholder comes before the WHERE placeholder in the text, which is why
        // codPromotor is bound first.
        sql.append("LEFT JOIN TB_Efetividade e ON e.codLoja = le.codLoja AND e.codPromotor IN (?) ");

        sql.append("WHERE codBandeira IN (?) ");
        // Only a non-zero UF adds a clause. For example, codUf 0 with codCidade 5 filters by city
        // alone. codBandeira has no such skip, so flag 0 matches only rows stored with flag 0.
        if (codUf != 0)
            sql.append("AND codUf IN (" + codUf + ") ");
        if (codCidade != 0)
            sql.append("AND codCidade IN (" + codCidade + ") ");
        sql.append(" ORDER BY nomeLoja ASC ");

        ArrayList<LojasMinhaEquipe> lista = new ArrayList<LojasMinhaEquipe>();
        // Only two values are bound: codUf and codCidade are already written into the SQL text.
        Cursor cursor = executaQuery(sql.toString(), codPromotor, codBandeira);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                LojasMinhaEquipe model = new LojasMinhaEquipe();

                model.setCodBandeira(cursor.getInt(cursor.getColumnIndex("codBandeira")));
                model.setDesBandeira(cursor.getString(cursor.getColumnIndex("desBandeira")));
                model.setCodUf(cursor.getInt(cursor.getColumnIndex("codUf")));
                model.setDesUf(cursor.getString(cursor.getColumnIndex("desUf")));
                model.setCodCidade(cursor.getInt(cursor.getColumnIndex("codCidade")));
                model.setDesCidade(cursor.getString(cursor.getColumnIndex("desCidade")));
                model.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                model.setNomeLoja(cursor.getString(cursor.getColumnIndex("nomeLoja")));
                model.setHoraInicio(cursor.getString(cursor.getColumnIndex("horaInicio")));
                model.setHoraFim(cursor.getString(cursor.getColumnIndex("horaFim")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));

                lista.add(model);

            } while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return lista;
    }

    /**
     * The code 0 with "SELECIONE" works as an empty pick to put ahead of the selectBandeira
     * results.
     */
    public LojasMinhaEquipeRegiao selecioneBandeira(){
        LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();
        model.setCodBandeira(0);
        model.setDesBandeira("SELECIONE");

        return model;
    }

    /**
     * Code 0 is the value select treats as "any UF".
     */
    public LojasMinhaEquipeRegiao selecioneUf(){
        LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();
        model.setCodUf(0);
        model.setDesUf("SELECIONE");

        return model;
    }

    /**
     * Code 0 is the value select treats as "any city".
     */
    public LojasMinhaEquipeRegiao selecioneCidade(){
        LojasMinhaEquipeRegiao model = new LojasMinhaEquipeRegiao();
        model.setCodCidade(0);
        model.setDesCidade("SELECIONE");

        return model;
    }

}
