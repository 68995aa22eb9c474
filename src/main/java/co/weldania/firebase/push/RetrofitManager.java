/*
 * Builds one Retrofit client for a fixed base URL, with Gson conversion, the RxJava2 call adapter
 * and OkHttp timeouts, and offers sendMessage to post a message model. getInstance lazily creates
 * and caches one manager. The client and service live in static fields, so each constructor call
 * rebuilds them for every holder. The constructor is public, so calling new directly also replaces
 * the shared service.
 */
package co.weldania.firebase.push;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {


    /**
     * Being synchronized keeps concurrent first calls from building two instances.
     */
    public static synchronized RetrofitManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new RetrofitManager();
        return sInstance;
    }




    private static RetrofitManager sInstance = null;
    private static Retrofit retrofit;
    private static RetrofitService service;


    public RetrofitManager() {

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl("https://api.chatapp.example")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // A connection gets 10 seconds to open and 30 seconds between reads; other OkHttp settings
        // keep their defaults.
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);

        builder.client(httpClient.build());

        retrofit =
                builder.build();
        service = retrofit.create(RetrofitService.class);

    }


    public void sendMessage(MessageModelRetrofit messageModel){

        Call<ResponseBody> call = service.sendMessage(messageModel);
        // enqueue sends the request asynchronously; both callbacks are empty, so the caller learns
        // nothing of success, HTTP error status or network failure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }



}
