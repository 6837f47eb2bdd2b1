package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for requests whose answer is not used: it logs the outcome and releases the response.
 */
public class DefaultCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure : " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Str.Log("Icono Requester - API respond (" + response.code() + ") : " + call.request().url());
        response.close();
    }
}
