/*
 * Mirrors service calls (TB_Atendimento_Chamado) and their detail rows
 * (TB_Atendimento_Chamado_Detalhe) in a local SQLite database and reads them back as model
 * objects. Inserts go straight through SQLiteDatabase.insert on the db handle. Deletes, updates
 * and reads go through the inherited executaNoQuery and executaQuery, whose ? placeholders take
 * the extra arguments in order. Bulk loaders either report progress through Util.manipulaLoading
 * or insert silently. The read path nests queries: select(Integer) loads each call, then loads
 * that call's details, department and first comment. The query builder and the current-row model
 * fields are instance state that each method overwrites.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Works on one database handle, which goes to DAOHelper and is also kept in db for the inserts.
 */
public class AtendimentoChamadoDAOHelper extends DAOHelper {

	/**
	 * Used only by the two insert overloads; every other method uses the inherited helpers.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Rebuilt at the start of each method, so a nested call such as those inside select(Integer)
	 * replaces it. The outer loop is unaffected because its query string was already passed to
	 * executaQuery.
	 */
	private StringBuilder sbQuery;
	/**
	 * Current-row holders reused by the read loops. Each loop assigns a new object before filling
	 * it, so the rows in a returned list are distinct objects.
	 */
	private AtendimentoChamado mAtendimentoChamado;
	private AtendimentoChamadoDetalhe mAtendimentoChamadoDetalhe;
	/**
	 * Also written by selectDepartamento, which resets it to null first, so after that call it
	 * holds the lookup result for the current call only.
	 */
	private Departamento mDepartamento;

	public AtendimentoChamadoDAOHelper(SQLiteDatabase mDatabase) throws Exception {
		super(mDatabase);
		db = mDatabase;
	}

	/**
	 * Copies the eight call columns into one row. The local id column is not set here, but
	 * select(Integer) reads it back.
	 */
	public void insert(AtendimentoChamado objAtendimentoChamado) throws Exception {

		StringBuilder sbQueryQ = new StringBuilder();
		sbQueryQ.append("TB_Atendimento_Chamado");

		ContentValues values = new ContentValues();

		values.put("codAtendimento", objAtendimentoChamado.getCodAtendimento());
		values.put("codPessoa", objAtendimentoChamado.getCodPessoa());
		values.put("data", objAtendimentoChamado.getData());
		values.put("codDepartamento", objAtendimentoChamado.getCodDepartamento());
		values.put("codTipoAtendimento", objAtendimentoChamado.getCodTipoAtendimento());
		values.put("codLoja", objAtendimentoChamado.getCodLoja());
		values.put("desProduto", objAtendimentoChamado.getDesProduto());
		values.put("flStatus", objAtendimentoChamado.getFlStatus());

		db.insert(sbQueryQ.toString(), null, values);

	}

	/**
	 * Same shape as the call insert but for one detail row, with the flLido read flag stored as
	 * given by the object.
	 */
	public void insert(AtendimentoChamadoDetalhe objDetalhe) throws Exception {

		sbQuery = new StringBuilder();
		sbQuery.append("TB_Atendimento_Chamado_Detalhe");

		ContentValues values = new ContentValues();

		values.put("codAtendimentoDetalhe", objDetalhe.getCodAtendimentoDetalhe());
		values.put("codAtendimento", objDetalhe.getCodAtendimento());
		values.put("data", objDetalhe.getData());
		values.put("descricao", objDetalhe.getDescricao());
		values.put("anexo", objDetalhe.getAnexo());
		values.put("tipoAnexo", objDetalhe.getTipoAnexo());
		values.put("dataAnexo", objDetalhe.getDataAnexo());
		values.put("codPessoa", objDetalhe.getCodPessoa());
		values.put("nomPessoa", objDetalhe.getNomPessoa());
		values.put("flLido", objDetalhe.getFlLido());

		db.insert(sbQuery.toString(), null, values);

	}

	/**
	 * Inserts every call in list order while driving a progress display. The total is passed first
	 * with mode 3, then after each row a message goes with mode 1 and the position with mode 2.
	 * For an empty list only the mode-3 call with total 0 happens.
	 */
	public void inserirA(ArrayList<AtendimentoChamado> lst, Context mContext) throws Exception {

		Util.manipulaLoading(mContext, lst.size(), "", 3);

		for (int i = 0; i < lst.size(); i++) {

			insert(lst.get(i));

			// The one-based position is shown, so three rows show 1, 2 and 3 of 3.
			String desMensagem = String.format(
					mContext.getResources().getString(R.string.manipulacao).replace("_TIPO", "Atendimento Chamado"), i + 1,
					lst.size());
			Util.manipulaLoading(mContext, 0, desMensagem, 1);

			// The position runs from 1 to the list size, so the last row reports the same total
			// that was passed before the loop.
			Util.manipulaLoading(mContext, i + 1, "", 2);

		}

	}

	/**
	 * Same progress sequence as inserirA, applied to detail rows and using the same message label.
	 */
	public void inserirAD(ArrayList<AtendimentoChamadoDetalhe> lst, Context mContext) throws Exception {

		Util.manipulaLoading(mContext, lst.size(), "", 3);

		for (int i = 0; i < lst.size(); i++) {

			insert(lst.get(i));

			String desMensagem = String.format(
					mContext.getResources().getString(R.string.manipulacao).replace("_TIPO", "Atendimento Chamado"), i + 1,
					lst.size());
			Util.manipulaLoading(mContext, 0, desMensagem, 1);

			Util.manipulaLoading(mContext, i + 1, "", 2);

		}

	}

	/**
	 * Silent counterpart of inserirA: it needs no Context and makes no progress calls.
	 */
	public void inserirAtendi(ArrayList<AtendimentoChamado> lst) throws Exception {

		for (int i = 0; i < lst.size(); i++) {

			insert(lst.get(i));

		}

	}

	public void inserirAtendiD(ArrayList<AtendimentoChamadoDetalhe> lst) throws Exception {

		for (int i = 0; i < lst.size(); i++) {

			insert(lst.get(i));

		}

	}

	/**
	 * Empties both call tables, calls first; departments and stores are kept, unlike in deleteAll.
	 */
	public void deletar() throws Exception {

		sbQuery = new StringBuilder();
		sbQuery.append("DELETE FROM TB_Atendimento_Chamado ");
		executaNoQuery(sbQuery.toString());

		sbQuery = new StringBuilder();
		sbQuery.append("DELETE FROM TB_Atendimento_Chamado_Detalhe ");
		executaNoQuery(sbQuery.toString());

	}

	/**
	 * Same effect as inserirAtendiD, written with an enhanced for loop.
	 */
	public void inserir(ArrayList<AtendimentoChamadoDetalhe> lst) throws Exception {

		for (AtendimentoChamadoDetalhe objDet : lst)

			insert(objDet);

	}

	/**
	 * Marks as read the details of the call not written by codPessoa (the ones selectListaLidos
	 * reports).
	 */
	public void updateLido(Long codAtendimento, Integer codPessoa) throws Exception {

		sbQuery = new StringBuilder();
		// Example: for call 10 and person 5, every detail of call 10 written by anyone other than
		// 5 gets flLido = 1. The details written by person 5 keep their current flag.
		sbQuery.append(
				"UPDATE TB_Atendimento_Chamado_Detalhe SET flLido = 1 WHERE codAtendimento IN (?) AND codPessoa NOT IN (?) ");
		executaNoQuery(sbQuery.toString(), codAtendimento, codPessoa);

	}

	/**
	 * codPessoa does not filter the rows: all calls are returned. It is used only to count unread
	 * details from that person's point of view.
	 */
	public ArrayList<AtendimentoChamado> select(Integer codPessoa) throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		sbQuery.append("SELECT * ");
		sbQuery.append("FROM TB_Atendimento_Chamado ");

		// gerando lista
		ArrayList<AtendimentoChamado> lstRetorno = new ArrayList<AtendimentoChamado>();

		Cursor mCursor = executaQuery(sbQuery.toString());

		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				mAtendimentoChamado = new AtendimentoChamado();

				mAtendimentoChamado.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mAtendimentoChamado.setCodAtendimento(mCursor.getLong(mCursor.getColumnIndex("codAtendimento")));
				mAtendimentoChamado.setCodPessoa(mCursor.getInt(mCursor.getColumnIndex("codPessoa")));
				mAtendimentoChamado.setData(mCursor.getString(mCursor.getColumnIndex("data")));
				mAtendimentoChamado.setCodDepartamento(mCursor.getInt(mCursor.getColumnIndex("codDepartamento")));
				mAtendimentoChamado.setCodTipoAtendimento(mCursor.getInt(mCursor.getColumnIndex("codTipoAtendimento")));
				mAtendimentoChamado.setCodLoja(mCursor.getInt(mCursor.getColumnIndex("codLoja")));
				mAtendimentoChamado.setDesProduto(mCursor.getString(mCursor.getColumnIndex("desProduto")));
				mAtendimentoChamado.setFlStatus(mCursor.getInt(mCursor.getColumnIndex("flStatus")));

				// The details are loaded so the unread count can be taken from them, and the list
				// is then cleared. Callers therefore get an empty detail list and must call
				// select(Long) to see the details.
				mAtendimentoChamado.setmListaDetalhe(select(mAtendimentoChamado.getCodAtendimento()));
				// Must run between loading and clearing the details, since the count is taken from
				// that list.
				mAtendimentoChamado.setQtdFlNaoLida(mAtendimentoChamado.retornaQtdNaoLidas(codPessoa));

				if (mAtendimentoChamado.getmListaDetalhe() != null)
					mAtendimentoChamado.getmListaDetalhe().clear();

				// Runs one lookup query per call. When no department matches, the two description
				// fields stay unset.
				mDepartamento = this.selectDepartamento(mAtendimentoChamado.getCodDepartamento(),
						mAtendimentoChamado.getCodTipoAtendimento());

				if (mDepartamento != null) {
					mAtendimentoChamado.setDesDepartamento(mDepartamento.getDesDepartamento());
					mAtendimentoChamado.setDesTipoDepartamento(mDepartamento.getDesTipoDepartamento());
				}

				// Another query per call, so a list of n calls costs 3n queries beyond the first
				// one.
				mAtendimentoChamado.setPrimeiroComentario(selectPrimeiroComentario(mAtendimentoChamado.getCodAtendimento()));

				lstRetorno.add(mAtendimentoChamado);

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return lstRetorno;
	}

	/**
	 * Returns the description of the detail with the lowest codAtendimentoDetalhe for the call.
	 */
	public String selectPrimeiroComentario(Long codAtendimento) throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		// In a MIN() query SQLite takes bare columns from the row holding the minimum, which is
		// why descricao comes from the smallest detail code. Without GROUP BY the aggregate still
		// yields one row when there are no details, and its NULL descricao makes the method return
		// null rather than the empty default.
		sbQuery.append("SELECT MIN(codAtendimentoDetalhe) AS menor, descricao ");
		sbQuery.append("FROM TB_Atendimento_Chamado_Detalhe ");
		sbQuery.append("WHERE codAtendimento IN (?) ");

		// gerando lista
		ArrayList<AtendimentoChamadoDetalhe> lstRetorno = new ArrayList<AtendimentoChamadoDetalhe>();
		String retorno = "";

		Cursor mCursor = executaQuery(sbQuery.toString(), codAtendimento);

		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				retorno = mCursor.getString(mCursor.getColumnIndex("descricao"));

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return retorno;
	}

	/**
	 * Details of one call, ordered by data. data is compared as text, so the order follows the
	 * string form of the stored dates.
	 */
	public ArrayList<AtendimentoChamadoDetalhe> select(Long codAtendimento) throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		sbQuery.append("SELECT * ");
		sbQuery.append("FROM TB_Atendimento_Chamado_Detalhe ");
		sbQuery.append("WHERE codAtendimento IN (?) ");
		sbQuery.append("ORDER BY data asc ");

		// gerando lista
		ArrayList<AtendimentoChamadoDetalhe> lstRetorno = new ArrayList<AtendimentoChamadoDetalhe>();

		Cursor mCursor = executaQuery(sbQuery.toString(), codAtendimento);

		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				mAtendimentoChamadoDetalhe = new AtendimentoChamadoDetalhe();

				mAtendimentoChamadoDetalhe.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mAtendimentoChamadoDetalhe.setCodAtendimentoDetalhe(
						mCursor.getLong(mCursor.getColumnIndex("codAtendimentoDetalhe")));
				mAtendimentoChamadoDetalhe.setCodAtendimento(mCursor.getLong(mCursor.getColumnIndex("codAtendimento")));
				mAtendimentoChamadoDetalhe.setData(mCursor.getString(mCursor.getColumnIndex("data")));
				mAtendimentoChamadoDetalhe.setDescricao(mCursor.getString(mCursor.getColumnIndex("descricao")));
				mAtendimentoChamadoDetalhe.setAnexo(mCursor.getString(mCursor.getColumnIndex("anexo")));
				mAtendimentoChamadoDetalhe.setTipoAnexo(mCursor.getString(mCursor.getColumnIndex("tipoAnexo")));
				mAtendimentoChamadoDetalhe.setDataAnexo(mCursor.getString(mCursor.getColumnIndex("dataAnexo")));
				mAtendimentoChamadoDetalhe.setCodPessoa(mCursor.getInt(mCursor.getColumnIndex("codPessoa")));
				mAtendimentoChamadoDetalhe.setNomPessoa(mCursor.getString(mCursor.getColumnIndex("nomPessoa")));
				mAtendimentoChamadoDetalhe.setFlLido(mCursor.getInt(mCursor.getColumnIndex("flLido")));

				lstRetorno.add(mAtendimentoChamadoDetalhe);

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return lstRetorno;
	}

	/**
	 * Looks up the department and service-type descriptions for a pair of codes. If several rows
	 * match, the loop keeps the last one read.
	 */
	public Departamento selectDepartamento(Integer codDepartamento, Integer codTipoAtendimento) throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		sbQuery.append("SELECT * ");
		sbQuery.append("FROM TB_Departamento_Chamado ");
		sbQuery.append("WHERE codDepartamento IN (?) ");
		sbQuery.append("AND codTipoAtendimento IN (?) ");

		// null when no matching department is found
		mDepartamento = null;

		Cursor mCursor = executaQuery(sbQuery.toString(), codDepartamento, codTipoAtendimento);

		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				mDepartamento = new Departamento();

				mDepartamento.setCodDepartamento(mCursor.getInt(mCursor.getColumnIndex("codDepartamento")));
				mDepartamento.setDesDepartamento(mCursor.getString(mCursor.getColumnIndex("desDepartamento")));
				mDepartamento.setCodTipoAtendimento(mCursor.getInt(mCursor.getColumnIndex("codTipoAtendimento")));
				mDepartamento.setDesTipoDepartamento(mCursor.getString(mCursor.getColumnIndex("desTipoDepartamento")));

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return mDepartamento;
	}

	/**
	 * Returns one entry per call that carries only codAtendimento and the latest data among its
	 * details; the other fields stay at their defaults. Example: three details of call 7 give one
	 * entry for call 7 holding the greatest of their data strings.
	 */
	public ArrayList<AtendimentoChamadoDetalhe> selectNotificacao() throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		// GROUP BY already makes each codAtendimento unique. MAX compares the data values as text.
		sbQuery.append("SELECT DISTINCT codAtendimento, MAX(data) AS data ");
		sbQuery.append("FROM TB_Atendimento_Chamado_Detalhe ");
		sbQuery.append("GROUP BY codAtendimento ");

		// gerando lista
		ArrayList<AtendimentoChamadoDetalhe> lstRetorno = new ArrayList<AtendimentoChamadoDetalhe>();

		Cursor mCursor = executaQuery(sbQuery.toString());

		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				mAtendimentoChamadoDetalhe = new AtendimentoChamadoDetalhe();

				mAtendimentoChamadoDetalhe.setCodAtendimento(mCursor.getLong(mCursor.getColumnIndex("codAtendimento")));
				mAtendimentoChamadoDetalhe.setData(mCursor.getString(mCursor.getColumnIndex("data")));

				lstRetorno.add(mAtendimentoChamadoDetalhe);

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return lstRetorno;
	}

	/**
	 * Lists the details of a call written by anyone other than codPessoa, filling only
	 * codAtendimentoDetalhe. updateLido marks the same set as read.
	 */
	public ArrayList<AtendimentoChamadoDetalhe> selectListaLidos(Long codAtendimento, Integer codPessoa) throws Exception {

		// Instanciando a Query
		sbQuery = new StringBuilder();
		sbQuery.append("SELECT codAtendimentoDetalhe ");
		sbQuery.append("FROM TB_Atendimento_Chamado_Detalhe ");
		sbQuery.append("WHERE codAtendimento IN (?) ");
		// With a single placeholder, NOT IN acts like codPessoa <> ?, so the person's own entries
		// are excluded.
		sbQuery.append("AND codPessoa NOT IN (?) ");

		ArrayList<AtendimentoChamadoDetalhe> lstRetorno = new ArrayList<AtendimentoChamadoDetalhe>();

		Cursor mCursor = executaQuery(sbQuery.toString(), codAtendimento, codPessoa);

		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				mAtendimentoChamadoDetalhe = new AtendimentoChamadoDetalhe();

				mAtendimentoChamadoDetalhe.setCodAtendimentoDetalhe(
						mCursor.getLong(mCursor.getColumnIndex("codAtendimentoDetalhe")));

				lstRetorno.add(mAtendimentoChamadoDetalhe);

			} while (mCursor.moveToNext());

		}

		if (mCursor != null)
			mCursor.close();

		return lstRetorno;
	}

	/**
	 * Clears all four tables in this order, including departments and stores, which deletar leaves
	 * in place.
	 */
	public void deleteAll() throws Exception {
		executaNoQuery("DELETE FROM TB_Atendimento_Chamado");
		executaNoQuery("DELETE FROM TB_Atendimento_Chamado_Detalhe");
		executaNoQuery("DELETE FROM TB_Departamento_Chamado");
		executaNoQuery("DELETE FROM TB_Rede_Loja");
	}
}
