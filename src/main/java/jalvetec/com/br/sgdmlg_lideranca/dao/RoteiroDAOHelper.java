/*
 * Keeps the visit route in TB_Roteiro: one row per store visit, holding the visitor, the store,
 * check-in and check-out data and one flag per collection task. inserir and inserirAddLoja feed
 * list entries to insert while reporting progress; the second skips entries that are not selected
 * or whose store already has a row for the date. That check and the readers lista and select all
 * compare dataVisita with the text Util.retornaDataFormat gives for the pattern dd/MM/yyyy.
 * updateStatusColetaRoteiro changes a store's collection flag, and deleteAll empties this table
 * along with many others.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class RoteiroDAOHelper extends DAOHelper {

    public RoteiroDAOHelper(SQLiteDatabase pDb) throws Exception {
        super(pDb);
    }

    /**
     * The 34 columns and the getters run in the same order. A new column needs a name, a
     * placeholder and a getter at the same position, or values land in the wrong columns.
     */
    public void insert(Roteiro aRoteiro) throws Exception{

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Roteiro ");
        sbQuery.append("(dataVisita, codSuperior, nomeSuperior, codPessoa, nomePessoa, ");
        sbQuery.append("codRede, desRede, codLoja, nomeLoja, endLoja, numLoja, cidade, ");
        sbQuery.append("latitude, longitude, ordemVisita, horaInicio, horaFim, codJustificativa, ");
        sbQuery.append("desJustificativa, dtaTransmissao, dtaCheckin, distCheckin, ");
        sbQuery.append("dtaCheckout, distCheckout, flProduto, flPresenca, flFloorShare, flPositivacaoPop, flQuestionario, flFotoExecucao, flInfoVendas, flInfoMerchan, flMobiliario, flColeta ) ");
        sbQuery.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        executaNoQuery(sbQuery.toString(), aRoteiro.getDataVisita(),
                                           aRoteiro.getCodSuperior(),
                                           aRoteiro.getNomeSuperior(),
                                           aRoteiro.getCodPessoa(),
                                           aRoteiro.getNomePessoa(),
                                           aRoteiro.getCodRede(),
                                           aRoteiro.getDesRede(),
                                           aRoteiro.getCodLoja(),
                                           aRoteiro.getNomeLoja(),
                                           aRoteiro.getEndLoja(),
                                           aRoteiro.getNumLoja(),
                                           aRoteiro.getCidade(),
                                           aRoteiro.getLatitude(),
                                           aRoteiro.getLongitude(),
                                           aRoteiro.getOrdemVisita(),
                                           aRoteiro.getHoraInicio(),
                                           aRoteiro.getHoraFim(),
                                           aRoteiro.getCodJustificativa(),
                                           aRoteiro.getDesJustificativa(),
                                           aRoteiro.getDtaTransmissao(),
                                           aRoteiro.getDtaCheckin(),
                                           aRoteiro.getDistCheckin(),
                                           aRoteiro.getDtaCheckout(),
                                           aRoteiro.getDistCheckout(),
                                           aRoteiro.getFlProduto(),
                                           aRoteiro.getFlPresenca(),
                                           aRoteiro.getFlFloorShare(),
                                           aRoteiro.getFlPositivacaoPop(),
                                           aRoteiro.getFlQuestionario(),
                                           aRoteiro.getFlFotoExecucao(),
                                           aRoteiro.getFlInfoVendas(),
                                           aRoteiro.getFlInfoMerchan(),
                                           aRoteiro.getFlMobiliario(),
                                           aRoteiro.getFlColeta());
    }

    /**
     * Follows the same progress pattern as the other inserir helpers: last argument 3 with the
     * count before the loop, then 1 with the message and 2 with the rows done. A failing insert
     * ends the loop without removing earlier rows.
     */
    public void inserir(ArrayList<Roteiro> roteiro, Context context) throws Exception {
        Util.manipulaLoading(context, roteiro.size(), "", 3);

        for (int i = 0; i < roteiro.size(); i++) {

            insert(roteiro.get(i));

            // i + 1 and the list size fill the message's two slots; with 3 rows, the last message
            // gets 3 and 3.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO","Roteiro!"), i + 1, roteiro.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);

        }
    }

    /**
     * Progress counts every entry, inserted or skipped, so the last step still reports the full
     * list size.
     */
    public void inserirAddLoja(ArrayList<Roteiro> roteiro, Context context) throws Exception{

        Util.manipulaLoading(context, roteiro.size(), "", 3);

        for (int i = 0; i < roteiro.size(); i++) {

            // An entry is written only when isSelected is 1 and its store has no row for the date
            // yet. The check runs before each insert, so if one store appears twice and both are
            // selected, the first is inserted and the second finds that row and is skipped.
            if(roteiro.get(i).getIsSelected() == 1 && !verificaLojaAdicionada(roteiro.get(i).getCodLoja())){
                insert(roteiro.get(i));
            }

            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO","Roteiro!"), i + 1, roteiro.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);

        }

    }

    /**
     * Returns every route row for the date except those with codLoja 0, each with tipoControle
     * added. An empty cursor gives an empty list.
     */
    public ArrayList<Roteiro> lista() throws Exception {
        StringBuilder sbQuery = new StringBuilder();

        sbQuery.append("select ");
        // tipoControle is the largest TB_ControleKM.tipoControle among the store's rows with
        // quantidadeKM above 0, or 0 when there is none. For example, rows with types 1 and 2 and
        // positive km give 2, and a store whose only row has quantidadeKM 0 gives 0. l.codLOja
        // resolves to codLoja because SQLite ignores case in column names.
        sbQuery.append("(select ifnull(max(tipoControle),0) from TB_ControleKM where codLoja = l.codLOja and quantidadeKM > 0 ) as tipoControle, ");
        sbQuery.append("* ");
        sbQuery.append("from TB_Roteiro l ");
        sbQuery.append("where l.codLoja <> 0 ");
        sbQuery.append("and l.dataVisita = ?");

        // dataVisita is compared as text, so only rows stored in the same dd/MM/yyyy layout match.
        Cursor c = executaQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"));

        ArrayList<Roteiro> listaRoteiros = new ArrayList<Roteiro>();

        if(c != null && c.moveToFirst()) {

            do {
                Roteiro mRoteiro = new Roteiro();
                // Columns are read by name, so the extra tipoControle column placed before * does
                // not shift the other fields.
                mRoteiro.setDataVisita(c.getString(c.getColumnIndex("dataVisita")));
                mRoteiro.setCodSuperior(c.getInt(c.getColumnIndex("codSuperior")));
                mRoteiro.setNomeSuperior(c.getString(c.getColumnIndex("nomeSuperior")));
                mRoteiro.setCodPessoa(c.getInt(c.getColumnIndex("codPessoa")));
                mRoteiro.setNomePessoa(c.getString(c.getColumnIndex("nomePessoa")));
                mRoteiro.setCodRede(c.getInt(c.getColumnIndex("codRede")));
                mRoteiro.setDesRede(c.getString(c.getColumnIndex("desRede")));
                mRoteiro.setCodLoja(c.getInt(c.getColumnIndex("codLoja")));
                mRoteiro.setNomeLoja(c.getString(c.getColumnIndex("nomeLoja")));
                mRoteiro.setEndLoja(c.getString(c.getColumnIndex("endLoja")));
                mRoteiro.setNumLoja(c.getString(c.getColumnIndex("numLoja")));
                mRoteiro.setCidade(c.getString(c.getColumnIndex("cidade")));
                mRoteiro.setLatitude(c.getString(c.getColumnIndex("latitude")));
                mRoteiro.setLongitude(c.getString(c.getColumnIndex("longitude")));
                mRoteiro.setOrdemVisita(c.getInt(c.getColumnIndex("ordemVisita")));
                mRoteiro.setHoraInicio(c.getString(c.getColumnIndex("horaInicio")));
                mRoteiro.setHoraFim(c.getString(c.getColumnIndex("horaFim")));
                mRoteiro.setCodJustificativa(c.getInt(c.getColumnIndex("codJustificativa")));
                mRoteiro.setDesJustificativa(c.getString(c.getColumnIndex("desJustificativa")));
                mRoteiro.setDtaTransmissao(c.getString(c.getColumnIndex("dtaTransmissao")));
                mRoteiro.setDtaCheckin(c.getString(c.getColumnIndex("dtaCheckin")));
                mRoteiro.setDistCheckin(c.getString(c.getColumnIndex("distCheckin")));
                mRoteiro.setDtaCheckout(c.getString(c.getColumnIndex("dtaCheckout")));
                mRoteiro.setDistCheckout(c.getString(c.getColumnIndex("distCheckout")));
                mRoteiro.setFlProduto(c.getInt(c.getColumnIndex("flProduto")));
                mRoteiro.setFlPresenca(c.getInt(c.getColumnIndex("flPresenca")));
                mRoteiro.setFlFloorShare(c.getInt(c.getColumnIndex("flFloorShare")));
                mRoteiro.setFlPositivacaoPop(c.getInt(c.getColumnIndex("flPositivacaoPop")));
                mRoteiro.setFlQuestionario(c.getInt(c.getColumnIndex("flQuestionario")));
                mRoteiro.setFlFotoExecucao(c.getInt(c.getColumnIndex("flFotoExecucao")));
                mRoteiro.setFlInfoVendas(c.getInt(c.getColumnIndex("flInfoVendas")));
                mRoteiro.setFlInfoMerchan(c.getInt(c.getColumnIndex("flInfoMerchan")));
                mRoteiro.setFlMobiliario(c.getInt(c.getColumnIndex("flMobiliario")));
                mRoteiro.setFlColeta(c.getInt(c.getColumnIndex("flColeta")));
                // tipoControle exists only in this query's result; select below leaves it unset.
                mRoteiro.setTipoControle(c.getInt(c.getColumnIndex("tipoControle")));

                listaRoteiros.add(mRoteiro);

            } while (c.moveToNext());

        }

        c.close();

        return listaRoteiros;
    }

    /**
     * Returns true when the store has at least one route row for the date, and false otherwise.
     */
    public Boolean verificaLojaAdicionada(Integer pCodLoja) throws Exception{

        StringBuilder sbQuery = new StringBuilder();

        sbQuery.append("SELECT DISTINCT * FROM TB_Roteiro WHERE dataVisita = ? AND codLoja IN (?) ");

        Cursor c = executaQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"), pCodLoja);

        Boolean lblVerifica = false;

        if(c != null && c.moveToFirst()) {
            // This runs only when moveToFirst found a row, so getCount is at least 1 and the
            // result is true.
            lblVerifica = c.getCount() > 0;
        }

        c.close();

        return lblVerifica;
    }

    /**
     * Returns null when no row matches the date, store and person. tipoControle is not set here.
     */
    public Roteiro select(Integer codLoja, Integer codPessoa) throws Exception {

        StringBuilder sbQuery = new StringBuilder();

        sbQuery.append("SELECT DISTINCT * FROM TB_Roteiro WHERE dataVisita = ? ");
        sbQuery.append("AND codLoja IN (?) AND codPessoa IN (?) ");

        Cursor c = executaQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"), codLoja, codPessoa);

        Roteiro roteiro = null;

        if(c != null && c.moveToFirst()) {

            do {
                // Each pass replaces roteiro, so with several matches the last row read is
                // returned.
                roteiro = new Roteiro();
                // Uses the same column-to-setter mapping as lista; renaming a column in insert
                // means renaming it in both readers.
                roteiro.setDataVisita(c.getString(c.getColumnIndex("dataVisita")));
                roteiro.setCodSuperior(c.getInt(c.getColumnIndex("codSuperior")));
                roteiro.setNomeSuperior(c.getString(c.getColumnIndex("nomeSuperior")));
                roteiro.setCodPessoa(c.getInt(c.getColumnIndex("codPessoa")));
                roteiro.setNomePessoa(c.getString(c.getColumnIndex("nomePessoa")));
                roteiro.setCodRede(c.getInt(c.getColumnIndex("codRede")));
                roteiro.setDesRede(c.getString(c.getColumnIndex("desRede")));
                roteiro.setCodLoja(c.getInt(c.getColumnIndex("codLoja")));
                roteiro.setNomeLoja(c.getString(c.getColumnIndex("nomeLoja")));
                roteiro.setEndLoja(c.getString(c.getColumnIndex("endLoja")));
                roteiro.setNumLoja(c.getString(c.getColumnIndex("numLoja")));
                roteiro.setCidade(c.getString(c.getColumnIndex("cidade")));
                roteiro.setLatitude(c.getString(c.getColumnIndex("latitude")));
                roteiro.setLongitude(c.getString(c.getColumnIndex("longitude")));
                roteiro.setOrdemVisita(c.getInt(c.getColumnIndex("ordemVisita")));
                roteiro.setHoraInicio(c.getString(c.getColumnIndex("horaInicio")));
                roteiro.setHoraFim(c.getString(c.getColumnIndex("horaFim")));
                roteiro.setCodJustificativa(c.getInt(c.getColumnIndex("codJustificativa")));
                roteiro.setDesJustificativa(c.getString(c.getColumnIndex("desJustificativa")));
                roteiro.setDtaTransmissao(c.getString(c.getColumnIndex("dtaTransmissao")));
                roteiro.setDtaCheckin(c.getString(c.getColumnIndex("dtaCheckin")));
                roteiro.setDistCheckin(c.getString(c.getColumnIndex("distCheckin")));
                roteiro.setDtaCheckout(c.getString(c.getColumnIndex("dtaCheckout")));
                roteiro.setDistCheckout(c.getString(c.getColumnIndex("distCheckout")));
                roteiro.setFlProduto(c.getInt(c.getColumnIndex("flProduto")));
                roteiro.setFlPresenca(c.getInt(c.getColumnIndex("flPresenca")));
                roteiro.setFlFloorShare(c.getInt(c.getColumnIndex("flFloorShare")));
                roteiro.setFlPositivacaoPop(c.getInt(c.getColumnIndex("flPositivacaoPop")));
                roteiro.setFlQuestionario(c.getInt(c.getColumnIndex("flQuestionario")));
                roteiro.setFlFotoExecucao(c.getInt(c.getColumnIndex("flFotoExecucao")));
                roteiro.setFlInfoVendas(c.getInt(c.getColumnIndex("flInfoVendas")));
                roteiro.setFlInfoMerchan(c.getInt(c.getColumnIndex("flInfoMerchan")));
                roteiro.setFlMobiliario(c.getInt(c.getColumnIndex("flMobiliario")));
                roteiro.setFlColeta(c.getInt(c.getColumnIndex("flColeta")));


            } while (c.moveToNext());

        }

        c.close();

        return roteiro;
    }

    /**
     * Changes every row of the store, whatever its date or person. flColeta binds to SET and
     * codLoja to WHERE, in placeholder order.
     */
    public void updateStatusColetaRoteiro(Integer codLoja,Integer flColeta) throws Exception {

        StringBuilder lSbQuery = new StringBuilder();

        lSbQuery.append("UPDATE TB_Roteiro set flColeta = ? WHERE codLoja in (?)");
        executaNoQuery(lSbQuery.toString(), flColeta,codLoja);

    }

    /**
     * Runs one DELETE per table in a fixed sequence. This method opens no transaction, so each
     * statement runs on its own. TB_Roteiro is emptied for all dates. Two tables further down are
     * cleared only in part.
     */
    public void deleteAll() {
        StringBuilder sbQuery;
        // Limpar os dados cadastrados na base data local
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Configuracao");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Blacklist");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_CodeData");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Roteiro");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_CheckInOut");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Pesquisa");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Produto");
        executaNoQuery(sbQuery.toString());

        // Listas das coletas da loja, que o TaskRoteiro insere de novo
        for (String tabela : new String[]{"TB_Produto_Vinculo", "TB_Vinculo_Floor_Share", "TB_PositivacaoPop", "TB_Tipo_Execucao", "TB_Infomerchan", "Tb_Vinculo_Infomerchan"}) {
            // To clear another collection list together with these, add its table name to this
            // array.
            executaNoQuery("DELETE FROM " + tabela);
        }

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Sku");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Perguntas");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Coleta_Cabecalho");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Coleta_Respostas");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Tracker");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Efetividade");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_ControleKM");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Promotor");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Controle_KM_Origem_Destino");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        // Keeps only the rows whose dataInserido, reduced to yyyy-MM-dd by strftime, equals the
        // text from Util.retornaDataFormat("yyyy-MM-dd"); rows of any other day are deleted. If
        // strftime cannot read a value it returns NULL, NOT IN then yields NULL, and that row is
        // kept.
        sbQuery.append("DELETE FROM TB_Coleta_Controle_KM WHERE strftime('%Y-%m-%d', dataInserido) NOT IN (?) ");
        executaNoQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"));

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Rede_Loja");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Justificativa");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Efetividade_Retroativo");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Lojas_Minha_Equipe");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Lojas_Minha_Equipe_Regiao");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Meus_Chamados");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Minha_Equipe_Avaliacao");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        // Works the opposite way from the KM rule above: only rows whose dataAtualizacao equals
        // the dd/MM/yyyy text are deleted, and rows of other days stay.
        sbQuery.append("DELETE FROM TB_Meus_Chamados_Detalhe WHERE dataAtualizacao IN (?) ");
        executaNoQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"));

        // Black Friday

        sbQuery = new StringBuilder();
        // These three tables are emptied with no filter, like most of the tables above.
        sbQuery.append("DELETE FROM TB_BlackFriday");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_BlackFriday_Sku");
        executaNoQuery(sbQuery.toString());

        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Coleta_BlackFriday_Fotos");
        executaNoQuery(sbQuery.toString());

    }
}
