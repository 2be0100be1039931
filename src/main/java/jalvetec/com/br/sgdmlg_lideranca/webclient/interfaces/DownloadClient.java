/*
 * Declares two Retrofit downloads that return the raw ResponseBody. @Streaming keeps the body
 * unbuffered, so the caller must read it and close it.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadClient {

    @Streaming
    @GET("mobileretrofit_lideranca/novaversao/download_file.php")
    Call<ResponseBody> downloadFile();

    /**
     * codBU is sent as a form field and is left out when it is null.
     */
    @Streaming
    @FormUrlEncoded
    @POST
    Call<ResponseBody> downloadFileUrl(@Url String url, @Field("codBU") Integer codBU);
}
