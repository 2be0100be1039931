/*
 * Listener that receives either an AtendimentoChamado object or a success flag with a message.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;

public interface OnCallbackChamado {
    void onRetorno(AtendimentoChamado atendimentoChamado);
    void onRetorno(boolean sucesso, String mensagem);
}
