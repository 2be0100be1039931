/*
 * Stores and loads survey form collections in a local SQLite database across four tables: form
 * definitions (TB_Formulario), their question alternatives (TB_Formulario_Perguntas), one header
 * row per collection (TB_Formulario_Coleta_Cabecalho) and answer rows
 * (TB_Formulario_Coleta_Respostas). Loading starts with a form row filtered by store, type code
 * and form code, then attaches question alternatives, each LEFT JOINed to any saved header and
 * answer so the screen knows what was already picked. Navigation and validation methods take a
 * loaded Formulario and read the header id and question code from the first element of its
 * question list, so that list must be non-empty. Writing inserts a header first, whose returned
 * row id becomes idCabecalho on every answer row inserted afterwards. All SQL values except the
 * header insert are bound positionally through DAOHelper's executaQuery and executaNoQuery.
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
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Classe que manipula no banco de dados as informações de Formulário
 */
public class ColetaFormularioDAOHelper extends DAOHelper {

    /**
     * Same handle given to the superclass; kept here because the header insert calls
     * SQLiteDatabase.insert directly with ContentValues instead of going through the DAOHelper
     * query helpers.
     */
    private SQLiteDatabase db = null;

    /**
     * The database is handed to DAOHelper for the bound-parameter helpers and also stored locally;
     * the caller owns opening and closing it.
     */
    public ColetaFormularioDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
        this.db = db;
    }

    /**
     * Creates the collection header for one form and survey and returns the new row id from
     * SQLiteDatabase.insert, which is -1 if the insert fails. That id is what the other methods
     * compare against cc.id and what answer rows store as idCabecalho, so callers must set it on
     * the header object before inserting answers. A new header always starts with status 1 and
     * flEnviado 0.
     */
    public Long insert(Formulario mobileData, Integer codPesquisa) throws Exception{
        StringBuilder sql = new StringBuilder();
        // Only the table name is built here, because SQLiteDatabase.insert takes a table name and
        // a ContentValues map rather than an SQL statement.
        sql.append("TB_Formulario_Coleta_Cabecalho");

        ContentValues cv = new ContentValues();
        cv.put("codPesquisa", codPesquisa);
        cv.put("codFormulario", mobileData.getCodFormulario());
        cv.put("status", 1);
        cv.put("flEnviado", 0);

        return this.db.insert(sql.toString(), null, cv);
    }

    /**
     * Método inserts para tabela TB_Formulario_Coleta_Respostas
     * @param mobileFormularioPerguntas
     * @throws Exception
     */
    public void insert(FormularioPerguntas mobileFormularioPerguntas) throws Exception{
        // Writes one answer row for a question alternative. idCabecalho comes from the header
        // attached to the question, so that header must already hold a real row id; codAlternativa
        // comes from the question itself, while only the answer text comes from the attached
        // answer object. flFotoEnviado always starts at 0.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO TB_Formulario_Coleta_Respostas (idCabecalho, codPergunta, codAlternativa, desResposta, flFotoEnviado) ");

        sql.append("VALUES(?,?,?,?,?)");

        // Arguments are bound to the five placeholders in the order the columns are listed in the
        // INSERT.
        executaNoQuery(
                sql.toString(),
                mobileFormularioPerguntas.getFormularioColetaCabecalho().getId(),
                mobileFormularioPerguntas.getCodPergunta(),
                mobileFormularioPerguntas.getCodAlternativa(),
                mobileFormularioPerguntas.getFormularioColetaResposta().getDesResposta(),
                0
        );
    }

    /**
     * Método utilizado para atualizar a tabela TB_Formulario_Coleta_Respostas
     * @param mobileFormularioPerguntas
     * @throws Exception
     */
    public void update(FormularioPerguntas mobileFormularioPerguntas) throws Exception {
        // Changes only the answer text of an already saved answer, found by the answer object's
        // own id. An answer built from an unanswered join row carries id 0, so this update then
        // touches only a row whose id is 0.
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE TB_Formulario_Coleta_Respostas SET desResposta = ? WHERE id IN (?) ");

        executaNoQuery(
                sql.toString(),
                mobileFormularioPerguntas.getFormularioColetaResposta().getDesResposta(),
                mobileFormularioPerguntas.getFormularioColetaResposta().getId()
        );
    }

    /**
     * Sets the header's status to whatever value the caller passes; only the header id is read
     * from the given question, so any question of the same collection gives the same result.
     */
    public void updateConcluidoOuAlterado(FormularioPerguntas mobileFormularioPerguntas, Integer status) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE TB_Formulario_Coleta_Cabecalho SET status = ? WHERE id IN (?) ");

        executaNoQuery(
                sql.toString(),
                status,
                mobileFormularioPerguntas.getFormularioColetaCabecalho().getId()
        );
    }

    /**
     * Loads one header by its row id. It returns null when no row matches; if several rows
     * matched, each pass builds a new object and the last one is returned.
     */
    public FormularioColetaCabecalho select(Long id) throws Exception{
        FormularioColetaCabecalho mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario_Coleta_Cabecalho WHERE id IN (?)");


        Cursor c = executaQuery(
                sql.toString(),
                id
        );
        // moveToFirst returns false on an empty result, so the loop is skipped and mobileData
        // stays null.
        if(c != null && c.moveToFirst()){
            do{
                mobileData = new FormularioColetaCabecalho();

                mobileData.setId(
                  c.getInt(c.getColumnIndex("id"))
                );

                mobileData.setCodPesquisa(
                        c.getInt(c.getColumnIndex("codPesquisa"))
                );

                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );

                mobileData.setStatus(
                  c.getInt(c.getColumnIndex("status"))
                );

                mobileData.setFlEnviado(
                  c.getInt(c.getColumnIndex("flEnviado") )
                );
            } while (c.moveToNext());
        }
        // The cursor is closed on both the found and not-found paths before the result is
        // returned.
        if (c != null) {
            c.close();
        }
        return mobileData;
    }

    /**
     * Método para carregar os dados do mobileData
     * @param codLoja
     * @param codPesquisa
     * @param codFormulario
     * @return
     * @throws Exception
     */
    public Formulario select(Integer codLoja, Integer codPesquisa, Integer codFormulario) throws Exception{
        // Loads the form of type 1 for a store and form code and attaches its first-level
        // questions. Returns null when no form row matches. codPesquisa is not used in this query;
        // it only reaches the question loader, where it picks the header whose saved answers are
        // joined in.
        Formulario mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // The type code is written into the SQL as a literal, so only two values are bound below.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (1) AND codFormulario IN (?) ");

        // Bind order follows the placeholders: codLoja first, then codFormulario.
        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                codFormulario
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();

                mobileData.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileData.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileData.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileData.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileData.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileData.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileData.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );
                // A form with flMultiplasRespostas 0 gets its questions joined with saved answers
                // for this survey; any other value gets blank questions with zeroed header and
                // answer objects, since the right collection cannot be chosen by survey alone.
                if(mobileData.getFlMultiplasRespostas() == 0){
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntas(
                                    mobileData, codPesquisa
                            )
                    );
                } else {
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntasMultiplas(
                                    mobileData
                            )
                    );
                }
            } while (c.moveToNext());
        }
        c.close();
        return mobileData;
    }

    /**
     * Método para carregar os dados do mobileData
     *
     * @param codLoja
     * @param codPesquisa
     * @param codFormulario
     * @return
     * @throws Exception
     */
    public Formulario selectP(Integer codLoja, Integer codPesquisa, Integer codFormulario) throws Exception {
        // Same loading as select but for forms whose codTipoFormulario is 2; the branch on
        // flMultiplasRespostas and the returned structure are identical.
        Formulario mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // Type 2 is fixed in the SQL text; only store and form code are bound.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (2) AND codFormulario IN (?) ");

        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                codFormulario
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();

                mobileData.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileData.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileData.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileData.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileData.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileData.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileData.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );
                // Same choice as in select: 0 loads questions joined with saved answers for
                // codPesquisa, anything else loads blank questions.
                if(mobileData.getFlMultiplasRespostas() == 0){
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntas(
                                    mobileData, codPesquisa
                            )
                    );
                } else {
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntasMultiplas(
                                    mobileData
                            )
                    );
                }
            } while (c.moveToNext());
        }
        c.close();
        return mobileData;
    }

    /**
     * Método para carregar os dados do mobileData
     * @param codLoja
     * @param codPesquisa
     * @param codFormulario
     * @return
     * @throws Exception
     */
    public Formulario selectDominio(Integer codLoja, Integer codPesquisa, Integer codFormulario) throws Exception {
        // Same loading as select but for forms whose codTipoFormulario is 3.
        Formulario mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // Type 3 is fixed in the SQL text; only store and form code are bound.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (3) AND codFormulario IN (?) ");

        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                codFormulario
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();

                mobileData.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileData.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileData.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileData.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileData.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileData.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileData.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );
                // Same choice as in select between answered questions for codPesquisa and blank
                // questions.
                if(mobileData.getFlMultiplasRespostas() == 0){
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntas(
                                    mobileData, codPesquisa
                            )
                    );
                } else {
                    mobileData.setmLFormularioPerguntas(
                            selectPerguntasMultiplas(
                                    mobileData
                            )
                    );
                }
            } while (c.moveToNext());
        }
        c.close();
        return mobileData;
    }

    /**
     * Loads a type 1 form for one specific collection: questions are always joined with the
     * answers of the header whose id is idCabecalho, regardless of flMultiplasRespostas. This lets
     * a form that allows several collections per survey reopen one chosen collection.
     */
    public Formulario selectMultiplos(Integer codLoja, Integer codPesquisa, Integer codFormulario, Integer idCabecalho) throws Exception{
        Formulario mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // The type code 1 is literal; store and form code are the only bound values here, while
        // codPesquisa and idCabecalho reach the question query.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (1) AND codFormulario IN (?) ");

        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                codFormulario
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();

                mobileData.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileData.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileData.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileData.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileData.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileData.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileData.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );

                // No branch on flMultiplasRespostas here; the header id given by the caller
                // already picks one collection.
                mobileData.setmLFormularioPerguntas(
                        selectPerguntasMultiplos(
                                mobileData, codPesquisa, idCabecalho
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileData;
    }

    /**
     * Método para carregar os dados do mobileData
     *
     * @param codLoja
     * @param codPesquisa
     * @param codFormulario
     * @return
     * @throws Exception
     */
    public Formulario selectMultiplosP(Integer codLoja, Integer codPesquisa, Integer codFormulario, Integer idCabecalho) throws Exception {
        // Type 2 counterpart of selectMultiplos: loads the form and joins its first-level
        // questions with the answers of the header given by idCabecalho.
        Formulario mobileData = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // Type 2 is fixed in the SQL text; only store and form code are bound.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (2) AND codFormulario IN (?) ");

        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                codFormulario
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();

                mobileData.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileData.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileData.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileData.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileData.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileData.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileData.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileData.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );

                // Questions always come from selectPerguntasMultiplos, restricted to the given
                // header id.
                mobileData.setmLFormularioPerguntas(
                        selectPerguntasMultiplos(
                                mobileData, codPesquisa, idCabecalho
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileData;
    }

    /**
     * Método para carregar as perguntas
     * @param mobileData
     * @param codPesquisa
     * @return
     * @throws Exception
     */
    public ArrayList<FormularioPerguntas> selectPerguntas(Formulario mobileData, Integer codPesquisa) throws Exception {
        // Returns one entry per first-level question alternative of the form, each carrying the
        // matching header and saved answer for codPesquisa, or defaults when nothing was saved. An
        // empty list is returned when the form has no rows with flPrimeira 1.
        ArrayList<FormularioPerguntas> mobileDataPerguntas = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        // DISTINCT removes rows that are identical in every selected column after the joins.
        sql.append("SELECT DISTINCT ");
        sql.append("       fp.*, ");
        // Header columns are renamed so they can be read apart from the question columns;
        // codFormularioC keeps the header's form code separate from fp.codFormulario. ifnull turns
        // a missing header into '' (read as 0 by getInt) and status into 0.
        sql.append("       ifnull(cc.id, '') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.flEnviado,'') as flEnviado, ");
        // Answer columns use the R/C suffixes for the same reason. codAlternativaR defaults to -1,
        // which is how the code below tells a saved answer from an unanswered alternative.
        sql.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
        // flFoto is 1 when the saved text contains .jpg or .png anywhere, e.g. a stored path
        // ending in a.jpg gives 1 and plain text gives 0.
        sql.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
        sql.append("FROM TB_Formulario_Perguntas fp ");
        // Any header for this form and survey is joined; with more than one such header, an
        // alternative appears once per header because their ids differ and DISTINCT keeps them
        // apart.
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?) ");
        // The answer must match question and alternative, so each alternative row is paired only
        // with an answer that chose that same alternative.
        sql.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
        // Only rows flagged flPrimeira = 1 are loaded here; other questions are reached by code
        // through selectProximaPerguntas.
        sql.append("WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 ");
        // Rows come back ordered by the alternative text, not by ordem or sequencia.
        sql.append("ORDER BY fp.desAlternativa ASC ");

        // Bind order follows the placeholders in the text: codPesquisa for the header join, then
        // the form code for the WHERE clause.
        Cursor c = executaQuery(
                sql.toString(),
                codPesquisa,
                mobileData.getCodFormulario()
        );

        if (c != null && c.moveToFirst()) {
            do {
                FormularioPerguntas mobileDataPergunta = new FormularioPerguntas();
                // Unaliased names such as codFormulario and codPergunta read the question's own
                // columns from fp.*; the header and answer values use the aliases instead.
                mobileDataPergunta.setCodMobileFormulario(
                        c.getInt(c.getColumnIndex("codMobileFormulario"))
                );
                mobileDataPergunta.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileDataPergunta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPergunta"))
                );
                mobileDataPergunta.setDesPergunta(
                        c.getString(c.getColumnIndex("desPergunta"))
                );
                mobileDataPergunta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativa"))
                );
                mobileDataPergunta.setDesAlternativa(
                        c.getString(c.getColumnIndex("desAlternativa"))
                );
                mobileDataPergunta.setSequencia(
                        c.getInt(c.getColumnIndex("sequencia"))
                );
                mobileDataPergunta.setOrdem(
                        c.getInt(c.getColumnIndex("ordem"))
                );
                mobileDataPergunta.setTipoPergunta(
                        c.getString(c.getColumnIndex("tipoPergunta"))
                );
                mobileDataPergunta.setTipoSubPergunta(
                        c.getString(c.getColumnIndex("tipoSubPergunta"))
                );
                mobileDataPergunta.setVlrMinimo(
                        c.getString(c.getColumnIndex("vlrMinimo"))
                );
                mobileDataPergunta.setVlrMaximo(
                        c.getString(c.getColumnIndex("vlrMaximo"))
                );
                mobileDataPergunta.setFlPrimeira(
                        c.getInt(c.getColumnIndex("flPrimeira"))
                );
                mobileDataPergunta.setFlCorreta(
                        c.getInt(c.getColumnIndex("flCorreta"))
                );

                // Header rebuilt from the aliased columns; with no matching header its id,
                // codPesquisa and codFormulario come back 0 and status 0.
                FormularioColetaCabecalho mobileDataCabecalho = new FormularioColetaCabecalho();

                mobileDataCabecalho.setId(
                        c.getInt(c.getColumnIndex("id"))
                );
                mobileDataCabecalho.setCodPesquisa(
                        c.getInt(c.getColumnIndex("codPesquisa"))
                );
                mobileDataCabecalho.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormularioC") )
                );
                mobileDataCabecalho.setStatus(
                        c.getInt(c.getColumnIndex("status"))
                );
                mobileDataCabecalho.setFlEnviado(
                        c.getInt(c.getColumnIndex("flEnviado"))
                );

                // Answer rebuilt from the aliased columns; an unanswered alternative gives id 0,
                // codAlternativa -1 and an empty desResposta.
                FormularioColetaResposta mobileDataResposta = new FormularioColetaResposta();

                mobileDataResposta.setId(
                        c.getInt(c.getColumnIndex("idC"))

                );
                mobileDataResposta.setIdCabecalho(
                        c.getInt(c.getColumnIndex("idCabecalho") )

                );
                mobileDataResposta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPerguntaR"))
                );
                mobileDataResposta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativaR"))
                );
                mobileDataResposta.setDesResposta(
                        c.getString(c.getColumnIndex("desResposta"))
                );
                mobileDataResposta.setFlFotoEnviada(
                    c.getInt(c.getColumnIndex("flFotoEnviado"))
                );
                mobileDataResposta.setFlFoto(
                    c.getInt(c.getColumnIndex("flFoto") )
                );

                // flChecked marks alternatives that were saved: codAlternativaR of -1 (no joined
                // answer) leaves 0, any other value sets 1. For example, a saved answer with
                // alternative 7 yields 7 here and flChecked 1.
                mobileDataResposta.setFlChecked(0);
                if(mobileDataResposta.getCodAlternativa() != null){
                    if(mobileDataResposta.getCodAlternativa() != -1){
                        mobileDataResposta.setFlChecked(1);
                    }
                }

                // Each question gets its own header and answer objects built from its row.
                mobileDataPergunta.setFormularioColetaCabecalho(mobileDataCabecalho);
                mobileDataPergunta.setFormularioColetaResposta(mobileDataResposta);

                // List order is the query's order by alternative text.
                mobileDataPerguntas.add(
                        mobileDataPergunta
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileDataPerguntas;
    }

    /**
     * Método para carregar as perguntas
     * @param mobileData
     * @param codPesquisa
     * @return
     * @throws Exception
     */
    public ArrayList<FormularioPerguntas> selectPerguntasMultiplos(Formulario mobileData, Integer codPesquisa, Integer id) throws Exception {
        // Same result shape as selectPerguntas, but the header join also requires cc.id to equal
        // id, so only answers from that one collection are attached; other headers of the same
        // survey are ignored.
        ArrayList<FormularioPerguntas> mobileDataPerguntas = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT DISTINCT ");
        sql.append("       fp.*, ");
        sql.append("       ifnull(cc.id, '') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.flEnviado,'') as flEnviado, ");
        sql.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
        sql.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
        sql.append("FROM TB_Formulario_Perguntas fp ");
        // Adding cc.id to the join condition keeps the rows from multiplying when a survey has
        // several headers for this form.
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?) AND cc.id IN (?) ");
        sql.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
        sql.append("WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 ");
        sql.append("ORDER BY fp.desAlternativa ASC ");

        // Bind order follows the placeholders: codPesquisa and the header id for the join, then
        // the form code for the WHERE clause.
        Cursor c = executaQuery(
                sql.toString(),
                codPesquisa, id,
                mobileData.getCodFormulario()
        );

        if (c != null && c.moveToFirst()) {
            do {
                FormularioPerguntas mobileDataPergunta = new FormularioPerguntas();
                mobileDataPergunta.setCodMobileFormulario(
                        c.getInt(c.getColumnIndex("codMobileFormulario"))
                );
                mobileDataPergunta.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileDataPergunta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPergunta"))
                );
                mobileDataPergunta.setDesPergunta(
                        c.getString(c.getColumnIndex("desPergunta"))
                );
                mobileDataPergunta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativa"))
                );
                mobileDataPergunta.setDesAlternativa(
                        c.getString(c.getColumnIndex("desAlternativa"))
                );
                mobileDataPergunta.setSequencia(
                        c.getInt(c.getColumnIndex("sequencia"))
                );
                mobileDataPergunta.setOrdem(
                        c.getInt(c.getColumnIndex("ordem"))
                );
                mobileDataPergunta.setTipoPergunta(
                        c.getString(c.getColumnIndex("tipoPergunta"))
                );
                mobileDataPergunta.setTipoSubPergunta(
                        c.getString(c.getColumnIndex("tipoSubPergunta"))
                );
                mobileDataPergunta.setVlrMinimo(
                        c.getString(c.getColumnIndex("vlrMinimo"))
                );
                mobileDataPergunta.setVlrMaximo(
                        c.getString(c.getColumnIndex("vlrMaximo"))
                );
                mobileDataPergunta.setFlPrimeira(
                        c.getInt(c.getColumnIndex("flPrimeira"))
                );
                mobileDataPergunta.setFlCorreta(
                        c.getInt(c.getColumnIndex("flCorreta"))
                );

                FormularioColetaCabecalho mobileDataCabecalho = new FormularioColetaCabecalho();

                mobileDataCabecalho.setId(
                        c.getInt(c.getColumnIndex("id"))
                );
                mobileDataCabecalho.setCodPesquisa(
                        c.getInt(c.getColumnIndex("codPesquisa"))
                );
                mobileDataCabecalho.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormularioC") )
                );
                mobileDataCabecalho.setStatus(
                        c.getInt(c.getColumnIndex("status"))
                );
                mobileDataCabecalho.setFlEnviado(
                        c.getInt(c.getColumnIndex("flEnviado"))
                );

                FormularioColetaResposta mobileDataResposta = new FormularioColetaResposta();

                mobileDataResposta.setId(
                        c.getInt(c.getColumnIndex("idC"))

                );
                mobileDataResposta.setIdCabecalho(
                        c.getInt(c.getColumnIndex("idCabecalho") )

                );
                mobileDataResposta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPerguntaR"))
                );
                mobileDataResposta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativaR"))
                );
                mobileDataResposta.setDesResposta(
                        c.getString(c.getColumnIndex("desResposta"))
                );
                mobileDataResposta.setFlFotoEnviada(
                    c.getInt(c.getColumnIndex("flFotoEnviado"))
                );
                mobileDataResposta.setFlFoto(
                    c.getInt(c.getColumnIndex("flFoto") )
                );

                // Same rule as in selectPerguntas: -1 means no saved answer, so flChecked stays 0.
                mobileDataResposta.setFlChecked(0);
                if(mobileDataResposta.getCodAlternativa() != null){
                    if(mobileDataResposta.getCodAlternativa() != -1){
                        mobileDataResposta.setFlChecked(1);
                    }
                }

                // Header and answer come from this row, so all questions share the values of
                // header id.
                mobileDataPergunta.setFormularioColetaCabecalho(mobileDataCabecalho);
                mobileDataPergunta.setFormularioColetaResposta(mobileDataResposta);

                mobileDataPerguntas.add(
                        mobileDataPergunta
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileDataPerguntas;
    }

    /**
     * Loads the first-level question alternatives without touching any header or answer table, for
     * forms that allow several collections and are opened without choosing one.
     */
    public ArrayList<FormularioPerguntas> selectPerguntasMultiplas(Formulario mobileData) throws Exception {
        ArrayList<FormularioPerguntas> mobileDataPerguntas = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        // No joins here, so each row is one question alternative with flPrimeira 1 from the given
        // form.
        sql.append("SELECT DISTINCT ");
        sql.append("       fp.* ");
        sql.append("FROM TB_Formulario_Perguntas fp ");
        sql.append("WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 ");
        sql.append("ORDER BY fp.desAlternativa ASC ");

        // Only the form code is bound.
        Cursor c = executaQuery(
                sql.toString(),
                mobileData.getCodFormulario()
        );

        if (c != null && c.moveToFirst()) {
            do {
                FormularioPerguntas mobileDataPergunta = new FormularioPerguntas();
                mobileDataPergunta.setCodMobileFormulario(
                        c.getInt(c.getColumnIndex("codMobileFormulario"))
                );
                mobileDataPergunta.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileDataPergunta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPergunta"))
                );
                mobileDataPergunta.setDesPergunta(
                        c.getString(c.getColumnIndex("desPergunta"))
                );
                mobileDataPergunta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativa"))
                );
                mobileDataPergunta.setDesAlternativa(
                        c.getString(c.getColumnIndex("desAlternativa"))
                );
                mobileDataPergunta.setSequencia(
                        c.getInt(c.getColumnIndex("sequencia"))
                );
                mobileDataPergunta.setOrdem(
                        c.getInt(c.getColumnIndex("ordem"))
                );
                mobileDataPergunta.setTipoPergunta(
                        c.getString(c.getColumnIndex("tipoPergunta"))
                );
                mobileDataPergunta.setTipoSubPergunta(
                        c.getString(c.getColumnIndex("tipoSubPergunta"))
                );
                mobileDataPergunta.setVlrMinimo(
                        c.getString(c.getColumnIndex("vlrMinimo"))
                );
                mobileDataPergunta.setVlrMaximo(
                        c.getString(c.getColumnIndex("vlrMaximo"))
                );
                mobileDataPergunta.setFlPrimeira(
                        c.getInt(c.getColumnIndex("flPrimeira"))
                );
                mobileDataPergunta.setFlCorreta(
                        c.getInt(c.getColumnIndex("flCorreta"))
                );

                // The header is filled with zeros, the same values the joined loaders produce when
                // no header exists, so callers can treat both cases alike.
                FormularioColetaCabecalho mobileDataCabecalho = new FormularioColetaCabecalho();

                mobileDataCabecalho.setId(0);
                mobileDataCabecalho.setCodPesquisa(0);
                mobileDataCabecalho.setCodFormulario(0);
                mobileDataCabecalho.setStatus(0);
                mobileDataCabecalho.setFlEnviado(0);

                FormularioColetaResposta mobileDataResposta = new FormularioColetaResposta();

                // The answer gets the unanswered defaults: id 0, codAlternativa -1, empty text and
                // no photo flags, matching what the joins yield for an alternative with no saved
                // answer.
                mobileDataResposta.setId(0);
                mobileDataResposta.setIdCabecalho(0);
                mobileDataResposta.setCodPergunta(0);
                mobileDataResposta.setCodAlternativa(-1);
                mobileDataResposta.setDesResposta("");
                mobileDataResposta.setFlFotoEnviada(0);
                mobileDataResposta.setFlFoto(0);

                // With codAlternativa -1 the alternative counts as not chosen.
                mobileDataResposta.setFlChecked(0);


                mobileDataPergunta.setFormularioColetaCabecalho(mobileDataCabecalho);
                mobileDataPergunta.setFormularioColetaResposta(mobileDataResposta);

                mobileDataPerguntas.add(
                        mobileDataPergunta
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileDataPerguntas;
    }

    /**
     * Loads every alternative of one question code, without the flPrimeira filter, joined with
     * answers under the header of mobileData's first question. That first question must exist and
     * carry the header id, since it is read before the query runs.
     */
    public ArrayList<FormularioPerguntas> selectProximaPerguntas(Formulario mobileData, Integer codPesquisa, Integer codPergunta) throws Exception {
        ArrayList<FormularioPerguntas> mobileDataPerguntas = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT DISTINCT ");
        sql.append("       fp.*, ");
        // flEnviado is selected without ifnull here, so it is null when no header matches.
        sql.append("       ifnull(cc.id,'') as id, ifnull(cc.codPesquisa,'') as codPesquisa, ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, cc.flEnviado, ");
        sql.append("       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho, ifnull(cr.codPergunta,'') as codPerguntaR, ifnull(cr.codAlternativa,-1) as codAlternativaR, ifnull(cr.desResposta,'') as desResposta, ifnull(cr.flFotoEnviado,'') as flFotoEnviado, ");
        sql.append("       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto ");
        sql.append("FROM TB_Formulario_Perguntas fp ");
        // The header id is required in the join, so only answers from the current collection are
        // attached.
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?) AND cc.id IN (?)");
        sql.append("LEFT JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa ");
        // Filtering by question code selects all alternatives of that single question.
        sql.append("WHERE fp.codFormulario IN (?) AND fp.codPergunta IN (?) ");

        sql.append("ORDER BY fp.desAlternativa ASC ");

        // Bind order follows the placeholders: codPesquisa and header id for the join, then form
        // code and question code for the WHERE clause.
        Cursor c = executaQuery(
                sql.toString(),
                codPesquisa,
                mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(),
                mobileData.getCodFormulario(),
                codPergunta
        );

        if (c != null && c.moveToFirst()) {
            do {
                FormularioPerguntas mobileDataPergunta = new FormularioPerguntas();
                mobileDataPergunta.setCodMobileFormulario(
                        c.getInt(c.getColumnIndex("codMobileFormulario"))
                );
                mobileDataPergunta.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileDataPergunta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPergunta"))
                );
                mobileDataPergunta.setDesPergunta(
                        c.getString(c.getColumnIndex("desPergunta"))
                );
                mobileDataPergunta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativa"))
                );
                mobileDataPergunta.setDesAlternativa(
                        c.getString(c.getColumnIndex("desAlternativa"))
                );
                mobileDataPergunta.setSequencia(
                        c.getInt(c.getColumnIndex("sequencia"))
                );
                mobileDataPergunta.setOrdem(
                        c.getInt(c.getColumnIndex("ordem"))
                );
                mobileDataPergunta.setTipoPergunta(
                        c.getString(c.getColumnIndex("tipoPergunta"))
                );
                mobileDataPergunta.setTipoSubPergunta(
                        c.getString(c.getColumnIndex("tipoSubPergunta"))
                );
                mobileDataPergunta.setVlrMinimo(
                        c.getString(c.getColumnIndex("vlrMinimo"))
                );
                mobileDataPergunta.setVlrMaximo(
                        c.getString(c.getColumnIndex("vlrMaximo"))
                );
                mobileDataPergunta.setFlPrimeira(
                        c.getInt(c.getColumnIndex("flPrimeira"))
                );
                mobileDataPergunta.setFlCorreta(
                        c.getInt(c.getColumnIndex("flCorreta"))
                );

                FormularioColetaCabecalho mobileDataCabecalho = new FormularioColetaCabecalho();

                mobileDataCabecalho.setId(
                        c.getInt(c.getColumnIndex("id"))
                );
                mobileDataCabecalho.setCodPesquisa(
                        c.getInt(c.getColumnIndex("codPesquisa"))
                );
                mobileDataCabecalho.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormularioC") )
                );
                mobileDataCabecalho.setStatus(
                        c.getInt(c.getColumnIndex("status"))
                );
                mobileDataCabecalho.setFlEnviado(
                        c.getInt(c.getColumnIndex("flEnviado"))
                );

                FormularioColetaResposta mobileDataResposta = new FormularioColetaResposta();

                mobileDataResposta.setId(
                        c.getInt(c.getColumnIndex("idC"))
                );
                mobileDataResposta.setIdCabecalho(
                        c.getInt(c.getColumnIndex("idCabecalho") )
                );
                mobileDataResposta.setCodPergunta(
                        c.getInt(c.getColumnIndex("codPerguntaR"))
                );
                mobileDataResposta.setCodAlternativa(
                        c.getInt(c.getColumnIndex("codAlternativaR"))
                );
                mobileDataResposta.setDesResposta(
                        c.getString(c.getColumnIndex("desResposta"))
                );
                mobileDataResposta.setFlFotoEnviada(
                    c.getInt(c.getColumnIndex("flFotoEnviado"))
                );
                mobileDataResposta.setFlFoto(
                    c.getInt(c.getColumnIndex("flFoto") )
                );

                // Same rule as the other loaders: codAlternativaR -1 means no saved answer for
                // this alternative.
                mobileDataResposta.setFlChecked(0);
                if(mobileDataResposta.getCodAlternativa() != null){
                    if(mobileDataResposta.getCodAlternativa() != -1){
                        mobileDataResposta.setFlChecked(1);
                    }
                }

                // Every returned question points to the header object of mobileData's first
                // question, the same object and not a copy, so the collection identity carries
                // over to the next question shown.
                mobileDataPergunta.setFormularioColetaCabecalho(mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho());
                mobileDataPergunta.setFormularioColetaResposta(mobileDataResposta);

                mobileDataPerguntas.add(
                        mobileDataPergunta
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileDataPerguntas;
    }

    /**
     * Método para carregar o formulário com as perguntas
     * @param codLoja
     * @param mobileData
     * @return
     * @throws Exception
     */
    public Formulario selectQuestaoAnterior(Integer codPesquisa, Integer codLoja, Formulario mobileData) throws Exception{
        // Finds questions whose sequencia equals the codPergunta of the form's first question and
        // whose answered alternative (stored under that question's header) leads to it.
        Formulario mobileDataSegundo = null;
        // The query's bindings all come from mobileData, and its first question must exist and
        // hold the current header id.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT distinct(f.codPergunta) as codPergunta ");
        sql.append("FROM TB_Formulario_Perguntas f ");
        sql.append("INNER JOIN TB_Formulario_Coleta_Cabecalho mf ON mf.codFormulario = f.codFormulario AND mf.codPesquisa IN (?) AND mf.id IN (?) ");
        sql.append("INNER JOIN TB_Formulario_Coleta_Respostas cr on cr.idCabecalho = mf.id and f.codPergunta = cr.codPergunta and f.codAlternativa = cr.codAlternativa ");
        sql.append("WHERE  f.codFormulario = ? AND f.sequencia = ? ");
        sql.append("ORDER BY f.desAlternativa ASC ");

        // Bind order: codPesquisa and header id for the header join, then the form code and the
        // first question's codPergunta, which is matched against sequencia.
        Cursor c = executaQuery(
                sql.toString(),
                codPesquisa,
                mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(),
                mobileData.getCodFormulario(),
                mobileData.getmLFormularioPerguntas().get(0).getCodPergunta()
        );

        // Starts at 0 so a missing match still gives a question code; if several codes match, the
        // loop keeps the last one in alternative-text order. For example, if question 3 has an
        // answered alternative with sequencia 5 and the current first question is 5, codPergunta
        // becomes 3.
        Integer codPergunta = 0;
        if (c != null && c.moveToFirst()) {
            do {
                codPergunta = c.getInt(c.getColumnIndex("codPergunta"));
            } while (c.moveToNext());
        }
        c.close();

        // The result is then loaded like any next question, so an unmatched search asks for
        // question code 0.
        mobileDataSegundo = selectProximaQuestao(codPesquisa, codLoja, mobileData, codPergunta);

        return mobileDataSegundo;
    }

    /**
     * Rebuilds the form row with the same store, type and form code as mobileData and gives it
     * only the alternatives of question codPergunta. Returns null when no form row matches. The
     * old mobileData, not the new object, is passed to selectProximaPerguntas because its first
     * question supplies the header id.
     */
    public Formulario selectProximaQuestao(Integer codPesquisa, Integer codLoja, Formulario mobileData, Integer codPergunta) throws Exception {
        Formulario mobileDataSegundo = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_Formulario ");
        // Unlike the other form loaders, the type code is bound from mobileData instead of being
        // fixed in the SQL.
        sql.append("WHERE codLoja IN (?) AND codTipoFormulario IN (?) AND codFormulario IN (?)");

        // Bind order: store, the form's own type code, then form code.
        Cursor c = executaQuery(
                sql.toString(),
                codLoja,
                mobileData.getCodTipoFormulario(),
                mobileData.getCodFormulario()
        );

        if (c != null && c.moveToFirst()) {
            do {
                mobileDataSegundo = new Formulario();

                mobileDataSegundo.setCodLoja(
                        c.getInt(c.getColumnIndex("codLoja"))
                );
                mobileDataSegundo.setCodFormulario(
                        c.getInt(c.getColumnIndex("codFormulario"))
                );
                mobileDataSegundo.setDesFormulario(
                        c.getString(c.getColumnIndex("desFormulario"))
                );
                mobileDataSegundo.setDesSku(
                        c.getString(c.getColumnIndex("desSku"))
                );
                mobileDataSegundo.setCodTipoFormulario(
                        c.getInt(c.getColumnIndex("codTipoFormulario"))
                );
                mobileDataSegundo.setDesTipoFormulario(
                        c.getString(c.getColumnIndex("desTipoFormulario"))
                );
                mobileDataSegundo.setFlMultiplasRespostas(
                        c.getInt(c.getColumnIndex("flMultiplasRespostas"))
                );
                mobileDataSegundo.setFlValidaNota(
                        c.getInt(c.getColumnIndex("flValidaNota"))
                );

                // Questions are loaded once per matching form row, each time for the same question
                // code.
                mobileDataSegundo.setmLFormularioPerguntas(
                        selectProximaPerguntas(
                                mobileData, codPesquisa, codPergunta
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        return mobileDataSegundo;
    }

    /**
     * Returns true when at least one answer is already saved for the first question of mobileData
     * under that question's header and the given survey. Used before deciding whether to insert or
     * rewrite answers.
     */
    public boolean consultaSelect(Formulario mobileData, Integer codPesquisa) throws Exception {
        Cursor c = executaQuery(
                "SELECT DISTINCT * " +
                        "FROM TB_Formulario_Coleta_Cabecalho cc " +
                        "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +

                        "WHERE " +
                        "     cc.codFormulario IN (?) AND cc.codPesquisa IN (?) AND cr.codPergunta IN (?) AND cc.id IN (?) ",
                mobileData.getCodFormulario(), codPesquisa, mobileData.getmLFormularioPerguntas().get(0).getCodPergunta(), mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId()
        );

        // moveToFirst succeeds only if the join returned a row, so an empty result gives false.
        boolean flExiste = c != null && c.moveToFirst();
        if (c != null) {
            c.close();
        }
        return flExiste;
    }

    /**
     * Returns true when the alternatives checked in mobileData differ from the answers saved for
     * its first question under that header. The survey code bound is the one stored on the first
     * question's header; the codPesquisa argument is not used.
     */
    public boolean validaSelect(Formulario mobileData, Integer codPesquisa) throws Exception {
        boolean flDiferente = false;
        String codAlternativas = "";
        int k = 0;
        // Builds a comma-separated list of checked alternative codes and counts them; for checked
        // alternatives 4 and 9 the list is 4,9, and k is 2.
        for(FormularioPerguntas mobileDataPerguntas : mobileData.getmLFormularioPerguntas()){
            if(mobileDataPerguntas.getFormularioColetaResposta().getFlChecked() == 1){
                codAlternativas += "" + mobileDataPerguntas.getFormularioColetaResposta().getCodAlternativa() + ",";
                k++;
            }
        }
        // The trailing comma is removed and the codes are written into the IN list, so the first
        // count is the saved answers that are also checked.
        String sql = "SELECT * " +
                "FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +

                "WHERE " +
                "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) AND cr.codAlternativa IN (" + codAlternativas.substring(0,codAlternativas.length()-1) + ") AND cc.id IN (?) ";



        Cursor cAlternativas = executaQuery(
                sql,
                mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getCodPesquisa(), mobileData.getCodFormulario(), mobileData.getmLFormularioPerguntas().get(0).getCodPergunta(), mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId()
        );

        // The second count is every saved answer for that question and header, checked or not.
        Cursor cTotal = executaQuery(
                "SELECT * " +
                        "FROM TB_Formulario_Coleta_Cabecalho cc " +
                        "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +

                        "WHERE " +
                        "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) AND cc.id IN (?) ",
                mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getCodPesquisa(), mobileData.getCodFormulario(), mobileData.getmLFormularioPerguntas().get(0).getCodPergunta(), mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId()
        );

        // Different when a saved answer is not checked or the number checked differs from the
        // number saved. Saved 4 and 7 with 4 and 9 checked gives 1 against 2, so true; saved 4 and
        // 9 with the same checked gives 2, 2 and k 2, so false.
        if (cAlternativas!=null && cTotal != null){
            if(cAlternativas.getCount() != cTotal.getCount() || k != cTotal.getCount()){
                flDiferente = true;
            }
        }

        cAlternativas.close();
        cTotal.close();
        return flDiferente;
    }

    /**
     * Replaces the saved answers of the shown question: it deletes answer rows of the first
     * question's header from the lowest saved answer id upward, then inserts one row per checked
     * alternative. Rows with higher ids under the same header are removed too, not only this
     * question's.
     */
    public void deletaPerguntas(Formulario mobileData, Integer codPesquisa) throws Exception {
        // menor id de resposta já gravada (ignora ids 0)
        Integer menorId = mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().getId();
        // Finds the smallest non-zero answer id. For ids 0, 12, 10 it starts at 0, takes 12, then
        // 10; for 15, 0, 11 it ends at 11. If every id is 0 it stays 0.
        for (FormularioPerguntas mobileFormularioPerguntas : mobileData.getmLFormularioPerguntas()){
            if(menorId != 0){
                if(mobileFormularioPerguntas.getFormularioColetaResposta().getId() < menorId && mobileFormularioPerguntas.getFormularioColetaResposta().getId() != 0){
                    menorId = mobileFormularioPerguntas.getFormularioColetaResposta().getId();
                }
            } else {
                menorId = mobileFormularioPerguntas.getFormularioColetaResposta().getId();
            }

        }

        // Deletes by header and id threshold; with menorId 0 every answer row under this header is
        // removed.
        executaNoQuery(
                "DELETE FROM TB_Formulario_Coleta_Respostas " +
                        "WHERE idCabecalho IN (?) AND id >= ? ",
                mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId(), menorId
        );

        // Inserts run only after the delete because new rows normally get ids above the existing
        // ones and would otherwise fall inside the id >= menorId range and be removed.
        for(FormularioPerguntas mobileFormularioPerguntas : mobileData.getmLFormularioPerguntas()){
            // Only checked alternatives are written back; unchecked ones simply stay deleted.
            if(mobileFormularioPerguntas.getFormularioColetaResposta().getFlChecked() == 1){
                insert(mobileFormularioPerguntas);
            }
        }
    }

    /**
     * Returns true when any answer row exists for the first question under its header for the
     * given survey; unlike validaSelect it binds the codPesquisa argument.
     */
    public boolean selectValidaTexto(Formulario mobileData, Integer codPesquisa) throws Exception {
        boolean flExiste = false;
        Cursor c = executaQuery(
                "SELECT * " +
                        "FROM TB_Formulario_Coleta_Cabecalho cc " +
                        "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +

                        "WHERE " +
                        "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) AND cc.id IN (?)",
                codPesquisa, mobileData.getCodFormulario(), mobileData.getmLFormularioPerguntas().get(0).getCodPergunta(), mobileData.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId()
        );

        // getCount above 0 means at least one saved answer row matched.
        if(c != null && c.getCount() > 0){
            flExiste = true;
        }
        c.close();
        return flExiste;

    }

}
