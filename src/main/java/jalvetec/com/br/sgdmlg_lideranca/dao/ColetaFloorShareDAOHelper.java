/*
 * Saves, removes and reads quantities in TB_Coleta_Floor_Share, keyed by codPesquisa and two level
 * codes. insert and delete take a VinculoFloorShare and map its codCategoria to codPrimeiroNivel
 * and its codMarca to codSegundoNivel. They read codPesquisa and quantidade from its nested
 * ColetaFloorShare.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaFloorShareDAOHelper extends DAOHelper {

	private StringBuilder sbQuery;

	public ColetaFloorShareDAOHelper(SQLiteDatabase conn) throws Exception {
		super(conn);
	}

	/**
	 * getColetaFloorShare() must not return null; if it does, the call throws NullPointerException
	 * before anything is inserted.
	 */
	public void insert(VinculoFloorShare vinculoFloorShare) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("INSERT INTO TB_Coleta_Floor_Share ");
		sbQuery.append("(codPesquisa, codPrimeiroNivel, codSegundoNivel, quantidade)");
		sbQuery.append("VALUES ");
		sbQuery.append("(?,?,?,?) ");

		this.executaNoQuery(sbQuery.toString(),
                vinculoFloorShare.getColetaFloorShare().getCodPesquisa(),
                vinculoFloorShare.getCodCategoria(),
                vinculoFloorShare.getCodMarca(),
                vinculoFloorShare.getColetaFloorShare().getQuantidade()
        );
	}

	/**
	 * Deletes by the same three-part key that insert writes, so calling delete and then insert
	 * replaces a single quantity.
	 */
	public void delete(VinculoFloorShare vinculoFloorShare) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("DELETE FROM TB_Coleta_Floor_Share ");
		sbQuery.append("WHERE codPesquisa = ? and codPrimeiroNivel = ? and codSegundoNivel = ?");

		this.executaNoQuery(sbQuery.toString(),
                vinculoFloorShare.getColetaFloorShare().getCodPesquisa(),
                vinculoFloorShare.getCodCategoria(),
                vinculoFloorShare.getCodMarca()
        );
	}

	/**
	 * Matches on the two level codes only, not on codPesquisa. Each row overwrites the same
	 * object, so when several rows match, the last one read wins. With no match, the freshly
	 * constructed ColetaFloorShare is returned rather than null.
	 */
	public ColetaFloorShare selColetaShare(Integer codPrimeiroNiovel, Integer codSegundoNivel) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("SELECT * FROM TB_Coleta_Floor_Share ");
		sbQuery.append("where codPrimeiroNivel = ? and codSegundoNivel = ? ");

		ColetaFloorShare coletaFloorShare = new ColetaFloorShare();

		Cursor cursor = this.executaQuery(sbQuery.toString(), codPrimeiroNiovel, codSegundoNivel);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					coletaFloorShare.setCodPesquisa(cursor.getInt(cursor.getColumnIndex("codPesquisa")));
					coletaFloorShare.setCodPrimeiroNivel(cursor.getInt(cursor.getColumnIndex("codPrimeiroNivel")));
					coletaFloorShare.setCodSegundoNivel(cursor.getInt(cursor.getColumnIndex("codSegundoNivel")));
					coletaFloorShare.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));


				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return coletaFloorShare;
	}
}
