/*
 * Stores the POP materials of each store and reads them back together with one survey's
 * collection. The loading path is inserir, which writes one row per list item through insert and
 * reports progress through Util.manipulaLoading after each row. The reading path,
 * selListaMateriais, returns every material of a store paired with a collection object. Both paths
 * build their SQL in the shared sbQuery field and bind values as parameters.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaPositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Materiais POP de cada loja (TB_PositivacaoPop), com a coleta da pesquisa em TB_Coleta_PositivacaoPop.
 */
public class PositivacaoPopDAOHelper extends DAOHelper {

    /**
     * Query text shared by the methods; each one starts a new builder before appending, so no text
     * carries over from an earlier call.
     */
    private StringBuilder sbQuery;

    public PositivacaoPopDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception {
        super(pSQLiteDatabase);
    }

    public void insert(PositivacaoPop pPositivacaoPop) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_PositivacaoPop (codLoja, codPositivacaoPop, desPositivacaoPop) VALUES(?,?,?)");
        // The three arguments bind by position to codLoja, codPositivacaoPop and
        // desPositivacaoPop, in the column order above.
        executaNoQuery(sbQuery.toString(), pPositivacaoPop.getCodLoja(), pPositivacaoPop.getCodPositivacaoPoP(), pPositivacaoPop.getDesPositivacaoPop());
    }

    public void inserir(ArrayList<PositivacaoPop> pPositivacaoPop, Context context) throws Exception {
        // Progress starts with the list size before any row is written; with an empty list the
        // loop never runs and nothing is inserted.
        Util.manipulaLoading(context, pPositivacaoPop.size(), "", 3);
        for (int i = 0; i < pPositivacaoPop.size(); i++) {
            insert(pPositivacaoPop.get(i));
            // The message is the manipulacao resource with _TIPO replaced, formatted with the
            // one-based position and the total, e.g. 3 and 10 for the third of ten materials.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Positivação POP"), i + 1, pPositivacaoPop.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    /**
     * Materiais da loja, cada um com a sua coleta na pesquisa: status 2 quando coletado, 0 e
     * coleta vazia (flPresente nulo) quando não.
     */
    public ArrayList<PositivacaoPop> selListaMateriais(Integer pCodPesquisa, Integer pCodLoja) throws Exception {
        sbQuery = new StringBuilder();
        // The survey code sits in the join condition rather than in WHERE, so materials with no
        // collection in that survey still come back, with every c column null and status 0.
        sbQuery.append("select distinct p.codPositivacaoPop, p.desPositivacaoPop, c.flPresente, c.codMotivo, c.codSituacao, c.foto, c.obs, " +
                "(CASE WHEN c.flPresente IS NULL THEN 0 ELSE 2 END) as status " +
                "from TB_PositivacaoPop p left join TB_Coleta_PositivacaoPop c on p.codPositivacaoPop = c.codPositivacaoPop and c.codPesquisa = ? ");
        sbQuery.append("WHERE p.codLoja = ? ");

        ArrayList<PositivacaoPop> lstMateriais = new ArrayList<PositivacaoPop>();

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodLoja);

        // The finally block closes the cursor even when reading a row throws.
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PositivacaoPop positivacaoPop = new PositivacaoPop();
                positivacaoPop.setCodPositivacaoPoP(cursor.getInt(cursor.getColumnIndex("codPositivacaoPop")));
                positivacaoPop.setDesPositivacaoPop(cursor.getString(cursor.getColumnIndex("desPositivacaoPop")));
                positivacaoPop.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));

                ColetaPositivacaoPop coletaPositivacaoPop = new ColetaPositivacaoPop();
                // Collection columns are read only for status 2; any other material keeps an empty
                // ColetaPositivacaoPop, never a null one.
                if (positivacaoPop.getStatusColeta() == 2) {
                    coletaPositivacaoPop.setFlPresente(cursor.getInt(cursor.getColumnIndex("flPresente")));
                    coletaPositivacaoPop.setMotivo(cursor.getInt(cursor.getColumnIndex("codMotivo")));
                    coletaPositivacaoPop.setSituacao(cursor.getInt(cursor.getColumnIndex("codSituacao")));
                    coletaPositivacaoPop.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                    coletaPositivacaoPop.setObservacao(cursor.getString(cursor.getColumnIndex("obs")));
                }
                positivacaoPop.setColetaPositivacaoPop(coletaPositivacaoPop);

                lstMateriais.add(positivacaoPop);
            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lstMateriais;
    }
}
