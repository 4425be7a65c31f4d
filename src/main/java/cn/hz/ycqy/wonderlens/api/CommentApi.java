package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.CommenUploader;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentResult;
import cn.hz.ycqy.wonderlens.bean.Result;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Comments of a page document (docId) and their replies.
 */
public interface CommentApi {
    /**
     * Comments of a comment component, from its check end point.
     */
    @POST
    Observable<Result<CommentResult>> check(@Url String url);

    @POST("comment/commentAdd")
    Observable<Result<CommentBean>> commentAdd(@Body RequestBody body);

    @POST("comment/commentDelete")
    Observable<Result<Object>> commentDelete(@Body RequestBody body);

    @POST("comment/commentDetail")
    Observable<Result<CommentResult>> commentDetail(@Body RequestBody body);

    @POST("comment/commentFavor")
    Observable<Result<Object>> commentFavor(@Body RequestBody body);

    @POST("comment/commentList")
    Observable<Result<CommentResult>> commentList(@Body RequestBody body);

    @POST("comment/commentReport")
    Observable<Result<Object>> commentReport(@Body RequestBody body);

    /**
     * An upload slot for a comment image: where to put it and the address it gets.
     */
    @POST("comment/getUploader")
    Observable<Result<CommenUploader>> getUploader(@Body RequestBody body);

    /**
     * Puts a file to an upload slot.
     */
    @PUT
    Observable<ResponseBody> upload(@Url String url, @Body RequestBody body);
}
