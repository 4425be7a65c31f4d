/*
 * Declares the lens, history and map calls as Retrofit POSTs on paths relative to the base URL.
 * Each answer comes in a Result envelope. lensSelf and mapStyle send no body. lensEquip and
 * lensUnEquip are typed Result<Object> because only the envelope is read.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.bean.MapResult;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.bean.Result;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Lenses of the user, scan history, map style and the nodes on the map.
 */
public interface LensApi {
    /**
     * Answers with the same NodeResult type as the two node list calls below, so callers can show
     * them the same way.
     */
    @POST("lens/historyList")
    Observable<Result<NodeResult>> historyList(@Body RequestBody body);

    @POST("lens/lensEquip")
    Observable<Result<Object>> lensEquip(@Body RequestBody body);

    @POST("lens/lensList")
    Observable<Result<LensResult>> lensList(@Body RequestBody body);

    /**
     * The lens the user has equipped.
     */
    @POST("lens/lensSelf")
    Observable<Result<LensResult>> lensSelf();

    @POST("lens/lensUnEquip")
    Observable<Result<Object>> lensUnEquip(@Body RequestBody body);

    @POST("lens/mapStyle")
    Observable<Result<MapResult>> mapStyle();

    @POST("lens/nodeListByIds")
    Observable<Result<NodeResult>> nodeListByIds(@Body RequestBody body);

    @POST("lens/nodeListByLocation")
    Observable<Result<NodeResult>> nodeListByLocation(@Body RequestBody body);
}
