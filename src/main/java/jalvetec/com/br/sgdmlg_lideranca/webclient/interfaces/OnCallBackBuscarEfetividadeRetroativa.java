/*
 * Single callback reporting a success flag and a message.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallBackBuscarEfetividadeRetroativa {
    void onRetornoBuscar(boolean sucesso, String mensagem);

}
