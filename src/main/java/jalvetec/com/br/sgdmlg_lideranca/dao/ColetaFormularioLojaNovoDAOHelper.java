package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;

/**
 * Coleta dos formulários da loja por tipo (e por Sku no tipo 4). As perguntas, respostas e a
 * navegação entre perguntas são as de ColetaFormularioDAOHelper.
 */
public class ColetaFormularioLojaNovoDAOHelper extends ColetaFormularioDAOHelper {

    public ColetaFormularioLojaNovoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Cria o cabeçalho da coleta (status 1) e grava nele o codSku do Sku do formulário, quando houver.
     */
    @Override
    public Long insert(Formulario mobileData, Integer codPesquisa) throws Exception {
        Long id = super.insert(mobileData, codPesquisa);
        if (mobileData.getmFormularioSku() != null) {
            executaNoQuery("UPDATE TB_Formulario_Coleta_Cabecalho SET codSku = ? WHERE id IN (?) ",
                    mobileData.getmFormularioSku().getCodSku(), id.intValue());
        }
        return id;
    }

    /**
     * Carrega o formulário com as perguntas iniciais: a coleta já existente do Sku nos formulários
     * de resposta única, ou em branco (nova coleta) nos de múltiplas respostas.
     */
    public Formulario select(Integer codLoja, Integer codPesquisa, Integer codFormulario, Integer codTipoFormulario, Integer codSku) throws Exception {
        Integer idCabecalho = 0;
        Cursor c = executaQuery(
                "SELECT cc.id FROM TB_Formulario_Coleta_Cabecalho cc " +
                        "INNER JOIN TB_Formulario f ON f.codFormulario = cc.codFormulario AND f.codLoja IN (?) AND f.flMultiplasRespostas = 0 " +
                        "WHERE cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cc.codSku IN (?) ",
                codLoja, codPesquisa, codFormulario, codSku);
        if (c != null && c.moveToFirst()) {
            idCabecalho = c.getInt(c.getColumnIndex("id"));
        }
        if (c != null)
            c.close();
        return selectMultiplos(codLoja, codPesquisa, codFormulario, idCabecalho, codTipoFormulario);
    }

    /**
     * Carrega o formulário do tipo informado com as respostas do cabeçalho idCabecalho (0 = em
     * branco).
     */
    public Formulario selectMultiplos(Integer codLoja, Integer codPesquisa, Integer codFormulario, Integer idCabecalho, Integer codTipoFormulario) throws Exception {
        Formulario mobileData = null;
        Cursor c = executaQuery(
                "SELECT * FROM TB_Formulario WHERE codLoja IN (?) AND codTipoFormulario IN (?) AND codFormulario IN (?) ",
                codLoja, codTipoFormulario, codFormulario);

        if (c != null && c.moveToFirst()) {
            do {
                mobileData = new Formulario();
                mobileData.setCodLoja(c.getInt(c.getColumnIndex("codLoja")));
                mobileData.setCodFormulario(c.getInt(c.getColumnIndex("codFormulario")));
                mobileData.setDesFormulario(c.getString(c.getColumnIndex("desFormulario")));
                mobileData.setDesSku(c.getString(c.getColumnIndex("desSku")));
                mobileData.setCodTipoFormulario(c.getInt(c.getColumnIndex("codTipoFormulario")));
                mobileData.setDesTipoFormulario(c.getString(c.getColumnIndex("desTipoFormulario")));
                mobileData.setFlMultiplasRespostas(c.getInt(c.getColumnIndex("flMultiplasRespostas")));
                mobileData.setFlValidaNota(c.getInt(c.getColumnIndex("flValidaNota")));
                mobileData.setmLFormularioPerguntas(selectPerguntasMultiplos(mobileData, codPesquisa, idCabecalho));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return mobileData;
    }
}
