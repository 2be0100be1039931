/*
 * One deprecated callback that returns a success flag, a message and an ArrayList of
 * ColetaControleKm records.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;

public interface OnCallBackTask_2 {
    @Deprecated
    void onRetornoTask(boolean sucesso,String mensagem,ArrayList<ColetaControleKm> mLControleKm);

}
