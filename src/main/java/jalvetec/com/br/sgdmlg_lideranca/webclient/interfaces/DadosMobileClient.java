/*
 * Declares the Retrofit HTTP calls the app makes to its server. Every method returns a Call that
 * the Retrofit converter decodes into JsonDados once the Call is executed or enqueued. Fixed paths
 * resolve against the base URL, while the @Url variants let the caller pick any script that takes
 * the same body format.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;

public interface DadosMobileClient {

    /**
     * The login and parametro2 values travel as the query parameters "login" and "senha", and
     * Retrofit leaves out any query parameter whose value is null.
     */
    @GET("mobileretrofit_lideranca/dadosJsonLogin.php")
    Call<JsonDados> get(@Query("login") String login, @Query("senha") String parametro2);

    /**
     * Each map entry becomes one form field, and Retrofit rejects a map that holds a null value.
     */
    @FormUrlEncoded
    @POST("mobileretrofit_lideranca/dadosJsonSupervisaoLogin.php")
    Call<JsonDados> post(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("mobileretrofit_lideranca/dadosJsonSupervisaoRoteiroNovo.php")
    Call<JsonDados> postR(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST
    Call<JsonDados> post(@Url String url, @FieldMap HashMap<String, String> bundle);

    @POST("mobileretrofit/gravaLog.php")
    Call<JsonDados> sendFile(@Body RequestBody file);

    @FormUrlEncoded
    @POST
    Call<JsonDados> sendJson(@Url String url, @Field("dadosJson") String dadosJson);

    @FormUrlEncoded
    @POST
    Call<JsonDados> sendJson(@Url String url, @Field("dadosJson") String dadosJson, @Field("codPessoa") Integer codPessoa);

    /**
     * The leading slash makes this path resolve from the host root and drop any path in the base
     * URL, unlike the relative mobileretrofit paths.
     */
    @FormUrlEncoded
    @POST("/images/fotoPHPPasta.php")
    Call<JsonDados> sendFotos(@Field("codLoja") String codLoja, @Field("nomeFoto") String nomeFoto, @Field("img") String img);

    @POST("/images/fotoPHPPasta.php")
    Call<JsonDados> sendFotos(@Body RequestBody foto);

    @FormUrlEncoded
    @POST("/images/fotoBlackFriday.php")
    Call<JsonDados> sendFotos2(@Field("codLoja") String codLoja, @Field("pastaPesquisa") String pastaPesquisa, @Field("nomeFoto") String nomeFoto, @Field("img") String img);

    @FormUrlEncoded
    @POST
    Call<JsonDados> sendJson(@Url String url, @FieldMap HashMap<String, String> bundle);

    @POST
    Call<JsonDados> sendFile(@Url String url, @Body RequestBody file);

}
