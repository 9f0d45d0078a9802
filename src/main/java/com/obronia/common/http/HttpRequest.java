/*
 * Sends GET requests through one shared asynchronous HTTP client and turns the JSON replies for
 * rankings, play records and nearby users into response models passed to a Callback. Each public
 * fetch method builds its own JsonHttpResponseHandler and calls get, which runs it through
 * buildHandler before the client starts the request. buildHandler wraps the handler only while the
 * static sResponseCallback is set, so setGlobalCallback must be called before any request that
 * should use it. The client and the global callback are static and shared by the whole process.
 * The timeout is set once when the class loads, and init can replace it later.
 */
package com.obronia.common.http;

import android.content.Context;

import com.obronia.common.Callback;
import com.obronia.common.FailureCallback;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.http.response.FindBestRecordRank;
import com.obronia.common.http.response.FindBestUserRank;
import com.obronia.common.http.response.FindHotRecordRank;
import com.obronia.common.http.response.FindHotUserRank;
import com.obronia.common.http.response.FindNearbyUsers;
import com.obronia.common.http.response.FindRecordByUserID;
import com.obronia.common.http.response.FindRecord;
import com.obronia.common.user.UserJson;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. Every caller shares the same client, timeout and global failure
 * callback.
 */
public class HttpRequest {

    public static final boolean RELEASE = true;

    public static final String GF_SERVER = "http://server.karaoke.example:8081";
    /**
     * Ends with a slash, so callers can append an endpoint name directly without adding a
     * separator.
     */
    public static final String BELDANOR_URL = GF_SERVER + "/Portal/";

    public static final String SERVER = "http://ktv.example:8099";
    /**
     * Every fetch method below puts this prefix in front of its path, and so does the
     * file-download get. The binary get and getSync use their argument as the full URL.
     */
    public static final String KTV_URL = SERVER + "/KTV/";

    /* consts used for request responses */
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    /**
     * Every JSON-object success handler below reads this key. A missing key throws JSONException,
     * which each handler catches and deals with in its own way.
     */
    public static final String RESULT = "result";

    /**
     * 超时时间 ms
     */
    private final static int TIMEOUT = 10000;


    /**
     * 全局网络请求回调
     */
    public static FailureCallback<?> sResponseCallback;
    // loopj 1.4.6 的所有请求共用一个 HttpContext，并发时一个请求会取到另一个请求已释放的连接；
    // 每个请求用自己的上下文，共享的上下文作它的父级（Cookie 照旧生效）
    private static AsyncHttpClient sAsyncHttpClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built with a parent looks up any attribute it lacks in the parent
            // but stores setAttribute calls on itself. Each request can therefore read the shared
            // client context, for example its cookie store, without writing its own per-request
            // attributes into it.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void init(int timeout) {
        // Changes the timeout that the static initializer set to TIMEOUT. Requests issued after
        // this call use the new value.
        sAsyncHttpClient.setTimeout(timeout);
    }

    static {
        // Static initializers run in source order, and the sAsyncHttpClient field is declared
        // above this block. The client therefore already exists when this block sets the default
        // timeout.
        sAsyncHttpClient.setTimeout(TIMEOUT);
    }

    public static void setGlobalCallback(FailureCallback<?> callback) {
        // Passing null turns wrapping off for later requests. buildHandler reads this field each
        // time a request is built, so requests already in flight keep the handler they got.
        sResponseCallback = callback;
    }

    /**
     * Returns true when the response text matched and was handed to the global callback. That
     * means "handled globally", not that the request succeeded. Comparing the constant first makes
     * a null responseString simply return false.
     */
    public static boolean globalResponse(String responseString) {
        boolean success = false;
        if ("用户未登录".equals(responseString)) {
            sResponseCallback.onFailed(responseString);
            success = true;
        }
        return success;
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return sAsyncHttpClient;
    }

    /**
     * Decides per request whether the caller's handler is wrapped. With no global callback, the
     * caller's own handler object goes straight to the client. With one, a forwarding handler is
     * returned instead.
     */
    private static JsonHttpResponseHandler buildHandler(final JsonHttpResponseHandler jhrHandler) {
        AppLogger.d("HttpRequest sResponseCallback:");
        if (sResponseCallback != null) {

            AppLogger.d("HttpRequest sResponseCallback");
            // The wrapper overrides onStart and the three success and three failure overloads, and
            // forwards each one to the caller's handler. A callback the caller overrides beyond
            // these, such as onFinish, is not forwarded while wrapping is on.
            return new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    jhrHandler.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                        throwable) {
                    AppLogger.d("HttpRequest onFailure" + statusCode + responseString);
                    // Only this String-body failure path is checked. For any status code, a body
                    // that exactly equals the matched text goes to the global callback and the
                    // caller's onFailure is not called. Any other body falls through to the
                    // caller.
                    if (!globalResponse(responseString)) {
                        jhrHandler.onFailure(statusCode, headers, responseString, throwable);

                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    jhrHandler.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    jhrHandler.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    jhrHandler.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    jhrHandler.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    jhrHandler.onFailure(statusCode, headers, throwable, errorResponse);
                }
            };
        }
        return jhrHandler;
    }

    public static void get(String url, JsonHttpResponseHandler jhrHandler) {
        // Goes through buildHandler, so global handling applies to every fetch method in this
        // class that uses this overload.
        sAsyncHttpClient.get(url, buildHandler(jhrHandler));
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler jhrHandler) {
        // Same as the overload above, but the client adds the params to the URL as a query string.
        sAsyncHttpClient.get(url, params, buildHandler(jhrHandler));
    }

    public static void get(String path, BinaryHttpResponseHandler bhrHandler) {
        // Neither buildHandler nor the KTV_URL prefix applies here, so path must be a complete
        // URL.
        sAsyncHttpClient.get(path, bhrHandler);
    }

    /**
     * 好耶击败网络请求
     *
     * @param path     接口地址
     * @param callback 回调 包含五种， 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败：
     *                 1，errorResponse不为null，调用onFailed
     *                 2，responseString不为null，调用onFailed
     *                 3，throwable为null，errorString为"error"
     *                 4，throwable不为null，errorString为throwable提示
     */
    public static void getHotUserRank(String path, final Callback<FindHotUserRank> callback) {
        get(KTV_URL + path, new JsonHttpResponseHandler() {
            // onStart is null-checked, so a null callback still lets the request run and drop its
            // result.
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A JSON array body is not parsed. The callback gets onSuccess with a null model,
                // so callers must handle null.
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    // success records whether a model was delivered. The finally block below uses
                    // it to report failure when no model was delivered.
                    try {
                        // getString throws when "result" is missing. The catch logs it, and
                        // because success is still false, the finally block reports
                        // onFailed("error").
                        String result = response.getString(HttpRequest.RESULT);

                        // Only an exact match counts here. Any other result value, such as
                        // "failure", skips the body and is reported as a failure in finally.
                        if (result.equals(HttpRequest.SUCCESS)) {
                            FindHotUserRank lFindHotUserRank = new FindHotUserRank();
                            lFindHotUserRank.setResult(result);

                            // optInt returns 0 when "total" is missing or not numeric. In that
                            // case the "users" array below is never read.
                            int total = response.optInt("total");
                            lFindHotUserRank.setTotal(total);

                            // Example: total 0 passes null and gives an empty list. Total 5
                            // requires a "users" array, and if it is missing, getJSONArray throws
                            // and the reply is reported as failed.
                            List<User> lList = parseBestSingerList(total == 0 ? null : response.getJSONArray("users"));
                            lFindHotUserRank.setUsers(lList);

                            // Set before onSuccess is called. If onSuccess throws an unchecked
                            // exception, finally sees true and does not also call onFailed.
                            success = true;

                            callback.onSuccess(lFindHotUserRank);
                        }
                    } catch (JSONException e) {
                        AppLogger.e(e.getLocalizedMessage());
                    } finally {
                        // Runs on every path: a mismatched result, a JSONException, or a delivered
                        // model, where it does nothing.
                        if (!success && callback != null)
                            callback.onFailed("error");
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON-object error body is reported with the fixed text "error", not the body
                // or the throwable.
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When buildHandler is wrapping, a body matched by globalResponse never reaches
                // this method.
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null) {
                    // Only this overload passes the throwable's message on, with "error" as the
                    // fallback when throwable is null.
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 绝顶击败网络请求
     *
     * @param path
     * @param callback 回调 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败（仅JSONArray错误响应时调用onFailed）：
     *                 1，throwable为null，errorString为"error"
     *                 2，throwable不为null，errorString为throwable提示
     */
    public static void getBestUserRank(String path, final Callback<FindBestUserRank> callback) {
        get(KTV_URL + path, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // After onStart, the only paths that report back are a delivered model or a
                // JSON-array failure.
                if (callback != null)
                    callback.onStart();
            }

            // An array body is ignored, so the callback gets neither onSuccess nor onFailed.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Unlike the methods above, parsing runs even when callback is null. The model is
                // simply not delivered in that case.
                try {
                    String result = response.getString(HttpRequest.RESULT);

                    // A result other than SUCCESS reports nothing, so the caller sees onStart with
                    // no outcome.
                    if (result.equals(HttpRequest.SUCCESS)) {
                        FindBestUserRank lBestUserRank = new FindBestUserRank();
                        lBestUserRank.setResult(result);

                        int total = response.optInt("total");
                        lBestUserRank.setTotal(total);

                        List<User> lUserList = parseBestSingerList(total == 0 ? null : response.getJSONArray("users"));
                        lBestUserRank.setUsers(lUserList);

                        if (callback != null) {
                            callback.onSuccess(lBestUserRank);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. No failure reaches the callback.
                    AppLogger.w("warning------>", "wrong with getBestUserRank");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null) {
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 绝顶高手网络请求
     *
     * @param path
     * @param callback 回调 包含五种， 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败：
     *                 1，errorResponse不为null，调用onFailed
     *                 2，responseString不为null，调用onFailed
     *                 3，throwable为null，errorString为"error"
     *                 4，throwable不为null，errorString为throwable提示
     */
    public static void getBestRecordRank(String path, final Callback<FindBestRecordRank> callback) {
        get(KTV_URL + path, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    try {
                        String result = response.getString(HttpRequest.RESULT);

                        // endsWith accepts any result ending in SUCCESS. "success" passes,
                        // "failure" does not.
                        if (result.endsWith(HttpRequest.SUCCESS)) {
                            FindBestRecordRank fBestRecordRank = new FindBestRecordRank();
                            fBestRecordRank.setResult(result);

                            int total = response.optInt("total");
                            fBestRecordRank.setTotal(total);

                            // For total 0, RecordJson.parseRecordList receives null and the
                            // "records" key is not read.
                            List<UserRecord> recordList = RecordJson.parseRecordList(total == 0 ? null : response
                                    .getJSONArray("records"));
                            fBestRecordRank.setBestRecord(recordList);

                            if (callback != null) {
                                callback.onSuccess(fBestRecordRank);
                            }
                            // Set after onSuccess. If onSuccess throws an unchecked exception,
                            // finally also calls onFailed("error") before the exception
                            // propagates.
                            success = true;
                        }
                    } catch (JSONException e) {
                        AppLogger.e(e.getLocalizedMessage());
                    } finally {
                        if (!success && callback != null)
                            callback.onFailed("error");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // As in the methods above, only the JSON-array failure passes a throwable message
                // through.
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 网络请求最热记录
     *
     * @param path
     * @param callback 回调 包含五种， 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败：
     *                 1，errorResponse不为null，调用onFailed
     *                 2，responseString不为null，调用onFailed
     *                 3，throwable为null，errorString为"error"
     *                 4，throwable不为null，errorString为throwable提示
     */
    public static void getHotRecordRank(String path, final Callback<FindHotRecordRank> callback) {
        get(KTV_URL + path, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body gives onSuccess(null), as in getHotUserRank.
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    try {
                        String result = response.getString(HttpRequest.RESULT);

                        // endsWith is used here, so the accepted result values match
                        // getBestRecordRank's, not getHotUserRank's.
                        if (result.endsWith(HttpRequest.SUCCESS)) {
                            FindHotRecordRank fHotRecordRank = new FindHotRecordRank();
                            fHotRecordRank.setResult(result);

                            int total = response.optInt("total");
                            fHotRecordRank.setTotal(total);

                            List<UserRecord> recordList = RecordJson.parseRecordList(total == 0 ? null : response
                                    .getJSONArray("records"));
                            fHotRecordRank.setHotRecord(recordList);

                            if (callback != null) {
                                callback.onSuccess(fHotRecordRank);
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        // Prints the stack trace instead of using AppLogger. Failure is still
                        // reported in finally.
                        e.printStackTrace();
                    } finally {
                        // No null check is needed because this runs inside the outer callback null
                        // check.
                        if (!success)
                            callback.onFailed("error");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 网络请求自己的点歌记录
     *
     * @param callback 回调 包含五种， 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败：
     *                 1，errorResponse不为null，调用onFailed
     *                 2，responseString不为null，调用onFailed
     *                 3，throwable为null，errorString为"error"
     *                 4，throwable不为null，errorString为throwable提示
     */
    public static void getFindRecordOwn(final Callback<FindRecordByUserID> callback) {
        get(KTV_URL + "record_findRecordByUserID", new JsonHttpResponseHandler() {
            // This request sends no parameters, so no otherUserID is added to the query string.
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    try {
                        String result = response.getString(HttpRequest.RESULT);

                        if (result.endsWith(HttpRequest.SUCCESS)) {
                            FindRecordByUserID findRecordByUserID = new FindRecordByUserID();

                            // The model's setters are called in a different order than in the
                            // other methods. Nothing reads them until onSuccess, so the order has
                            // no effect.
                            int total = response.optInt("total");
                            findRecordByUserID.setTotal(total);
                            findRecordByUserID.setmResult(result);

                            List<UserRecord> personalRecords = RecordJson.parseRecordList
                                    (total == 0 ? null : response.getJSONArray("records"));
                            findRecordByUserID.setmUserRecordList(personalRecords);

                            // Called before success is set to true. An unchecked exception from
                            // onSuccess would make finally also call onFailed.
                            callback.onSuccess(findRecordByUserID);

                            success = true;
                        }
                    } catch (JSONException e) {
                        AppLogger.e(e.getLocalizedMessage());
                    } finally {
                        // The callback null check here repeats the outer one and changes nothing.
                        if (!success && callback != null)
                            callback.onFailed("error");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 网络查看别人的点歌记录
     *
     * @param otherUserID
     * @param callback    回调 包含五种， 不管是否成功都会调用onStart
     *                    成功：
     *                    1，onSuccess
     *                    失败：
     *                    1，errorResponse不为null，调用onFailed
     *                    2，responseString不为null，调用onFailed
     *                    3，throwable为null，errorString为"error"
     *                    4，throwable不为null，errorString为throwable提示
     */
    public static void getFindRecordByUserID(int otherUserID, final Callback<FindRecordByUserID> callback) {
        // The parameters go to get, which has the client append them to the URL as a query string.
        RequestParams params = new RequestParams();
        // The id is sent as its decimal text, for example 42 becomes "42".
        params.put("otherUserID", String.valueOf(otherUserID));
        get(KTV_URL + "record_findRecordByUserID?", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body gives onSuccess(null), as with the other record fetches.
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    try {
                        String result = response.getString(HttpRequest.RESULT);

                        // Uses the same endsWith check as getFindRecordOwn, so both the own and
                        // the by-id variants accept the same result values.
                        if (result.endsWith(HttpRequest.SUCCESS)) {
                            FindRecordByUserID findRecordByUserID = new FindRecordByUserID();

                            findRecordByUserID.setmResult(result);

                            int total = response.optInt("total");
                            findRecordByUserID.setTotal(total);


                            List<UserRecord> personalRecords = RecordJson.parseRecordList(total == 0 ? null : response
                                    .getJSONArray("records"));
                            findRecordByUserID.setmUserRecordList(personalRecords);

                            // Called before success is set to true, with the same ordering effect
                            // as in getFindRecordOwn.
                            callback.onSuccess(findRecordByUserID);
                            success = true;
                        }
                    } catch (JSONException e) {
                        AppLogger.e(e.getLocalizedMessage());
                    } finally {
                        if (!success && callback != null)
                            callback.onFailed("error");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Turns a JSON array into a list of users and never returns null: a null array gives an empty
     * list. The hot-user, best-user and nearby-user fetches all use it.
     */
    private static List<User> parseBestSingerList(JSONArray jsonArray) throws JSONException {
        List<User> recordList = new ArrayList<User>();
        if (jsonArray != null) {
            // Keeps the array's order. Each element must be a JSON object, otherwise getJSONObject
            // throws and the whole parse is abandoned, with no partial list returned.
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject jsonObject = jsonArray.getJSONObject(ii);
                // The returned User is added to the list as is, without any null check here.
                User user = UserJson.parseUser(jsonObject);
                recordList.add(user);
            }
        }
        return recordList;
    }

    /**
     * 网络获取附近的用户
     *
     * @param path
     * @param offset   为-1时不传
     * @param count    为-1时不传
     * @param callback 回调 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败（仅JSONArray错误响应时调用onFailed）：
     *                 1，throwable为null，errorString为"error"
     *                 2，throwable不为null，errorString为throwable提示
     */
    public static void getfindNearbyUsers(String path, int offset, int count,
                                          final Callback<FindNearbyUsers> callback) {
        // -1 means "leave this parameter out". Any other value is sent, including other negative
        // numbers.
        RequestParams params = new RequestParams();
        if (offset != -1) {
            // Example: offset 0 with count -1 sends only offset=0.
            params.put("offset", String.valueOf(offset));
        }
        if (count != -1) {
            params.put("count", String.valueOf(count));
        }
        get(KTV_URL + path, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // After onStart, only a delivered model or a JSON-array failure reaches the
                // callback, as in getBestUserRank.
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString(HttpRequest.RESULT);

                    // Requires an exact SUCCESS, like getHotUserRank. Any other value reports
                    // nothing.
                    if (result.equals(HttpRequest.SUCCESS)) {
                        FindNearbyUsers lFindNearbyUsers = new FindNearbyUsers();
                        lFindNearbyUsers.setResult(result);

                        int total = response.optInt("total");
                        lFindNearbyUsers.setTotal(total);

                        // This local count hides the count parameter. The model stores the count
                        // from the server's reply, not the count that was requested, and gets 0
                        // when the reply has none.
                        int count = response.optInt("count");
                        lFindNearbyUsers.setCount(count);


                        // The list is still controlled by total. For example, total 0 with count
                        // 10 gives an empty list.
                        List<User> lUserList = parseBestSingerList(total == 0 ? null : response.getJSONArray("users"));
                        lFindNearbyUsers.setUsers(lUserList);

                        if (callback != null) {
                            callback.onSuccess(lFindNearbyUsers);
                        }

                    }
                } catch (JSONException e) {
                    // A parse error is only logged and the callback never hears of it.
                    AppLogger.w("warning------>", "wrong with getBestUserRank");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // The throwable's message is passed on, with "error" when throwable is null.
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 网络最热记录，绝顶歌手，绝顶点歌记录
     *
     * @param path
     * @param callback 回调 包含五种， 不管是否成功都会调用onStart
     *                 成功：
     *                 1，onSuccess
     *                 失败：
     *                 1，errorResponse不为null，调用onFailed
     *                 2，responseString不为null，调用onFailed
     *                 3，throwable为null，errorString为"error"
     *                 4，throwable不为null，errorString为throwable提示
     */
    public static void getFindRecord(String path, final Callback<FindRecord> callback) {
        get(KTV_URL + path, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body gives onSuccess(null).
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (callback != null) {
                    boolean success = false;
                    try {
                        String result = response.getString(HttpRequest.RESULT);
                        // path is read inside the anonymous handler, so it must stay effectively
                        // final.
                        AppLogger.d("getFindRecord " + path + response.toString());
                        if (result.endsWith(HttpRequest.SUCCESS)) {
                            FindRecord findRecord = new FindRecord();
                            findRecord.setResult(result);

                            // Unlike the other fetches, getInt is used here. A missing or
                            // non-numeric total throws, which ends in onFailed("error") instead of
                            // defaulting to 0.
                            int total = response.getInt("total");
                            findRecord.setTotal(total);
                            // count still defaults to 0 when missing.
                            int count = response.optInt("count");
                            findRecord.setCount(count);

                            // Only total decides whether "records" is read. count does not.
                            List<UserRecord> recordList =
                                    RecordJson.parseRecordList(total == 0 ? null : response.getJSONArray("records"));
                            findRecord.setmUserRecord(recordList);

                            if (callback != null) {
                                callback.onSuccess(findRecord);
                            }
                            // Set after onSuccess, so an unchecked exception from onSuccess also
                            // leads to onFailed in finally.
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Already inside the outer callback null check, so it needs no check of
                        // its own.
                        if (!success)
                            callback.onFailed("error");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null)
                    callback.onFailed("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callback != null)
                    callback.onFailed(throwable == null ? "error" : throwable.getLocalizedMessage());
            }
        });
    }


    public static void get(String path, FileAsyncHttpResponseHandler farHandler) {
        // The KTV_URL prefix is added, but buildHandler does not wrap this handler, so global
        // failure handling does not apply to downloads.
        sAsyncHttpClient.get(KTV_URL + path, farHandler);
    }

    public static HttpResponse getSync(String url) throws ClientProtocolException, IOException {
        // Runs synchronously on the calling thread through the client's underlying
        // DefaultHttpClient and blocks until a response or exception. It bypasses the per-request
        // context override, buildHandler and the KTV_URL prefix.
        return sAsyncHttpClient.getHttpClient().execute(new HttpGet(url));
    }
}
