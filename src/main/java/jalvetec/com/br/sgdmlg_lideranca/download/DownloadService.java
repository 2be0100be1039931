/*
 * Downloads an APK from a server address held in resources, on the IntentService worker thread,
 * and saves it to the public Downloads folder. It reports progress in two ways: a notification
 * with id 0, and local broadcasts with action "message_progress" that carry a Download object.
 * onHandleIntent posts the first notification, reads the extras and calls initDownload.
 * initDownload runs the Retrofit call synchronously and hands the body to writeResponseBodyToDisk.
 * The copy loop sets uri and mimeType, which onDownloadComplete then puts in the final broadcast.
 * Every error path ends in onDownloadFailed.
 */
package jalvetec.com.br.sgdmlg_lideranca.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Download;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class DownloadService extends IntentService {

    //region [Variaveis]
    private Uri uri;
    /**
     * uri and mimeType are set on each pass of the copy loop and read by onDownloadComplete, so
     * both stay null if the stream ends before the first read returns data.
     */
    private String mimeType;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Holds the total size in whole megabytes, truncated: for example, 5,767,168 bytes / 1,048,576
     * = 5.5 becomes 5.
     */
    private int totalFileSize;
    /**
     * Sent as the parameter of the download request in initDownload; it defaults to 0 when the
     * extra is absent.
     */
    private Integer codBU;
    private String desBU;
    //endregion

    //region [Construtor]
    public DownloadService() {
        // IntentService uses this string to name its worker thread.
        super("Nova versão!");
    }
    //endregion

    @Override
    protected void onHandleIntent(Intent intent) {

        // Id 0 is reused by every later notify and cancel, so each update replaces this same
        // notification.
        notificationManager       = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder       = new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.drawable.ic_download)
                                        .setContentTitle(getResources().getString(R.string.title_download).replace("_PROJETO", getResources().getString(R.string.nome_app)))
                                        .setContentText(getResources().getString(R.string.download).replace("_PROJETO", getResources().getString(R.string.nome_app)))
                                        .setAutoCancel(true);
        notificationManager.notify(0, notificationBuilder.build());

        codBU = intent.getIntExtra("codBU", 0);
        desBU = intent.getStringExtra("desBU");

        initDownload();
    }

    //region [Retorna arquivo]
    private void initDownload(){

        try {
            // execute() blocks on the worker thread, so no callback is needed. A null body makes
            // writeResponseBodyToDisk throw outside its IOException catch, and that exception also
            // lands in the catch below.
            Call<ResponseBody> request = new Conexao(this).getDownload(getResources().getString(R.string.url_download),codBU);
            writeResponseBodyToDisk(request.execute().body());
        } catch (Exception ex){

            onDownloadFailed(new RuntimeException(getResources().getString(R.string.download_erro).replace("_PROJETO", getResources().getString(R.string.nome_app))));
        }
    }
    //endregion

    //region [Grava Arquivo]
    private boolean writeResponseBodyToDisk(ResponseBody body) {

        InputStream      is   = null;
        OutputStream     os   = null;
        try {

            // The fixed name means each download overwrites the previous APK.
            File   file  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "novaversao_lideranca.apk");
            byte[] buff  = new byte[4096];
            long   start = System.currentTimeMillis();
            // Counts 500 ms slots; an update is sent once elapsed time passes for_ * 500.
            int    for_ = 1;
            long   fileSize;
            long   fileSizeDownloaded = 0;

            is          = body.byteStream();
            // OkHttp returns -1 when the length is unknown; the check on the percentage line then
            // yields 0, so nothing is divided by zero.
            fileSize    = body.contentLength();

            os = new FileOutputStream(file);

            for(;;){

                int read = is.read(buff);

                if (read == -1) {

                    break;
                }

                fileSizeDownloaded += read;
                totalFileSize       = (int) (fileSize / Math.pow(1024, 2));
                double fileTotal    = (double) fileSizeDownloaded / (double) Math.pow(1024, 2);

                // Rounds to the nearest megabyte: 3.6 MB shows as 4.
                fileTotal = Math.round(fileTotal);

                // For example, 2,621,440 of 5,242,880 bytes gives 262,144,000 / 5,242,880 = 50.
                int percentage = fileSize > 0 ? (int) (fileSizeDownloaded * 100 / fileSize) : 0;
                Log.i("PROGRESS", percentage+"");

                long current = System.currentTimeMillis() - start;
                Download download = new Download();
                download.setTotalFileSize(totalFileSize);
                download.setOnSuccess(true);

                if (Build.VERSION.SDK_INT < 24) {

                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(this, "jalvetec.com.br.sgdmlg_lideranca.provider", file);
                }

                mimeType = Util.retornaMimeType(this, file);

                // Atualiza a notificacao a cada 500 ms
                if (current > for_ * 500) {

                    download.setCurrentFileSize((int) fileTotal);
                    download.setProgress(percentage);
                    sendNotification(download);
                    // Only one slot advances per update. After a stall, for example at 1,700 ms
                    // with for_ = 2, the following reads keep sending updates until the elapsed
                    // time no longer exceeds for_ * 500.
                    for_++;
                }

                os.write(buff, 0, read);

                Log.i("TOTAL","file download: " + fileTotal + " of " + totalFileSize);
            }

            onDownloadComplete();
            os.flush();

            return true;
        } catch (IOException e) {

            onDownloadFailed(new RuntimeException(getResources().getString(R.string.download_erro).replace("_PROJETO", getResources().getString(R.string.nome_app))));
            return false;
        } finally {
            // Falha ao fechar os streams tambem e tratada como falha do download
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {

                onDownloadFailed(new RuntimeException(getResources().getString(R.string.download_erro).replace("_PROJETO", getResources().getString(R.string.nome_app))));
                // Returning from finally replaces any return value from the try or catch.
                return false;
            }
        }
    }
    //endregion

    //region [Notificações]
    private void sendNotification(Download download) {

        sendIntent(download);

        // The maximum of 100 matches the 0–100 percentage computed in the loop.
        notificationBuilder.setProgress(100, download.getProgress(), false);
        // The format string receives two ints: the megabytes downloaded so far and the total
        // megabytes.
        notificationBuilder.setContentText(String.format(getResources().getString(R.string.download_notificacao), download.getCurrentFileSize(), download.getTotalFileSize()));
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendIntent(Download download){

        // Receivers must register for this action on the LocalBroadcastManager. The Download extra
        // must be Parcelable or Serializable to go into the Intent.
        Intent intent = new Intent("message_progress");

        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
    }

    private void onDownloadComplete() {

        Download download = new Download();
        download.setProgress(100);
        download.setOnSuccess(true);
        download.setUriFile(uri);
        download.setMimeType(mimeType);

        sendIntent(download);

        // Cancelling and then notifying with the same id 0 drops the progress notification and
        // posts a final one.
        notificationManager.cancel(0);
        // Zero values remove the progress bar from the notification.
        notificationBuilder.setProgress(0,0,false);
        notificationBuilder.setContentText(getResources().getString(R.string.download_completo).replace("_PROJETO", getResources().getString(R.string.nome_app)));
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void onDownloadFailed(Exception ex) {

        Download download = new Download();
        download.setOnSuccess(false);
        // Every caller passes a RuntimeException built from a resource string, so getMessage() is
        // not null on these paths.
        download.setMsgOnError(ex.getMessage().toString());

        sendIntent(download);

        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText(getResources().getString(R.string.download_erro).replace("_PROJETO", getResources().getString(R.string.nome_app)));
        notificationManager.notify(0, notificationBuilder.build());
    }
    //endregion

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Removes notification 0 when the app's task is swiped away.
        notificationManager.cancel(0);
    }
}
