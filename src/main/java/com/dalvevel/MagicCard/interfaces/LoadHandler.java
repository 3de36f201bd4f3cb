/*
 * Abstract request callback: success gets the body as a String, failure gets the Retrofit call and
 * its Throwable, plus an onLogin hook.
 */
package com.dalvevel.MagicCard.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;

public abstract class LoadHandler {
    public abstract void onSuccess(String result);

    public abstract void onFailure(Call<ResponseBody> call, Throwable t);

    public abstract void onLogin();
}
