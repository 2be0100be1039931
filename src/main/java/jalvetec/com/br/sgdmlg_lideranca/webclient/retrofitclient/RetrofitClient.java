package jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Built on the first getClient call and reused only by this object; every new Conexao builds
     * its own.
     */
    private Retrofit retrofit = null;
    // Client para retornar os dados do Json
    OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES).readTimeout(3, TimeUnit.MINUTES).writeTimeout(3, TimeUnit.MINUTES).build();


    /**
     * Retorna um metodo a ser invocado nas interfaces.
     * @param url String
     * @param service Class
     * @return Object
     */
    public Object getClient(String url, Class service){

        // Only the first url reaches baseUrl, and later ones are ignored. Retrofit rejects a base
        // URL whose path lacks a trailing slash.
        if(retrofit == null){

            //Retro e o gerenciador da comunicado, como parametros acontecera os converters
            // e a chama de onde partira as chamadas de funcoes
            String URL = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }
        //Simplificar o retrofit para retornar somente um metodo a ser invocado.
        return retrofit.create(service);
    }
}
