package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import com.google.gson.annotations.SerializedName;

/**
 * Uma mensagem de um chamado do promotor, como vem no JSON ATENDIMENTO_DETALHE_ME e fica em
 * TB_Meus_Chamados_Detalhe: os campos de AtendimentoChamadoDetalhe mais a data de atualização.
 */
public class MinhaEquipeAtendimentoChamadoDetalhe extends AtendimentoChamadoDetalhe {

    @SerializedName("dataAtualizacao")
    private String dataAtualizacao;

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }
}
