package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo;

import android.database.sqlite.SQLiteDatabase;

import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;

/**
 * Coleta dos formulários da loja, uma pergunta por vez (como ActivityColetaFormulario). Grava o
 * codSku do formulário por Sku no cabeçalho e volta para a tela do extra "classfrom".
 */
public class ActivityColetaFormularioLojaNovo extends ActivityColetaFormulario {

    @Override
    protected ColetaFormularioDAOHelper coletaDAO(SQLiteDatabase db) throws Exception {
        return new ColetaFormularioLojaNovoDAOHelper(db);
    }

    @Override
    protected Class telaLista() {
        return (Class) getIntent().getSerializableExtra("classfrom");
    }
}
