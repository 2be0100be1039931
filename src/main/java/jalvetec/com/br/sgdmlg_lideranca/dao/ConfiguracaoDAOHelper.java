/*
 * Saves configuration entries, each a type and a description, to TB_Configuracao and looks one up
 * by type. inserir writes a list one entry at a time through insert. It reports progress through
 * Util.manipulaLoading once up front with the list size, then twice per entry with a message and
 * the count done so far.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ConfiguracaoDAOHelper extends DAOHelper {

    private Configuracao mConfiguracao;
    private StringBuilder sbQuery;

    public ConfiguracaoDAOHelper(SQLiteDatabase database) throws Exception {
        super(database);
    }

    /**
     * Values bind to the two placeholders in order: type, then description.
     */
    public void insert(Configuracao configuracao) throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("INSERT INTO TB_Configuracao (tipoConfiguracao, descricaoConfiguracao) VALUES(?,?)");

        this.executaNoQuery(sbQuery.toString(), configuracao.getTipoConfiguracao(), configuracao.getDescricaoConfiguracao());

    }

    /**
     * An empty list still makes the initial manipulaLoading call, with a size of 0, and then
     * inserts nothing. Each entry is inserted before its progress update, so a failing insert
     * throws before that entry is reported.
     */
    public void inserir(List<Configuracao> list, Context context) throws Exception {

        Util.manipulaLoading(context, list.size(), "", 3);

        // For each entry, the message is the manipulacao string resource with _TIPO replaced by
        // Configuração, then formatted with the position and the total.
        for (int i = 0; i < list.size(); i++) {
            this.insert(list.get(i));
            // The one-based position i + 1 is passed. With 3 items the values passed are 1, 2 and 3
            // against a total of 3.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Configuração"), i + 1, list.size()), 1);
            // Reported after the message, with the number of entries inserted so far.
            Util.manipulaLoading(context, i + 1, "", 2);
        }

    }

    /**
     * The last matching row wins if several share the type. Returns null when nothing matches.
     */
    public Configuracao select(String tipoConfiguracao) throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("SELECT * FROM TB_Configuracao WHERE tipoConfiguracao = ? ");

        Cursor c = this.executaQuery(sbQuery.toString(), tipoConfiguracao);

        // Reset before reading so that a result from an earlier call is never returned when
        // nothing matches.
        mConfiguracao = null;

        if (c != null && c.moveToFirst()) {
            do {
                mConfiguracao = new Configuracao();

                mConfiguracao.setTipoConfiguracao(c.getString(c.getColumnIndex("tipoConfiguracao")));
                mConfiguracao.setDescricaoConfiguracao(c.getString(c.getColumnIndex("descricaoConfiguracao")));

            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        return mConfiguracao;

    }


}
