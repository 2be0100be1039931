package jalvetec.com.br.sgdmlg_lideranca.servico.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamadoDetalhado;

/**
 * Recebe o aviso "NOTIFICACAO" que TaskAtendimento envia depois de baixar os chamados. So
 * ActivityListaChamadoDetalhado o registra, e o context recebido e a propria activity: a
 * conversa aberta e recarregada do banco.
 */
public class BroadCastReceived extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ActivityListaChamadoDetalhado) context).carregaTask(context);
    }
}
