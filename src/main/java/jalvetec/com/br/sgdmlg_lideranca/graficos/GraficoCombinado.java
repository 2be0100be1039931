/*
 * Builds an MPAndroidChart combined chart from a list of days, with three grouped bars per day and
 * a percentage line over them. Each call creates a new chart that fills its parent and keeps no
 * state between calls. The list order sets both the x positions and the axis labels.
 */
package jalvetec.com.br.sgdmlg_lideranca.graficos;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativaGrafico;

/**
 * Gráfico combinado da efetividade retroativa do promotor: por dia, barras de planejado,
 * realizado real e justificativa, e a linha do percentual.
 */
public class GraficoCombinado {

    public CombinedChart addData(Context context, ArrayList<EfetividadeRetroativaGrafico> lista) throws Exception {
        ArrayList<BarEntry> planejado = new ArrayList<>();
        ArrayList<BarEntry> realizado = new ArrayList<>();
        ArrayList<BarEntry> justificativa = new ArrayList<>();
        ArrayList<Entry> percentual = new ArrayList<>();
        // The labels array is indexed like the list, so label i belongs to the entries placed at x
        // = i.
        String[] dias = new String[lista.size()];

        // O índice do dia na lista é a posição no eixo X; o rótulo é a data (dd/MM/yyyy).
        for (int i = 0; i < lista.size(); i++) {
            EfetividadeRetroativaGrafico dia = lista.get(i);
            planejado.add(new BarEntry(i, dia.getPlanejado()));
            realizado.add(new BarEntry(i, dia.getRealizado()));
            justificativa.add(new BarEntry(i, dia.getJustificativa()));
            percentual.add(new Entry(i, dia.getPercentual()));
            dias[i] = dia.getData();
        }

        BarDataSet barPlanejado = new BarDataSet(planejado, "Planejado");
        barPlanejado.setColor(ContextCompat.getColor(context, R.color.projeto));
        BarDataSet barRealizado = new BarDataSet(realizado, "Realizado Real");
        barRealizado.setColor(ContextCompat.getColor(context, R.color.concluido));
        BarDataSet barJustificativa = new BarDataSet(justificativa, "Justificativa");
        barJustificativa.setColor(ContextCompat.getColor(context, R.color.iniciado));
        LineDataSet linhaPercentual = new LineDataSet(percentual, "Efetividade %");
        linhaPercentual.setColor(ContextCompat.getColor(context, R.color.vermelho));

        CombinedData dados = new CombinedData();
        // Barras agrupadas por dia: 3 * (0.28 + 0.02) + 0.1 = 1, grupo centrado no índice do dia.
        BarData barras = new BarData(barPlanejado, barRealizado, barJustificativa);
        barras.setBarWidth(0.28f);
        // groupBars moves the bar entries from x = i to positions inside each group, while the
        // line entries stay at x = i, the centre of the group.
        barras.groupBars(-0.5f, 0.1f, 0.02f);
        dados.setData(barras);
        // CombinedData keeps bar and line data in separate slots, so this second setData adds the
        // line without dropping the bars.
        dados.setData(new LineData(linhaPercentual));

        CombinedChart chart = new CombinedChart(context);
        chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // IndexAxisValueFormatter shows dias[i] at x = i, so each date label lines up under its
        // group.
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(dias));
        chart.getXAxis().setAxisMinimum(-0.5f);
        // The axis bounds match the span of the groups, e.g. 7 days give -0.5 to 6.5, so the first
        // and last groups are not cut off.
        chart.getXAxis().setAxisMaximum(lista.size() - 0.5f);
        chart.setData(dados);
        return chart;
    }
}
