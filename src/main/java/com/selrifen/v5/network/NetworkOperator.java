/*
 * A singleton wrapper over one Retrofit Api: init builds it once from the base URL resource, and
 * each request method enqueues one call whose callback runs on the main thread. Signed-in calls
 * look up the stored access token for each request, so a token saved or cleared later is used by
 * the next call. Each Api method returns a raw ResponseBody, which the callers parse themselves.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The SDK's backend calls. The base URL is the string setting com_gamota_api_url; signed-in calls
 * send the access token that sign-in stored.
 */
public class NetworkOperator {

    /**
     * Paths have no leading slash, so they resolve under the base URL's path. The base URL must
     * end in "/", or Retrofit.Builder.baseUrl throws IllegalArgumentException.
     */
    interface Api {
        @GET("api/payment/config")
        Call<ResponseBody> paymentConfig();

        @FormUrlEncoded
        @POST("api/payment/confirm")
        Call<ResponseBody> confirmPayment(@Field("receipt") String receipt, @Field("signature") String signature,
                                          @Field("state") String state, @Field("target") String target,
                                          @Field("access_token") String accessToken);

        @FormUrlEncoded
        @POST("api/payment/log")
        Call<ResponseBody> logReceipt(@Field("receipt") String receipt, @Field("state") String state,
                                      @Field("target") String target, @Field("signature") String signature,
                                      @Field("access_token") String accessToken);

        @FormUrlEncoded
        @POST("api/event/save")
        Call<ResponseBody> saveEvent(@Field("type") String type, @Field("data") String data,
                                     @Field("access_token") String accessToken);

        @FormUrlEncoded
        @POST("api/user/register")
        Call<ResponseBody> register(@Field("username") String username, @Field("password") String password,
                                    @Field("email") String email);

        @FormUrlEncoded
        @POST("api/user/login")
        Call<ResponseBody> login(@Field("username") String username, @Field("password") String password);

        /**
         * The token goes in the query string here, unlike the form fields of the other signed-in
         * calls.
         */
        @GET("api/user/vip")
        Call<ResponseBody> userVIPInfo(@Query("access_token") String accessToken);
    }

    private static NetworkOperator instance;

    /**
     * Null until init, so calling any request method before init throws NullPointerException.
     */
    private Api api;
    private Context context;

    public static synchronized NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /**
     * Later calls only swap the context; the Api and its base URL stay as first built.
     */
    public NetworkOperator init(Context context) {
        this.context = context.getApplicationContext();
        if (api == null) {
            // No converter factory is added, so only Retrofit's built-in ResponseBody results
            // work; this is why every Api method returns ResponseBody.
            api = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.com_gamota_api_url))
                    // the callbacks fill in the screens' views, so they run on the main thread
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting rather than running inline means that, even when enqueue was
                            // called on the main thread, a callback runs only after the current
                            // main-thread work.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
        }
        return this;
    }

    private String accessToken() {
        // Must use the password the token was written with. A missing or undecryptable token gives
        // "", which is sent as an empty access_token rather than left out.
        return new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER")
                .build().getString("accessToken", "");
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        // The payment config is fetched without an access token.
        api.paymentConfig().enqueue(callback);
    }

    public void confirmPayment(String receipt, String signature, String state, String target,
                               CancelableCallback<ResponseBody> callback) {
        // Takes the same values as logReceiptConfirm in a different order: signature is second
        // here and fourth there.
        api.confirmPayment(receipt, signature, state, target, accessToken()).enqueue(callback);
    }

    public void logReceiptConfirm(String receipt, String state, String target, String signature,
                                  CancelableCallback<ResponseBody> callback) {
        // The parameter order matches LogReceipt's fields, so a stored receipt can be passed back
        // field by field.
        api.logReceipt(receipt, state, target, signature, accessToken()).enqueue(callback);
    }

    public void saveEventTracking(String type, String data, CancelableCallback<ResponseBody> callback) {
        api.saveEvent(type, data, accessToken()).enqueue(callback);
    }

    public void register(String username, String password, String email, CancelableCallback<ResponseBody> callback) {
        // register and login send no access token.
        api.register(username, password, email).enqueue(callback);
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        api.login(username, password).enqueue(callback);
    }

    public void userVIPInfo(CancelableCallback<ResponseBody> callback) {
        api.userVIPInfo(accessToken()).enqueue(callback);
    }
}
