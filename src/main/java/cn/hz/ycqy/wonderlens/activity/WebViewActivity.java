/*
 * Shows a web page in a full-screen WebView with a toolbar whose title follows the page title.
 * JavaScript is on, and a ShareJsBridge is exposed to the page as "JSBridge", paused and resumed
 * with the activity. When the page asks for a file, a chooser offering the gallery and the camera
 * opens. onActivityResult then hands the chosen or captured image back to the WebView callback.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.c.ShareJsBridge;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity {


    private WebView webView;
    private Toolbar toolbar;
    ShareJsBridge jsBridge;

    final void onBackClick(View view) {
        closeActivity();
    }

    /**
     * Pending WebView file-chooser callbacks; each is nulled after one delivery so a later result
     * is not sent again.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbacks;

    private void openFileChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Picker restricted to images; the camera intent below is added as an extra choice in the
        // same chooser.
        Intent chooserIntent = Intent.createChooser(intent, "Image Chooser");

        List<Parcelable> list = new ArrayList<> ();

        Intent takePickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePickIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // The camera writes its photo to this new file, since a capture with EXTRA_OUTPUT comes
        // back without a data Uri; onActivityResult falls back to this Uri.
        cameraImageUri = createImageUri();
        takePickIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        list.add(takePickIntent);


        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[list.size()]));

        // Request code 100 is the one onActivityResult matches.
        startActivityForResult(chooserIntent, 100);
    }

    private void closeActivity() {
        finish();
        // Plays ani_no as the enter animation and slides this screen out to the right.
        overridePendingTransition(R.anim.ani_no, R.anim.slide_out_to_right);
    }

    public Uri createImageUri() {
        // Names the file by the current time in milliseconds, so captures taken in different
        // milliseconds get different names.
        File pictureFile = new File(FileUtil.getPicturesDirectory(this), System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(pictureFile);
        cameraImageUri = uri;
        LogUtil.logError("path=" + pictureFile.getAbsolutePath());
        return uri;
    }

    private Uri cameraImageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && (filePathCallback != null || filePathCallbacks != null)) {
            // A non-OK result yields null. An OK result without a data Uri is taken as a camera
            // capture, and otherwise the picked Uri is used.
            Uri result = resultCode != Activity.RESULT_OK ? null
                    : (data == null || data.getData() == null) ? cameraImageUri : data.getData();
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            } else if (filePathCallbacks != null) {
                // The array callback gets a one-element array, or null, which tells the WebView
                // the pick was cancelled.
                filePathCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
                filePathCallbacks = null;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String pageUrl = getIntent().getStringExtra("pageUrl");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webveiw的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setSupportZoom(false);  //支持缩放，默认为true。
        webSettings.setAllowFileAccess(true); // 允许访问文件

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated link is loaded inside this WebView rather than handed to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                toolbar.setTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback and returns true, which commits this activity to calling it
                // later from onActivityResult.
                filePathCallbacks = filePathCallback;
                WebViewActivity.this.openFileChooser();
                return true;
            }

        });
        jsBridge = new ShareJsBridge(this, webView);
        // Page scripts reach the bridge object through window.JSBridge.
        webView.addJavascriptInterface(jsBridge, "JSBridge");
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the page and history, then detaches the view from its parent before destroy()
            // and drops the reference.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;


        // Back always closes the activity rather than stepping back through page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            handled = true;
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // jsBridge is created in onCreate, so it exists by the time onPause and onResume run.
        jsBridge.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsBridge.resume();
    }

    public static void openUrl(Activity activity, String url) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("pageUrl", url);
        activity.startActivity(i);
        // The caller stays in place with ani_no while this screen slides in from the right.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }


}
