/*
 * Static helpers shared across the app: keyboard control, number and date formatting, great-circle
 * distance, battery level, the "carga" directory, a database file copy, alert dialog styling and
 * notification builders. Each method works on its own arguments, except isTablet, isMobile and
 * ajustaAlertDialog. Those three read the static Context inherited from SupportBase, which
 * SupportApplication assigns in onCreate, so they only work after the application has started.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;

import jalvetec.com.br.sgdmlg_lideranca.R;

public abstract class Support extends SupportBase {
    /**
     * The key and IV bytes come from String.getBytes with the platform default charset; CRIPTHO
     * below captures these arrays when the class loads.
     */
    public static final byte[] KEY_CRIPTY = "KEY_PLACEHOLDER_0123456789ABCDEF".getBytes();
    public static final byte[] IV_CRIPTY = "IV_PLACEHOLDER_0".getBytes();
    // instância de criptografia com a chave e o vetor de inicialização acima
    public static final Criptho CRIPTHO = new Criptho(KEY_CRIPTY, IV_CRIPTY);
    public static int posicaoSkuLista;
    public static int posicaoMPDVLista;

    /**
     * Exibe o teclado automaticamente.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so if the keyboard is already visible this call hides it
        // instead of showing it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Esconde o teclado automaticamente.
     */
    public static void hideKeyboard(Context context) {
        // A context that is not an Activity fails the cast here; the exception is caught and
        // printed, so nothing is hidden.
        try {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Setting ALWAYS_HIDDEN keeps the keyboard closed on later focus changes;
            // hideSoftInputFromWindow below closes it now, but only when some view holds focus and
            // has a window token.
            if (((Activity) context).getCurrentFocus() != null
                    && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formata um valor com duas casas decimais, usando ponto como separador.
     */
    public static String formataMoeda(double value) {
        // DecimalFormat uses the device locale, so a comma separator is swapped for a dot; with at
        // least two integer digits, 5.5 becomes "05,50" and then "05.50". 1234.5 gives "1234.50",
        // because the pattern has no grouping.
        return new DecimalFormat("00.00").format(value).replace(',', '.');
    }

    /**
     * Retorna a tradução do dia da semana de acordo com a configuração do smartphone
     *
     * @param c A instancia da data a ser obtida a tradução do dia da semana
     * @return Exemplo: Segunda-feira
     */
    public static String weekDay(Calendar c) {
        // getWeekdays is indexed 1 to 7 with an empty slot 0, matching DAY_OF_WEEK (SUNDAY = 1),
        // so the value indexes the array directly in the device locale.
        return new DateFormatSymbols().getWeekdays()[c.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * Retorna o diretorio "carga" dentro do diretório do aplicativo, criando-o se necessário.
     *
     * @throws java.lang.Exception
     */
    public static File getDiretorioCarga(Context context) throws Exception {
        File dir = new File(getAppDir(context), "carga");
        // mkdir creates only the last level and its result is ignored, so the returned File may
        // not exist if the parent is missing or creation fails.
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * Retorna a distância em metros com base nas coordenadas informadas
     */
    public static float distance(float fromLat, float fromLng, float toLat, float toLng) {
        // Haversine formula on a sphere with the Earth's radius in km, multiplied by 1000 for
        // meters; inputs are in degrees. One degree of latitude apart on the same meridian gives
        // about 111195 m.
        int raioTerra = 6371; //Terra raio = 6371 kms
        double dLat = Math.toRadians(toLat - fromLat);
        double dlng = Math.toRadians(toLng - fromLng);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) *
                                Math.sin(dlng / 2) * Math.sin(dlng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        float d = (float) (raioTerra * c * 1000f); // distancia em metros

        return d;
    }

    /**
     * Retorna o nível da bateria em porcentagem
     */
    public static float getBatteryLevel(Context context) {
        // Passing a null receiver just returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // If either extra is missing, the method falls back to 50%. Otherwise level 45 on scale
        // 100 gives 45.0.
        if (level == -1 || scale == -1)
            return 50.0f;

        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Retorna a hora, mes, ano, minutos, segundos, etc... no formato yyyy/MM/dd HH:mm:ss:milisegundos
     *
     * @return yyyy/MM/dd HH:mm:ss:milisegundos
     */
    public static String getDataCompleta() {
        Calendar c = Calendar.getInstance();

        int dia = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added to get the usual 1 to 12 month.
        int mes = c.get(Calendar.MONTH) + 1;
        int ano = c.get(Calendar.YEAR);
        int hora = c.get(Calendar.HOUR_OF_DAY);
        int minuto = c.get(Calendar.MINUTE);
        int segundo = c.get(Calendar.SECOND);
        int milisegundo = c.get(Calendar.MILLISECOND);

        // Month, day, hour, minute and second get a leading zero below 10, but milliseconds are
        // not padded: 5 ms ends in ":5", not ":005".
        return ano + "/" + ((mes < 10) ? "0" : "") + mes + "/" + ((dia < 10) ? "0" : "") + dia + " "
                + ((hora < 10) ? "0" : "") + hora + ":" + ((minuto < 10) ? "0" : "") + minuto + ":" + ((segundo < 10) ? "0" : "") + segundo + ":" + milisegundo;
    }

    /**
     * Copia o arquivo de database do aplicativo para o diretório files/database.db
     */
    public static void copyDbToSd(final Context context, final String databaseName) {
        InputStream assetsDB = null;
        OutputStream myOutput = null;
        try {

            // Copies the app's internal database file to files/database.db and overwrites any
            // earlier copy. The loop reads 1024-byte chunks until read returns -1.
            File dbFile = context.getDatabasePath(databaseName);
            assetsDB = new FileInputStream(dbFile);

            String outFileName = context.getFilesDir() + File.separator + "database" + ".db";
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetsDB.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            assetsDB.close();
        } catch (Exception e) {
            // Failures such as a missing database file are only logged, so callers get no signal
            // that the copy did not happen.
            Log.e(Support.class.getSimpleName(), "Exception: ", e);
        } finally {
            try { if (myOutput != null) myOutput.close(); } catch (Exception ignored) { }
            try { if (assetsDB != null) assetsDB.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Verifica se o dispositivo em uso é tablet
     */
    public static boolean isTablet() {
        // Reads an integer resource through the static Context set by SupportApplication; the
        // value can vary by resource qualifiers, and only 1 counts as true.
        return Context.getResources().getInteger(R.integer.tablet) == 1 ? true : false;
    }

    /**
     * Verifica se o dispositivo em uso é mobile
     */
    public static boolean isMobile() {
        return Context.getResources().getInteger(R.integer.mobile) == 1 ? true : false;
    }

    /**
     * Ajusta a largura do dialogo de alerta e o estilo dos seus botões
     */
    public static void ajustaAlertDialog(AlertDialog alertDialog) {
        Integer[] bts = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        isMobile();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Copies the dialog's current window attributes and changes only the size: full width,
        // height wrapping the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        for (Integer button_id : bts) {
            Button btn = alertDialog.getButton(button_id);
            // getButton returns null for buttons the dialog does not define, so only the existing
            // buttons are styled.
            if (btn != null) {
                btn.setTypeface(null, Typeface.BOLD);
                btn.setTextSize(13);
                btn.setTextColor(ContextCompat.getColor(Context, R.color.colorP));
            }
        }
    }

    /**
     * Retorna uma notificação sem intent
     */
    public static NotificationCompat.Builder getNotification(Context context, String titulo, String texto, boolean autoCancel) {
        // Delegates with a null intent, so the notification gets no content intent.
        return getNotification(context, titulo, texto, autoCancel, null);
    }

    /**
     * Retorna uma notificação com base nos parâmetros informados
     */
    public static NotificationCompat.Builder getNotification(Context context, String titulo, String texto, boolean autoCancel, Intent intent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(String.format("%1$s %2$s", context.getString(R.string.app_name), titulo))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setColor(ContextCompat.getColor(context, R.color.colorP))
                .setContentText(texto)
                .setAutoCancel(autoCancel);

        if (intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same
            // PendingIntent and replaces its extras with the new intent's.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
        }

        return notificationBuilder;
    }
}
