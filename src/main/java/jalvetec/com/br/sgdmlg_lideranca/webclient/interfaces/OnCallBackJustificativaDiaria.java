/*
 * Single callback passing a success flag and a message string.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallBackJustificativaDiaria {

    void onRetorno(boolean sucesso, String mensagem);
}
