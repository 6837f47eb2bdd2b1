package com.fentalor.iconosquare.library.utils;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.okhttp.CountingFileRequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

/**
 * Callback-style client of the server API, on the application's shared OkHttp client (so the
 * interceptor adds ts and the signature). Requests run asynchronously and their answers go to the
 * callback given to the constructor, on OkHttp's thread.
 */
public class Requester {

    /**
     * File extensions (lowercase, without the dot) that may be uploaded: images and videos.
     */
    public static final List<String> AUTHORIZED_EXT_UPLOAD = Arrays.asList("jpg", "jpeg", "png", "gif", "mp4", "mov");

    /**
     * Method codes of run(path, params, token, method).
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_DELETE = 4;

    private Callback callback;
    private Context ctx;

    public Requester(Callback callback, Context ctx) {
        this.callback = callback;
        this.ctx = ctx;
    }

    /**
     * GET without a token, so the request is not signed.
     */
    public void run(String path, Map<String, String> params) {
        run(path, params, null, METHOD_GET);
    }

    public void run(String path, Map<String, String> params, String token) {
        run(path, params, token, METHOD_GET);
    }

    /**
     * method: 1 = GET, 2 = POST form, 4 = DELETE (any other code is sent as GET). The params go
     * in the query for GET and DELETE, and as form fields for POST. The token always travels as
     * the "tok" query parameter, which is what the interceptor signs; for POST it is also a form
     * field.
     */
    public void run(String path, Map<String, String> params, String token, int method) {
        Map<String, String> fields = withToken(params, token);
        HttpUrl.Builder url = HttpUrl.parse(API.getBaseUrl(ctx) + path).newBuilder();
        Request.Builder request = new Request.Builder();

        if (method == METHOD_POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet())
                form.add(e.getKey(), e.getValue() != null ? e.getValue() : "");
            if (token != null)
                url.addQueryParameter("tok", token);
            request.post(form.build());
        } else {
            for (Map.Entry<String, String> e : fields.entrySet())
                url.addQueryParameter(e.getKey(), e.getValue());
            request.method(method == METHOD_DELETE ? "DELETE" : "GET", null);
        }

        enqueue(request.url(url.build()));
    }

    /**
     * Multipart POST of the file (part "file") with the params as form parts; the token goes in
     * the query as for run. The listener follows the upload. Returns false when the file cannot
     * be read, true once the request is under way.
     */
    public boolean uploadFile(File file, String path, Map<String, String> params, String token, CountingFileRequestBody.ProgressListener listener) {
        if (file == null || !file.isFile() || !file.canRead())
            return false;

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : withToken(params, token).entrySet())
            body.addFormDataPart(e.getKey(), e.getValue() != null ? e.getValue() : "");
        body.addFormDataPart("file", file.getName(), new CountingFileRequestBody(mimeType(file.getName()), file, listener));

        HttpUrl.Builder url = HttpUrl.parse(API.getBaseUrl(ctx) + path).newBuilder();
        if (token != null)
            url.addQueryParameter("tok", token);

        enqueue(new Request.Builder().url(url.build()).post(body.build()));
        return true;
    }

    /**
     * Signature sent as x-sig: lowercase hex SHA-1 of tok + ts + fullUrl, where fullUrl is the
     * final URL including ts. Empty when no digest can be made.
     */
    public static String createSignature(String tok, String ts, String fullUrl) {
        try {
            return Str.SHA1(tok + ts + fullUrl);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Str.Log("Requester", "Signature failed: " + e.getMessage());
            return "";
        }
    }

    private void enqueue(Request.Builder request) {
        IconosquareApplication.from(ctx).getOkClient().newCall(request.build()).enqueue(callback);
    }

    /**
     * A copy of params (in their order) with "tok" added when a token is given and the params
     * have none.
     */
    private static Map<String, String> withToken(Map<String, String> params, String token) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params != null)
            fields.putAll(params);
        if (token != null && !fields.containsKey("tok"))
            fields.put("tok", token);
        return fields;
    }

    private static String mimeType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "mov": return "video/quicktime";
            default: return "application/octet-stream";
        }
    }
}
