/*
 * Retrofit interface that sends generic HTTP calls to a relative path supplied by the caller. Each
 * generic method puts that path into the URL template unescaped (encoded = true), so slashes and
 * query text pass through as written. All but the last method return the raw ResponseBody for the
 * caller to parse. The withdrawal fee method alone is bound to a fixed endpoint and a typed
 * result.
 */
package com.dalvevel.MagicCard.service;

import com.dalvevel.MagicCard.bean.WithdrawalsCostBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("{url}")
    Call<ResponseBody> getRequest(@Path(value = "url", encoded = true) String url);

    /**
     * The query map is also marked encoded, so its names and values are appended without escaping
     * and callers must percent-encode them first.
     */
    @GET("{url}")
    Call<ResponseBody> getRequest(@Path(value = "url", encoded = true) String url, @QueryMap(encoded = true) Map<String, String> map);

    /**
     * Sends the map as an application/x-www-form-urlencoded body; Retrofit escapes these fields
     * because encoded is not set.
     */
    @FormUrlEncoded
    @POST("{url}")
    Call<ResponseBody> postRequest(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> map);

    /**
     * The RequestBody supplies its own content type and bytes unchanged.
     */
    @POST("{url}")
    Call<ResponseBody> postRequest(@Path(value = "url", encoded = true) String url, @Body RequestBody requestBody);

    @POST("{url}")
    Call<ResponseBody> postRequest(@Path(value = "url", encoded = true) String url);

    @Multipart
    @POST("{url}")
    Call<ResponseBody> uploadSingleImage(@Path(value = "url", encoded = true) String url, @Part MultipartBody.Part file);

    @PUT("{url}")
    Call<ResponseBody> putRequest(@Path(value = "url", encoded = true) String url, @Body RequestBody requestBody);

    /**
     * Fixed path resolved against the base URL; money goes out as a query parameter and the
     * response is deserialized into WithdrawalsCostBean.
     */
    @GET("withDrawCashs/feeCompute")
    Call<WithdrawalsCostBean> getWithdrawalsCost(
            @Query("money") String money
    );
}
