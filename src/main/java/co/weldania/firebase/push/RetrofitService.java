/*
 * Declares one Retrofit endpoint: a JSON POST to users/SendMessage relative to the base URL,
 * returning the raw response body.
 */
package co.weldania.firebase.push;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RetrofitService {


    @Headers({
            "Content-Type: application/json"


    })

    @POST("users/SendMessage")
    Call<ResponseBody> sendMessage(@Body MessageModelRetrofit message);


}
