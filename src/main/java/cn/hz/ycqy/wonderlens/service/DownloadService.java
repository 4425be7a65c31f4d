/*
 * Downloads files through Retrofit and OkHttp and reports progress to listeners held in one static
 * map keyed by URL. A bound client starts a download, which registers its listener and subscribes
 * to the request on an IO thread. A callback on a new thread then either copies the body to disk,
 * or deletes the file and reports failure. The interceptor wraps each response body so that
 * reading it drives progress calls. onCreate must run before any download, since it builds the
 * client and Retrofit.
 */
package cn.hz.ycqy.wonderlens.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.util.FileUtil;

import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 负责下载文件并向监听者汇报下载进度的服务
 */

public class DownloadService extends Service {

    /**
     * Shared by the binder, the callbacks and every ProgressResponseBody. An entry is added when a
     * download starts and removed at end of stream or on error; a null value marks a cancelled
     * download.
     */
    private static final HashMap<String, ProgressListener> listeners = new HashMap<>();

    private Retrofit retrofit;
    private OkHttpClient client;
    /**
     * Lets the request proceed, then swaps in a body that counts bytes as they are read and finds
     * its listener by the request URL's string form.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .body(new ProgressResponseBody(chain.request().url().toString(),
                            response.body(), listeners))
                    .build();
        }
    };

    /**
     * 替代原有url为key的value为listener，若不存在该key，则替代失效
     * @return 更替是否成功
     */
    public static boolean replaceListener(String key, ProgressListener value) {
        // containsKey is true for a key mapped to null, so a cancelled download can still get a
        // new listener; an unknown or finished URL returns false and adds nothing.
        if (listeners.containsKey(key)) {
            listeners.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Copies in 4 KB chunks. An IOException is thrown on unchecked, so the download's error
     * callback deletes the partly written file and tells a listener still registered.
     */
    public void copyStream(InputStream bis, File destFile) {
        byte[] buf = new byte[4 * 1024];
        int len;
        // Both streams are closed, also when a read or write fails.
        try (InputStream in = bis; FileOutputStream fos = new FileOutputStream(destFile)) {
            while ((len = in.read(buf, 0, 4 * 1024)) != -1)
                fos.write(buf, 0, len);
            fos.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public class DownloadBinder extends Binder {

        /**
         * Used by SaveCallback; saveDownloadResponse below does the same copy for
         * DownloadCallback.
         */
        final void saveResponse(File file, ResponseBody body) {
            copyStream(body.byteStream(), file);
        }

        final void saveDownloadResponse(File file, ResponseBody body) {
            copyStream(body.byteStream(), file);
        }

        /**
         * Removes the partial file, drops the URL's listener and signals failure with total -1 and
         * done false; handleError below does the same for startDownload.
         */
        static void handleFailure(File file, String url, Throwable t) {
            FileUtil.deleteRecursively(file);
            ProgressListener listener = listeners.remove(url);
            if (listener != null)
                listener.onProgress(0, -1, false);
        }

        static void handleError(File file, String url, Throwable t) {
            FileUtil.deleteRecursively(file);
            ProgressListener listener = listeners.remove(url);
            if (listener != null)
                listener.onProgress(0, -1, false);
        }

        /**
         * 调用服务下载一个文件
         * @param file 存储下载内容的文件
         * @param url 下载的文件对应的url
         * @param new_listener 用于向调用者回报下载进度的监听回调
         */
        public void startDownload(File file, String url, ProgressListener new_listener) {
            // A cache directory (lens and page resources) gets the file under the URL's last name,
            // the name resKey and the effect files use.
            if (file.isDirectory()) file = new File(file, url.substring(url.lastIndexOf('/') + 1));
            // Replaces any listener already registered for this URL.
            listeners.put(url, new_listener);
            // subscribeOn puts the request on an IO thread; the save or failure callback then runs
            // on a newly created thread.
            DownloadService.this
                    .retrofit
                    .create(Api.class)
                    .download(url)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.newThread())
                    .subscribe(DownloadCallback.create(this, file),
                            ErrorCallback.create(file, url));
        }

        /**
         * 取消一个下载任务
         * @param url 取消的任务对应下载的文件的url
         */
        public void cancelDownload(String url) {
            // Keeps the key but nulls the listener, which only stops progress calls; the request
            // is not cancelled and the file is still written.
            if (listeners.containsKey(url)) listeners.put(url, null);
        }

        /**
         * 调用服务下载一个文件并保存到指定的文件
         */
        public void startDownloadWithSave(File file, String url, ProgressListener new_listener) {
            // Unlike startDownload, file is used as given, so a directory is not resolved to a
            // file name.
            listeners.put(url, new_listener);
            DownloadService.this
                    .retrofit
                    .create(Api.class)
                    .download(url)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.newThread())
                    .subscribe(SaveCallback.create(this, file),
                            FailureCallback.create(file, url));
        }
    }

    private DownloadBinder binder;

    interface Api {
        @retrofit2.http.GET
        rx.Observable<ResponseBody> download(@retrofit2.http.Url String fileUrl);
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        client = new OkHttpClient.Builder()
                .connectTimeout(15 * 1000, AppConstants.timeoutUnit)
                .writeTimeout(60 * 1000, AppConstants.timeoutUnit)
                .readTimeout(20 * 1000, AppConstants.timeoutUnit)
                .addInterceptor(interceptor)
                .build();
        // Retrofit's builder requires a base URL even though each download passes its own, so an
        // empty setting falls back to a placeholder.
        String baseUrl = TextUtils.isEmpty(AppConstants.baseUrl) ?
                "http://backend.example" : AppConstants.baseUrl;

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued and running calls, then clears the static map, which would otherwise keep
        // listeners after this service is gone.
        if (client != null) {
            client.dispatcher().cancelAll();
        }
        listeners.clear();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
