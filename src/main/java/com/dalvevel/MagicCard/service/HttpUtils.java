/*
 * Sends the app's HTTP calls through a shared Retrofit service and reports each outcome to a
 * LoadHandler as a response body string, a failure, or a request to log in. Every public call
 * first checks connectivity, then shows a progress dialog, queues the call asynchronously and
 * closes the dialog on its finishing paths. A 403 status triggers a silent re-login from the
 * phone, password and cookie saved in SPUtils; on success the original call is issued again with
 * the same arguments. Both login methods pull the first Set-Cookie value out of the response
 * headers and save it under the "Cookie" key, which the silent re-login also requires to be
 * non-empty.
 */
package com.dalvevel.MagicCard.service;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.bean.UserBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.PromptManager;
import com.dalvevel.MagicCard.utils.TransactionPromptManager;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers only; nothing is kept in fields, so all shared state lives in SPUtils, App and
 * the two prompt managers.
 */
public class HttpUtils {
    /**
     * GET with query parameters taken from the map; the handler gets the raw body text on a 200
     * and onFailure on anything else.
     */
    public static void getRequest(final Context context, final String url, final Map<String, String> object, final LoadHandler handler) {
        // When offline only a toast is shown, and the handler gets no callback at all, so a caller
        // waiting on it will not be notified.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            // The dialog is opened before the call is queued, and each branch of the callbacks
            // below closes it again, except the 403 branch, which leaves that to the re-login
            // handler.
            PromptManager.showProgreeDialog(context);
            // The map is handed to the service's getRequest, which builds the request from the url
            // and the parameters.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().getRequest(url, object);
            // enqueue runs the call off the calling thread; Retrofit on Android delivers
            // onResponse and onFailure back on the main thread, which is why the callbacks can
            // touch dialogs directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only the status code picks the branch; the body is read solely on a 200.
                    int code = response.code();
                    if (code == 200) {
                        try {
                            // string() reads the whole body and can be called only once per
                            // response, so the text is read here and passed on as it is.
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body that cannot be read counts as a failure; both arguments are
                            // null because there is no transport error to report, and the dismiss
                            // that follows the try still runs.
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            // Re-login succeeded, so the same request is sent again with the
                            // original url, parameters and handler; the new call shows its own
                            // dialog and closes it when it finishes.
                            @Override
                            public void onSuccess(String data) {
                                getRequest(context, url, object, handler);
                            }

                            // Re-login failed, so the failure is passed to the caller's handler
                            // and the dialog opened for the first attempt is closed here.
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }

                            // Saved credentials were missing, so the caller is asked to send the
                            // user to log in, and the dialog is closed.
                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }
                        });
                    } else if (code == 404) {
                        // 404, 701, 500 and all other codes end the same way: onFailure with two
                        // nulls, so the caller cannot tell these statuses apart from the
                        // arguments.
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else {
                        // Any status not listed above, including other 2xx codes such as 201 or
                        // 204, lands here as a failure.
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    }
                }

                // Transport errors such as timeouts or refused connections arrive here with the
                // real call and throwable, unlike the status-code failures above.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }

    /**
     * GET without parameters; the same flow as the map version, and a 403 retry calls this
     * overload again.
     */
    public static void getRequest(final Context context, final String url, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            PromptManager.showProgreeDialog(context);
            // Only the url is sent, so any query must already be part of it.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().getRequest(url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry after re-login uses this same overload with no parameters.
                                getRequest(context, url, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }

    /**
     * POST with no body; status handling and the re-login retry match the GET methods.
     */
    public static void postRequest(final Context context, final String url, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            PromptManager.showProgreeDialog(context);
            // The service's one-argument postRequest is used, so nothing is sent beyond the url.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().postRequest(url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry after re-login repeats this bodiless POST.
                                postRequest(context, url, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }

    /**
     * POST with form fields from the map; one exact url switches the progress dialog to the
     * transaction variant.
     */
    public static void postRequest(final Context context, final String url, final Map<String, String> object, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            ///创建投资
            if (url.equals("invests/createInvest")) {
                // Only a url equal to "invests/createInvest" takes this dialog; a longer url that
                // merely contains it gets the ordinary one.
                TransactionPromptManager.showProgreeDialog(context);
            } else {
                PromptManager.showProgreeDialog(context);
            }
            // The same map is reused by the retry, so changing it before the call completes would
            // change what the retry sends.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().postRequest(url, object);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        if (url.equals("invests/createInvest")) {
                            // Each finishing path repeats the same url test so that the dialog
                            // closed is the one that was opened.
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry keeps the same url, so the transaction dialog is chosen
                                // again for the repeated call.
                                postRequest(context, url, object, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                if (url.equals("invests/createInvest")) {
                                    TransactionPromptManager.dismissDialog();
                                } else {
                                    PromptManager.dismissDialog();
                                }
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                if (url.equals("invests/createInvest")) {
                                    TransactionPromptManager.dismissDialog();
                                } else {
                                    PromptManager.dismissDialog();
                                }
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.equals("invests/createInvest")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.equals("invests/createInvest")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        if (url.equals("invests/createInvest")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else {
                        handler.onFailure(null, null);
                        if (url.equals("invests/createInvest")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    if (url.equals("invests/createInvest")) {
                        TransactionPromptManager.dismissDialog();
                    } else {
                        PromptManager.dismissDialog();
                    }
                }
            });
        }
    }

    /**
     * POST with the JSONObject serialized as a JSON body; four url patterns switch to the
     * transaction dialog.
     */
    public static void postRequest(final Context context, final String url, final JSONObject object, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            // The two smsCode urls are matched with contains, because the code value follows in
            // the query string; the other two must be equal. For example
            // "recharges/recharge?smsCode=1234" takes the transaction dialog, while
            // "joinPlan/createOrder?x=1" does not.
            if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                TransactionPromptManager.showProgreeDialog(context);
            } else {
                PromptManager.showProgreeDialog(context);
            }
            // The body text comes from the JSONObject's toString at this moment, with a UTF-8 JSON
            // content type.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
            // The body goes through the two-argument postRequest on the service together with the
            // url.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().postRequest(url, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                            // The test from above is repeated in every finishing path; a new url
                            // added to it there must also be added to each of these checks, or the
                            // wrong dialog will be closed.
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry passes the same JSONObject, which is serialized again, so
                                // later edits to it would be sent by the retry.
                                postRequest(context, url, object, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                                    TransactionPromptManager.dismissDialog();
                                } else {
                                    PromptManager.dismissDialog();
                                }
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                                    TransactionPromptManager.dismissDialog();
                                } else {
                                    PromptManager.dismissDialog();
                                }
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    } else {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                            TransactionPromptManager.dismissDialog();
                        } else {
                            PromptManager.dismissDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    if (url.contains("recharges/recharge?smsCode=") || url.contains("withDrawCashs/creatWithDrawCash?smsCode=") || url.equals("joinPlan/createOrder") || url.equals("bankCards/addMyBankCard")) {
                        TransactionPromptManager.dismissDialog();
                    } else {
                        PromptManager.dismissDialog();
                    }
                }
            });
        }
    }

    /**
     * Uploads one file as a multipart image part; a 403 retries with the same file.
     */
    public static void uploadSingleImage(final Context context, final String url, final File file, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            PromptManager.showProgreeDialog(context);
            // Takes the text after the last dot as the extension: "avatar.png" gives "png". With
            // no dot, lastIndexOf returns -1, so substring starts at 0 and "photo" gives the whole
            // name.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // The media type is "image/" plus that extension, so "avatar.png" is sent as
            // "image/png".
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + extension), file);
            // The part uses the form field name "file" and keeps the file's own name as the
            // filename.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().uploadSingleImage(url, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry rebuilds the body from the file on disk, so the file must
                                // still exist when re-login finishes.
                                uploadSingleImage(context, url, file, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }

    /**
     * PUT with a JSON body; otherwise it follows the same flow as the JSON POST, using the
     * ordinary dialog only.
     */
    public static void putRequest(final Context context, final String url, final JSONObject object, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            PromptManager.showProgreeDialog(context);
            // Serialized and typed the same way as the JSON POST body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().putRequest(url, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 403) {
                        // cookey 过期
                        //自动登录
                        login(new LoadHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Retry sends the same url and JSONObject again.
                                putRequest(context, url, object, handler);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                handler.onFailure(call, t);
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }

                            @Override
                            public void onLogin() {
                                handler.onLogin();
                                //关闭网络加载框
                                PromptManager.dismissDialog();
                            }
                        });
                    } else if (code == 404) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 701) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else if (code == 500) {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    } else {
                        handler.onFailure(null, null);
                        //关闭网络加载框
                        PromptManager.dismissDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }

    /**
     * Silent re-login used after a 403: it posts the saved phone and password to "appLogin", saves
     * the new cookie, updates App, and tells the handler whether App now counts as logged in. It
     * shows no dialog of its own.
     */
    private static void login(final LoadHandler handler) {
        // All three saved values must be non-empty; an empty cookie alone is enough to skip the
        // re-login and call onLogin, even when phone and password are saved.
        String cook = SPUtils.getInstance().getString("Cookie");
        String userName = SPUtils.getInstance().getString("phone");
        String passWord = SPUtils.getInstance().getString("password");
        if (!TextUtils.isEmpty(cook) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            Map<String, String> object = new HashMap<>();
            object.put("username", userName);
            object.put("password", passWord);
            // Credentials go as form fields named "username" and "password" through the map
            // overload of the service's postRequest.
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().postRequest("appLogin", object);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String data = response.body().string();
                            //正则表达式，匹配第一个Set-Cookie中的值
                            Headers headers = response.headers();
                            // The lazy pattern stops at the first semicolon, and '.' does not
                            // match a line break, so it captures the first Set-Cookie header line
                            // that contains a semicolon, from the header name to the end of the
                            // first cookie pair.
                            Pattern pattern = Pattern.compile("Set-Cookie.*?;");
                            Matcher m = pattern.matcher(headers.toString());
                            if (m.find()) {
                                String s = m.group();
                                // The length must be above 11 for the substring below to have its
                                // end index at or after its start index; a match of 11 characters
                                // or fewer counts as a failed login.
                                if (!TextUtils.isEmpty(s) && s.length() > 11) {
                                    // Cuts off the first 11 characters and the trailing semicolon.
                                    // OkHttp writes each header as name, colon, space, value, so
                                    // "Set-Cookie: SID=ab;" becomes " SID=ab", keeping the space
                                    // that follows the colon.
                                    String cook = s.substring(11, s.length() - 1);
                                    //储存cook
                                    SPUtils.getInstance().put("Cookie", cook);
                                } else {
                                    // No usable cookie means failure; the early return skips
                                    // parsing the body, so App is not updated.
                                    handler.onFailure(null, null);
                                    return;
                                }
                            } else {
                                handler.onFailure(null, null);
                                return;
                            }
                            // The body is parsed only after a cookie was saved; a code other than
                            // "OK" is a failure, even though the new cookie has already been
                            // stored.
                            UserBean bean = GsonUtils.json2Bean(data, UserBean.class);
                            if (bean.code.equals("OK")) {
                                //注册App
                                String cookie = SPUtils.getInstance().getString("Cookie");
                                // App receives the cookie that was just saved, read back from
                                // storage together with the parsed user bean.
                                App.initCookie(cookie, bean);
                                // Success also needs App to report a logged-in state after
                                // initCookie; the saved cookie is what onSuccess passes to the
                                // handler, and the callers above ignore that value.
                                if (App.getIsLogin()) {
                                    handler.onSuccess(cookie);
                                } else {
                                    handler.onFailure(null, null);
                                }
                            } else {
                                handler.onFailure(null, null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.onFailure(null, null);
                        }
                    } else {
                        handler.onFailure(null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure of the login call goes straight to the handler, which
                    // closes the dialog of the request waiting to be retried.
                    handler.onFailure(call, t);
                }
            });
        } else {
            // Without saved credentials no request is made, and the caller is asked to log in.
            handler.onLogin();
        }
    }

    /**
     * Interactive login to a given url with form fields: it saves the Set-Cookie value when one is
     * found and always gives the raw body to onSuccess on a 200, leaving the body's login result
     * for the caller to check.
     */
    public static void login(final Context context, final String url, final Map<String, String> object, final LoadHandler handler) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(UIUtils.getString(R.string.network_on_connect));
        } else {
            // Unlike the silent login, this one shows the progress dialog.
            PromptManager.showProgreeDialog(context);
            Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().postRequest(url, object);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.code() == 200) {
                        try {
                            String data = response.body().string();
                            //正则表达式，匹配第一个Set-Cookie中的值
                            Headers headers = response.headers();
                            Pattern pattern = Pattern.compile("Set-Cookie.*?;");
                            Matcher m = pattern.matcher(headers.toString());
                            // A missing or too-short cookie match is ignored here; unlike the
                            // silent login, it does not turn a 200 into a failure.
                            if (m.find()) {
                                String s = m.group();
                                if (!TextUtils.isEmpty(s) && s.length() > 11) {
                                    // Same cut as in the silent login: the first 11 characters and
                                    // the final semicolon are removed before saving.
                                    String cook = s.substring(11, s.length() - 1);
                                    //储存cook
                                    SPUtils.getInstance().put("Cookie", cook);
                                }
                            }
                            // onSuccess gets the response body, not the cookie, and App is not
                            // updated by this method.
                            handler.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(e.getMessage());
                            // A read error shows the exception message as a toast, reports
                            // failure, and closes the dialog; the dismiss after the if-else then
                            // runs as well.
                            handler.onFailure(null, null);
                            //关闭网络加载框
                            PromptManager.dismissDialog();
                        }
                    } else {
                        // Every status other than 200 counts as failure; unlike the other methods,
                        // a 403 does not trigger a re-login here.
                        handler.onFailure(null, null);
                    }
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure is passed on with its call and throwable, and the dialog
                    // is closed.
                    handler.onFailure(call, t);
                    //关闭网络加载框
                    PromptManager.dismissDialog();
                }
            });
        }
    }
}
