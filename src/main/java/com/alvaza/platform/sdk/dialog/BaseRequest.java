/*
 * Base Volley request that subclasses finish by giving a URL and a Gson response class. Requests
 * built from a map send form parameters with app_id and lng added; requests built from a string
 * send that string as the raw body. For POST, getUrl adds common query parameters such as a
 * timestamp, login_key and open_id. requestGo shows a loading dialog and queues the request. A
 * reply is parsed as JSON: code 0 is turned into the response class, and any other code becomes a
 * UserOperateError carrying msg. Both delivery paths hide the loading dialog, and errors show a
 * toast before the callback's onFailed.
 */
package com.alvaza.platform.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alvaza.platform.sdk.CandyData;
import com.alvaza.platform.sdk.inner.CandyDialogUtil;
import com.alvaza.platform.sdk.inner.CandyUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T> extends Request<T> {
    /**
     * A new Gson per request; used only to turn a successful body into getResponseClass().
     */
    private final Gson gson;

    /**
     * Called on every delivery with no null check, so callers must pass a callback.
     */
    private final NetworkCallBack<T> mCallBack;
    /**
     * 请求参数
     */
    private final Map<String, String> paramsMap;
    /**
     * Set only by the string constructor; when it is non-empty it becomes the whole request body.
     */
    private String paramsStr;

    /**
     * Also used as an Activity for the network-error text, so it must be an Activity.
     */
    protected final Context mContext;

    // region 初始化
    private BaseRequest(Context context, NetworkCallBack<T> callBack) {
        // The empty URL is never used for sending because getUrl is overridden, and the null error
        // listener is never called because deliverError is overridden.
        super(Method.POST, "", null);
        gson = new Gson();
        paramsMap = new HashMap<>();
        mCallBack = callBack;
        mContext = context;
    }

    public BaseRequest(Context context, Map<String, String> paramsMap, NetworkCallBack<T> callBack) {
        this(context, callBack);
        // A null or empty map is allowed and just leaves the map to the added keys.
        if (paramsMap != null && paramsMap.size() != 0) {
            this.paramsMap.putAll(paramsMap);
        }
        // app_id and lng are put after the caller's entries, so they replace any caller values for
        // those keys.
        this.paramsMap.put("app_id", TokenUtil.getInitParams().getAppId());
        String lngStr = CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("lng_type", "");
        this.paramsMap.put("lng", lngStr);
    }

    /**
     * With this constructor paramsMap stays empty, so getParams falls back to super and the body
     * comes from paramsStr.
     */
    public BaseRequest(Context context, String paramsStr, NetworkCallBack<T> callBack) {
        this(context, callBack);
        this.paramsStr = paramsStr;
    }
    // endregion

    // region 数据解析
    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed;
            // The charset comes from the Content-Type header; Volley uses ISO-8859-1 when the
            // header has none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            CandyUtils.getInstance().candyLog(String.format("responseData=%s", parsed));
            JSONObject object = new JSONObject(parsed);//大json串
            // A missing or non-numeric "code" throws JSONException and is reported as ParseError.
            int status = object.getInt("code");
            if (status == 0) {
                // Gson reads the whole response JSON into getResponseClass(), not just a nested
                // field.
                return (Response<T>) Response.success(gson.fromJson(parsed, getResponseClass()),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                String errorMessage = object.getString("msg");
                // The server's msg travels in the error and is shown as a toast in deliverError.
                return Response.error(new UserOperateError(errorMessage));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            // The raw bytes are decoded again with the platform default charset, only for the log.
            String parsed = new String(response.data);
            CandyUtils.getInstance().candyLog("parse data error=" + parsed);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // 网络操作结束，结束进度条展示
        dismissProgressBar();
        mCallBack.onSuccess(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        int statusCode;
        if (volleyError.networkResponse == null) {
            // -200 marks an error that has no HTTP response at all.
            statusCode = -200;
        } else {
            statusCode = volleyError.networkResponse.statusCode;
        }

        String message = volleyError.getMessage();
        CandyUtils.getInstance().candyLog(String.format("errorCode=%s&message=%s", statusCode, message));

        VolleyError error;
        if (statusCode == -200) {
            // A missing response is turned into a NetworkError, so deliverError shows the
            // localized network text instead of a generic "error".
            error = super.parseNetworkError(new NetworkError());
        } else {
            error = super.parseNetworkError(volleyError);
        }

        return error;
    }

    @Override
    public void deliverError(VolleyError error) {
        dismissProgressBar();
        // Server rejections show the server's msg; parse failures and other errors show a generic
        // "error" toast.
        if (error instanceof UserOperateError) {
            showErrorToast(error.getMessage());
        } else if (error instanceof ParseError) {
            showErrorToast("error");
        } else if (error instanceof NetworkError) {
            CandyUtils candyUtils = CandyUtils.getInstance();
            showErrorToast(candyUtils.getTipFromSp((Activity) mContext,
                    "candy_network_err"));
        } else {
            showErrorToast("error");
        }

        // onFailed always runs after the toast, with the error's message, which may be null.
        mCallBack.onFailed(error.getMessage());
    }

    // endregion

    // region 请求准备
    @Override
    public int getMethod() {
        // The POST given to the constructor is overridden here; subclasses change the method
        // through getRequestMethod.
        return getRequestMethod();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The map constructor always adds app_id and lng, so only the string constructor leaves
        // this map empty.
        if (paramsMap.size() == 0) {
            return super.getParams();
        }

        return paramsMap;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // 上传字符串
        if (TextUtils.isEmpty(paramsStr)) {
            return super.getBody();
        }
        // The string is encoded with the platform default charset.
        return paramsStr.getBytes();
    }

    @Override
    public String getUrl() {
        // The result has the form request URL, "?", then key=value& pairs, so it ends with "?" or
        // "&".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getRequestUrl()).append("?");
        // POST sends the common parameters unencoded in the URL and the form fields in the body;
        // GET sends the form fields in the URL, encoded with Uri.encode.
        if (getMethod() == Method.POST) {
            stringBuilder.append(buildPostRequestUrlParams());
        } else {
            stringBuilder.append(buildGetRequestParams());
        }

        return stringBuilder.toString();
    }

    private String buildGetRequestParams() {
        StringBuilder stringBuilder = new StringBuilder();
        if (paramsMap.size() > 0) {
            for (String key : paramsMap.keySet()) {
                stringBuilder.append(key).append("=").append(Uri.encode(paramsMap.get(key))).append("&");
            }
        }

        return stringBuilder.toString();
    }

    private String buildPostRequestUrlParams() {
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> commonMap = new HashMap<>();
        // Unix time in seconds, formatted as a string.
        commonMap.put("_t", System.currentTimeMillis() / 1000 + "");
        commonMap.put("app_id", TokenUtil.getInitParams().getAppId());
        commonMap.put("format", "json");
        commonMap.put("login_key", TokenUtil.getLoginKey());
        commonMap.put("open_id", TokenUtil.getOpenId());
        String lngStr = CandyData.getInstance().getCandyCommon().getSharedPreferences().getString("lng_type", "");
        commonMap.put("lng", lngStr);
        if (commonMap.size() > 0) {
            for (String key : commonMap.keySet()) {
                stringBuilder.append(key).append("=").append(commonMap.get(key)).append("&");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 执行网络请求
     */
    public void requestGo() {
        // The loading dialog opens before queuing and is closed in deliverResponse or
        // deliverError.
        showProgressBar();
        NetworkManager.getInstance(mContext).addRequestQueue(this);
    }

    /**
     * 展示进度条
     */
    private void showProgressBar() {
        CandyDialogUtil.getInstance().showLoading(mContext);
    }

    /**
     * 取消进度条
     */
    private void dismissProgressBar() {
        CandyDialogUtil.getInstance().hideLoading();
    }

    private void showErrorToast(String message) {
        ToastUtil.show(mContext, message);
    }
    // endregion

    protected int getRequestMethod() {
        // Default is POST, which selects the common-parameter URL form in getUrl.
        return Method.POST;
    }

    protected abstract String getRequestUrl();

    protected abstract Class<T> getResponseClass();
}
