// Stand-in for the maker's base library (com.viterbi.common): HTTP requests on OkHttp, bodies parsed by Gson.
package com.viterbi.common.api;

import com.google.gson.Gson;
import com.viterbi.common.entitys.APIException;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiWrapper {
    private final Gson gson = new Gson();

    public Observable<Object> commonRequest_get_object_onHeader(String url, Interceptor interceptor) {
        return Observable.fromCallable(() -> {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!r.isSuccessful()) throw new APIException(r.code(), r.message());
                return gson.fromJson(r.body().string(), Object.class);
            }
        });
    }
}
