/*
 * Reads and updates form data in SQLite for a person. It lists forms with today's collection
 * status, lists today's collection headers for one form, and fetches the answer-key rows behind a
 * header. It also answers yes/no checks on whether forms are filled and whether headers are still
 * unsent. Every query goes through the inherited executaQuery or executaNoQuery with positional ?
 * bindings, so argument order must match placeholder order. List methods return an empty list when
 * nothing matches, and each read closes its cursor before returning.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioResultado;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class MinhaEquipeFormularioDAOHelper extends DAOHelper {

    public MinhaEquipeFormularioDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Sets flEnviado to 1 on every header whose codPessoa equals the argument, which is the flag
     * validaDadosEnviados looks for at 0. There is no date filter, so headers from earlier days
     * are marked too.
     */
    public void update(Integer codLoja) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TB_Formulario_Coleta_Cabecalho SET flEnviado = 1 WHERE codPessoa IN (?) ");
        executaNoQuery(query.toString(), codLoja);
    }

    /**
     * Returns one Formulario per form with two extra values. contadorStatus counts the person's
     * headers for that form on any date. status takes today's header status only when
     * flMultiplasRespostas = 0, and is 0 for multi-answer forms or when no header exists today.
     * Example: a single-answer form with today's header at status 2 yields status 2, while a
     * multi-answer form with three headers yields contadorStatus 3 and status 0.
     */
    public ArrayList<Formulario> select(Integer codLoja, Integer codTipoFormulario) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        query.append("    f.*, ");
        query.append("    (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPessoa IN (?) AND f.codFormulario = c.codFormulario) as contadorStatus, ");
        query.append("    CASE ");
        query.append("          WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) = 0 THEN 0 ");
        query.append("         WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) > 0 THEN IFNULL(cc.status,0) ");
        query.append("    ELSE 0 END AS status ");
        query.append("FROM TB_Formulario f ");
        query.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario ");
        // The date filter sits in the ON clause rather than WHERE, so forms with no header today
        // still appear with a null cc and status 0.
        query.append("AND cc.codPessoa IN (?) AND strftime('%Y-%m-%d', data) = ? ");
        query.append("WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?)");

        // Bindings in placeholder order: the argument for the contadorStatus subquery, the same
        // argument for the join, today's date as yyyy-MM-dd to match strftime, the form type, and
        // 0 for f.codLoja.
        Cursor cursor = executaQuery(query.toString(),
                codLoja,
                codLoja,
                Util.retornaDataFormat("yyyy-MM-dd"),
                codTipoFormulario,
                0);

        ArrayList<Formulario> itens = new ArrayList<>();

        // moveToFirst returns false on an empty result, so the loop is skipped and the list stays
        // empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Formulario formulario = new Formulario();
                formulario.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                formulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                formulario.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
                formulario.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                formulario.setCodTipoFormulario(cursor.getInt(cursor.getColumnIndex("codTipoFormulario")));
                formulario.setDesTipoFormulario(cursor.getString(cursor.getColumnIndex("desTipoFormulario")));
                formulario.setFlMultiplasRespostas(cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas")));
                formulario.setFlValidaNota(cursor.getInt(cursor.getColumnIndex("flValidaNota")));
                formulario.setContadorColeta(cursor.getInt(cursor.getColumnIndex("contadorStatus")));
                formulario.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));
                itens.add(formulario);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return itens;
    }

    /**
     * Returns one row per header recorded today for the person and form. The INNER JOIN drops
     * forms that have no header today. Rows come lowest header id first, and each carries that
     * header's status and its id as idCabecalhoMultiplos.
     */
    public ArrayList<Formulario> selectM(Integer codPessoa, Integer codPesquisa, Integer codFormulario, Integer codTipoFormulario) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        query.append("    f.*, ");
        query.append("    cc.id, ");
        query.append("    cc.status ");
        query.append("FROM TB_Formulario f ");
        query.append("INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario ");
        query.append(" AND cc.codPessoa IN (?) AND strftime('%Y-%m-%d', data) = ? ");
        query.append("WHERE f.codTipoFormulario IN (?) ");
        query.append("AND f.codLoja IN (?) ");
        query.append("AND f.codFormulario IN (?) ");
        query.append("ORDER BY cc.id ASC ");
        // Bindings: person, today's date, form type, 0 for f.codLoja, then the form code.
        Cursor cursor = executaQuery(query.toString(),
                codPessoa,
                Util.retornaDataFormat("yyyy-MM-dd"),
                codTipoFormulario,
                0,
                codFormulario);

        ArrayList<Formulario> itens = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Formulario formulario = new Formulario();
                formulario.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                formulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                formulario.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
                formulario.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                formulario.setCodTipoFormulario(cursor.getInt(cursor.getColumnIndex("codTipoFormulario")));
                formulario.setDesTipoFormulario(cursor.getString(cursor.getColumnIndex("desTipoFormulario")));
                formulario.setFlMultiplasRespostas(cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas")));
                formulario.setFlValidaNota(cursor.getInt(cursor.getColumnIndex("flValidaNota")));
                formulario.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));
                formulario.setIdCabecalhoMultiplos(cursor.getInt(cursor.getColumnIndex("id")));
                itens.add(formulario);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return itens;
    }

    /**
     * Lists the alternatives of a form's questions with their flCorreta flag, but only when the
     * header with the given id and codPesquisa exists for that form and has at least one answer
     * row. The answers are joined on the header alone, not on the question, so each alternative
     * repeats once per answer row: two answers list every alternative twice.
     */
    public ArrayList<FormularioResultado> selectValidaNotaFormulario(Integer codFormulario, Integer codPesquisa, Integer idCabecalho) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("      p.codFormulario, ");
        query.append("      p.codPergunta, ");
        query.append("      p.codAlternativa, ");
        query.append("      p.flCorreta ");
        query.append("FROM TB_Formulario_Perguntas p ");
        query.append("INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = p.codFormulario ");
        query.append(" AND cc.id IN (?) AND cc.codPesquisa IN (?)");
        query.append("INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id ");
        query.append("WHERE ");
        query.append("     p.codFormulario IN (?) ");
        // Binding order follows the SQL text: header id and codPesquisa in the first join, then
        // the form code in WHERE.
        Cursor cursor = executaQuery(query.toString(), idCabecalho, codPesquisa, codFormulario);

        ArrayList<FormularioResultado> itens = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioResultado formulario = new FormularioResultado();
                formulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                formulario.setCodPergunta(cursor.getInt(cursor.getColumnIndex("codPergunta")));
                formulario.setCodAlternativa(cursor.getInt(cursor.getColumnIndex("codAlternativa")));
                formulario.setFlCorreta(cursor.getInt(cursor.getColumnIndex("flCorreta")));
                itens.add(formulario);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return itens;
    }

    //VERIFICA SE TODOS OS FORMULARIOS FORAM PREENCHIDOS
    public boolean validaPreenchimento(Integer codPesquisa, Integer codLoja) {

        // COUNT(f.codFormulario) counts every joined row for the store, and
        // COUNT(cc.codFormulario) counts only rows that matched a header of the given codPesquisa.
        // A form with two headers gives two joined rows. So form A with two headers and form B
        // with none give qtd 3 and qtdColetado 2, status 0. One header each gives 2 and 2, status
        // 1, and no forms gives 0 and 0, which passes.
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status ");
        query.append("FROM ( ");
        query.append("  SELECT ");
        query.append("    COUNT(f.codFormulario) as qtd, ");
        query.append("    COUNT(cc.codFormulario) as qtdColetado ");
        query.append("  FROM TB_Formulario f ");
        query.append("  LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario ");
        query.append("  AND cc.codPesquisa IN (?) ");
        query.append("  WHERE ");
        query.append("       f.codLoja IN (?) ");
        query.append(")x");
        // An aggregate without GROUP BY yields exactly one row, so the loop reads a single status.
        Cursor cursor = executaQuery(query.toString(), codPesquisa, codLoja);
        boolean valid = false;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    valid = true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return valid;
    }

    /**
     * Same counting rule as validaPreenchimento, but over every form in TB_Formulario with no
     * store filter.
     */
    public boolean validaPreenchimentoDominio(Integer codPesquisa) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status ");
        query.append("FROM ( ");
        query.append("  SELECT ");
        query.append("    COUNT(f.codFormulario) as qtd, ");
        query.append("    COUNT(cc.codFormulario) as qtdColetado ");
        query.append("  FROM TB_Formulario f ");
        query.append("  LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario ");
        query.append("  and cc.codPesquisa IN (?) ");
        query.append(" )x");
        Cursor cursor = executaQuery(query.toString(), codPesquisa);
        boolean valid = false;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    valid = true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return valid;
    }


    /**
     * Passes when any TB_Minha_Equipe_Avaliacao row links the person to a form of the type, when
     * the type has no forms, or when headers at status 2 reach the joined row count. Both LEFT
     * JOINs multiply rows, so qtd is a joined-row count. Example: two forms, no evaluations, and a
     * status-2 header only on the first give qtd 2 and qtdColetado 1, so status 0.
     */
    public boolean validadPreenchimentoDominioPDVComportamental(Integer codPessoa, Integer codTipoFormulario) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("         CASE ");
        query.append("                         WHEN qtdAvaliado > 0 THEN 1 ");
        query.append("       WHEN ifnull(x.qtd,0) = 0 THEN 1 ");
        query.append("                   WHEN ifnull(x.qtd,0) = 0 THEN 1 ");
        query.append("                   WHEN  x.qtdColetado >= x.qtd THEN 1 ");
        query.append("          ELSE 0 END as status ");
        query.append(" FROM ( ");
        query.append("  SELECT ");
        query.append("        COUNT(f.codFormulario) as qtd, ");
        query.append("        IFNULL(SUM(CASE WHEN IFNULL(cc.status, 0) = 2 THEN 1 ELSE 0 END),0) as qtdColetado, ");
        query.append("                   IFNULL(SUM(CASE WHEN IFNULL(mea.codFormulario,0) = 0 THEN 0 ELSE 1 END),0) AS qtdAvaliado ");
        query.append("       FROM TB_Formulario f ");
        query.append("  LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario ");
        query.append(" AND cc.codPessoa IN (?) ");
        query.append("    LEFT JOIN TB_Minha_Equipe_Avaliacao mea ON mea.codFormulario = f.codFormulario AND mea.codPessoa IN (?) ");
        query.append("      WHERE f.codTipoFormulario IN (?) ");
        query.append(")x");
        // Bindings: codPessoa for the header join, codPessoa again for the evaluation join, then
        // the form type.
        Cursor cursor = executaQuery(query.toString(), codPessoa, codPessoa, codTipoFormulario);
        boolean valid = false;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    valid = true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return valid;
    }

    //verifica se ainda existem dados nao enviados
    public boolean validaDadosEnviados(Integer codPessoa) throws Exception {

        // True when at least one of the person's headers still has flEnviado = 0, the flag update
        // switches to 1. COUNT always returns one row, so a person with no headers yields false.
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("  CASE WHEN COUNT(1) > 0 THEN 1 ELSE 0 END AS status ");
        query.append("FROM TB_Formulario_Coleta_Cabecalho ");
        query.append("WHERE codPessoa IN (?) AND flEnviado = 0");
        Cursor cursor = executaQuery(query.toString(), codPessoa);
        boolean valid = false;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    valid = true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return valid;
    }
}
