package com.selrifen.v5.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that the screens write as onSuccess / onFailure; a screen may pass its name
 * as tag, which nothing reads.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    public CancelableCallback() {
    }

    /**
     * The tag is not stored; nothing reads it.
     */
    public CancelableCallback(String tag) {
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Every HTTP response, error codes included, arrives here, so onSuccess must check
        // response.isSuccessful.
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Only network or conversion failures arrive here.
        onFailure(t);
    }
}
