/*
 * Reads and writes the on-device SQLite records of a form collection: form definitions from
 * TB_Formulario and TB_Formulario_Perguntas, and a person's answers, kept as one header row in
 * TB_Formulario_Coleta_Cabecalho with many answer rows in TB_Formulario_Coleta_Respostas linked by
 * idCabecalho. The form selects build a Formulario from its table row and then fill its question
 * list through one of the question loaders. Each loader returns one FormularioPerguntas per
 * alternative row, with the matching header and answer attached, or with zero and -1 defaults when
 * nothing was saved. The methods that move between questions, check answers or replace them read
 * the header id and question code from element 0 of the form's current question list, so that list
 * must be loaded and non-empty before they are called. A header must be inserted and its id known
 * before answer rows can point to it; reads go through the inherited executaQuery and writes
 * through executaNoQuery, except the header insert.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaCabecalho;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaResposta;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Classe auxiliar para acesso ao banco de dados em SQLite.
 * 
 */
public class ColetaMinhaEquipeFormularioDAOHelper extends DAOHelper {

	/**
	 * Kept beside the reference given to the superclass so the header insert can call
	 * SQLiteDatabase.insert, which returns the new row id (or -1 on error) instead of going
	 * through executaNoQuery.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Construtor para criar uma instância do objeto de acesso a dados com a
	 * uma conexão com o banco de dados.
	 * 
	 * @param db
	 *            - Objeto com a conexão ao banco de dados.
	 */
	public ColetaMinhaEquipeFormularioDAOHelper(SQLiteDatabase db) throws Exception {
		super(db);

		this.db = db;
	}

	/**
	 * Creates the collection header for one person and form, starting with status 1 and flEnviado
	 * 0 and stamping the current time; the returned row id is what answer rows later store in
	 * idCabecalho and what the id-filtered queries below take as the header id.
	 */
	public Long insert(Formulario formulario, Integer codPesquisa, Integer codPessoa) throws Exception {

		StringBuilder sb = new StringBuilder(1000);

		// Only the table name is built here; ContentValues supplies the columns, so no SQL text is
		// assembled for this insert.
		sb.append("TB_Formulario_Coleta_Cabecalho");

		ContentValues value = new ContentValues();
		value.put("codPesquisa", codPesquisa);
		value.put("codFormulario", formulario.getCodFormulario());
		value.put("status", Integer.valueOf(1));
		value.put("codPessoa", codPessoa);
		// The stored text begins with yyyy-MM-dd, which is the part selectPerguntas extracts with
		// strftime to find headers saved on the current day.
		value.put("data", Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
		value.put("flEnviado", Integer.valueOf(0));

		return this.db.insert(sb.toString(), null, value);
	}


	/**
	 * Inserts one answer row under the question's header: header id and alternative come from the
	 * question object, the text from its attached FormularioColetaResposta, and flFotoEnviado
	 * always starts at 0. The header must already exist and its id be set on the question, for
	 * example by one of the joined selects.
	 */
	public void insert(FormularioPerguntas formularioPergunta) throws Exception {

		StringBuilder sb = new StringBuilder(1000);

		sb.append("INSERT INTO TB_Formulario_Coleta_Respostas ");
		sb.append("(idCabecalho, codPergunta, codAlternativa, desResposta, flFotoEnviado) ");
		sb.append("VALUES(?,?,?,?,?)");

		this.executaNoQuery(sb.toString(), formularioPergunta.getFormularioColetaCabecalho().getId(), formularioPergunta.getCodPergunta(), formularioPergunta.getCodAlternativa(), formularioPergunta.getFormularioColetaResposta().getDesResposta(), 0);
	}
	
	/**
	 * Rewrites only the answer text of an existing answer row, found by the id of the question's
	 * attached answer; an answer loaded as unsaved carries id 0 here.
	 */
	public void update(FormularioPerguntas formularioPergunta) throws Exception {

		StringBuilder sb = new StringBuilder(1000);

		sb.append("UPDATE TB_Formulario_Coleta_Respostas ");
		sb.append("SET desResposta = ? ");
		sb.append("WHERE id IN (?) ");

		this.executaNoQuery(sb.toString(), formularioPergunta.getFormularioColetaResposta().getDesResposta(), formularioPergunta.getFormularioColetaResposta().getId());
	}

	/**
	 * Sets the status column of the header attached to the question; the caller chooses the value,
	 * while insert always starts a header at 1.
	 */
	public void updateConcluidoOuAlterado(FormularioPerguntas formularioPergunta, Integer status) throws Exception {

		StringBuilder sb = new StringBuilder(1000);

		sb.append("UPDATE TB_Formulario_Coleta_Cabecalho ");
		sb.append("SET status = ? ");
		sb.append("WHERE id IN (?) ");

		this.executaNoQuery(sb.toString(), status, formularioPergunta.getFormularioColetaCabecalho().getId());
	}

	/**
	 * Loads one header by id, mapping every column except data; returns null when no row matches,
	 * and if several rows matched the last one read would win because each pass replaces the
	 * object.
	 */
	public FormularioColetaCabecalho select(Long isFormularioColetaCabecalho) throws Exception {

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT * FROM TB_Formulario_Coleta_Cabecalho ");
		sb.append("WHERE id IN (?)");

		Cursor res = executaQuery(sb.toString(), isFormularioColetaCabecalho);
		FormularioColetaCabecalho formularioColetaCabecalho = null;

		if (res != null) {
            // Se há pelo menos um registro.
            if (res.moveToFirst()) {
                do {

                    /* Instanciar o objeto para atribuir o valor ao cursor. */
                    formularioColetaCabecalho = new FormularioColetaCabecalho();

                    formularioColetaCabecalho.setId(res.getInt(res.getColumnIndex("id")));
                    formularioColetaCabecalho.setCodPesquisa(res.getInt(res.getColumnIndex("codPesquisa")));
                    formularioColetaCabecalho.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
                    formularioColetaCabecalho.setStatus(res.getInt(res.getColumnIndex("status")));
					formularioColetaCabecalho.setCodPessoa(res.getInt(res.getColumnIndex("codPessoa")));
					formularioColetaCabecalho.setFlEnviado(res.getInt(res.getColumnIndex("flEnviado")));


                } while (res.moveToNext());
            }
        }

		// The cursor is closed on every path, including an empty result.
		if (res != null) res.close();
		return formularioColetaCabecalho;
	}



    /**
     * Loads a form by store and form code, then attaches its question list through the loader
     * chosen by flMultiplasRespostas. codPessoa is not part of this query; it is only handed to
     * that loader.
     */
    public Formulario select(Integer codLoja, Integer codPessoa, Integer codFormulario) throws Exception {

        StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT * FROM TB_Formulario ");
		sb.append("WHERE codLoja IN (?) ");
		sb.append("AND codFormulario IN (?) ");

		Cursor res = executaQuery(sb.toString(), codLoja, codFormulario);
		Formulario formulario = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formulario = new Formulario();

					formulario.setCodLoja(res.getInt(res.getColumnIndex("codLoja")));
				    formulario.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formulario.setDesFormulario(res.getString(res.getColumnIndex("desFormulario")));
					formulario.setDesSku(res.getString(res.getColumnIndex("desSku")));
					formulario.setCodTipoFormulario(res.getInt(res.getColumnIndex("codTipoFormulario")));
					formulario.setDesTipoFormulario(res.getString(res.getColumnIndex("desTipoFormulario")));
					formulario.setFlMultiplasRespostas(res.getInt(res.getColumnIndex("flMultiplasRespostas")));
					formulario.setFlValidaNota(res.getInt(res.getColumnIndex("flValidaNota")));
					// Example: flMultiplasRespostas 0 calls selectPerguntas, which joins the
					// header codPessoa saved today and its answers; any other value, such as 1,
					// calls selectPerguntasMultiplas, which ignores the person and returns
					// placeholder answers.
					formulario.setmLFormularioPerguntas(formulario.getFlMultiplasRespostas().intValue() == 0 ? selectPerguntas(formulario, codPessoa) : selectPerguntasMultiplas(formulario));

				} while (res.moveToNext());
			}
		}
		res.close();
		return formulario;
	}

	/**
	 * Same load as the three-argument select, but the row is only found when its codTipoFormulario
	 * is 3, so for a form of any other type the result is null.
	 */
	public Formulario selectDominio(Integer codLoja, Integer codPessoa, Integer codFormulario) throws Exception {

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT * FROM TB_Formulario ");
		sb.append("WHERE codLoja IN (?) ");
		sb.append("AND codTipoFormulario IN (3) ");
		sb.append("AND codFormulario IN (?) ");

		Cursor res = executaQuery(sb.toString(), codLoja, codFormulario);
		Formulario formulario = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formulario = new Formulario();

					formulario.setCodLoja(res.getInt(res.getColumnIndex("codLoja")));
					formulario.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formulario.setDesFormulario(res.getString(res.getColumnIndex("desFormulario")));
					formulario.setDesSku(res.getString(res.getColumnIndex("desSku")));
					formulario.setCodTipoFormulario(res.getInt(res.getColumnIndex("codTipoFormulario")));
					formulario.setDesTipoFormulario(res.getString(res.getColumnIndex("desTipoFormulario")));
					formulario.setFlMultiplasRespostas(res.getInt(res.getColumnIndex("flMultiplasRespostas")));
					formulario.setFlValidaNota(res.getInt(res.getColumnIndex("flValidaNota")));
					formulario.setmLFormularioPerguntas(formulario.getFlMultiplasRespostas().intValue() == 0 ? selectPerguntas(formulario, codPessoa) : selectPerguntasMultiplas(formulario));

				} while (res.moveToNext());
			}
		}
		res.close();
		return formulario;
	}


	/**
	 * Loads a form filtered by store, form type and form code, and attaches its questions with the
	 * answers of one specific header, idCabecalho, instead of today's header; flMultiplasRespostas
	 * is read but does not change which loader runs.
	 */
	public Formulario selectMultiplos(Integer codPessoa, Integer codLoja, Integer codFormulario, Integer codTipoFormulario, Integer idCabecalho) throws Exception {

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT * FROM TB_Formulario ");
		sb.append("WHERE codLoja IN (?) ");
		sb.append("AND codTipoFormulario IN (?) ");
		sb.append("AND codFormulario IN (?) ");

		Cursor res = executaQuery(sb.toString(), codLoja,codTipoFormulario, codFormulario);
		Formulario formulario = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formulario = new Formulario();

					formulario.setCodLoja(res.getInt(res.getColumnIndex("codLoja")));
					formulario.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formulario.setDesFormulario(res.getString(res.getColumnIndex("desFormulario")));
					formulario.setDesSku(res.getString(res.getColumnIndex("desSku")));
					formulario.setCodTipoFormulario(res.getInt(res.getColumnIndex("codTipoFormulario")));
					formulario.setDesTipoFormulario(res.getString(res.getColumnIndex("desTipoFormulario")));
					formulario.setFlMultiplasRespostas(res.getInt(res.getColumnIndex("flMultiplasRespostas")));
					formulario.setFlValidaNota(res.getInt(res.getColumnIndex("flValidaNota")));
					formulario.setmLFormularioPerguntas(selectPerguntasMultiplos(formulario, codPessoa, idCabecalho));

				} while (res.moveToNext());
			}
		}
		res.close();
		return formulario;
	}

	/**
	 * Returns one FormularioPerguntas per alternative of the form's first questions (flPrimeira =
	 * 1), each carrying the header codPessoa saved for this form today and the answer stored under
	 * it for the same question and alternative, if any. Both joins are LEFT JOINs, so every
	 * alternative is returned even when nothing was saved, with the collection columns filled by
	 * the ifnull defaults.
	 */
	public ArrayList<FormularioPerguntas> selectPerguntas(Formulario formulario, Integer codPessoa) throws Exception {

		ArrayList<FormularioPerguntas> listaFormularioPerguntas = new ArrayList<>();

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT DISTINCT ");
		sb.append("       fp.*, ");
		// Header and answer columns are renamed (codFormularioC, idC, codPerguntaR and others) so
		// they don't share a name with the fp.* columns read below; missing values become '' or 0,
		// and getInt reads '' as 0, so an unsaved header or answer comes back with id 0.
		sb.append("       ifnull(cc.id, '') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.codPessoa,0) as codPessoa, ifnull(cc.flEnviado,'') as flEnviado, ");
		// codAlternativaR defaults to -1 rather than '' so the loop below can tell an unsaved
		// alternative from a saved one.
		sb.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
		// flFoto is 1 when the saved text contains .jpg or .png anywhere, e.g. a path ending in
		// foto.jpg gives 1 while a typed sentence gives 0.
		sb.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
		sb.append("FROM TB_Formulario_Perguntas fp ");
		// The header must belong to codPessoa and have been created today: strftime keeps only the
		// yyyy-MM-dd part of the stored timestamp, compared with the date from
		// Util.retornaDataFormat. A header from an earlier day does not join, so its alternatives
		// come back blank; if several headers match today, each alternative appears once per
		// header.
		sb.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPessoa IN (?) AND strftime('%Y-%m-%d', cc.data) = ? ");
		// An answer joins only for the same question and the same alternative, so each alternative
		// row carries at most its own answer.
		sb.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
		sb.append("WHERE fp.codFormulario IN (?) ");
		sb.append("AND fp.flPrimeira = 1 ");
		sb.append("ORDER BY fp.codAlternativa, fp.desAlternativa ASC ");


		//Data Atual Formatada
		String dataFormatada = Util.retornaDataFormat("yyyy-MM-dd");


		// Arguments follow the placeholder order: codPessoa and today's date for the header join,
		// then the form code for the WHERE clause.
		Cursor res = executaQuery(sb.toString(), codPessoa, dataFormatada, formulario.getCodFormulario());
		FormularioPerguntas formularioPerguntas = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formularioPerguntas = new FormularioPerguntas();

					formularioPerguntas.setCodMobileFormulario(res.getInt(res.getColumnIndex("codMobileFormulario")));
					formularioPerguntas.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formularioPerguntas.setCodPergunta(res.getInt(res.getColumnIndex("codPergunta")));
					formularioPerguntas.setDesPergunta(res.getString(res.getColumnIndex("desPergunta")));
					formularioPerguntas.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativa")));
					formularioPerguntas.setDesAlternativa(res.getString(res.getColumnIndex("desAlternativa")));
					formularioPerguntas.setSequencia(res.getInt(res.getColumnIndex("sequencia")));
					formularioPerguntas.setOrdem(res.getInt(res.getColumnIndex("ordem")));
					formularioPerguntas.setTipoPergunta(res.getString(res.getColumnIndex("tipoPergunta")));
					formularioPerguntas.setTipoSubPergunta(res.getString(res.getColumnIndex("tipoSubPergunta")));
					formularioPerguntas.setVlrMinimo(res.getString(res.getColumnIndex("vlrMinimo")));
					formularioPerguntas.setVlrMaximo(res.getString(res.getColumnIndex("vlrMaximo")));
					formularioPerguntas.setFlPrimeira(res.getInt(res.getColumnIndex("flPrimeira")));
					formularioPerguntas.setFlCorreta(res.getInt(res.getColumnIndex("flCorreta")));

					FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();

					formularioColetaCabecalho.setId(res.getInt(res.getColumnIndex("id")));
					formularioColetaCabecalho.setCodPesquisa(res.getInt(res.getColumnIndex("codPesquisa")));
					formularioColetaCabecalho.setCodFormulario(res.getInt(res.getColumnIndex("codFormularioC")));
					formularioColetaCabecalho.setStatus(res.getInt(res.getColumnIndex("status")));
					formularioColetaCabecalho.setCodPessoa(res.getInt(res.getColumnIndex("codPessoa")));
					formularioColetaCabecalho.setFlEnviado(res.getInt(res.getColumnIndex("flEnviado")));

					FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();

					formularioColetaResposta.setId(res.getInt(res.getColumnIndex("idC")));
					formularioColetaResposta.setIdCabecalho(res.getInt(res.getColumnIndex("idCabecalho")));
					formularioColetaResposta.setCodPergunta(res.getInt(res.getColumnIndex("codPerguntaR")));
					formularioColetaResposta.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativaR")));
					formularioColetaResposta.setDesResposta(res.getString(res.getColumnIndex("desResposta")));
					formularioColetaResposta.setFlFotoEnviada(res.getInt(res.getColumnIndex("flFotoEnviado")));
					formularioColetaResposta.setFlFoto(res.getInt(res.getColumnIndex("flFoto")));
					formularioColetaResposta.setFlChecked(0);

					// flChecked starts at 0 and becomes 1 only when a saved answer supplied a real
					// alternative code; the -1 default from the query keeps unanswered
					// alternatives unchecked.
					if (formularioColetaResposta.getCodAlternativa() != null && formularioColetaResposta.getCodAlternativa().intValue() != -1) {
						formularioColetaResposta.setFlChecked(1);
					} 

					formularioPerguntas.setFormularioColetaCabecalho(formularioColetaCabecalho);
					formularioPerguntas.setFormularioColetaResposta(formularioColetaResposta);

					listaFormularioPerguntas.add(formularioPerguntas);

				} while (res.moveToNext());
			}
		}
		
		res.close();
		return listaFormularioPerguntas;
	}


	/**
	 * Same as selectPerguntas except the header is chosen by idCabecalho instead of by today's
	 * date, so answers under a header of any day can be reloaded; an idCabecalho that matches no
	 * header of this person leaves every alternative blank.
	 */
	public ArrayList<FormularioPerguntas> selectPerguntasMultiplos(Formulario formulario, Integer codPessoa, Integer idCabecalho) throws Exception {

		ArrayList<FormularioPerguntas> listaFormularioPerguntas = new ArrayList<>();

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT DISTINCT ");
		sb.append("       fp.*, ");
		sb.append("       ifnull(cc.id, '') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.codPessoa,0) as codPessoa, ifnull(cc.flEnviado,'') as flEnviado, ");
		sb.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
		sb.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
		sb.append("FROM TB_Formulario_Perguntas fp ");
		sb.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPessoa IN (?) AND cc.id IN (?) ");
		sb.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
		sb.append("WHERE fp.codFormulario IN (?) ");
		sb.append("AND fp.flPrimeira = 1 ");
		sb.append("ORDER BY fp.codAlternativa, fp.desAlternativa ASC ");

		Cursor res = executaQuery(sb.toString(), codPessoa, idCabecalho, formulario.getCodFormulario());
		FormularioPerguntas formularioPerguntas = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formularioPerguntas = new FormularioPerguntas();

					formularioPerguntas.setCodMobileFormulario(res.getInt(res.getColumnIndex("codMobileFormulario")));
					formularioPerguntas.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formularioPerguntas.setCodPergunta(res.getInt(res.getColumnIndex("codPergunta")));
					formularioPerguntas.setDesPergunta(res.getString(res.getColumnIndex("desPergunta")));
					formularioPerguntas.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativa")));
					formularioPerguntas.setDesAlternativa(res.getString(res.getColumnIndex("desAlternativa")));
					formularioPerguntas.setSequencia(res.getInt(res.getColumnIndex("sequencia")));
					formularioPerguntas.setOrdem(res.getInt(res.getColumnIndex("ordem")));
					formularioPerguntas.setTipoPergunta(res.getString(res.getColumnIndex("tipoPergunta")));
					formularioPerguntas.setTipoSubPergunta(res.getString(res.getColumnIndex("tipoSubPergunta")));
					formularioPerguntas.setVlrMinimo(res.getString(res.getColumnIndex("vlrMinimo")));
					formularioPerguntas.setVlrMaximo(res.getString(res.getColumnIndex("vlrMaximo")));
					formularioPerguntas.setFlPrimeira(res.getInt(res.getColumnIndex("flPrimeira")));
					formularioPerguntas.setFlCorreta(res.getInt(res.getColumnIndex("flCorreta")));

					FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();

					formularioColetaCabecalho.setId(res.getInt(res.getColumnIndex("id")));
					formularioColetaCabecalho.setCodPesquisa(res.getInt(res.getColumnIndex("codPesquisa")));
					formularioColetaCabecalho.setCodFormulario(res.getInt(res.getColumnIndex("codFormularioC")));
					formularioColetaCabecalho.setStatus(res.getInt(res.getColumnIndex("status")));
					formularioColetaCabecalho.setCodPessoa(res.getInt(res.getColumnIndex("codPessoa")));
					formularioColetaCabecalho.setFlEnviado(res.getInt(res.getColumnIndex("flEnviado")));

					FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();

					formularioColetaResposta.setId(res.getInt(res.getColumnIndex("idC")));
					formularioColetaResposta.setIdCabecalho(res.getInt(res.getColumnIndex("idCabecalho")));
					formularioColetaResposta.setCodPergunta(res.getInt(res.getColumnIndex("codPerguntaR")));
					formularioColetaResposta.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativaR")));
					formularioColetaResposta.setDesResposta(res.getString(res.getColumnIndex("desResposta")));
					formularioColetaResposta.setFlFotoEnviada(res.getInt(res.getColumnIndex("flFotoEnviado")));
					formularioColetaResposta.setFlFoto(res.getInt(res.getColumnIndex("flFoto")));
					formularioColetaResposta.setFlChecked(0);

					if (formularioColetaResposta.getCodAlternativa() != null && formularioColetaResposta.getCodAlternativa().intValue() != -1) {
						formularioColetaResposta.setFlChecked(1);
					}

					formularioPerguntas.setFormularioColetaCabecalho(formularioColetaCabecalho);
					formularioPerguntas.setFormularioColetaResposta(formularioColetaResposta);

					listaFormularioPerguntas.add(formularioPerguntas);

				} while (res.moveToNext());
			}
		}
		
		res.close();
		return listaFormularioPerguntas;
	}

	/**
	 * Loads the form's first questions (flPrimeira = 1) without touching the collection tables;
	 * each alternative gets a placeholder header and answer with ids 0, alternative -1 and empty
	 * text, so all start unchecked and later header lookups see header id 0.
	 */
	public ArrayList<FormularioPerguntas> selectPerguntasMultiplas(Formulario formulario) throws Exception {

		ArrayList<FormularioPerguntas> listaFormularioPerguntas = new ArrayList<>();

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT DISTINCT ");
		sb.append("       fp.* ");
		sb.append("FROM TB_Formulario_Perguntas fp ");
		sb.append("WHERE fp.codFormulario IN (?) ");
		sb.append("AND fp.flPrimeira = 1 ");
		sb.append("ORDER BY fp.codAlternativa, fp.desAlternativa ASC ");

		Cursor res = executaQuery(sb.toString(), formulario.getCodFormulario());
		FormularioPerguntas formularioPerguntas = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formularioPerguntas = new FormularioPerguntas();

					formularioPerguntas.setCodMobileFormulario(res.getInt(res.getColumnIndex("codMobileFormulario")));
					formularioPerguntas.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formularioPerguntas.setCodPergunta(res.getInt(res.getColumnIndex("codPergunta")));
					formularioPerguntas.setDesPergunta(res.getString(res.getColumnIndex("desPergunta")));
					formularioPerguntas.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativa")));
					formularioPerguntas.setDesAlternativa(res.getString(res.getColumnIndex("desAlternativa")));
					formularioPerguntas.setSequencia(res.getInt(res.getColumnIndex("sequencia")));
					formularioPerguntas.setOrdem(res.getInt(res.getColumnIndex("ordem")));
					formularioPerguntas.setTipoPergunta(res.getString(res.getColumnIndex("tipoPergunta")));
					formularioPerguntas.setTipoSubPergunta(res.getString(res.getColumnIndex("tipoSubPergunta")));
					formularioPerguntas.setVlrMinimo(res.getString(res.getColumnIndex("vlrMinimo")));
					formularioPerguntas.setVlrMaximo(res.getString(res.getColumnIndex("vlrMaximo")));
					formularioPerguntas.setFlPrimeira(res.getInt(res.getColumnIndex("flPrimeira")));
					formularioPerguntas.setFlCorreta(res.getInt(res.getColumnIndex("flCorreta")));

					FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();

					formularioColetaCabecalho.setId(0);
					formularioColetaCabecalho.setCodPesquisa(0);
					formularioColetaCabecalho.setCodFormulario(0);
					formularioColetaCabecalho.setStatus(0);
					formularioColetaCabecalho.setFlEnviado(0);

					FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();

					formularioColetaResposta.setId(0);
					formularioColetaResposta.setIdCabecalho(0);
					formularioColetaResposta.setCodPergunta(0);
					// -1 is the same value the joined loaders use for an unsaved answer, so
					// flChecked means the same thing whichever loader built the list.
					formularioColetaResposta.setCodAlternativa(-1);
					formularioColetaResposta.setDesResposta("");
					formularioColetaResposta.setFlFotoEnviada(0);
					formularioColetaResposta.setFlFoto(0);
					formularioColetaResposta.setFlChecked(0);

					formularioPerguntas.setFormularioColetaCabecalho(formularioColetaCabecalho);
					formularioPerguntas.setFormularioColetaResposta(formularioColetaResposta);

					listaFormularioPerguntas.add(formularioPerguntas);


				} while (res.moveToNext());
			}
		}
		
		res.close();
		return listaFormularioPerguntas;
	}


	//Select por pergunta
	public ArrayList<FormularioPerguntas> selectProximaPerguntas(Formulario formulario, Integer codPessoa, Integer codPergunta) throws Exception {

		// Loads every alternative of the single question codPergunta, with no flPrimeira filter,
		// joined with the answers saved under the header of the form's first current question; the
		// form's question list must already hold at least one entry with its header set.
		ArrayList<FormularioPerguntas> listaFormularioPerguntas = new ArrayList<>();

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT DISTINCT ");
		sb.append("       fp.*, ");
		sb.append("       ifnull(cc.id,'') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.codPessoa,0) as codPessoa, cc.flEnviado, ");
		sb.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
		sb.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
		sb.append("FROM TB_Formulario_Perguntas fp ");
		sb.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPessoa IN (?) AND cc.id IN (?)");
		sb.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
		sb.append("WHERE fp.codFormulario IN (?) ");
		sb.append("AND fp.codPergunta IN (?) ");
		sb.append("ORDER BY fp.codAlternativa, fp.desAlternativa ASC ");

		// The header id is read from element 0 of the current list rather than passed in;
		// arguments then follow placeholder order: person and header id for the join, form code
		// and question code for the WHERE clause.
		Cursor res = executaQuery(sb.toString(), codPessoa, formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(), formulario.getCodFormulario(), codPergunta);
		FormularioPerguntas formularioPerguntas = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formularioPerguntas = new FormularioPerguntas();

					formularioPerguntas.setCodMobileFormulario(res.getInt(res.getColumnIndex("codMobileFormulario")));
					formularioPerguntas.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formularioPerguntas.setCodPergunta(res.getInt(res.getColumnIndex("codPergunta")));
					formularioPerguntas.setDesPergunta(res.getString(res.getColumnIndex("desPergunta")));
					formularioPerguntas.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativa")));
					formularioPerguntas.setDesAlternativa(res.getString(res.getColumnIndex("desAlternativa")));
					formularioPerguntas.setSequencia(res.getInt(res.getColumnIndex("sequencia")));
					formularioPerguntas.setOrdem(res.getInt(res.getColumnIndex("ordem")));
					formularioPerguntas.setTipoPergunta(res.getString(res.getColumnIndex("tipoPergunta")));
					formularioPerguntas.setTipoSubPergunta(res.getString(res.getColumnIndex("tipoSubPergunta")));
					formularioPerguntas.setVlrMinimo(res.getString(res.getColumnIndex("vlrMinimo")));
					formularioPerguntas.setVlrMaximo(res.getString(res.getColumnIndex("vlrMaximo")));
					formularioPerguntas.setFlPrimeira(res.getInt(res.getColumnIndex("flPrimeira")));
					formularioPerguntas.setFlCorreta(res.getInt(res.getColumnIndex("flCorreta")));

					FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();

					formularioColetaCabecalho.setId(res.getInt(res.getColumnIndex("id")));
					formularioColetaCabecalho.setCodPesquisa(res.getInt(res.getColumnIndex("codPesquisa")));
					formularioColetaCabecalho.setCodFormulario(res.getInt(res.getColumnIndex("codFormularioC")));
					formularioColetaCabecalho.setStatus(res.getInt(res.getColumnIndex("status")));
					formularioColetaCabecalho.setCodPessoa(res.getInt(res.getColumnIndex("codPessoa")));
					formularioColetaCabecalho.setFlEnviado(res.getInt(res.getColumnIndex("flEnviado")));

					FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();

					formularioColetaResposta.setId(res.getInt(res.getColumnIndex("idC")));
					formularioColetaResposta.setIdCabecalho(res.getInt(res.getColumnIndex("idCabecalho")));
					formularioColetaResposta.setCodPergunta(res.getInt(res.getColumnIndex("codPerguntaR")));
					formularioColetaResposta.setCodAlternativa(res.getInt(res.getColumnIndex("codAlternativaR")));
					formularioColetaResposta.setDesResposta(res.getString(res.getColumnIndex("desResposta")));
					formularioColetaResposta.setFlFotoEnviada(res.getInt(res.getColumnIndex("flFotoEnviado")));
					formularioColetaResposta.setFlFoto(res.getInt(res.getColumnIndex("flFoto")));
					formularioColetaResposta.setFlChecked(0);

					if (formularioColetaResposta.getCodAlternativa() != null && formularioColetaResposta.getCodAlternativa().intValue() != -1) {
						formularioColetaResposta.setFlChecked(1);
					}


					// Every returned alternative shares the header object of the first question of
					// the current list, so the same header travels from one question to the next.
					formularioPerguntas.setFormularioColetaCabecalho(formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho());
					formularioPerguntas.setFormularioColetaResposta(formularioColetaResposta);

					listaFormularioPerguntas.add(formularioPerguntas);

				} while (res.moveToNext());
			}
		}
		
		res.close();
		return listaFormularioPerguntas;
	}

	//Select Questao Anterior
	public Formulario selectQuestaoAnterior(Integer codPessoa, Integer codLoja, Formulario formulario) throws Exception {

		// Finds the question to go back to: among the form's rows whose sequencia equals the
		// current question's code and that have an answer saved under the current header, it takes
		// the question code and reloads that question through selectProximaQuestao. Example:
		// current question 7, and question 4 has a row with sequencia 7 and an answer under this
		// header, so the returned form carries the alternatives of question 4.
		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT distinct(f.codPergunta) as codPergunta ");
		sb.append("FROM TB_Formulario_Perguntas f ");
		sb.append("INNER JOIN TB_Formulario_Coleta_Cabecalho mf ON mf.codFormulario = f.codFormulario AND mf.codPessoa IN (?) AND mf.id IN (?) ");
		sb.append("INNER JOIN TB_Formulario_Coleta_Respostas cr on cr.idCabecalho = mf.id and f.codPergunta = cr.codPergunta ");
		sb.append("WHERE  ");
		sb.append("f.codFormulario = ? ");
		sb.append("AND f.sequencia = ? ");
		sb.append("ORDER BY f.codAlternativa, f.desAlternativa ASC ");

		// The fourth argument binds f.sequencia, so the current question's code is compared with
		// the sequencia column of the other rows.
		Cursor res = executaQuery(sb.toString(), codPessoa, formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(), formulario.getCodFormulario(), formulario.getmLFormularioPerguntas().get(0).getCodPergunta());
		Integer codPerguntaAnterior = 0;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {
					// If several codes come back, the last row read wins; with none,
					// codPerguntaAnterior stays 0 and the reload asks for question code 0.
					codPerguntaAnterior = res.getInt(res.getColumnIndex("codPergunta"));

				} while (res.moveToNext());
			}
		}
		res.close();
		return selectProximaQuestao(codPessoa, codLoja, formulario, codPerguntaAnterior);
	}


	//Select Proxima Questao
	public Formulario selectProximaQuestao(Integer codPessoa, Integer codLoja, Formulario formulario, Integer codPergunta) throws Exception {

		// Reloads the form row by store and form code and gives the new object the alternatives of
		// codPergunta; returns null when the form row is not found.
		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT * FROM TB_Formulario ");
		sb.append("WHERE codLoja IN (?) ");
		sb.append("AND codFormulario IN (?)");


		Cursor res = executaQuery(sb.toString(), codLoja, formulario.getCodFormulario());
		Formulario formularioProximo = null;

		if (res != null) {
			// Se há pelo menos um registro.
			if (res.moveToFirst()) {
				do {

					/* Instanciar o objeto para atribuir o valor ao cursor. */
					formularioProximo = new Formulario();

					formularioProximo.setCodLoja(res.getInt(res.getColumnIndex("codLoja")));
					formularioProximo.setCodFormulario(res.getInt(res.getColumnIndex("codFormulario")));
					formularioProximo.setDesFormulario(res.getString(res.getColumnIndex("desFormulario")));
					formularioProximo.setDesSku(res.getString(res.getColumnIndex("desSku")));
					formularioProximo.setCodTipoFormulario(res.getInt(res.getColumnIndex("codTipoFormulario")));
					formularioProximo.setDesTipoFormulario(res.getString(res.getColumnIndex("desTipoFormulario")));
					formularioProximo.setFlMultiplasRespostas(res.getInt(res.getColumnIndex("flMultiplasRespostas")));
					formularioProximo.setFlValidaNota(res.getInt(res.getColumnIndex("flValidaNota")));
					// The original formulario, not formularioProximo, is passed down because the
					// new object has no question list yet from which the header id could be read.
					formularioProximo.setmLFormularioPerguntas(selectProximaPerguntas(formulario, codPessoa, codPergunta));

				} while (res.moveToNext());
			}
		}
		res.close();
		return formularioProximo;
	}


	/**
	 * Returns true when at least one answer row exists for the first current question under its
	 * header, for this form and codPessoa; which alternative was saved does not matter.
	 */
	public boolean consultaSelect(Formulario formulario, Integer codPessoa) throws Exception {

		StringBuilder sb = new StringBuilder(1000);
		sb.append("SELECT DISTINCT * ");
		sb.append("FROM TB_Formulario_Coleta_Cabecalho cc ");
		sb.append("INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id ");
		sb.append("WHERE      cc.codFormulario IN (?) ");
		sb.append("AND cc.codPessoa IN (?) ");
		sb.append("AND cr.codPergunta IN (?) ");
		sb.append("AND cc.id IN (?) ");

		
		Cursor res = executaQuery(sb.toString(), formulario.getCodFormulario(), codPessoa, formulario.getmLFormularioPerguntas().get(0).getCodPergunta(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId());
		// moveToFirst is false on an empty cursor, so no matching row gives false.
		boolean existe = res != null ? res.moveToFirst() : false;
		if (res != null) res.close();
		return existe;
	}

	/**
	 * Tells whether the alternatives checked in memory differ from those saved for the first
	 * current question under its header: true means the saved answers no longer match the
	 * selection.
	 */
	public boolean validaSelect(Formulario formulario, Integer codPessoa) throws Exception {

		boolean resultado = false;

		String sComando = "";
		String sTotal = "";
		int qtd = 0;

		StringBuilder sb = new StringBuilder(1000);
		StringBuilder sbAux = new StringBuilder(1000);

		// Collects the codes of checked alternatives as a comma list with a trailing comma and
		// counts them in qtd. Example: alternatives 3 and 5 checked give 3,5, and qtd 2.
		for (FormularioPerguntas fp : formulario.getmLFormularioPerguntas()) {
			if (fp.getFormularioColetaResposta().getFlChecked().intValue() == 1) {
				sbAux.append(fp.getFormularioColetaResposta().getCodAlternativa());
				sbAux.append(",");
				qtd++;
			}
		}

		// The trailing comma is cut off, so the example becomes IN (3,5); at least one alternative
		// must be checked, since an empty list makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		sComando = "SELECT * FROM TB_Formulario_Coleta_Cabecalho cc "
				+ "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id "
				+ "WHERE      cc.codPessoa IN (?) "
				+ "AND cc.codFormulario IN (?) "
				+ "AND cr.codPergunta IN (?) "
				+ "AND cr.codAlternativa IN (" + sbAux.substring(0, sbAux.length() - 1) + ") "
				+ "AND cc.id IN (?) ";

		sb.append(sComando);

		// Both queries take the person code from the first question's header, followed by form
		// code, question code and header id in placeholder order.
		Cursor res = executaQuery(sb.toString(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getCodPessoa(), formulario.getCodFormulario(), formulario.getmLFormularioPerguntas().get(0).getCodPergunta(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId());

		// Same filter without the alternative list, so it counts every answer saved for the
		// question under this header.
		sTotal = "SELECT * FROM TB_Formulario_Coleta_Cabecalho cc "
				+ "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id "
				+ "WHERE      cc.codPessoa IN (?) "
				+ "AND cc.codFormulario IN (?) "
				+ "AND cr.codPergunta IN (?) "
				+ "AND cc.id IN (?) ";

		Cursor resTotal = executaQuery(sTotal, formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getCodPessoa(), formulario.getCodFormulario(), formulario.getmLFormularioPerguntas().get(0).getCodPergunta(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId());

		if (res != null && resTotal != null) {
			// Example: saved alternatives 3 and 5, total 2. Checking 3 and 5 gives 2 matches and
			// qtd 2, so false; checking 3 and 6 gives 1 match, so true; checking only 3 gives 1
			// match, so true as well. Nothing is flagged when either cursor is null.
			if (res.getCount() != resTotal.getCount() || qtd != resTotal.getCount()) resultado = true;
		}
		res.close();
		resTotal.close();
		return resultado;
	}

	/**
	 * Replaces the saved answers of the current question: under the first question's header it
	 * deletes every answer row whose id is at least the smallest non-zero answer id in the list,
	 * then re-inserts one row for each checked alternative.
	 */
	public void deletaPerguntas(Formulario formulario) throws Exception {


		//varrendo a lista para achar o menor id de resposta diferente de zero
		Integer qtd = formulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getId();

		for (FormularioPerguntas fc : formulario.getmLFormularioPerguntas()) {
			// Example: answer ids 0, 12 and 9 in list order: qtd starts at 0, stays 0 on the first
			// item, the second replaces 0 with 12, and the third, smaller and non-zero, makes it
			// 9. If every id is 0, qtd stays 0.
			if (qtd.intValue() == 0 || (fc.getFormularioColetaResposta().getId().intValue() < qtd.intValue() && fc.getFormularioColetaResposta().getId().intValue() != 0)) {
				qtd = fc.getFormularioColetaResposta().getId();
			}
		}

		//deleta as respostas a partir desse id
		StringBuilder sb = new StringBuilder(1000);
		sb.append("DELETE FROM TB_Formulario_Coleta_Respostas ");
		sb.append("WHERE idCabecalho IN (?) ");
		// The range delete also removes any answer row of the same header with a larger id, not
		// only those of this question; with qtd 0 every row of the header with a non-negative id
		// matches.
		sb.append("AND id >= ? ");

		this.executaNoQuery(sb.toString(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(), qtd);

		//reinsere as perguntas checked
		for (FormularioPerguntas fc : formulario.getmLFormularioPerguntas()) {
			// Re-insertion runs after the delete so the rows written here are not caught by it;
			// each new row takes its header id and alternative from the question object through
			// insert(FormularioPerguntas).
			if (fc.getFormularioColetaResposta().getFlChecked().intValue() == 1) insert(fc);
		}
	}

	/**
	 * Retorna se existe resposta gravada no banco
	 */
	public boolean selectValidaTexto(Formulario formulario, Integer codPessoa) throws Exception {

		// Unlike validaSelect, this uses the codPessoa argument and ignores which alternatives are
		// checked, so any saved answer for the first question under its header, a text answer
		// included, gives true.
		boolean resultado = false;

		StringBuilder sb = new StringBuilder(1000);

		sb.append("SELECT * FROM TB_Formulario_Coleta_Cabecalho cc ");
		sb.append("INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id ");
		sb.append("WHERE      cc.codPessoa IN (?) ");
		sb.append("AND cc.codFormulario IN (?) ");
		sb.append("AND cr.codPergunta IN (?) ");
		sb.append("AND cc.id IN (?)");

		Cursor res = executaQuery(sb.toString(), codPessoa, formulario.getCodFormulario(), formulario.getmLFormularioPerguntas().get(0).getCodPergunta(), formulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId());

		// getCount counts the rows without moving the cursor; zero rows give false.
		resultado = (res != null && res.getCount() > 0);

		res.close();

		return resultado;
	}
}
