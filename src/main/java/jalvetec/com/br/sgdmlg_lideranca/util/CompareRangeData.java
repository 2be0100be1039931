package jalvetec.com.br.sgdmlg_lideranca.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Intervalos de horário.
 */
public class CompareRangeData {

    /**
     * Retorna o intervalo permitido em torno do horário padrão (HH:mm), diferenca minutos antes e depois.
     * Exemplo: ("09:00", 60) = "08:00 às 10:00".
     */
    public static String getRangeHourBetween(String horaPadrao, int diferenca) throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(formato.parse(horaPadrao));
        calendar.add(Calendar.MINUTE, -diferenca);
        String inicio = formato.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, 2 * diferenca);
        return inicio + " às " + formato.format(calendar.getTime());
    }
}
