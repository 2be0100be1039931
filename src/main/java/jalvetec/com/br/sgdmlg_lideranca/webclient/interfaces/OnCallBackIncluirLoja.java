/*
 * Deprecated listener with a no-argument callback and one that pairs a success flag with a
 * MensagemJson.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;

public interface OnCallBackIncluirLoja {
    @Deprecated
    void onRetorno();
    @Deprecated
    void onRetorno(boolean sucesso, MensagemJson mensagem);
}
