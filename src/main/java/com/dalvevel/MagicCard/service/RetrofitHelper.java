package com.dalvevel.MagicCard.service;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.constant.Constant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app. While App holds a login, every request carries the stored session
 * cookie; before that (a cold start) none, so the server's 403 makes HttpUtils log in again first
 * and screens never get a reply while App.user is still empty. Replies of any HTTP code reach
 * HttpUtils as they are. The base URL is the system property "base_url", else
 * Constant.BASE_URL.
 */
public class RetrofitHelper {

    private static RetrofitHelper instance;
    private final ApiService server;

    private RetrofitHelper() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header(Constant.COOKIE, App.getIsLogin() ? SPUtils.getInstance().getString(Constant.COOKIE) : "")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        server = new Retrofit.Builder()
                .baseUrl(System.getProperty("base_url", Constant.BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so two threads cannot each build their own client.
     */
    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    public ApiService getServer() {
        return server;
    }
}
