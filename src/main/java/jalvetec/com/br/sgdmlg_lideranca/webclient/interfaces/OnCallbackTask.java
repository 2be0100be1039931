/*
 * Listener with three onRetorno overloads: one with no arguments, one with a Roteiro list, and one
 * that delivers the Formulario, FormularioPerguntas and FormularioSku lists together in a single
 * call.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;

public interface OnCallbackTask {
    void  onRetorno();
    void onRetorno(ArrayList<Roteiro> roteiro);
    void onRetorno(ArrayList<Formulario> formulario, ArrayList<FormularioPerguntas> formularioPerguntas , ArrayList<FormularioSku> formularioSkus);
}
