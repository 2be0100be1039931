/*
 * Persists ColetaControleKm records in TB_Coleta_Controle_KM. insert writes a new row with its own
 * flEnviado value, update later sets flEnviado to 1 for one id, and deletar removes one id. select
 * and valida only see rows whose dataInserido falls on the date string that Util.retornaDataFormat
 * returns for yyyy-MM-dd, so rows from other dates are hidden from them. Each method rebuilds its
 * SQL in the shared sbQuery field before running it through the inherited executaQuery or
 * executaNoQuery.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaControleKmDAOHelper extends DAOHelper {

	private ColetaControleKm mColetaControleKm;
	private StringBuilder sbQuery;

	public ColetaControleKmDAOHelper(SQLiteDatabase conn) throws Exception {
		super(conn);
	}

	/**
	 * The fourteen values bind by position, so the getter order must match the column list; adding
	 * a column means adding both its name and another placeholder.
	 */
	public void insert(ColetaControleKm objeto) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("INSERT INTO TB_Coleta_Controle_KM ");
		sbQuery.append("(dataInserido, codPessoa, ");
		sbQuery.append("codOrigem, desOrigem, codDestino, desDestino, ");
		sbQuery.append("qtdKmInicial, qtdKmFinal, ");
		sbQuery.append("endOrigem, endDestino, fotoHodometro, tipoOrigem, tipoDestino, flEnviado) ");
		sbQuery.append("VALUES");
		sbQuery.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		this.executaNoQuery(sbQuery.toString(),
                objeto.getDataInserido(),
                objeto.getCodPessoa(),
                objeto.getCodOrigem(),
                objeto.getDesOrigem(),
                objeto.getCodDestino(),
                objeto.getDesDestino(),
                objeto.getQtdKmInicial(),
                objeto.getQtdKmFinal(),
                objeto.getEndOrigem(),
                objeto.getEndDestino(),
                objeto.getFotoHodometro(),
                objeto.getTipoOrigem(),
                objeto.getTipoDestino(),
                objeto.getFlEnviado()
        );
	}

	/**
	 * Only the object's id is used and every other field of objeto is ignored; an id with no
	 * matching row changes nothing.
	 */
	public void update(ColetaControleKm objeto) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("UPDATE TB_Coleta_Controle_KM SET flEnviado = 1 WHERE id IN (?) ");

		this.executaNoQuery(sbQuery.toString(), objeto.getId());
	}

	/**
	 * Removes the row with this id; if no row matches, nothing is deleted.
	 */
	public void deletar(Integer id) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("DELETE FROM TB_Coleta_Controle_KM WHERE id IN (?) ");

		this.executaNoQuery(sbQuery.toString(), id);
	}

	public ArrayList<ColetaControleKm> select() throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("SELECT ");
		sbQuery.append("   id, ");
		sbQuery.append("   dataInserido, ");
		sbQuery.append("   codPessoa, ");
		sbQuery.append("   codOrigem, ");
		sbQuery.append("   desOrigem, ");
		sbQuery.append("   codDestino, ");
		sbQuery.append("   desDestino, ");
		sbQuery.append("   qtdKmInicial, ");
		sbQuery.append("qtdKmFinal, ");
		// strftime reduces dataInserido to its year-month-day part before the comparison, so
		// stored values that include a time still match. Values SQLite cannot parse as a date give
		// NULL and never match.
		sbQuery.append("endOrigem, endDestino, fotoHodometro, tipoOrigem, tipoDestino, flEnviado FROM TB_Coleta_Controle_KM c WHERE strftime('%Y-%m-%d', dataInserido) = ? ");

		ArrayList<ColetaControleKm> lstColetaControleKms = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"));
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					// A new object is built for each row, and the mColetaControleKm field is left
					// holding the last row read.
					mColetaControleKm = new ColetaControleKm();
					mColetaControleKm.setId(cursor.getInt(cursor.getColumnIndex("id")));
					mColetaControleKm.setDataInserido(cursor.getString(cursor.getColumnIndex("dataInserido")));
					mColetaControleKm.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
					mColetaControleKm.setCodOrigem(cursor.getInt(cursor.getColumnIndex("codOrigem")));
					mColetaControleKm.setDesOrigem(cursor.getString(cursor.getColumnIndex("desOrigem")));
					mColetaControleKm.setCodDestino(cursor.getInt(cursor.getColumnIndex("codDestino")));
					mColetaControleKm.setDesDestino(cursor.getString(cursor.getColumnIndex("desDestino")));
					mColetaControleKm.setQtdKmInicial(cursor.getInt(cursor.getColumnIndex("qtdKmInicial")));
					mColetaControleKm.setQtdKmFinal(cursor.getInt(cursor.getColumnIndex("qtdKmFinal")));
					mColetaControleKm.setEndOrigem(cursor.getString(cursor.getColumnIndex("endOrigem")));
					mColetaControleKm.setEndDestino(cursor.getString(cursor.getColumnIndex("endDestino")));
					mColetaControleKm.setFotoHodometro(cursor.getString(cursor.getColumnIndex("fotoHodometro")));
					mColetaControleKm.setTipoOrigem(cursor.getInt(cursor.getColumnIndex("tipoOrigem")));
					mColetaControleKm.setTipoDestino(cursor.getInt(cursor.getColumnIndex("tipoDestino")));
					mColetaControleKm.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));

				lstColetaControleKms.add(mColetaControleKm);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstColetaControleKms;
	}


	/**
	 * Returns true when at least one row on the same date has both the given codOrigem and
	 * codDestino, and false otherwise. Only whether the cursor has a first row decides the result;
	 * the selected columns are never read.
	 */
	public boolean valida(ColetaControleKm objeto) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("SELECT ");
		sbQuery.append("   id, ");
		sbQuery.append("   dataInserido, ");
		sbQuery.append("   codPessoa, ");
		sbQuery.append("   codOrigem, ");
		sbQuery.append("   desOrigem, ");
		sbQuery.append("   codDestino, ");
		sbQuery.append("   desDestino, ");
		sbQuery.append("   qtdKmInicial, ");
		sbQuery.append("qtdKmFinal, ");
		sbQuery.append("fotoHodometro, tipoOrigem, tipoDestino, flEnviado FROM TB_Coleta_Controle_KM c WHERE strftime('%Y-%m-%d', dataInserido) = ? AND codOrigem IN (?) AND codDestino IN (?) ");

		ArrayList<ColetaControleKm> lstColetaControleKms = new ArrayList<>();

		Boolean retorno = false;

		Cursor cursor = this.executaQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"), objeto.getCodOrigem(), objeto.getCodDestino());

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {


                } while (cursor.moveToNext());

				retorno = true;

			}

			cursor.close();

		}

		return retorno;
	}

}
