/*
 * Logs a user in with the login and password passed to execute. It checks the first server message
 * status and the app version, and when the versions match it replaces the stored Login rows.
 * onPostExecute then either offers the new version's download, which opens ActivityDownload with
 * the user's BU, or hands the first Login to Login.initRedirect. On failure it shows the alert
 * text.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityDownload;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VersaoApp;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskLogin extends AsyncTask<String, Void, Boolean> {

    private String mMensagemAlerta;
    private SQLiteDatabase db = null;
    private Context mContext;
    private ArrayList<Mensagem> mMensagem;
    private ArrayList<VersaoApp> mVersaoApp;
    private ArrayList<Login> mLogin;

    public TaskLogin(Context context) {
        super();
        this.mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Loading.show(mContext, mContext.getResources().getString(R.string.login_sistema));
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // strings[0] is the login and strings[1] the password, each wrapped as a "key:value"
            // text for Util.retornaHash; a login of u1 becomes "login:u1". Fewer than two strings
            // throws, which the catch turns into the alert.
            HashMap<String, String> hash = Util.retornaHash(String.format("login:%1$s", strings[0].toString()), String.format("senha:%1$s", strings[1].toString()));
            retrofit2.Response<JsonDados> response = new Conexao(mContext).get(hash).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            } else if (response.body().mLMensagem != null && response.body().mLMensagem.size() > 0) {
                mMensagem = response.body().mLMensagem;
                mVersaoApp = response.body().mLVersaoApp;
                mLogin = response.body().mLLogin;
                // The first status must equal the R.string.mensagem_servidor text. Any other
                // status becomes the alert text itself.
                if (!mMensagem.get(0).getStatus().toString().equals(mContext.getResources().getString(R.string.mensagem_servidor))) {
                    throw new RuntimeException(mMensagem.get(0).getStatus().toString());
                }
                // Stored logins are replaced only when the server version equals this app's
                // versionName. On a mismatch nothing is written, yet the task returns true so
                // onPostExecute can offer the download.
                if (mVersaoApp.get(0).getVersaoApp().toString().equals(String.valueOf(SupportBase.getInfoApp(mContext).versionName))) {
                    db = SqliteDataBaseHelper.openDB(mContext);
                    LoginDAOHelper dao = new LoginDAOHelper(db);
                    // deleteAll runs before inserir, so the server's list replaces the old rows
                    // instead of being added to them.
                    dao.deleteAll();
                    dao.inserir(mLogin);
                }
                return true;
            } else {
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
            }
        } catch (Exception e) {
            this.mMensagemAlerta = LogTrace.logCatch(this.mContext, getClass(), e, false);
        } finally {
            // db is opened only on the version-match path, so closeDB may receive null here.
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // Errors while building the dialog or redirecting go to LogTrace.logCatch with true, where
        // doInBackground passes false, and no alert text is taken from them.
        try {
            if (result) {
                // The same version compare as in doInBackground chooses between the download offer
                // and the redirect.
                if (!mVersaoApp.get(0).getVersaoApp().toString().equals(String.valueOf(SupportBase.getInfoApp(mContext).versionName))) {
                    // The _PROJETO, _VERSAO and _MENSAGEM placeholders in the resource texts are
                    // filled from the app name and the first VersaoApp, and _ROTEIRO is replaced
                    // by an empty string.
                    Alerta.showNovaVersao(mContext, mContext.getResources().getString(R.string.title_download).replace("_PROJETO", mContext.getResources().getString(R.string.nome_app))
                            , mContext.getResources().getString(R.string.download_descricao).replace("_VERSAO", mVersaoApp.get(0).getVersaoApp().toString())
                                    .replace("_PROJETO", mContext.getResources().getString(R.string.nome_app))
                                    .replace("_MENSAGEM", mVersaoApp.get(0).getDescricao().toString())
                                    .replace("_ROTEIRO", ""),
                            mContext.getResources().getString(R.string.instalar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The download screen receives the first Login's BU code and
                                    // description in a Bundle under the key "bundle". mContext
                                    // must be an Activity, since it is cast and finished after the
                                    // start.
                                    Intent mainIntent = new Intent(mContext, ActivityDownload.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("codBU", mLogin.get(0).getCodBU());
                                    bundle.putString("desBU", mLogin.get(0).getDesBU());
                                    mainIntent.putExtra("bundle", bundle);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(mainIntent);
                                    ((Activity) mContext).finish();
                                }
                            });
                } else {
                    // With matching versions, the first Login, which was just stored, drives the
                    // redirect.
                    Login login = new Login();
                    login.initRedirect(mContext, mLogin.get(0), true);
                }
            } else {
                Alerta.show(this.mContext, this.mContext.getResources().getString(R.string.erro), mMensagemAlerta);
            }
        } catch (Exception e) {
            LogTrace.logCatch(mContext,getClass(),e,true);
        }
    }
}
