/*
 * Loads the item's url into a web view sized by the item's height-to-width ratio, with JavaScript
 * enabled.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.widget.RatioWebView;

/**
 * html 组件
 */
public class Html5Component extends BaseComponent<NodeData.Item> {

    private RatioWebView webView;

    public Html5Component(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        webView.loadUrl(item.url);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_html5, null);
        webView = (RatioWebView) rootView.findViewById(R.id.ratioWebView);
        // bind data.
        float h = (float) item.height / item.width;
        webView.setRatio(h);
        // Setting a WebViewClient keeps page navigation inside this view instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }
}
