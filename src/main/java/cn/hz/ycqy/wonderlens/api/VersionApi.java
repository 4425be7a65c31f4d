package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.Version;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The version check, at a fixed address of its own; its answer names the interface host.
 */
public interface VersionApi {
    @POST
    Observable<Result<Version>> check(@Url String url, @Body RequestBody body);
}
