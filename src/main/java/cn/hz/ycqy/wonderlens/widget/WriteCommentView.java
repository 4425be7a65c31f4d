/*
 * Comment input bar with a text field, an optional picture and a send button. Views are looked up
 * only in onFinishInflate, so the bar must be inflated from a layout, and setDocIds must be called
 * before sending. When a picture is set, submitComment first asks CommentApi for an uploader, then
 * sends the file to its uploadUrl through a separate signed client. It embeds the returned picUrl
 * and the picture size as an image tag in the content, then posts commentAdd. Success posts a
 * CommentHolder on EventBus and resets the form; failure re-arms the button and turns the
 * underline red. The button uses style 0 with no action when there is nothing to send, style 1
 * with this view as the action when there is, and style 2 while a submission runs.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.CommentPreviewActivity;
import cn.hz.ycqy.wonderlens.activity.ImagePickActivity;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.bean.CommenUploader;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.model.CommentHolder;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;

import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;

public class WriteCommentView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    EditText editText;
    ButtonLayout buttonLayout;
    View imageButton;
    ImageView imageView;
    private String docId;
    private String commentId;
    /**
     * Path of the picked picture. When it is non-null, the next submit must upload the picture
     * before posting.
     */
    String localImagePath;
    String uploadedImageUrl;
    /**
     * Pixel size read from the file's bounds in setImagePath; it is written into the image tag and
     * passed to the preview.
     */
    int imageWidth;
    int imageHeight;
    /**
     * picUrl from the uploader response, kept between the two flatMap steps so it can be emitted
     * once the file upload completes.
     */
    String remoteImageUrl;


    public WriteCommentView(Context context) {
        super(context);
    }

    public WriteCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WriteCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Adds the headers the signed upload URL expects
    private static Response signAndProceed(String string, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Example: for a signed URL whose path is /b/k and whose Expires parameter is 123, the
        // date header becomes 123 and bucketName becomes /b/k.
        String expires = Uri.parse(string).getQueryParameter("Expires");
        String bktName = Uri.parse(string).getPath();
        return chain.proceed
                (request.newBuilder().header("content-type", "image/jpeg")
                        .header
                                ("content-md5", "")
                        .header("date", expires)
                        .header("bucketName", bktName).
                                build());

    }

    private void submitComment() {
        // Without a docId there is nothing to attach the comment to, so the call returns and
        // nothing is sent.
        if (docId == null)
            return;
        // A comment needs a picture or non-blank text, so whitespace-only text alone is not sent.
        // The content posted later uses the untrimmed text.
        if (!TextUtils.isEmpty(localImagePath) || !TextUtils.isEmpty(editText.getText().toString().trim())) {
            TCAgent.onEvent(getContext(), "page_comment");
            // Style 2 marks the send in progress; the error path later sets style 1 and the
            // success path sets style 0.
            buttonLayout.setStyle(2);
            ViewUtils.hideKeyboard(editText);
            editText.clearFocus();
            ResultSubscriber<CommentBean> subscriber =
                    new ResultSubscriber<CommentBean>() {

                        @Override
                        public void _onError(int code, String message) {
                            super._onError(code, message);
                            // The button is re-armed with style 1 so the same text and picture can
                            // be resent.
                            buttonLayout.setClickAction(WriteCommentView.this).setStyle(1);
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_red);
                        }

                        @Override
                        public void _onNext(CommentBean commentBean) {
                            onCommentAdded(commentBean);
                        }

                        public void onCommentAdded(CommentBean bean) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CommentHolder(bean));
                            // The path is cleared before setText, so the afterTextChanged call
                            // that setText triggers sees no text and no picture.
                            localImagePath = null;
                            uploadedImageUrl = null;
                            buttonLayout.setClickAction(WriteCommentView.this).setStyle(0);
                            // setText notifies afterTextChanged, which, with the path already
                            // null, ends with style 0 and no click action.
                            editText.setText("");
                            imageView.setImageResource(R.drawable.icon_image_select);
                        }

                    };

            // This emits the uploaded picture's URL, or an empty string when there is no picture,
            // which the next step reads as no image.
            rx.Observable<String> uploadObservable;
            if (localImagePath != null) {
                RequestBody requestBody = new RequestBodyBuilder()
                        .put("contentType", "image/jpeg")
                        .toBody();
                // Three steps: request an uploader that holds the upload target and the public
                // URL, upload the file to uploadUrl, then replace the upload response with the
                // stored picUrl.
                uploadObservable = NetworkClient.getRetrofit(getContext()).create(CommentApi.class)
                        .getUploader(requestBody)
                        .compose(LogoUploader.<CommenUploader>result())
                        .flatMap(new rx.functions.Func1<CommenUploader, rx.Observable<ResponseBody>>() {

                            @Override
                            public rx.Observable<ResponseBody> call(CommenUploader uploader) {
                                remoteImageUrl = uploader.picUrl;
                                return uploadFile(localImagePath, uploader.uploadUrl);
                            }
                        })
                        .flatMap(new rx.functions.Func1<ResponseBody, rx.Observable<String>>() {
                            @Override
                            public rx.Observable<String> call(ResponseBody body) {
                                return rx.Observable.just(remoteImageUrl);
                            }
                        });
            } else {
                uploadObservable = rx.Observable.just("");
            }

            uploadObservable
                    .flatMap(new rx.functions.Func1<String, rx.Observable<Result<CommentBean>>>() {
                        @Override
                        public rx.Observable<Result<CommentBean>> call(String s) {
                            // The text is read only when this step runs after any upload, so edits
                            // made during the upload are included.
                            String content = editText.getText().toString();

                            if (!TextUtils.isEmpty(s)) {
                                content = buildContentWithImage(content, s);
                            }

                            LogUtil.logError("content:" + content);
                            RequestBody body = new RequestBodyBuilder().put("docId", docId)
                                    .put("commentId", commentId).put("content", content).toBody();
                            return NetworkClient.getRetrofit(getContext())
                                    .create(CommentApi.class).commentAdd(body);
                        }
                    })
                    .compose(LogoUploader.<CommentBean>scheduledResult())
                    .subscribe(subscriber);
        }
    }

    private String buildContentWithImage(String content, String url) {
        // Example: an 800x600 picture at URL u with the text hi gives "hi\n[img=800,600]u[/img]";
        // with empty text the result is just the tag.
        String image = String
                .format("[img=%1$s,%2$s]%3$s[/img]", "" + imageWidth, "" + imageHeight, url);
        return TextUtils.isEmpty(content) ? image : content + "\n" + image;
    }

    public void showKeyboard() {
        ViewUtils.showKeyboardDelayed(editText, 500L);
    }

    public void setImagePath(String path) {
        localImagePath = path;
        uploadedImageUrl = null;
        com.bumptech.glide.Glide.with(getContext()).load(path).into(imageView);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height without allocating pixels; on a
        // decode error Android sets both to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localImagePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        // A picture alone is enough to send, so the button is armed right away.
        buttonLayout.setClickAction(this).setStyle(1);
    }

    public void setDocIds(String docId, String commentId) {
        this.docId = docId;
        this.commentId = commentId;
    }

    public void setImageVisible(boolean visible) {
        imageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is armed when there is text or a picture. Unlike submitComment,
        // whitespace-only text counts here.
        if ((s != null && !TextUtils.isEmpty(s.toString())) || localImagePath != null) {
            buttonLayout.setClickAction(this).setStyle(1);
        } else {
            buttonLayout.setClickAction(null).setStyle(0);
        }
    }

    public rx.Observable<ResponseBody> uploadFile(String filePath, String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Each upload builds a fresh OkHttpClient and Retrofit, so the signing interceptor can
        // capture this URL.
        builder.addInterceptor((Interceptor.Chain chain) -> signAndProceed(url, chain));

        // to log request
        okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // At BODY level, full request and response bodies are logged, including the uploaded image
        // bytes.
        httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        builder.addInterceptor(httpLoggingInterceptor);

        //这里设置OkHTTPClient
        OkHttpClient okHttpClient = builder.build();

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder().baseUrl(AppConstants.baseUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        CommentApi api = retrofit.create(CommentApi.class);

        RequestBody requestBody = RequestBodyBuilder.createFileBody(filePath);

        return api.upload(url, requestBody);
    }

    @Override
    public void onClick(View v) {
        // The picture button opens a preview when a picture is set. With no picture, it opens the
        // chooser when the host is an ImagePickActivity. Every other click source, which here is
        // the send button armed through setClickAction, submits.
        if (v == imageButton) {
            if (!TextUtils.isEmpty(localImagePath)) {
                // Assumes the host context is a BaseFragmentActivity.
                CommentPreviewActivity.start((BaseFragmentActivity) getContext(), localImagePath, imageWidth, imageHeight);
            } else if (getContext() instanceof ImagePickActivity) {
                ((ImagePickActivity) getContext()).showChooseImageDialog(this);
            }
        } else {
            submitComment();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_write_comment, this, true);
        editText = (EditText) findViewById(R.id.editText);
        buttonLayout = (ButtonLayout) findViewById(R.id.btn);
        // Starts at style 0 with the label 回复; afterTextChanged and setImagePath arm it later.
        buttonLayout.setStyle(0).setContentText("回复");
        imageView = (ImageView) findViewById(R.id.image);
        imageButton = findViewById(R.id.imageBtn);
        imageButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The underline is dark while focused. On losing focus it turns gray only when the field
        // is empty, so a filled field or a red error line keeps its look.
        if (hasFocus) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_dark);
        } else if (!hasFocus && TextUtils.isEmpty(editText.getText())) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_gray);
        }
    }

    public void setBtnText(String text) {
        buttonLayout.setContentText(text)    ;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }
}
