/*
 * Uploads the odometer photo of each mileage record, then sends the records themselves as JSON.
 * The constructor takes the record list and a context that must implement OnCallBackTask_2.
 * doInBackground reads the configured photo size from SQLite, then uploads each photo one at a
 * time, resized and Base64-encoded, updating progress through Util.manipulaLoading. After all
 * photos succeed it posts the whole list. Any failure stops the task at that point. onPostExecute
 * hides the dialog and returns the outcome, the message and the same list instance, whose photo
 * fields may have been rewritten during the upload.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackTask_2;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskControleKm extends AsyncTask< String, Void, Boolean > {

    private Context mContext;
    private SQLiteDatabase db = null;
    /**
     * This list is the caller's own instance. Each successful upload rewrites an entry's photo
     * field, so after a mid-loop failure the earlier entries hold the uploaded name while later
     * ones still hold the local path.
     */
    private ArrayList<ColetaControleKm> mLista;

    private OnCallBackTask_2 callBack;

    private Mensagem mMensagem;
    private Pesquisa mPesquisa;
    private Gson mGson;
    private Configuracao mConfiguracao;
    private String[] mConfigSplit;

    private String mMensagemAlerta;

    private Integer mTipo;

    /**
     * The parameters share the fields' names, so this. is needed to assign the fields instead of
     * the parameters.
     */
    public TaskControleKm(Context mContext, ArrayList<ColetaControleKm> mLista) {
        this.mContext = mContext;
        this.mLista = mLista;
        callBack = (OnCallBackTask_2) this.mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Loading.show(mContext, mContext.getResources().getString(R.string.enviando_controle_km));
    }

    @Override
    protected Boolean doInBackground(String... pParam) {
        try {

            //ABRE UMA CONEXAO COM O DB
            db = SqliteDataBaseHelper.openDB(mContext);

            mGson = new Gson();

            //BUSCA O QUALIDADE DA FOTO
            ConfiguracaoDAOHelper mConfigDao = new ConfiguracaoDAOHelper(db);
            // The "TAMANHO FOTO" configuration row supplies the target image size; a missing row
            // or description makes the next line throw, which is caught.
            mConfiguracao = mConfigDao.select("TAMANHO FOTO");
            // The description is lowercased, then split on "x". So "1024X768" and "1024x768" both
            // give ["1024", "768"], later parsed as width and height. Non-numeric parts throw
            // NumberFormatException inside the loop, which the catch handles.
            mConfigSplit = mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");

            //FECHA A CONEXAO COM O DB
            SqliteDataBaseHelper.closeDB(db);

            // An empty list fails with lista_vazia before any upload.
            if ( mLista.size() > 0 ) {

                // The first call sets the loading text with mode 1. The second passes the record
                // count with mode 3, and later mode 2 calls pass how many photos have been sent.
                Util.manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.enviando_foto_controle_km), 1);
                Util.manipulaLoading(mContext, mLista.size(), "", 3);
                // aux counts successful uploads starting from 1, so the first success reports 1 of
                // the list size.
                int aux = 1;

                for ( ColetaControleKm cki : mLista ) {

                    File mFotoHodometro = new File(cki.getFotoHodometro());

                    // isFile() is false for a missing path or a directory. Either case aborts the
                    // whole task with erro_envio_foto, its "_FOTO" placeholder replaced.
                    if ( mFotoHodometro.isFile() ) {

                        // The first argument joins codPessoa with "_Controle_KM", so codPessoa 42
                        // gives "42_Controle_KM". The second is Util.retonarNomeFoto's result for
                        // the file, and the third is the adjusted image encoded as Base64.
                        Call<JsonDados> call = new Conexao(mContext).sendFotos(
                                String.valueOf(cki.getCodPessoa()) + "_Controle_KM",
                                Util.retonarNomeFoto(mFotoHodometro.getAbsolutePath()),
                                SupportImagem.convertBase64(
                                        SupportImagem.ajustOrientation(
                                                mFotoHodometro,
                                                mConfigSplit[0] != null ? Integer.parseInt(mConfigSplit[0]) : 640,
                                                mConfigSplit[1] != null ? Integer.parseInt(mConfigSplit[1]) : 480
                                        )
                                )
                        );

                        // Uploads run sequentially and synchronously, one blocking request per
                        // photo.
                        Response<JsonDados> response = call.execute();

                        if ( !response.isSuccessful() ) {
                            throw new RuntimeException(APIError.getError(response.code(), mContext));
                        } else {
                            if ( response.body().mMensagem == null ) {
                                throw new RuntimeException(mContext.getResources().getString(R.string.foto_n_enviada));
                            } else {

                                mMensagem = response.body().mMensagem;

                                if ( mMensagem.getStatus().toString().equals("OK") ) {
                                    // The record's photo field is replaced with the same
                                    // Util.retonarNomeFoto value used as the upload name, so the
                                    // JSON sent after the loop carries that value rather than the
                                    // local path.
                                    cki.setFotoHodometro(Util.retonarNomeFoto(cki.getFotoHodometro()));

                                    // The progress text is formatted with the current count and
                                    // the total; for example, the second of five photos gives
                                    // arguments "2" and "5".
                                    Util.manipulaLoading(mContext, 0, String.format(mContext.getResources().getString(R.string.manipulacao_fotos), String.valueOf(aux), String.valueOf(mLista.size())),1);
                                    Util.manipulaLoading(mContext, aux, "", 2);
                                    aux++;
                                } else {
                                    throw new RuntimeException(mMensagem.getStatus().toString());
                                }

                            }

                        }

                    } else {
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO", "Foto Controle Km"));
                    }

                }

                // Once every photo is sent, the loading text switches back to the controle-km
                // message for the final request.
                Util.manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.enviando_controle_km),1);

                // Serialisation happens after the loop, so the JSON includes the photo fields
                // rewritten above.
                String mJson = mGson.toJson(mLista).toString();

                Call<JsonDados> call = new Conexao(mContext).sendJson(
                        mContext.getResources().getString(R.string.url_json_controle_km),
                        mJson
                );

                // A single synchronous request sends all records together.
                Response<JsonDados> response = call.execute();

                if ( !response.isSuccessful() ) {
                    throw new RuntimeException(APIError.getError(response.code(), mContext));
                } else {
                    if ( response.body().mMensagem == null ) {
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_controle_km));
                    } else {

                        mMensagem = response.body().mMensagem;

                        // Only an "OK" status returns true; any other status becomes the alert
                        // message.
                        if ( mMensagem.getStatus().toString().equals("OK") ) {
                            return true;
                        } else {
                            throw new RuntimeException(mMensagem.getStatus().toString());
                        }

                    }
                }
            } else {
                throw new RuntimeException(mContext.getResources().getString(R.string.lista_vazia));
            }

        } catch (Exception e) {
            // logCatch's return value is the message handed to the callback when the result is
            // false.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            // The finally block closes the database on every path, including after the early
            // close.
            SqliteDataBaseHelper.closeDB(db);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean pRetorno) {
        super.onPostExecute(pRetorno);

        Loading.hide();

        // The callback always receives the list, on success or failure, with its photo fields
        // rewritten for every photo uploaded before any failure.
        callBack.onRetornoTask(pRetorno, mMensagemAlerta, mLista);

    }
}
