/*
 * Listener with two onRetornoBuscar overloads: one takes a success flag and a message, the other
 * delivers the LojasMinhaEquipe list.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;

public interface OnCallBackBuscarLojas {
    void onRetornoBuscar(boolean sucesso, String mensagem);
    void onRetornoBuscar(ArrayList<LojasMinhaEquipe> mLLojasMinhaEquipe);

}
