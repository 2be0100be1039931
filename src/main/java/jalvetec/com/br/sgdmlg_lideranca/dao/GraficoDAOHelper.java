/*
 * Computes, for today's visits in TB_Efetividade, the percentage in each of four states and
 * returns them in a Grafico. The inner query gives each row one 0/1 flag per state, and the outer
 * query turns each flag's sum into a share of the row count. The Grafico is held in a field and
 * replaced on each call.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Grafico;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class GraficoDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private Grafico mGrafico;

    public GraficoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Extrai informação para o gráfico desenhar
     *
     * @return Grafico
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public Grafico select() throws Exception {

        sbQuery = new StringBuilder();
        // Each percentage divides by COUNT(qtd), the count of non-null codLoja values: with 4 rows
        // and 1 pending, Pendente is 1/4*100 = 25.0. With no rows, SQLite's division by zero gives
        // NULL, which IFNULL turns into 0. A flStatus other than 0, 1 or 2 adds to the count but
        // to no state.
        sbQuery.append(
                        "SELECT     " +
                        "      IFNULL((SUM(CAST(Iniciada AS FLOAT))/COUNT(qtd) * 100.0),0) AS Iniciada,  " +
                        "      IFNULL((SUM(CAST(Pendente AS FLOAT))/COUNT(qtd) * 100.0),0) AS Pendente,  " +
                        "      IFNULL((SUM(CAST(Justificadas AS FLOAT))/COUNT(qtd) * 100.0),0) AS Justificadas,  " +
                        "      IFNULL((SUM(CAST(Transmitida AS FLOAT))/COUNT(qtd) * 100.0),0) AS Transmitida  " +
                        "FROM (  " +
                        "  SELECT  " +
                        "      codLoja AS qtd,  " +
                        "      CASE WHEN r.flStatus = 0 THEN 1 ELSE 0 END AS Pendente,  " +
                        "      CASE WHEN r.flStatus = 2 AND r.codJustificativa  <=  0 THEN 1 ELSE 0 END AS Transmitida,  " +
                        "      CASE WHEN r.flStatus = 2 AND r.codJustificativa  >  0 THEN 1 ELSE 0 END AS Justificadas, " +
                        "      CASE WHEN r.flStatus = 1 THEN 1 ELSE 0 END AS Iniciada                                     " +
                        "  FROM TB_Efetividade r      " +
                        "  WHERE dataVisita = ?   " +
                        ")x "
        );

        //Guarda o cursor resultante da execução da Query
        Cursor cursor = executaQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"));

        // An aggregate without GROUP BY yields a single row, so this runs once. getInt truncates
        // each float, so 33.3 becomes 33 and the four values may not add up to 100.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mGrafico = new Grafico();
                mGrafico.setPendente(cursor.getInt(cursor.getColumnIndex("Pendente")));
                mGrafico.setIniciada(cursor.getInt(cursor.getColumnIndex("Iniciada")));
                mGrafico.setTransmitida(cursor.getInt(cursor.getColumnIndex("Transmitida")));
                mGrafico.setJustificadas(cursor.getInt(cursor.getColumnIndex("Justificadas")));
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null) {
            cursor.close();
        }
        return mGrafico;
    }
}
