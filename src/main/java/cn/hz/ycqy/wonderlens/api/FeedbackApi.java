/*
 * Calls the helpdesk service through Retrofit. Each method gives an absolute address, which
 * replaces the base URL, and its answer is parsed straight into a helpdesk object, with no Result
 * envelope. The request is sent only when the Observable is subscribed.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.feedback.AttachmentObj;
import cn.hz.ycqy.wonderlens.bean.feedback.CommentListObj;
import cn.hz.ycqy.wonderlens.bean.feedback.FBUserObj;
import cn.hz.ycqy.wonderlens.bean.feedback.FeedbackCateListObj;
import cn.hz.ycqy.wonderlens.bean.feedback.FeedbackDetailObj;
import cn.hz.ycqy.wonderlens.bean.feedback.PostListObj;
import cn.hz.ycqy.wonderlens.bean.feedback.TicketListObj;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The helpdesk service (its own host, its own JSON; no bean.Result envelope).
 */
public interface FeedbackApi {
    @POST("https://helpdesk.example/apiv2/tickets.json")
    Observable<FeedbackDetailObj> createFeedback(@Body RequestBody body);

    @POST("https://helpdesk.example/apiv2/users.json")
    Observable<FBUserObj> createUser(@Body RequestBody body);

    @GET("https://helpdesk.example/apiv2/ticket_fields.json")
    Observable<FeedbackCateListObj> getCate();

    /**
     * Retrofit puts feedbackId into {id}; for example, 42 asks for tickets/42/comments.json.
     */
    @GET("https://helpdesk.example/apiv2/tickets/{id}/comments.json")
    Observable<CommentListObj> getCommentList(@Path("id") int feedbackId);

    /**
     * userId fills {id} in the same way and is the helpdesk user's id, the one createUser answers
     * with.
     */
    @GET("https://helpdesk.example/apiv2/users/{id}/tickets.json")
    Observable<TicketListObj> getFeedbackList(@Path("id") int userId);

    @GET("https://helpdesk.example/apiv2/posts.json")
    Observable<PostListObj> getPosts();

    /**
     * url is the attachments address with the file name as query.
     */
    @POST
    Observable<AttachmentObj> uploadImage(@Url String url, @Body RequestBody body);
}
