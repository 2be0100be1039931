/*
 * One deprecated callback carrying a success flag and a message.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallBackEnviaFormulario {
    @Deprecated
    void onRetorno(boolean sucesso, String mensagem);
}
