/*
 * Reads and writes rows of TB_CodeData and builds lists of CodeData from it and from store,
 * material and product tables. Every list method runs one parameterised query through the
 * inherited executaQuery, copies each cursor row into a new CodeData and closes the cursor.
 * Several of them first put a code-0 placeholder at index 0, so their lists never come back empty.
 * The Infomerchan methods form a chain: a category code from listaCategoriaIM can be passed as
 * codCategoria to listaSubCategoriaIM, whose subcategory code feeds listaSkuIM. Each step hides
 * SKUs already collected for the given codPesquisa.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class CodeDataDAOHelper extends DAOHelper {

	private CodeData mCodeData;
	private StringBuilder sbQuery;

	public CodeDataDAOHelper(SQLiteDatabase conn) throws Exception {
		super(conn);
	}

	/**
	 * Binds codigo, tipo and descricao to the three placeholders in that order; each call rebuilds
	 * the statement in the shared sbQuery field.
	 */
	public void insert(CodeData mCodeData) throws Exception {

		sbQuery = new StringBuilder();

		sbQuery.append("INSERT INTO TB_CodeData ");
		sbQuery.append("(codigo, tipo, descricao) ");
		sbQuery.append("VALUES");
		sbQuery.append("(?,?,?)");

		this.executaNoQuery(sbQuery.toString(),
                mCodeData.getCodigo(),
                mCodeData.getTipo(),
                mCodeData.getDescricao()
        );
	}

	/**
	 * Inserts the items one at a time in list order and reports progress after each. The loading
	 * maximum is set to lst.size() before the loop, so an empty list makes only that call and
	 * inserts nothing. An exception from insert stops the loop, and rows inserted before it are
	 * not removed here.
	 */
	public void inserir(ArrayList<CodeData> lst, Context context) throws Exception{

		// 3 = define o máximo, 1 = define a mensagem, 2 = define o progresso
		Util.manipulaLoading(context, lst.size(), "", 3);

		int i = 0;
		while (i < lst.size()){

			this.insert(lst.get(i));

			// The message gets the one-based position i + 1 and the total. With 4 items, the steps show
			// 1, 2, 3 and 4 of 4.
			Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao)
					.replace("_TIPO", "Outras configurações!"), i + 1, lst.size()), 1);
			// Progress is set to the count done so far, i + 1, so it reaches lst.size() on the
			// last item.
			Util.manipulaLoading(context, i + 1,"", 2);

			i++;
		}

	}

	/**
	 * Returns every TB_CodeData row whose tipo equals the argument in upper case, sorted by
	 * codigo. Rows stored with a lower-case tipo never match, and a null tipo throws
	 * NullPointerException before the query runs. No matching rows gives an empty list.
	 */
	public ArrayList<CodeData> lista(String tipo) throws Exception {

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT * FROM TB_CodeData WHERE tipo = ? ORDER BY codigo ASC ");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), tipo.toUpperCase() );
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData = new CodeData();
					codeData.setCodigo(cursor.getInt(cursor.getColumnIndex("codigo")));
					codeData.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
					codeData.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

					lstCodeData.add(codeData);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Uses the same filter as lista but sorts by descricao and puts a placeholder first, with
	 * codigo 0 and descricao SELECIONE, so the list always holds at least one item. The
	 * placeholder keeps tipo as passed, while the query uses its upper-case form: for tipo "km"
	 * the placeholder has "km" and the matched rows have "KM".
	 */
	public ArrayList<CodeData> lista2(String tipo) throws Exception {

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT * FROM TB_CodeData WHERE tipo = ? ORDER BY descricao ASC ");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		CodeData codeData0 = new CodeData();
		codeData0.setCodigo(0);
		codeData0.setTipo(tipo);
		codeData0.setDescricao("SELECIONE");

		lstCodeData.add(codeData0);

		Cursor cursor = this.executaQuery(sbQuery.toString(), tipo.toUpperCase() );
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData = new CodeData();
					codeData.setCodigo(cursor.getInt(cursor.getColumnIndex("codigo")));
					codeData.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
					codeData.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

					lstCodeData.add(codeData);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Merges the CONTROLE_KM_FIM rows of TB_CodeData with every TB_Roteiro store, tagging each
	 * store's codLoja and nomeLoja with the same tipo.
	 */
	public ArrayList<CodeData> listaLoja(String tipo) throws Exception {

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT tipo, codigo, descricao FROM TB_CodeData WHERE tipo = 'CONTROLE_KM_FIM' ");
		sbQuery.append(" union ");
		// A compound SELECT takes its column names from its first SELECT, so codLoja and nomeLoja
		// are read below as codigo and descricao. UNION drops duplicate rows, so a store with the
		// same code and name as a CodeData row appears once. With no ORDER BY, the query does not
		// fix the order of rows.
		sbQuery.append("select 'CONTROLE_KM_FIM' as tipo, codLoja, nomeLoja from TB_Roteiro");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString());
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData = new CodeData();
					codeData.setCodigo(cursor.getInt(cursor.getColumnIndex("codigo")));
					codeData.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
					codeData.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

					lstCodeData.add(codeData);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Lists the distinct materials of TB_Infomerchan for the store and codInfomerchan, sorted by
	 * desMaterial, after a code-0 "Selecione..." entry. Any codMaterial already in
	 * tb_coleta_Infomerchan_material for codPesquisa is left out. Arguments bind in the order
	 * codLoja, codInfomerchan, codPesquisa to match the placeholders.
	 */
	public ArrayList<CodeData> listaMateriais(Integer codLoja, Integer codInfomerchan, Integer codPesquisa) throws Exception{

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT distinct codMaterial, desMaterial FROM ");
		sbQuery.append(" TB_Infomerchan ");
		sbQuery.append(" WHERE codLoja = ? and codInfomerchan = ? and codMaterial not in (select distinct codMaterial from tb_coleta_Infomerchan_material where codPesquisaInfomerchan = ?) ");
		sbQuery.append(" order by desMaterial");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), codLoja, codInfomerchan, codPesquisa);

		// The placeholder is added after the query runs but before any row is read, so it stays
		// first even when the cursor is null or empty.
		CodeData codeData0 = new CodeData();
		codeData0.setCodigo(0);
		codeData0.setTipo("categoriaInfomerchanMaterial");
		codeData0.setDescricao("Selecione...");

		lstCodeData.add(codeData0);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData1 = new CodeData();
					codeData1.setCodigo(cursor.getInt(cursor.getColumnIndex("codMaterial")));
					codeData1.setTipo("categoriaInfomerchanMaterial");
					codeData1.setDescricao(cursor.getString(cursor.getColumnIndex("desMaterial")));

					lstCodeData.add(codeData1);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Lists the distinct categories of products linked through Tb_Vinculo_Infomerchan to the store
	 * and codInfomerchan, sorted by desCategoria after a code-0 placeholder. SKUs already in
	 * tb_coleta_Infomerchan_Sku for codPesquisa are excluded, so a category still shows while at
	 * least one of its linked SKUs is uncollected.
	 */
	public ArrayList<CodeData> listaCategoriaIM(Integer codLoja, Integer codInfomerchan, Integer codPesquisa) throws Exception{

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT distinct p.codCategoria, p.desCategoria FROM ");
		sbQuery.append(" Tb_Produto p ");
		sbQuery.append(" inner join Tb_Vinculo_Infomerchan v on v.codSku = p.codSku ");
		sbQuery.append(" WHERE codLoja = ? and codInfomerchan = ? and p.codSku not in (select codSku from tb_coleta_Infomerchan_Sku where codPesquisaInfomerchan = ?) ");
		sbQuery.append(" order by desCategoria");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), codLoja, codInfomerchan, codPesquisa);

		CodeData codeData0 = new CodeData();
		codeData0.setCodigo(0);
		codeData0.setTipo("categoriaInfomerchanSku");
		codeData0.setDescricao("Selecione...");

		lstCodeData.add(codeData0);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData1 = new CodeData();
					codeData1.setCodigo(cursor.getInt(cursor.getColumnIndex("codCategoria")));
					codeData1.setTipo("categoriaInfomerchanSku");
					codeData1.setDescricao(cursor.getString(cursor.getColumnIndex("desCategoria")));

					lstCodeData.add(codeData1);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Narrows the same uncollected SKU set to one codCategoria and returns its distinct
	 * subcategories. Binding order is codLoja, codInfomerchan, codCategoria, codPesquisa.
	 */
	public ArrayList<CodeData> listaSubCategoriaIM(Integer codLoja, Integer codInfomerchan, Integer codCategoria, Integer codPesquisa) throws Exception{

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT distinct p.codSubCategoria, p.desSubCategoria FROM ");
		sbQuery.append(" Tb_Produto p ");
		sbQuery.append(" inner join Tb_Vinculo_Infomerchan v on v.codSku = p.codSku ");
		sbQuery.append(" WHERE codLoja = ? and codInfomerchan = ? and p.codCategoria = ? and p.codSku not in (select codSku from tb_coleta_Infomerchan_Sku where codPesquisaInfomerchan = ?) ");
		sbQuery.append(" order by desSubCategoria");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), codLoja, codInfomerchan, codCategoria, codPesquisa);

		CodeData codeData0 = new CodeData();
		codeData0.setCodigo(0);
		codeData0.setTipo("subCategoriaInfomerchanSku");
		codeData0.setDescricao("Selecione...");

		lstCodeData.add(codeData0);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData1 = new CodeData();
					codeData1.setCodigo(cursor.getInt(cursor.getColumnIndex("codSubCategoria")));
					codeData1.setTipo("subCategoriaInfomerchanSku");
					codeData1.setDescricao(cursor.getString(cursor.getColumnIndex("desSubCategoria")));

					lstCodeData.add(codeData1);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

	/**
	 * Last step of the chain: returns the uncollected linked SKUs of one codSubCategoria as codSku
	 * and desSku with tipo skuIM, behind the code-0 placeholder.
	 */
	public ArrayList<CodeData> listaSkuIM(Integer codLoja, Integer codInfomerchan, Integer codSubCategoria, Integer codPesquisa) throws Exception{

		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT distinct p.codSku, p.desSku FROM ");
		sbQuery.append(" Tb_Produto p ");
		sbQuery.append(" inner join Tb_Vinculo_Infomerchan v on v.codSku = p.codSku ");
		sbQuery.append(" WHERE codLoja = ? and codInfomerchan = ? and p.codSubCategoria = ?  and p.codSku not in (select codSku from tb_coleta_Infomerchan_Sku where codPesquisaInfomerchan = ?) ");
		sbQuery.append("order by desSku");

		ArrayList<CodeData> lstCodeData = new ArrayList<>();

		Cursor cursor = this.executaQuery(sbQuery.toString(), codLoja, codInfomerchan, codSubCategoria, codPesquisa);

		CodeData codeData0 = new CodeData();
		codeData0.setCodigo(0);
		codeData0.setTipo("skuIM");
		codeData0.setDescricao("Selecione...");

		lstCodeData.add(codeData0);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {

					CodeData codeData1 = new CodeData();
					codeData1.setCodigo(cursor.getInt(cursor.getColumnIndex("codSku")));
					codeData1.setTipo("skuIM");
					codeData1.setDescricao(cursor.getString(cursor.getColumnIndex("desSku")));

					lstCodeData.add(codeData1);

				} while (cursor.moveToNext());

			}

			cursor.close();

		}

		return lstCodeData;
	}

}
