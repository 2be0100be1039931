package jalvetec.com.br.sgdmlg_lideranca.graficos;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Grafico;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.GraficoMEJustificativa;

/**
 * Gráficos de pizza: justificativas do promotor por tipo e efetividade geral do dia por status.
 * Os valores já chegam em percentual.
 */
public class GraficoPier {

    private Context context;

    public GraficoPier(Context context) {
        this.context = context;
    }

    /**
     * Uma fatia por tipo de justificativa. Lista vazia dá uma pizza sem fatias.
     */
    public PieChart addData(ArrayList<GraficoMEJustificativa> lista) throws Exception {
        ArrayList<PieEntry> fatias = new ArrayList<>();
        for (GraficoMEJustificativa item : lista) {
            fatias.add(new PieEntry(item.getPercentual(), item.getIndicador()));
        }
        return retornaPizza(fatias, "Justificativas");
    }

    /**
     * Pendente, Iniciada, Transmitida e Justificadas, com as cores de status da lista da equipe.
     */
    public PieChart addDataEfetividade(Grafico grafico) throws Exception {
        ArrayList<PieEntry> fatias = new ArrayList<>();
        fatias.add(new PieEntry(grafico.getPendente(), "Pendente"));
        fatias.add(new PieEntry(grafico.getIniciada(), "Iniciada"));
        fatias.add(new PieEntry(grafico.getTransmitida(), "Transmitida"));
        fatias.add(new PieEntry(grafico.getJustificadas(), "Justificadas"));
        return retornaPizza(fatias, "Efetividade");
    }

    private PieChart retornaPizza(ArrayList<PieEntry> fatias, String titulo) {
        PieDataSet dataSet = new PieDataSet(fatias, titulo);
        // As cores se repetem quando há mais fatias que cores.
        dataSet.setColors(ContextCompat.getColor(context, R.color.vermelho), ContextCompat.getColor(context, R.color.iniciado),
                ContextCompat.getColor(context, R.color.concluido), ContextCompat.getColor(context, R.color.projeto),
                ContextCompat.getColor(context, R.color.laranja), ContextCompat.getColor(context, R.color.verde));

        PieChart chart = new PieChart(context);
        chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chart.setData(new PieData(dataSet));
        return chart;
    }
}
