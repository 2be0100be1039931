package jalvetec.com.br.sgdmlg_lideranca.principal.formulario;

import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityColetaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;

/**
 * Coleta de um formulario do promotor (tipo 2), uma pergunta por vez. Igual a
 * ActivityColetaFormularioS, mas com a pesquisa do promotor gravada por ActivityListaFormularioP
 * (Pesquisa.initFormulario) e voltando para ActivityListaFormularioP.
 */
public class ActivityColetaFormularioP extends ActivityColetaFormularioS {

    @Override
    protected Pesquisa carregaPesquisa() throws Exception {
        return new Pesquisa().initFormulario(this);
    }

    @Override
    protected Class telaLista() {
        return ActivityListaFormularioP.class;
    }
}
