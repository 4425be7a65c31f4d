/*
 * Declares the single Retrofit POST that reads the user's node collection, answered as a WikiList
 * in a Result envelope.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.WikiList;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The user's collection of nodes.
 */
public interface WikiApi {
    @POST("wiki/getList")
    Observable<Result<WikiList>> getList(@Body RequestBody body);
}
