/*
 * Stores per-person planned versus achieved counts in TB_Efetividade_Retroativo and reads them
 * back as indicator rows, justification-type shares and a per-day series for charts. Rows come in
 * through insert or the batch inserir, which also drives a loading display, and leave through the
 * two deletar variants. The three select methods each run one SQLite query bound to a single
 * codPessoa and map every cursor row into a model object. They share no state beyond the database
 * handle passed to DAOHelper.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeIndicador;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativaGrafico;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.GraficoMEJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.util.FormataData;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class EfetividadeRetroativoDAOHelper extends DAOHelper {

    public EfetividadeRetroativoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(EfetividadeRetroativa obj) throws Exception {
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Efetividade_Retroativo(");
        sbQuery.append("codLoja, codPessoa, nomPessoa, data, planejado, realizado, justificativa, flJustificativaElegivel, tipoJustificativa");
        sbQuery.append(")");
        sbQuery.append("VALUES(?,?,?,?,?,?,?,?,?)");

        // Argument order must match the nine columns listed above, since values are bound to the
        // placeholders by position.
        executaNoQuery(sbQuery.toString(), obj.getCodLoja(), obj.getCodPessoa(), obj.getNomPessoa(), obj.getData(), obj.getPlanejado(),
                obj.getRealizado(), obj.getJustificativa(), obj.getFlJustificativaElegivel(), obj.getTipoJustificativa());

    }

    /**
     * Inserts row by row and reports progress after each row. The progress message gets the
     * one-based position i + 1, so three rows report 1, 2 and 3 against a total of 3. An empty list
     * makes only the first loading call.
     */
    public void inserir(List<EfetividadeRetroativa> retroativas, Context context) throws Exception {

        // Before any row is written, the loader is called with the row count and kind 3; each
        // later pass calls kind 1 with a message and kind 2 with the count done so far.
        Util.manipulaLoading(context, retroativas.size(), "", 3);
        for (int i = 0; i < retroativas.size(); i++) {

            insert(retroativas.get(i));
            // After "_TIPO" is replaced, the resource string is used as a format pattern whose
            // arguments are the one-based position and the total.
            Util.manipulaLoading(context, 0,
                    String.format(context.getResources().getString(R.string.manipulacao)
                        .replace("_TIPO", "Efetividade Retroativa"), i + 1, retroativas.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }

    }

    /**
     * Clears the table for every person, not just one.
     */
    public void deletar() throws Exception{
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append("DELETE");
        sbQuery.append(" FROM TB_Efetividade_Retroativo");
        executaNoQuery(sbQuery.toString());
    }

    /**
     * IN with a single bound value behaves like codPessoa = ?.
     */
    public void deletar(Integer codPessoa) throws Exception{
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append("DELETE");
        sbQuery.append(" FROM TB_Efetividade_Retroativo");
        sbQuery.append(" WHERE codPessoa IN (?) ");
        executaNoQuery(sbQuery.toString(), codPessoa);
    }

    /**
     * Builds five indicator rows for one person from per-person aggregates, sorted by ordem 1 to
     * 5. Example with planejado 10 and 10, realizado 8 and 9, flJustificativaElegivel 1 and 0:
     * Efetividade Total = ROUND(100.0*17/20, 2) = 85.0, Efetividade Real = 100.0*(17-1)/20 = 80.0,
     * Planejado = 20, Realizado Total = 17.
     */
    public ArrayList<EfetividadeIndicador> selectIndadorEfetividade(Integer codPessoa) throws Exception {
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append(" SELECT ");
        sbQuery.append("     * FROM (");
        sbQuery.append("     SELECT ");
        sbQuery.append("         codPessoa, ");
        sbQuery.append("            1 AS ordem,");
        sbQuery.append("           'Efetividade Total' AS indicador,");
        // The 100.0 factor makes SQLite divide as real numbers; with integers alone 17/20 would
        // truncate to 0. A person whose planned sum is 0 gets NULL here, because SQLite returns
        // NULL on division by zero.
        sbQuery.append("         ROUND(( 100.0 * SUM(IFNULL(realizado,0)) / SUM(IFNULL(planejado,0))),2) AS resultado");
        sbQuery.append("   FROM TB_Efetividade_Retroativo");
        sbQuery.append("   GROUP BY codPessoa UNION ");
        sbQuery.append("   SELECT ");
        sbQuery.append("         codPessoa, ");
        sbQuery.append("           2 AS ordem,");
        sbQuery.append("          'Efetividade Real' AS indicador,");
        sbQuery.append("         ROUND((100.0 * (SUM(IFNULL(realizado,0)) - SUM(flJustificativaElegivel)) / SUM(IFNULL(planejado,0))),2) AS resultado ");
        sbQuery.append("            FROM TB_Efetividade_Retroativo");
        sbQuery.append("   GROUP BY codPessoa UNION ");
        sbQuery.append("   SELECT ");
        sbQuery.append("         codPessoa, ");
        sbQuery.append("           3 AS ordem,");
        sbQuery.append("          'Planejado' AS indicador,");
        sbQuery.append("         SUM(IFNULL(planejado,0)) AS resultado");
        sbQuery.append("   FROM TB_Efetividade_Retroativo ");
        sbQuery.append("               GROUP BY codPessoa UNION ");
        sbQuery.append("   SELECT ");
        sbQuery.append("         codPessoa, ");
        sbQuery.append("           4 AS ordem,");
        sbQuery.append("          'Realizado Total' AS indicador,");
        sbQuery.append("         SUM(IFNULL(realizado,0)) AS resultado");
        sbQuery.append("   FROM TB_Efetividade_Retroativo ");
        sbQuery.append("               GROUP BY codPessoa UNION ");
        sbQuery.append("   SELECT ");
        sbQuery.append("         codPessoa,");
        sbQuery.append("          5 AS ordem,");
        sbQuery.append("        'Realizado Real' AS indicador,");
        // Realizado Real subtracts the justificativa sum, while Efetividade Real subtracts
        // flJustificativaElegivel, so the two indicators use different columns.
        sbQuery.append("         SUM(IFNULL(realizado,0)) - SUM(IFNULL(justificativa,0)) AS resultado");
        sbQuery.append("   FROM TB_Efetividade_Retroativo");
        sbQuery.append("   GROUP BY codPessoa ");
        sbQuery.append("            )x ");
        // Aggregates are computed for every person inside the union and filtered afterwards, so
        // the filter sits on the outer query.
        sbQuery.append(" WHERE x.codPessoa IN (?) ");
        sbQuery.append(" ORDER BY ordem ASC ");

        ArrayList<EfetividadeIndicador> efetividadeRetroativa = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPessoa);
        if (cursor != null){
            if(cursor.moveToFirst()){
                do{
                    EfetividadeIndicador obj = new EfetividadeIndicador();
                    obj.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                    obj.setOrdem(cursor.getInt(cursor.getColumnIndex("ordem")));
                    obj.setIndicador(cursor.getString(cursor.getColumnIndex("indicador")));
                    // Read as text because the column mixes rounded real percentages with integer
                    // sums.
                    obj.setResultado(cursor.getString(cursor.getColumnIndex("resultado")));
                    efetividadeRetroativa.add(obj);
                }while(cursor.moveToNext());
            }
        }
        if(cursor != null)
            cursor.close();

        return efetividadeRetroativa;
    }

    /**
     * Returns, per tipoJustificativa, its share of the person's rows with justificativa = 1.
     * Example: four such rows, three of type A and one of type B, give A 75.0 and B 25.0, both
     * with qtdTotal 4. A person with no justified rows yields an empty list.
     */
    public ArrayList<GraficoMEJustificativa> selectGrafico(Integer codPessoa) throws Exception {
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("      tipoJustificativa,");
        sbQuery.append("      IFNULL(CAST( (100.0 * qtdPorJustificativa / qtdTotal) AS FLOAT),0.0) AS percent,");
        sbQuery.append("      qtdTotal");
        sbQuery.append(" FROM ( SELECT ");
        sbQuery.append("      tipoJustificativa, ");
        sbQuery.append("           COUNT(1) AS qtdPorJustificativa, ");
        // The correlated subquery counts all justified rows of the same person, giving the common
        // denominator for each type's count.
        sbQuery.append("           IFNULL((SELECT COUNT(1) AS qtdTotal FROM TB_Efetividade_Retroativo err WHERE err.codPessoa = er.codPessoa AND err.justificativa = 1),0) AS qtdTotal ");
        sbQuery.append("FROM TB_Efetividade_Retroativo er");
        sbQuery.append(" WHERE  ");
        sbQuery.append("     codPessoa IN (?) ");
        sbQuery.append("          AND justificativa = 1");
        sbQuery.append(" GROUP BY tipoJustificativa");
        sbQuery.append(" )x");
        sbQuery.append(" GROUP BY");
        sbQuery.append("       tipoJustificativa");

        ArrayList<GraficoMEJustificativa> efetividades = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPessoa);

        if (cursor != null){
            if(cursor.moveToFirst()){
                do{
                    GraficoMEJustificativa obj = new GraficoMEJustificativa();
                    obj.setIndicador(cursor.getString(cursor.getColumnIndex("tipoJustificativa")));
                    // percent is stored as a real value between 0 and 100, not as a fraction.
                    obj.setPercentual(cursor.getFloat(cursor.getColumnIndex("percent")));
                    obj.setTotal(cursor.getInt(cursor.getColumnIndex("qtdTotal")));
                    efetividades.add(obj);
                }while(cursor.moveToNext());
            }

        }
        if(cursor != null)
            cursor.close();

        return efetividades;

    }

    /**
     * Returns one row per day for the person, covering today and the 13 days before it, in
     * ascending date order.
     */
    public ArrayList<EfetividadeRetroativaGrafico> selectGraficoEfetividade(Integer codPessoa) throws Exception{
        StringBuilder  sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("         data, ");
        sbQuery.append("           SUM(planejado) as planejado,");
        sbQuery.append("      (SUM(IFNULL(realizado,0)) - SUM(IFNULL(justificativa,0))) as realizadoReal,");
        sbQuery.append("       SUM(justificativa) as justificativa,");
        // Same real-number trick as the indicators, rounded to whole percent; realizadoReal and
        // this percentage both subtract justificativa from realizado.
        sbQuery.append("      ROUND(( 100.0 * (SUM(IFNULL(realizado,0)) - SUM(IFNULL(justificativa,0)))/ SUM(IFNULL(planejado,0))),0) as percentual ");
        sbQuery.append("FROM TB_Efetividade_Retroativo er");
        // SQLite's date('now') uses UTC and produces yyyy-MM-dd text, so the comparison only
        // selects correctly when data is stored in that same text form.
        sbQuery.append(" WHERE data >= date('now', '-13 days')");
        sbQuery.append(" AND codPessoa IN (?) ");
        sbQuery.append("GROUP BY ");
        sbQuery.append("      data ");
        sbQuery.append("ORDER BY data ASC ");


        ArrayList<EfetividadeRetroativaGrafico> efetividades = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPessoa);

        if (cursor != null){
            if(cursor.moveToFirst()){
                do{
                    EfetividadeRetroativaGrafico obj = new EfetividadeRetroativaGrafico();

                    String dataSQL = cursor.getString(cursor.getColumnIndex("data"));
                    // Parsing throws on text that does not start with yyyy-MM-dd, which aborts the
                    // whole method; the reformatted text is then converted through FormataData
                    // from its SQL pattern to its DiaMesAno pattern.
                    SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");

                    obj.setData(FormataData.get(FormataData.getCalendar(formataData.format(formataData.parse(dataSQL)), FormataData.SQLData), FormataData.DiaMesAno));
                    obj.setPlanejado(cursor.getInt(cursor.getColumnIndex("planejado")));
                    obj.setRealizado(cursor.getInt(cursor.getColumnIndex("realizadoReal")));
                    obj.setJustificativa(cursor.getInt(cursor.getColumnIndex("justificativa")));
                    obj.setPercentual(cursor.getFloat(cursor.getColumnIndex("percentual")));
                    efetividades.add(obj);
                }while(cursor.moveToNext());
            }
        }

        if(cursor != null)
            cursor.close();

        return efetividades;
    }


}
