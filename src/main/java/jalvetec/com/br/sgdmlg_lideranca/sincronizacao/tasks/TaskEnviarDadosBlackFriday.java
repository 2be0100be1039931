/*
 * Uploads one Black Friday collection to the server on a background thread. Each attached photo is
 * resized, Base64-encoded and sent one at a time, and then the whole record is sent as JSON. Only
 * when the server answers OK is the local row marked by its server survey code. A loading dialog
 * is shown before the work and hidden after it, and the outcome (true or false plus an alert text)
 * is handed back to the fragment that started the task. The database handle is kept in a field so
 * each exit path can close it.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;

import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.fragmento.FragmentoDialogColetaFotoBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaBlackFridayFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.FormataData;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBK;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskEnviarDadosBlackFriday extends AsyncTask<BlackFriday,Void,Boolean> {
    private Context mContext;
    /**
     * Set only on failure paths, so the fragment receives null together with a true result.
     */
    private String mMensagemAlerta;
    private OnCallBackBK onCallback;
    private SQLiteDatabase db = null;
    private FragmentoDialogColetaFotoBlackFriday mFrag;
    private Mensagem mMensagem;
    private Configuracao mConfiguracao;
    private String[] mConfigSplit;
    /**
     * The fragment is also the listener that onPostExecute reports to, besides supplying the
     * context.
     */
    public TaskEnviarDadosBlackFriday(FragmentoDialogColetaFotoBlackFriday pFrag){
        mContext = pFrag.getContext();
        mFrag = pFrag;
        onCallback = pFrag;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hiding first leaves a single loading dialog if one is already on screen.
        Loading.hide();
        Loading.show(mContext,mContext.getResources().getString(R.string.envio_dados));
    }

    @Override
    protected Boolean doInBackground(BlackFriday... params) {
        try {
            // Only the first argument is used; any further BlackFriday objects passed to execute
            // are ignored.
            BlackFriday bk = params[0];
            db = SqliteDataBaseHelper.openDB(mContext);
            mConfiguracao = new ConfiguracaoDAOHelper(db).select("TAMANHO FOTO");
            // The configured text is lower-cased and then split on "x", so "800X600" gives "800"
            // and "600", the two integers later passed to ajustOrientation.
            mConfigSplit = mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");
            Integer pCodPessoaServidor = bk.getCodLoja();
            String pData = bk.getDataPesquisaServidor();
            // A null or empty photo list skips the upload loop and goes straight to sending the
            // record.
            if(bk.getmListaFotos()!=null) {
                if(bk.getmListaFotos().size()>0){
                    // Sets up the progress display with the photo count before any upload; each
                    // accepted photo then updates its text and position.
                    Util.manipulaLoading(mContext,bk.getmListaFotos().size(),"",3);
                    int  x = 1;
                    for (ColetaBlackFridayFotos coletaFotos:bk.getmListaFotos()) {
                        File vFoto = new File(coletaFotos.getFoto());
                        // Checked before uploading, so no request is made for a path that is not a
                        // regular file.
                        if (vFoto.isFile()) {
                            // execute() makes the request synchronously, which works here because
                            // doInBackground runs off the main thread.
                            Response<JsonDados> response = new Conexao(mContext)
                                    .sendFotos2(
                                            String.valueOf(pCodPessoaServidor),
                                            pData,
                                            Util.retonarNomeFoto(vFoto.getAbsolutePath()),
                                            SupportImagem.convertBase64(SupportImagem.ajustOrientation(
                                                    vFoto,
                                                    Integer.parseInt(mConfigSplit[0]),
                                                    Integer.parseInt(mConfigSplit[1])
                                            ))
                                    ).execute();
                            if(response.isSuccessful()){
                                // A body without a message fails with the same text as a
                                // refused photo.
                                if(response.body().mMensagem !=null){
                                    mMensagem = response.body().mMensagem;
                                    // The status is trimmed, so " OK " counts as accepted; x
                                    // counts accepted photos, e.g. with three photos the second
                                    // success shows 2 of 3.
                                    if (mMensagem.getStatus().trim().equals("OK")){
                                        Util.manipulaLoading(mContext,0,String.format(mContext.getResources().getString(R.string.manipulacao_fotos),
                                                String.valueOf(x),String.valueOf(bk.getmListaFotos().size())),1);
                                        Util.manipulaLoading(mContext,x,"",2);
                                        x++;
                                    }else{
                                        // A refused photo returns false directly instead of
                                        // throwing, so the catch block is skipped and this alert
                                        // text reaches the fragment; that is why the database is
                                        // closed here too.
                                        mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                                        SqliteDataBaseHelper.closeDB(db);
                                        return false;
                                    }
                                }else{
                                    mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                                    SqliteDataBaseHelper.closeDB(db);
                                    return false;
                                }
                            }else{
                                // HTTP errors become exceptions whose message APIError derives
                                // from the status code; the catch below turns it into the alert
                                // text.
                                throw new RuntimeException(APIError.getError(response.code(),mContext));
                            }
                        }else{
                            // A missing file aborts the whole send; _FOTO in the message becomes
                            // "Foto Vendedor" for tipo 1 and "Foto Promotor" for any other tipo.
                            throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).
                                    replace("_FOTO", coletaFotos.getTipo()==1?"Foto Vendedor":"Foto Promotor"));
                        }
                    }
                }
            }
            // Reached only after every photo was accepted, so the record is not sent while a photo
            // upload has failed.
            String mDados = new Gson().toJson(bk);
            Login login = new Login().init(mContext);

            // Sent as three form fields: the record JSON, the logged-in person code, and the
            // device's current time in the FormataData.SQL_3 format.
            Response<JsonDados> jsonResponse = new Conexao(mContext)
                    .sendJson(mContext.getResources().
                                    getString(R.string.url_enviar_dados_black_friday),
                            Util.retornaHashJson(
                                    String.format("dadosJson=%1$s", mDados),
                                    String.format("codPessoa=%1$s", login.getCodPessoa()),
                                    String.format("data_celular=%1$s", FormataData.retornaDataFormat(FormataData.SQL_3))
                            ))
                    .execute();
            if (jsonResponse.isSuccessful()) {
                if (jsonResponse.body().mMensagem != null) {
                    Mensagem mMensagem = jsonResponse.body().mMensagem;
                    // Unlike the photo status, this one is compared without trimming, so it must
                    // be exactly "OK".
                    if (mMensagem.getStatus().equals("OK")) {
                        BlackFridayDAOHelper helper = new BlackFridayDAOHelper(db);
                        // Uses the still-open db before it is closed, so the row is marked only
                        // after the server accepted the record.
                        helper.update(bk.getCodPesquisaServidorInfoVendas());
                        SqliteDataBaseHelper.closeDB(db);
                        return true;
                    }else{
                        // A non-OK status becomes the exception message and therefore the alert
                        // text.
                        throw new RuntimeException(mMensagem.getStatus());
                    }
                }else{
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                }
            }else{
                throw new RuntimeException(APIError.getError(jsonResponse.code(), mContext));
            }

        }catch (Exception e){
            // logCatch returns the text stored for the fragment; closing here covers every thrown
            // error, including those from the photo loop.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // Runs on the main thread after doInBackground; on success the fragment gets true with
        // null text.
        onCallback.onRetorno(result,mMensagemAlerta);
    }

}
