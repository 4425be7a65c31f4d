package cn.hz.ycqy.wonderlens;

import android.content.Context;
import android.view.View;

import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DataException;
import cn.hz.ycqy.wonderlens.bean.Logo;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Rx helpers for requests: opening the bean.Result envelope, running requests off the main thread,
 * throttled clicks, and the avatar upload.
 */
public class LogoUploader {
    /**
     * Clicks closer together than this count once.
     */
    private static final long CLICK_INTERVAL_MILLIS = 500;

    /**
     * Opens the envelope: emits its result, or fails with a DataException carrying the code and
     * message of its exception. Runs on the thread of the request.
     */
    public static <T> Observable.Transformer<Result<T>, T> result() {
        return observable -> observable.map(LogoUploader::unwrap);
    }

    /**
     * result(), with the request on the io scheduler and the value delivered on the main thread.
     */
    public static <T> Observable.Transformer<Result<T>, T> scheduledResult() {
        return observable -> observable.map(LogoUploader::unwrap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> T unwrap(Result<T> result) {
        if (result.exception != null) {
            throw new DataException(result.exception.code, result.exception.message);
        }
        return result.result;
    }

    /**
     * True when the request never got an answer: no connection, a timeout, a broken stream.
     */
    public static boolean isNetworkError(Throwable throwable) {
        return throwable instanceof IOException;
    }

    /**
     * Calls action with the view on its clicks, at most once per CLICK_INTERVAL_MILLIS. Replaces
     * the view's click listener; unsubscribing stops the calls.
     */
    public static Subscription throttleClicks(View view, Action1<View> action) {
        return Observable.create(new ViewClickOnSubscribe(view))
                .throttleFirst(CLICK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(action);
    }

    /**
     * Uploads the image at path as the user's avatar: asks the server for an upload slot
     * (Logo.logo, uploadUrl, callback), puts the file to uploadUrl, then reports the upload to the
     * slot's callback URL, whose Logo carries the new logoUrl. The subscriber gets that Logo on the
     * main thread. The context is not needed for this.
     */
    public static void submitLogoImage(Retrofit retrofit, Context context, String path, ResultSubscriber<Logo> subscriber) {
        UserApi userApi = retrofit.create(UserApi.class);
        userApi.logoUploader(new RequestBodyBuilder().put("contentType", "image/jpeg").toBody())
                .compose(LogoUploader.<Logo>result())
                .flatMap(slot -> retrofit.create(CommentApi.class)
                        .upload(slot.uploadUrl, RequestBodyBuilder.createFileBody(path))
                        .flatMap(response -> {
                            response.close();
                            return userApi.logoCallback(slot.callback,
                                    new RequestBodyBuilder().put("logo", slot.logo).toBody());
                        }))
                .compose(LogoUploader.<Logo>scheduledResult())
                .subscribe(subscriber);
    }
}
