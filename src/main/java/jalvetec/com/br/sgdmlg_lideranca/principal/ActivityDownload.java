/*
 * Shows the progress of a download run by DownloadService and, once it completes, hands the
 * downloaded file to the system installer. Each onResume registers a local broadcast receiver,
 * binds the views, reads codBU and desBU from the launching intent's "bundle" extra and starts the
 * service. onPause unregisters the receiver, so progress is shown only while the screen is in
 * front. The receiver updates the bar and text for each message and launches installation at 100
 * percent. On an error it reveals lnDownload so the floating button can start the download again.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.download.DownloadService;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Download;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class ActivityDownload extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Action the receiver filters on; a progress broadcast reaches this screen only when it is
     * sent with this exact string.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";

    private TextView tituloProjeto;
    private LinearLayout lnDownload,lndownloadprincipal;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private FloatingActionButton fabDownload;

    /**
     * Stays null when the launching intent carries no "bundle" extra; startDownload then sends 0
     * and an empty string in its place.
     */
    private Integer codBU;
    private String desBU;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // The receiver is registered before the service starts, so it is already listening
            // when the service begins. Because onResume runs again after every pause, the service
            // is also started again each time the screen returns to the front.
            registerReceiver();
            iniciaControles();
            startDownload();
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this,this.getClass(),e,true);
        }
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void iniciaControles() throws  Exception
    {

        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressBar  =  (ProgressBar) findViewById(R.id.progress);
        tituloProjeto = (TextView) findViewById(R.id.tituloProjeto);

        lnDownload = (LinearLayout) findViewById(R.id.lnDownload);
        lndownloadprincipal = (LinearLayout) findViewById(R.id.lndownloadprincipal);


        fabDownload = (FloatingActionButton) findViewById(R.id.fabdownload);
        fabDownload.setOnClickListener(this);

        Bundle bundle = getIntent().getBundleExtra("bundle");


        if(bundle != null && !bundle.isEmpty())
        {
            // Bundle.getInt returns 0 for a missing key, so a bundle holding only desBU still
            // gives codBU 0.
            codBU = bundle.getInt("codBU");
            desBU = bundle.getString("desBU");
        }

        // The string resource contains the placeholder _PROJETO, which is replaced with the app
        // name; the same replacement is used for the completion and error texts below.
        tituloProjeto.setText(getResources().getString(R.string.download).replace("_PROJETO",getResources().getString(R.string.nome_app)));
    }

    private void startDownload()
    {
        // Null fields are replaced by 0 and "" so the service always receives both extras.
        Intent it = new Intent(ActivityDownload.this, DownloadService.class)
                .putExtra("codBU", (codBU != null ? codBU : 0))
                .putExtra("desBU", (desBU != null ? desBU : ""));

        ActivityDownload.this.startService(it);
    }

    private void registerReceiver()
    {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Handles one Download parcelable per broadcast. Progress below 100 shows the current and
     * total sizes. Exactly 100 on success starts installation and closes this screen. A failed
     * download shows its message in a red Snackbar and reveals the retry area.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                if (intent.getAction().equals(MESSAGE_PROGRESS))
                {
                    Download download = intent.getParcelableExtra("download");
                    mProgressBar.setProgress(download.getProgress());

                    if(download.isOnSuccess())
                    {
                        if (download.getProgress() == 100)
                        {
                            mProgressText.setText(getResources().getString(R.string.download_completo).replace("_PROJETO",getResources().getString(R.string.nome_app)));

                            Intent it = null;

                            // From API 24 the dedicated ACTION_INSTALL_PACKAGE is used; older
                            // versions open the file with ACTION_VIEW and rely on the activity
                            // that handles the file's mime type.
                            if (Build.VERSION.SDK_INT >= 24)
                            {
                              it  = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            }
                            else
                            {
                              it  = new Intent(Intent.ACTION_VIEW);
                            }

                            // NEW_TASK starts the installer in its own task, and the
                            // read-permission grant below lets it open the URI supplied by the
                            // Download object.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.setDataAndType(download.getUriFile(), download.getMimeType());
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // When no installed activity accepts the intent, the exception is
                            // caught below. The error text then appears in red and the retry area
                            // is shown, instead of the app crashing.
                            if (it.resolveActivity(getPackageManager()) == null)
                            {
                                 throw new RuntimeException(getResources().getString(R.string.download_erro_instalar).replace("_PROJETO", getResources().getString(R.string.nome_app)));
                            }

                            startActivity(it);
                            // Finishing after the hand-off means returning from the installer does
                            // not land back on the progress screen.
                            finish();

                        }

                        else {
                            // The download_notificacao template receives the current size first
                            // and the total size second.
                            mProgressText.setText(String.format(getResources().getString(R.string.download_notificacao), download.getCurrentFileSize(), download.getTotalFileSize()));
                        }
                    }
                    else
                    {

                      Snackbar snackbar = Snackbar.make(lndownloadprincipal,download.getMsgOnError(), Snackbar.LENGTH_LONG);
                      View snackBarView = snackbar.getView();
                      snackBarView.setBackgroundResource(R.color.vermelho);
                      TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                      textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_snaker_fechar_branco,0);
                      textView.setGravity(Gravity.CENTER);
                      snackbar.show();

                      lnDownload.setVisibility(View.VISIBLE);

                    }
                }
            }
            catch(Exception e)
            {
                mProgressText.setText(e.getMessage() != null ? e.getMessage() : e.toString());
                mProgressText.setTextColor(getResources().getColor(R.color.vermelho));
                lnDownload.setVisibility(View.VISIBLE);
            }
            finally
            {
                // Runs for every message, including success, error and a caught exception, so the
                // button is usable again once the receiver has reported back.
                fabDownload.setEnabled(true);
            }

        }
    };

    @Override
    public void onClick(View view)
    {

        if(view == fabDownload)
        {
            // Disabling the button and hiding lnDownload keeps a second start from being triggered
            // before the next broadcast re-enables it.
            fabDownload.setEnabled(false);
            lnDownload.setVisibility(View.GONE);
            startDownload();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false without calling super skips the default back handling, so the hardware
        // back key does not close this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
           return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
