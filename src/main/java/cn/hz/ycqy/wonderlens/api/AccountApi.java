package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.MobileToken;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.User;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Log in, register and password recovery. Every body is JSON from RequestBodyBuilder.
 */
public interface AccountApi {
    /**
     * Checks the SMS code of a registration and gives the token that create needs.
     */
    @POST("account/check")
    Observable<Result<MobileToken>> check(@Body RequestBody body);

    /**
     * Creates the account (after check) and logs it in.
     */
    @POST("account/create")
    Observable<Result<User>> create(@Body RequestBody body);

    /**
     * Sends an SMS code for a forgotten password.
     */
    @POST("account/findPwd")
    Observable<Result<RequireCodeResult>> findPwd(@Body RequestBody body);

    /**
     * Logs in by token, by phone and password, or by a third-party token.
     */
    @POST("account/login")
    Observable<Result<User>> login(@Body RequestBody body);

    /**
     * Sends an SMS code for a registration.
     */
    @POST("account/register")
    Observable<Result<RequireCodeResult>> register(@Body RequestBody body);

    /**
     * Sets the new password (after verify) and logs in.
     */
    @POST("account/reset")
    Observable<Result<User>> reset(@Body RequestBody body);

    /**
     * Checks the SMS code of a forgotten password and gives the token that reset needs.
     */
    @POST("account/verify")
    Observable<Result<MobileToken>> verify(@Body RequestBody body);
}
