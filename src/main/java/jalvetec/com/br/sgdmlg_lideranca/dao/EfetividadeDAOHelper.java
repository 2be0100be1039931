/*
 * Stores and reads visit-effectiveness records in the TB_Efetividade table, passing SQL and
 * positional arguments to the inherited executaNoQuery and executaQuery. A list is written row by
 * row through inserir, which calls insert for each row and reports progress. deletar clears the
 * table, and update moves one visit to status 2 with its justification. The read methods either
 * map whole rows for one promotor or group rows by gerente, coordenador, supervisor or promotor
 * into a combined flStatus and a percentage. Two more methods build a per-promotor status tally
 * and check whether rows exist for a formatted date.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeNivel;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeResumoDia;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Rows are read back by column name, so every SQL alias (flStatus, percentual, qtdLoja and so on)
 * must keep the spelling its getColumnIndex call uses. selectNivel is the exception and reads by
 * position. Every method declares Exception, so database errors reach the caller unchanged.
 */
public class EfetividadeDAOHelper extends DAOHelper {

    private Efetividade mEfetividade;
    /**
     * Holds the SQL text being built. Each method assigns a new builder before appending, so text
     * from an earlier call never leaks into the next query.
     */
    private StringBuilder sbQuery;

    public EfetividadeDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Writes one model as a new row, binding every field as a positional argument. The class adds
     * no duplicate check, so a repeated codVisita is accepted or rejected only by the table's own
     * constraints.
     */
    public void insert(Efetividade model)  throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Efetividade(");
        sbQuery.append("codVisita,");
        sbQuery.append("codLoja,");
        sbQuery.append("desBandeira,");
        sbQuery.append("desRede,");
        sbQuery.append("nomFantasia,");
        sbQuery.append("nomRazaoSocial,");
        sbQuery.append("endereco,");
        sbQuery.append("desCidade,");
        sbQuery.append("desUf,");
        sbQuery.append("codPromotor,");
        sbQuery.append("nomPromotor,");
        sbQuery.append("rotaPromotor,");
        sbQuery.append("telefone,");
        sbQuery.append("codSupervisor,");
        sbQuery.append("nomSupervisor,");
        sbQuery.append("usuarioSupervisor,");
        sbQuery.append("codCoordenador,");
        sbQuery.append("nomCoordenador,");
        sbQuery.append("usuarioCoordenador, ");
        sbQuery.append("codGerente, ");
        sbQuery.append("desGerente, ");
        sbQuery.append("usuarioGerente, ");
        sbQuery.append("dataTransmissao,");
        sbQuery.append("versao,");
        sbQuery.append("flColetaRealizada, ");
        sbQuery.append("distanciaCheckin, ");
        sbQuery.append("horaCheckin, ");
        sbQuery.append("horaCheckout,");
        sbQuery.append("tempoVisita, ");
        sbQuery.append("codJustificativa, ");
        sbQuery.append("justificativa, ");
        sbQuery.append("observacaoJustificativa, ");
        sbQuery.append("dataVisita,");
        sbQuery.append("flStatus");
        // The last column name has no trailing comma, so the closing parenthesis of the column
        // list can follow it directly.
        sbQuery.append(")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Placeholders bind by position. This argument list must keep exactly the order of the
        // column list above, or values land silently in the wrong columns.
        executaNoQuery(sbQuery.toString(),
                        model.getCodVisita(),
                        model.getCodLoja(),
                        model.getDesBandeira(),
                        model.getDesRede(),
                        model.getNomFantasia(),
                        model.getNomRazaoSocial(),
                        model.getEndereco(),
                        model.getDesCidade(),
                        model.getDesUf(),
                        model.getCodPromotor(),
                        model.getNomPromotor(),
                        model.getRotaPromotor(),
                        model.getTelefone(),
                        model.getCodSupervisor(),
                        model.getNomSupervisor(),
                        model.getUsuarioSupervisor(),
                        model.getCodCoordenador(),
                        model.getNomCoordenador(),
                        model.getUsuarioCoordenador(),
                        model.getCodGerente(),
                        model.getDesGerente(),
                        model.getUsuarioGerente(),
                        model.getDataTransmissao(),
                        model.getVersao(),
                        model.getFlColetaRealizada(),
                        model.getDistanciaCheckin(),
                        model.getHoraCheckin(),
                        model.getHoraCheckout(),
                        model.getTempoVisita(),
                        model.getCodJustificativa(),
                        model.getJustificativa(),
                        model.getObservacaoJustificativa(),
                        model.getDataVisita(),
                        model.getFlStatus());
    }

    /**
     * Rows are inserted one call at a time. If any insert throws, the exception leaves the loop
     * and later rows are not attempted. With an empty list the loop never runs, and only the
     * opening progress call with a total of 0 is made.
     */
    public void inserir(List<Efetividade> dados, Context context) throws Exception {
        // The total is announced once before the loop; each inserted row then sends a message and
        // a position. i + 1 is passed, so for 5 rows the counts passed run from 1 to 5 against 5.
        Util.manipulaLoading(context, dados.size(), "", 3);
        for (int i = 0; i < dados.size(); i++) {
            //Insere os dados na tabela
            insert(dados.get(i));
            // "_TIPO" is replaced before String.format runs, so the resource's own format
            // specifiers still receive i + 1 and the size.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Efetividade Equipe"), i + 1, dados.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    /**
     * There is no WHERE clause, so every row is removed, whichever promotor or date it belongs to.
     */
    public void deletar()throws Exception{
        executaNoQuery("DELETE FROM TB_Efetividade");
    }

    /**
     * Sets status 2 and copies the justification code, text and note onto the rows matching all
     * three keys. Each IN holds a single bound value, so it acts as equality. For example,
     * codVisita 10, codPromotor 7 and codLoja 3 update only rows holding all three values.
     * Matching nothing is not an error.
     */
    public void update(Efetividade efetividade)throws Exception{
        executaNoQuery("UPDATE TB_Efetividade SET flStatus = 2, codJustificativa = ?, justificativa = ?, observacaoJustificativa = ? WHERE codVisita IN (?) AND codPromotor IN (?) AND codLoja IN (?) "
                , efetividade.getCodJustificativa()
                , efetividade.getJustificativa()
                , efetividade.getObservacaoJustificativa()
                , efetividade.getCodVisita()
                , efetividade.getCodPromotor()
                , efetividade.getCodLoja());
    }

    /**
     * Returns every column of every row for one promotor. It returns an empty list, never null,
     * when nothing matches.
     */
    public ArrayList<Efetividade> selectLojas(Integer codPromotor)throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Efetividade where codPromotor = ?  ");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString(),codPromotor);
        // moveToFirst is false for an empty result, which skips the do/while. The do/while form
        // then reads the first row before advancing.
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodVisita(cursor.getInt(cursor.getColumnIndex("codVisita")));
                model.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                model.setDesBandeira(cursor.getString(cursor.getColumnIndex("desBandeira")));
                model.setDesRede(cursor.getString(cursor.getColumnIndex("desRede")));
                model.setNomFantasia(cursor.getString(cursor.getColumnIndex("nomFantasia")));
                model.setNomRazaoSocial(cursor.getString(cursor.getColumnIndex("nomRazaoSocial")));
                model.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                model.setDesCidade(cursor.getString(cursor.getColumnIndex("desCidade")));
                model.setDesUf(cursor.getString(cursor.getColumnIndex("desUf")));
                model.setCodPromotor(cursor.getInt(cursor.getColumnIndex("codPromotor")));
                model.setNomPromotor(cursor.getString(cursor.getColumnIndex("nomPromotor")));
                model.setRotaPromotor(cursor.getString(cursor.getColumnIndex("rotaPromotor")));
                model.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
                model.setCodSupervisor(cursor.getInt(cursor.getColumnIndex("codSupervisor")));
                model.setNomSupervisor(cursor.getString(cursor.getColumnIndex("nomSupervisor")));
                model.setUsuarioSupervisor(cursor.getString(cursor.getColumnIndex("usuarioSupervisor")));
                model.setCodCoordenador(cursor.getInt(cursor.getColumnIndex("codCoordenador")));
                model.setNomCoordenador(cursor.getString(cursor.getColumnIndex("nomCoordenador")));
                model.setUsuarioCoordenador(cursor.getString(cursor.getColumnIndex("usuarioCoordenador")));
                model.setCodGerente(cursor.getInt(cursor.getColumnIndex("codGerente")));
                model.setDesGerente(cursor.getString(cursor.getColumnIndex("desGerente")));
                model.setUsuarioGerente(cursor.getString(cursor.getColumnIndex("usuarioGerente")));
                model.setDataTransmissao(cursor.getString(cursor.getColumnIndex("dataTransmissao")));
                model.setVersao(cursor.getString(cursor.getColumnIndex("versao")));
                model.setFlColetaRealizada(cursor.getInt(cursor.getColumnIndex("flColetaRealizada")));
                model.setDistanciaCheckin(cursor.getString(cursor.getColumnIndex("distanciaCheckin")));
                model.setHoraCheckin(cursor.getString(cursor.getColumnIndex("horaCheckin")));
                model.setHoraCheckout(cursor.getString(cursor.getColumnIndex("horaCheckout")));
                model.setTempoVisita(cursor.getString(cursor.getColumnIndex("tempoVisita")));
                model.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                model.setJustificativa(cursor.getString(cursor.getColumnIndex("justificativa")));
                model.setObservacaoJustificativa(cursor.getString(cursor.getColumnIndex("observacaoJustificativa")));
                model.setDataVisita(cursor.getString(cursor.getColumnIndex("dataVisita")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                // Each loaded row starts unselected.
                model.setChecked(false);
                dados.add(model);
            }while (cursor.moveToNext());
        }
        // The cursor is closed only after all rows are copied into models, so the returned list
        // does not depend on it.
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Runs the same per-promotor query as selectLojas, with codAtual as the promotor code. nivel
     * is not used in the SQL. It is only stored on each model, along with codAtual.
     */
    public ArrayList<Efetividade> selectLojasEfetividadeGeral(Integer nivel, Integer codAtual)throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Efetividade where codPromotor = ?  ");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString(),codAtual);
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodVisita(cursor.getInt(cursor.getColumnIndex("codVisita")));
                model.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                model.setDesBandeira(cursor.getString(cursor.getColumnIndex("desBandeira")));
                model.setDesRede(cursor.getString(cursor.getColumnIndex("desRede")));
                model.setNomFantasia(cursor.getString(cursor.getColumnIndex("nomFantasia")));
                model.setNomRazaoSocial(cursor.getString(cursor.getColumnIndex("nomRazaoSocial")));
                model.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                model.setDesCidade(cursor.getString(cursor.getColumnIndex("desCidade")));
                model.setDesUf(cursor.getString(cursor.getColumnIndex("desUf")));
                model.setCodPromotor(cursor.getInt(cursor.getColumnIndex("codPromotor")));
                model.setNomPromotor(cursor.getString(cursor.getColumnIndex("nomPromotor")));
                model.setRotaPromotor(cursor.getString(cursor.getColumnIndex("rotaPromotor")));
                model.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
                model.setCodSupervisor(cursor.getInt(cursor.getColumnIndex("codSupervisor")));
                model.setNomSupervisor(cursor.getString(cursor.getColumnIndex("nomSupervisor")));
                model.setUsuarioSupervisor(cursor.getString(cursor.getColumnIndex("usuarioSupervisor")));
                model.setCodCoordenador(cursor.getInt(cursor.getColumnIndex("codCoordenador")));
                model.setNomCoordenador(cursor.getString(cursor.getColumnIndex("nomCoordenador")));
                model.setUsuarioCoordenador(cursor.getString(cursor.getColumnIndex("usuarioCoordenador")));
                model.setCodGerente(cursor.getInt(cursor.getColumnIndex("codGerente")));
                model.setDesGerente(cursor.getString(cursor.getColumnIndex("desGerente")));
                model.setUsuarioGerente(cursor.getString(cursor.getColumnIndex("usuarioGerente")));
                model.setDataTransmissao(cursor.getString(cursor.getColumnIndex("dataTransmissao")));
                model.setVersao(cursor.getString(cursor.getColumnIndex("versao")));
                model.setFlColetaRealizada(cursor.getInt(cursor.getColumnIndex("flColetaRealizada")));
                model.setDistanciaCheckin(cursor.getString(cursor.getColumnIndex("distanciaCheckin")));
                model.setHoraCheckin(cursor.getString(cursor.getColumnIndex("horaCheckin")));
                model.setHoraCheckout(cursor.getString(cursor.getColumnIndex("horaCheckout")));
                model.setTempoVisita(cursor.getString(cursor.getColumnIndex("tempoVisita")));
                model.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                model.setJustificativa(cursor.getString(cursor.getColumnIndex("justificativa")));
                model.setObservacaoJustificativa(cursor.getString(cursor.getColumnIndex("observacaoJustificativa")));
                model.setDataVisita(cursor.getString(cursor.getColumnIndex("dataVisita")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                // The row's supervisor code is stored as the previous level, which links each row
                // back to the level above the promotor.
                model.setCodAnterior(cursor.getInt(cursor.getColumnIndex("codSupervisor")));
                model.setCodAtual(codAtual);
                model.setNivel(nivel);
                model.setChecked(false);
                dados.add(model);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Rolls up the rows under one gerente into one result per coordenador, sorted by coordenador
     * name. Each result holds a combined status and the share of rows already at status 2.
     */
    public ArrayList<Efetividade> selectCoordenador(Integer nivel, Integer codAtual)throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("  codGerente, codCoordenador, nomCoordenador, ");
        // qtd is twice the row count, which is the status sum when every row is at 2. A sum of 0
        // gives 0 and a sum below qtd gives 1. For statuses 2,2,1,0 the sum is 5 against a qtd of
        // 8, so the result is 1.
        sbQuery.append("CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus, ");
        // Counts only rows at status 2 against all rows. For statuses 2,2,1,0 that is 100.0*2/4,
        // which rounds to 50. The 100.0 keeps the division from being integer division.
        sbQuery.append(" round((100.0*SUM(qtdColetadoP) / qtdP),0) AS percentual ");
        sbQuery.append("FROM( ");
        sbQuery.append("  SELECT codGerente, codCoordenador, nomCoordenador, ");
        // The inner FlStatus alias is what the outer SUM(flStatus) reads, since SQLite matches
        // column names without regard to case.
        sbQuery.append(" (COUNT(1)*2) qtd, SUM(flStatus) as FlStatus, COUNT(1) AS qtdP, SUM(CASE WHEN flStatus = 2 THEN 1 ELSE 0 END) AS qtdColetadoP ");
        sbQuery.append("  FROM TB_Efetividade WHERE codGerente IN (?) ");
        sbQuery.append("  GROUP BY codGerente, codCoordenador, nomCoordenador ");
        sbQuery.append(")x ");
        // The outer GROUP BY uses the same keys as the inner one, so each group holds a single
        // inner row and the outer SUMs simply pass the inner totals through.
        sbQuery.append(" GROUP BY codGerente, codCoordenador, nomCoordenador ORDER BY nomCoordenador ASC ");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString(),codAtual);
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodCoordenador(cursor.getInt(cursor.getColumnIndex("codCoordenador")));
                model.setNomCoordenador(cursor.getString(cursor.getColumnIndex("nomCoordenador")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                // SQLite's round returns a floating-point value, and it is read here as text
                // rather than as a number.
                model.setPercentual(cursor.getString(cursor.getColumnIndex("percentual")));
                // The gerente becomes the previous level. The coordenador code is stored both as
                // itself and as the next level to open.
                model.setCodAnterior(cursor.getInt(cursor.getColumnIndex("codGerente")));
                model.setCodProximo(cursor.getInt(cursor.getColumnIndex("codCoordenador")));
                model.setCodAtual(codAtual);
                model.setNivel(nivel);

                dados.add(model);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Same rollup as selectCoordenador, one level down. It filters by coordenador, returns one
     * result per supervisor sorted by name, and uses the same status and percentage rules.
     */
    public ArrayList<Efetividade> selectSupervisor(Integer nivel, Integer codAtual)throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append(" codGerente, codCoordenador, codSupervisor, nomSupervisor, ");
        sbQuery.append("CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus, ");
        sbQuery.append("round((100.0*SUM(qtdColetadoP) / qtdP),0) AS percentual ");
        sbQuery.append("FROM( ");
        sbQuery.append(" SELECT codGerente, codCoordenador, codSupervisor, nomSupervisor, ");
        sbQuery.append(" (COUNT(1)*2) qtd, SUM(flStatus) as FlStatus, COUNT(1) AS qtdP, SUM(CASE WHEN flStatus = 2 THEN 1 ELSE 0 END) AS qtdColetadoP ");
        sbQuery.append(" FROM TB_Efetividade WHERE codCoordenador IN (?) ");
        sbQuery.append(" GROUP BY codGerente, codCoordenador, codSupervisor, nomSupervisor ");
        sbQuery.append(")x ");
        sbQuery.append("GROUP BY codGerente, codCoordenador, codSupervisor, nomSupervisor ORDER BY nomSupervisor ASC ");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString(),codAtual);
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodSupervisor(cursor.getInt(cursor.getColumnIndex("codSupervisor")));
                model.setNomSupervisor(cursor.getString(cursor.getColumnIndex("nomSupervisor")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                model.setPercentual(cursor.getString(cursor.getColumnIndex("percentual")));
                // The previous level stored here is the gerente code, not the coordenador that was
                // used as the filter.
                model.setCodAnterior(cursor.getInt(cursor.getColumnIndex("codGerente")));
                model.setCodProximo(cursor.getInt(cursor.getColumnIndex("codSupervisor")));
                model.setCodAtual(codAtual);
                model.setNivel(nivel);
                dados.add(model);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Same rollup again, filtering by supervisor and returning one result per promotor, sorted by
     * promotor name.
     */
    public ArrayList<Efetividade> selectPromotor(Integer nivel, Integer codAtual)throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append(" codCoordenador, codSupervisor, codPromotor, nomPromotor, ");
        sbQuery.append("CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus, ");
        sbQuery.append("round((100.0*SUM(qtdColetadoP) / qtdP),0) AS percentual ");
        sbQuery.append("FROM( ");
        sbQuery.append("SELECT codCoordenador, codSupervisor, codPromotor, nomPromotor, ");
        sbQuery.append("(COUNT(1)*2) qtd, SUM(flStatus) as FlStatus, COUNT(1) AS qtdP, SUM(CASE WHEN flStatus = 2 THEN 1 ELSE 0 END) AS qtdColetadoP ");
        // A plain equality is used here, which matches the single-value IN (?) of the sibling
        // queries.
        sbQuery.append("FROM TB_Efetividade WHERE codSupervisor = ? ");
        sbQuery.append("GROUP BY codCoordenador, codSupervisor, codPromotor, nomPromotor ");
        sbQuery.append(")X ");
        sbQuery.append("GROUP BY codCoordenador, codSupervisor, codPromotor, nomPromotor ORDER BY nomPromotor ASC ");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString(),codAtual);
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodPromotor(cursor.getInt(cursor.getColumnIndex("codPromotor")));
                model.setNomPromotor(cursor.getString(cursor.getColumnIndex("nomPromotor")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                model.setPercentual(cursor.getString(cursor.getColumnIndex("percentual")));
                // The coordenador is stored as the previous level, and the promotor code is the
                // next level to open.
                model.setCodAnterior(cursor.getInt(cursor.getColumnIndex("codCoordenador")));
                model.setCodProximo(cursor.getInt(cursor.getColumnIndex("codPromotor")));
                model.setCodAtual(codAtual);
                model.setNivel(nivel);

                dados.add(model);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Rolls up the whole table, with no filter, into one result per promotor. The percentage here
     * is the status sum measured against its maximum, not the count of rows at status 2.
     */
    public ArrayList<Efetividade> selectPromotores()throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("     DISTINCT codPromotor, ");
        sbQuery.append("       nomPromotor, ");
        sbQuery.append("       CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus, ");
        // For statuses 2 and 1, qtd is 4 and the sum is 3, so the percentage is 100.0*3/4 = 75. A
        // row at status 1 counts as half done, which differs from selectCoordenador, where it
        // counts as zero.
        sbQuery.append("       round((100.0*SUM(FlStatus) / qtd),0) AS percentual ");
        sbQuery.append("FROM( ");
        sbQuery.append("     SELECT ");
        sbQuery.append("            codPromotor, ");
        sbQuery.append("            nomPromotor, ");
        sbQuery.append("            (COUNT(1)*2) qtd, ");
        sbQuery.append("           SUM(flStatus) as FlStatus ");
        sbQuery.append("    FROM TB_Efetividade ");
        sbQuery.append("     GROUP BY codPromotor, nomPromotor ");
        sbQuery.append(")x GROUP BY codPromotor, nomPromotor ORDER BY nomPromotor ASC");
        Cursor cursor;
        ArrayList<Efetividade> dados = new ArrayList<>();
        Efetividade model;
        cursor = executaQuery(sbQuery.toString());
        if(cursor != null && cursor.moveToFirst()) {
            do{
                model = new Efetividade();
                model.setCodPromotor(cursor.getInt(cursor.getColumnIndex("codPromotor")));
                model.setNomPromotor(cursor.getString(cursor.getColumnIndex("nomPromotor")));
                model.setFlStatus(cursor.getInt(cursor.getColumnIndex("flStatus")));
                model.setPercentual(cursor.getString(cursor.getColumnIndex("percentual")));
                dados.add(model);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }

    /**
     * Builds one rollup whose level is chosen by nivel. Level 1 lists supervisors under a
     * coordenador, level 2 lists coordenadores under a gerente, and any other value lists
     * promotores under a supervisor. The SQL is assembled from text rather than bound arguments.
     */
    public ArrayList<EfetividadeNivel> selectNivel(Integer nivel, Integer codAtual)throws Exception{
        sbQuery = new StringBuilder();
        String codPessoa = "";
        String camposAdicionais = "";
        // Switching on the Integer unboxes it, so a null nivel throws NullPointerException before
        // any SQL is built.
        switch (nivel){
            case 1:
                // codAtual is concatenated into the text. A null Integer becomes the word null,
                // and IN (null) matches no rows, which gives an empty list.
                codPessoa = "codCoordenador IN (" + codAtual + ") ";
                camposAdicionais = "codGerente, codCoordenador, codSupervisor, nomSupervisor ";
                break;
            case 2:
                codPessoa = "codGerente IN (" + codAtual + ") ";
                // codGerente appears twice here. At level 2, both the first and second result
                // columns therefore hold the gerente code.
                camposAdicionais = "codGerente, codGerente, codCoordenador, nomCoordenador ";
                break;
            default:
                codPessoa = "codSupervisor IN (" + codAtual + ") ";
                camposAdicionais = "codCoordenador, codSupervisor, codPromotor, nomPromotor ";
                break;
        }

        // The padding spaces keep adjacent pieces separated once camposAdicionais and codPessoa
        // are concatenated in between.
        sbQuery.append("SELECT DISTINCT                                                                           ");
        sbQuery.append(camposAdicionais);
        sbQuery.append("                                                                    ,CASE                                                                                  ");
        // qtdColetadoP is the status sum and qtdP is its maximum. For statuses 2,2,0, the values
        // are 4 against 6, so the status is 1.
        sbQuery.append("WHEN SUM(qtdColetadoP) <= 0 THEN 0                                                 ");
        sbQuery.append("WHEN SUM(qtdColetadoP) > 0 AND SUM(qtdColetadoP) < qtdP THEN 1                  ");
        sbQuery.append("ELSE 2                                                                             ");
        sbQuery.append("END as flStatus                                                                   ");
        // With the same 2,2,0 example, 100.0*4/6 is about 66.7, which rounds to 67.
        sbQuery.append(",round((100.0 * SUM(qtdColetadoP) / qtdP),0) as percentual                  ");
        sbQuery.append("FROM(                                                                                     ");
        sbQuery.append("SELECT                                                                                     ");
        sbQuery.append(camposAdicionais);
        // The GROUP BY repeats the same column list, so each inner group maps to exactly one outer
        // row.
        sbQuery.append("                                                                     ,(COUNT(1) * 2) as qtdP                                                            ");
        sbQuery.append(",SUM(flStatus) AS qtdColetadoP                                            ");
        sbQuery.append("FROM TB_Efetividade                                                                ");
        sbQuery.append("WHERE                                                                                  ");
        sbQuery.append(codPessoa);
        sbQuery.append("                                                                    GROUP BY                                                                               ");
        sbQuery.append(camposAdicionais);
        sbQuery.append("                                                            )x                                                                              ");
        sbQuery.append("GROUP BY                                                                                  ");
        sbQuery.append(camposAdicionais);
        // The sort is on the fourth selected column, which is the person's name in every branch.
        sbQuery.append("                                                             ORDER BY 4 ASC                                                                     ");

        // Logs the final SQL and the code it was built with under one tag.
        Log.i("QUERY_EFETIVIDADE", sbQuery.toString());
        Log.i("QUERY_EFETIVIDADE", String.valueOf(codAtual));

        Cursor cursor;
        ArrayList<EfetividadeNivel> dados = new ArrayList<>();
        EfetividadeNivel mEfetividadeNivel;
        cursor = executaQuery(sbQuery.toString());
        if(cursor != null && cursor.moveToFirst()) {
            do{
                mEfetividadeNivel = new EfetividadeNivel();
                // Values are read by position. Columns 0 to 3 follow the order of
                // camposAdicionais, 4 is the combined status, and 5 is the percentage.
                mEfetividadeNivel.setCodRetorno(cursor.getInt(0));
                mEfetividadeNivel.setCodSuperior(cursor.getInt(1));
                mEfetividadeNivel.setCodPessoa(cursor.getInt(2));
                mEfetividadeNivel.setNomePessoa(cursor.getString(3));
                mEfetividadeNivel.setFlStatus(cursor.getInt(4));
                mEfetividadeNivel.setPercentual(cursor.getString(5));
                mEfetividadeNivel.setNivel(nivel);

                dados.add(mEfetividadeNivel);
            }while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return dados;
    }


    /**
     * Tallies one promotor's rows by status. Because there is no GROUP BY, the aggregate always
     * yields exactly one row, even when no rows match.
     */
    public EfetividadeResumoDia selectEfetividadeResumo(Integer codPromotor)throws Exception{
        EfetividadeResumoDia efetividadeResumoDia = null;
        Cursor cursor ;
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT      ");
        sbQuery.append(" COUNT(1) AS qtdLoja, ");
        // The bracketed name is SQLite's accepted identifier quoting.
        sbQuery.append(" SUM(CASE WHEN f.[flStatus] = 0 THEN 1 ELSE 0 END) AS qtdLojasPendentes, ");
        sbQuery.append(" SUM(CASE WHEN f.[flStatus] = 1 THEN 1 ELSE 0 END) AS qtdLojasCheckIn, ");
        sbQuery.append(" SUM(CASE WHEN f.[flStatus] = 2 THEN 1 ELSE 0 END) AS qtdLojasTransmitidas, ");
        // Justified rows are a subset of status 2, which update sets along with the justification.
        // They are therefore also counted as transmitted, and the five counts do not add up to the
        // total.
        sbQuery.append(" SUM(CASE WHEN f.[flStatus] = 2 AND codJustificativa > 0 THEN 1 ELSE 0 END) AS qtdLojasJustificadas ");
        sbQuery.append("FROM ");
        sbQuery.append("TB_Efetividade f ");
        sbQuery.append(" WHERE f.codPromotor IN (?)");

        cursor = executaQuery(sbQuery.toString(), codPromotor);
        // With one aggregate row, the loop body runs once. When the promotor has no rows, COUNT is
        // 0 and each SUM column is NULL.
        if(cursor != null && cursor.moveToFirst()) {
            do{
                efetividadeResumoDia = new EfetividadeResumoDia();
                efetividadeResumoDia.setQtdLojas(cursor.getInt(cursor.getColumnIndex("qtdLoja")));
                efetividadeResumoDia.setQtdPendetes(cursor.getInt(cursor.getColumnIndex("qtdLojasPendentes")));
                efetividadeResumoDia.setQtdCheckin(cursor.getInt(cursor.getColumnIndex("qtdLojasCheckIn")));
                efetividadeResumoDia.setQtdTransmitidas(cursor.getInt(cursor.getColumnIndex("qtdLojasTransmitidas")));
                efetividadeResumoDia.setQtdJustificadas(cursor.getInt(cursor.getColumnIndex("qtdLojasJustificadas")));
            }while (cursor.moveToNext());
            cursor.close();
        }
        // The result is null only when the cursor is null or has no first row, and otherwise holds
        // the single tally.
        return efetividadeResumoDia;
    }

    /**
     * Returns true when at least one row has a dataVisita equal to the string that
     * Util.retornaDataFormat gives for the dd/MM/yyyy pattern.
     */
    public boolean validaCargaDiaria()throws Exception{
        String data;
        Cursor cursor;
        boolean response = false;

        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Efetividade WHERE dataVisita = ? ");

        // The comparison is exact text, so stored dataVisita values must use the same pattern,
        // including leading zeros, to match.
        data = Util.retornaDataFormat("dd/MM/yyyy");

        cursor = executaQuery(sbQuery.toString(), data);
        // A first row is enough to set true. An empty result leaves the initial false.
        if(cursor != null && cursor.moveToFirst()){
            response = true;
            while (cursor.moveToNext()){
            }
        }
        if(cursor != null)
            cursor.close();
        return response;
    }
}
