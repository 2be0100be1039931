/*
 * Builds Retrofit calls against the backend whose base URL comes from the string resource
 * R.string.url. Each method reads that URL through the Context, asks the inherited getClient for a
 * DadosMobileClient or DownloadClient proxy, and returns the Call from one interface method
 * without running it. The caller then runs it with execute or enqueue. The parent builds the
 * Retrofit instance with its OkHttp client and Gson converter on first use, then reuses it for
 * every later call on the same Conexao.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient;

import android.content.Context;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.DadosMobileClient;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.DownloadClient;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;

/**
 * Each Conexao has its own inherited state. A new instance therefore builds its own OkHttp client,
 * with a 5 minute connect timeout and 3 minute read and write timeouts, and builds its own
 * Retrofit on its first request.
 */
public class Conexao extends RetrofitClient {

    /**
     * This field is used only to look up the base URL resource, so it must not be null when any
     * request method runs.
     */
    private Context mContext;

    public Conexao(Context context){

        this.mContext = context;
    }

    /**
     * Post
     * @param parametros HashMap<String,String>
     * @return Call<JsonDados>
     * @throws Exception
     */
    public Call<JsonDados> get(HashMap<String,String> parametros)throws Exception
    {
        // getClient only uses the URL argument on this instance's first call, because it keeps the
        // Retrofit built then. If the resource is missing, getString throws, and that reaches the
        // caller through the declared Exception.
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        // No request is sent here. A Retrofit Call can run only once, so a retry needs clone or a
        // fresh call to this method.
        return service.post(parametros);
    }
    public Call<JsonDados> getRoteiro(HashMap<String,String> parametros)throws Exception
    {
        //Definir metodo da webtask que fara a ser invocado executado
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        // The steps match get and differ only in calling postR.
        return service.postR(parametros);
    }

    /**
     * Post
     * @param tarefaNome String
     * @param parametros String
     * @return Call<JsonDados>
     * @throws Exception
     */
    public Call<JsonDados> sendJson(String tarefaNome, String parametros)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        // Each sendJson overload maps to a DadosMobileClient method of the same name, and Java
        // chooses the overload from the static types of the arguments.
        return service.sendJson(tarefaNome, parametros);
    }

    /**
     * Post
     * @param tarefaNome String
     * @param parametros String
     * @param parametros2 Integer
     * @return Call<JsonDados>
     * @throws Exception
     */
    public Call<JsonDados> sendJson(String tarefaNome, String parametros,Integer parametros2)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.sendJson(tarefaNome, parametros,parametros2);
    }
    /**
     * Post
     * @param tarefaNome String
     * @param parametros HashMap<String, String>
     * @return Call<JsonDados>
     * @throws Exception
     */
    public Call<JsonDados> sendJson(String tarefaNome, HashMap<String, String> parametros)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.sendJson(tarefaNome, parametros);
    }

    public Call<JsonDados> sendFotos(RequestBody parametros)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        // The caller builds the RequestBody, and it is passed on unchanged.
        return service.sendFotos(parametros);
    }
    public Call<JsonDados> sendFotos(String pk,String tipoFormulario, String arquivoSerial)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.sendFotos(pk, tipoFormulario, arquivoSerial);

    }
    public Call<JsonDados> sendFotos2(String pk,String tipoFormulario, String arquivoSerial,String filename)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.sendFotos2(pk, tipoFormulario, arquivoSerial, filename);

    }


    public Call<ResponseBody> getDownload(String urlFile, Integer formId)throws Exception{

        // The download proxy comes from the same cached Retrofit, so it shares the base URL,
        // timeouts and converter. It yields a raw ResponseBody instead of parsed JsonDados, so the
        // caller must read and close the body.
        DownloadClient service = (DownloadClient) getClient(mContext.getResources().getString(R.string.url),DownloadClient.class);
        return service.downloadFileUrl(urlFile, formId);

    }

    /**
     * Post
     * @param tarefaNome String
     * @param parametros HashMap<String, String>
     * @return Call<JsonDados>
     * @throws Exception
     */
    public Call<JsonDados> get(String tarefaNome,HashMap<String,String> parametros)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.post(tarefaNome, parametros);
    }

    public Call<JsonDados> sendFile(RequestBody parametros)throws Exception
    {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        return service.sendFile(parametros);
    }
    public Call<JsonDados> sendFile(String url, RequestBody parametros)throws Exception {
        DadosMobileClient service = (DadosMobileClient) getClient(mContext.getResources().getString(R.string.url),DadosMobileClient.class);
        // Only the service method receives the url argument here. The Retrofit base URL still
        // comes from the resource.
        return  service.sendFile(url, parametros);
    }
}
