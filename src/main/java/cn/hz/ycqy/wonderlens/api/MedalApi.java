/*
 * Declares the badge calls as Retrofit POSTs with JSON bodies, each answered in a Result envelope:
 * one badge by detail, a list by medalList.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.Badge;
import cn.hz.ycqy.wonderlens.bean.BadgeList;
import cn.hz.ycqy.wonderlens.bean.Result;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Badges (medals) of the user.
 */
public interface MedalApi {
    @POST("medal/detail")
    Observable<Result<Badge>> detail(@Body RequestBody body);

    @POST("medal/medalList")
    Observable<Result<BadgeList>> medalList(@Body RequestBody body);
}
