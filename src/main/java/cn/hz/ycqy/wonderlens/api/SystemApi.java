/*
 * Declares the system calls as Retrofit POSTs on relative paths, each answered in a Result
 * envelope. The calls without a parameter send an empty POST. registerPushId and updatePushSetting
 * are typed Result<Object> because only the envelope is read.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.bean.RankResult;
import cn.hz.ycqy.wonderlens.bean.RecommendLens;
import cn.hz.ycqy.wonderlens.bean.RecommendNode;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.SettingResult;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Recommendations, push registration and settings, game center.
 */
public interface SystemApi {
    /**
     * gameCenter and gameIndex both answer with NodeResult, the type GameListAdapter shows as a
     * list of NodeBean.
     */
    @POST("system/gameCenter")
    Observable<Result<NodeResult>> gameCenter(@Body RequestBody body);

    @POST("system/gameIndex")
    Observable<Result<NodeResult>> gameIndex(@Body RequestBody body);

    @POST("system/getPushSetting")
    Observable<Result<SettingResult>> getPushSetting();

    @POST("system/hotScan")
    Observable<Result<RankResult>> hotScan();

    @POST("system/lensRecommend")
    Observable<Result<RecommendLens>> lensRecommend(@Body RequestBody body);

    @POST("system/recommend")
    Observable<Result<RecommendNode>> recommend();

    @POST("system/registerPushId")
    Observable<Result<Object>> registerPushId(@Body RequestBody body);

    @POST("system/updatePushSetting")
    Observable<Result<Object>> updatePushSetting(@Body RequestBody body);
}
