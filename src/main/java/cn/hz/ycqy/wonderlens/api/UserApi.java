package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.ColdDown;
import cn.hz.ycqy.wonderlens.bean.GameList;
import cn.hz.ycqy.wonderlens.bean.Logo;
import cn.hz.ycqy.wonderlens.bean.MobileToken;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.bean.User;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The logged-in user: profile, phone and third-party binding, password, messages, guide flag,
 * games, avatar.
 */
public interface UserApi {
    @POST("user/bindPhone")
    Observable<Result<MobileToken>> bindPhone(@Body RequestBody body);

    @POST("user/bindThirdParty")
    Observable<Result<Object>> bindThirdParty(@Body RequestBody body);

    /**
     * Sends an SMS code for binding a phone number.
     */
    @POST("user/checkPhone")
    Observable<Result<RequireCodeResult>> checkPhone(@Body RequestBody body);

    /**
     * Checks the current password and gives the key that resetPwd needs.
     */
    @POST("user/checkPwd")
    Observable<Result<RequireCodeResult>> checkPwd(@Body RequestBody body);

    @POST("user/gameColdDown")
    Observable<Result<ColdDown>> gameColdDown();

    @POST("user/gameList")
    Observable<Result<GameList>> gameList(@Body RequestBody body);

    @POST("user/getLead")
    Observable<Result<User>> getLead();

    @POST("user/getMsg")
    Observable<Result<SocketBean.ResponseBean>> getMsg(@Body RequestBody body);

    /**
     * Reports a finished avatar upload to the slot's callback address; gives the new logoUrl.
     */
    @POST
    Observable<Result<Logo>> logoCallback(@Url String callback, @Body RequestBody body);

    /**
     * An upload slot for the avatar.
     */
    @POST("user/logoUploader")
    Observable<Result<Logo>> logoUploader(@Body RequestBody body);

    @POST("user/profile")
    Observable<Result<User>> profile();

    /**
     * Changes the nickname or the gender, whichever the body has.
     */
    @POST("user/resetName")
    Observable<Result<Object>> resetName(@Body RequestBody body);

    @POST("user/resetPwd")
    Observable<Result<Object>> resetPwd(@Body RequestBody body);

    @POST("user/setLead")
    Observable<Result<User>> setLead(@Body RequestBody body);
}
