/*
 * Keeps the departments used for service calls in TB_Departamento_Chamado, where each row pairs a
 * department with a service type, and looks them up in several ways. inserir writes a list row by
 * row while it drives the loading dialog. select with no argument lists each department once, and
 * select with a code returns all of that department's rows. The two selectDes methods map a code
 * to a description. Every method rebuilds the shared sbQuery field before it runs its query.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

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

public class DepartamentoDAOHelper extends DAOHelper {

    private Departamento mDepartamento;
    private AtendimentoChamado mAtendimentoChamado;
    private AtendimentoChamadoDetalhe mAtendimentoChamadoDetalhe;

    /**
     * Rebuilt by each method, so it only holds the last query text and carries nothing between
     * calls.
     */
    private StringBuilder sbQuery;

    public DepartamentoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }
    /**
     * Insere o Departamento no Banco
     *
     * @param  item
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public void insert(Departamento item) throws Exception {

        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Departamento_Chamado (codDepartamento, desDepartamento, codTipoAtendimento, desTipoDepartamento) VALUES(?,?,?,?)");

        // The four values bind to the placeholders in column order. A department offered for
        // several service types needs one insert per type.
        executaNoQuery(sbQuery.toString(), item.getCodDepartamento(), item.getDesDepartamento(), item.getCodTipoAtendimento(), item.getDesTipoDepartamento());
    }

    /**
     * Inseri a Lista de Departamento no Banco
     *
     * @param  lstObjeto
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public void inserir(ArrayList<Departamento> lstObjeto, Context context) throws Exception {

        // The loading dialog is given the list size first, then for each item a text with the
        // one-based position and the total, and the current position.
        Util.manipulaLoading(context, lstObjeto.size(), "", 3);
        // An exception from insert stops the loop and propagates, leaving the later items
        // uninserted and the dialog at the last position it was given.
        for (int i = 0; i < lstObjeto.size(); i++) {

            insert(lstObjeto.get(i));

            Util.manipulaLoading(context, 0, String.format(
                    context.getResources().getString(R.string.manipulacao)
                            .replace("_TIPO", "Configuração"),
                    i + 1, lstObjeto.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }
    /**
     * Seleciona Todos os Departamentos
     *
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public ArrayList<Departamento> select() throws Exception{

        sbQuery = new StringBuilder();
        // DISTINCT over code and description folds a department's rows for different service types
        // into one. With rows (1, A, 10) and (1, A, 20), the list holds a single department 1
        // named A.
        sbQuery.append("SELECT DISTINCT codDepartamento, desDepartamento FROM TB_Departamento_Chamado ");

        Cursor cursor = executaQuery(sbQuery.toString());

        ArrayList<Departamento> ArrDepartamento = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do{

                // Only code and description are filled, so codTipoAtendimento and
                // desTipoDepartamento keep whatever values a new Departamento starts with.
                mDepartamento = new Departamento();
                mDepartamento.setCodDepartamento(cursor.getInt(cursor.getColumnIndex("codDepartamento")));
                mDepartamento.setDesDepartamento(cursor.getString(cursor.getColumnIndex("desDepartamento")));
                ArrDepartamento.add(mDepartamento);

            }while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return ArrDepartamento;
    }

    /**
     * Seleciona o Departamento pelo Código
     *
     * @param codDepartamento
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public ArrayList<Departamento> select(Integer codDepartamento) throws Exception{

        sbQuery = new StringBuilder();
        // IN with a single placeholder acts as an equality test. Unlike the no-argument select,
        // every row of the department comes back, so the example rows (1, A, 10) and (1, A, 20)
        // give two objects.
        sbQuery.append("SELECT * FROM TB_Departamento_Chamado WHERE codDepartamento IN (?) ");

        Cursor cursor = executaQuery(sbQuery.toString(), codDepartamento);

        ArrayList<Departamento> ArrDepartamento = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do{
                mDepartamento = new Departamento();
                mDepartamento.setCodDepartamento(cursor.getInt(cursor.getColumnIndex("codDepartamento")));
                mDepartamento.setDesDepartamento(cursor.getString(cursor.getColumnIndex("desDepartamento")));
                mDepartamento.setCodTipoAtendimento(cursor.getInt(cursor.getColumnIndex("codTipoAtendimento")));
                mDepartamento.setDesTipoDepartamento(cursor.getString(cursor.getColumnIndex("desTipoDepartamento")));
                ArrDepartamento.add(mDepartamento);

            }while (cursor.moveToNext());
        }

        if(cursor != null){
            cursor.close();
        }

        return ArrDepartamento;
    }

    /**
     * Seleciona a descrição do Departamento
     *
     * @param codDepartamento
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public String selectDesDepartamento(Integer codDepartamento) throws Exception{

        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Departamento_Chamado WHERE codDepartamento IN (?) ");

        Cursor cursor = executaQuery(sbQuery.toString(), codDepartamento);
        // Stays an empty string when no row matches or the cursor is null.
        String desDepartamento = "";

        if (cursor != null && cursor.moveToFirst()) {
            do{

                // Each matching row overwrites the value, so with several rows the description
                // from the last one read is returned.
                desDepartamento = cursor.getString(cursor.getColumnIndex("desDepartamento"));

            }while (cursor.moveToNext());
        }
        if(cursor != null){
            cursor.close();
        }
        return desDepartamento;
    }
    /**
     * Seleciona a descrição do Atendimento
     *
     * @param codTipoAtendimento
     * @throws Exception
     *             Invoca a exception da DAOHelper
     */

    public String selectDesTipoAtendimento(Integer codTipoAtendimento) throws Exception{

        sbQuery = new StringBuilder();
        // Looks up by service type code rather than by department, and returns the
        // desTipoDepartamento column. When several departments share the type, the value from the
        // last row read wins; an empty string means no row matched.
        sbQuery.append("SELECT * FROM TB_Departamento_Chamado WHERE codTipoAtendimento IN (?) ");

        Cursor cursor = executaQuery(sbQuery.toString(), codTipoAtendimento);
        String desTipoDepartamento="";

        if (cursor != null && cursor.moveToFirst()) {
            do{

                desTipoDepartamento = cursor.getString(cursor.getColumnIndex("desTipoDepartamento"));

            }while (cursor.moveToNext());
        }
        if(cursor != null){
            cursor.close();
        }
        return desTipoDepartamento;
    }
}
