package cn.hz.ycqy.wonderlens;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit every screen uses: OkHttp with the session header and request logging,
 * Gson for bodies, RxJava Observables for results, on AppConstants.baseUrl. Methods that pass a
 * full URL (@Url) reach other hosts through the same client.
 */
public class NetworkClient {
    /**
     * Request header carrying CustomApplication.getSession(); left out while there is no session.
     */
    private static final String SESSION_HEADER = "session";

    private static Retrofit retrofit;

    /**
     * Built on first use with the base URL of that moment. The context is not needed for that.
     */
    public static Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            retrofit = build(AppConstants.baseUrl);
        }
        return retrofit;
    }

    /**
     * Replaces the shared Retrofit with one on baseUrl (which must end with "/"). Holders of the
     * old instance keep using the old base URL.
     */
    public static Retrofit resetRetrofit(String baseUrl) {
        retrofit = build(baseUrl);
        return retrofit;
    }

    private static Retrofit build(String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC: a body level would read every upload once more just to log it.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15 * 1000, AppConstants.timeoutUnit)
                .readTimeout(20 * 1000, AppConstants.timeoutUnit)
                .writeTimeout(60 * 1000, AppConstants.timeoutUnit)
                .addInterceptor(NetworkClient::addSession)
                .addInterceptor(logging)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                // Call callbacks on the main thread, as Retrofit's Android platform delivers them
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    private static Response addSession(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String session = CustomApplication.getSession();
        if (!TextUtils.isEmpty(session)) {
            request = request.newBuilder().header(SESSION_HEADER, session).build();
        }
        return chain.proceed(request);
    }
}
