/*
 * Writes collected POP positivação answers to TB_Coleta_PositivacaoPop. delete removes the rows
 * for one codPesquisa and codPositivacaoPop pair. insert adds a row built from the
 * ColetaPositivacaoPop held inside a PositivacaoPop. insert does not remove earlier rows for the
 * same pair; only delete does.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaPositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaPositivacaoPopDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;

    public ColetaPositivacaoPopDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void delete(ColetaPositivacaoPop mColetaPositivacaoPop) throws Exception {

        sbQuery = new StringBuilder();
        // Both codPesquisa and codPositivacaoPop must match for a row to be removed.
        sbQuery.append("DELETE FROM TB_Coleta_PositivacaoPop WHERE codPesquisa = ? ");
        sbQuery.append(" and codPositivacaoPop = ?");
        executaNoQuery(sbQuery.toString(),
                mColetaPositivacaoPop.getCodPesquisa(),
                mColetaPositivacaoPop.getCodPositivacaoPop());
    }

    /**
     * Requires getColetaPositivacaoPop() to return an object. Its getters fill the seven
     * placeholders in column order, with getMotivo going to codMotivo, getSituacao to codSituacao
     * and getObservacao to obs.
     */
    public void insert(PositivacaoPop mPositivacaoPop) throws Exception {

        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Coleta_PositivacaoPop (codPesquisa, codPositivacaoPop, flPresente, ");
        sbQuery.append("codMotivo,codSituacao, foto, obs)");
        sbQuery.append("VALUES (?,?,?,?,?,?,?) ");

        executaNoQuery(sbQuery.toString(),
                mPositivacaoPop.getColetaPositivacaoPop().getCodPesquisa(),
                mPositivacaoPop.getColetaPositivacaoPop().getCodPositivacaoPop(),
                mPositivacaoPop.getColetaPositivacaoPop().getFlPresente(),
                mPositivacaoPop.getColetaPositivacaoPop().getMotivo(),
                mPositivacaoPop.getColetaPositivacaoPop().getSituacao(),
                mPositivacaoPop.getColetaPositivacaoPop().getFoto(),
                mPositivacaoPop.getColetaPositivacaoPop().getObservacao());
    }

}
