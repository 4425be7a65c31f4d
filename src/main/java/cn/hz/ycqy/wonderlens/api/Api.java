package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.bean.Result;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Requests to addresses the server hands out in its data: page and node documents, check end
 * points of page components and messages, script requests, upload slots.
 */
public interface Api {
    /**
     * Check end point of a component or message, without content.
     */
    @POST
    Observable<Result<MessageResult>> check(@Url String url);

    /**
     * Check end point with the user's input as JSON {content}.
     */
    @POST
    Observable<Result<MessageResult>> check(@Url String url, @Body RequestBody body);

    /**
     * Node detail document (plain JSON, no envelope).
     */
    @GET
    Observable<NodeData> getNodeDetail(@Url String url);

    /**
     * Page document (plain JSON, no envelope).
     */
    @GET
    Observable<PageData> getPageData(@Url String url);

    /**
     * GET for page scripts; the raw answer.
     */
    @GET
    Observable<ResponseBody> pull(@Url String url);

    /**
     * POST of a JSON body for page scripts; the raw answer.
     */
    @POST
    Observable<ResponseBody> push(@Url String url, @Body RequestBody body);

    /**
     * Puts a file to an upload slot.
     */
    @PUT
    Call<ResponseBody> upload(@Url String url, @Body RequestBody body);
}
