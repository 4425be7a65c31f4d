/*
 * Collects key-value pairs into a JSONObject and turns them into a UTF-8 JSON request body; it
 * also builds raw file bodies for upload. For example, put("type", "Android").put("deviceToken",
 * id).toBody() sends {"type":"Android","deviceToken":id}.
 */
package cn.hz.ycqy.wonderlens.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造提交JSON类型请求内容的RequestBody
 */

public class RequestBodyBuilder {
    // json请求内容类型
    public static final MediaType jsonType =
            MediaType.parse("application/json; charset=UTF-8");
    // 二进制流请求内容类型
    private static final MediaType multipartType =
            MediaType.parse("MultipartFile");
    private static final MediaType formType =
            MediaType.parse("application/x-www-form-urlencoded");

    private JSONObject params;

    public RequestBodyBuilder() {
        params = new JSONObject();
    }

    public static RequestBody createFileBody(String path) {
        File file = new File(path);
        RequestBody body = RequestBody.create(multipartType, file);
        return body;
    }

    /**
     * Builds the same file body, wrapped so that upload progress goes to progressListener.
     */
    public static RequestBody createProgressFileBody(String path, ProgressRequestBody.ProgressListener progressListener) {
        File file = new File(path);
        RequestBody body = RequestBody.create(multipartType, file);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, progressListener);
        return progressRequestBody;
    }

    public RequestBody toBody() {
        // Serialized at the time of the call, so puts made after toBody are not in that body.
        return RequestBody.create(jsonType, params.toString());
    }

    public RequestBodyBuilder put(String key, Object value) {
        try {
            // A JSONException, such as one for a NaN value, is printed and the pair is skipped;
            // the builder is returned either way, so calls can still be chained.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
