package jalvetec.com.br.sgdmlg_lideranca.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatos de data (padrões do SimpleDateFormat) e conversões entre texto e Calendar.
 */
public class FormataData {

    public static final String SQLData = "yyyy-MM-dd";
    public static final String SQL_2 = "yyyy-MM-dd kk:mm:ss";
    public static final String SQL_3 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DiaMesAno = "dd/MM/yyyy";
    public static final String Numerico = "yyyyMMdd";
    public static final String Dia = "dd";
    public static final String Mes = "MM";
    public static final String Ano = "yyyy";
    public static final String HoraMin = "HH:mm";

    /**
     * Converte o texto da data, no formato informado, em Calendar.
     */
    public static Calendar getCalendar(String data, String formato) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(formato).parse(data));
        return calendar;
    }

    /**
     * Formata a data no formato informado.
     */
    public static String get(Calendar calendar, String formato) {
        return new SimpleDateFormat(formato).format(calendar.getTime());
    }

    /**
     * Retorna a data/hora atual no formato informado.
     */
    public static String retornaDataFormat(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }
}
