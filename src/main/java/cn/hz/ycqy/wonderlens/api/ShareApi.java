package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.VideoShare;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Sharing of recorded videos.
 */
public interface ShareApi {
    /**
     * Share texts and platforms for a lens video, with the slot to upload it to.
     */
    @POST("share/info")
    Observable<Result<VideoShare>> info(@Body RequestBody body);
}
