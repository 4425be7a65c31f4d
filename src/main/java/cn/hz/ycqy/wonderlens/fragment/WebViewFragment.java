/*
 * Shows one web page: createView inflates a layout holding a WebView and loads the URL passed
 * under the "url" argument.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.hz.ycqy.wonderlens.R;

/**
 * 文件名：WebViewFragment
 */

public class WebViewFragment extends BaseFragment {
    public static final String TAG = "WebViewFragment";

    WebView webView;

    public static WebViewFragment newInstance(Bundle args){
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_webview,container,false);
        webView = (WebView) rootView.findViewById(R.id.webview);

        Bundle bundle = getArguments();
        // newInstance stores the arguments, and getString returns null when "url" is absent.
        String url = bundle.getString("url");
        webView.loadUrl(url);
    }
}
