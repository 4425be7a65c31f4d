/*
 * Shows one article whose HTML body arrives in the fragment arguments. newInstance attaches the
 * Bundle, onCreate copies "title" and "content" out of it, and createView renders the content
 * through Html.fromHtml into the layout's text view.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;

/**
 * 文章详情
 */

public class ArticleDetailFragment extends BaseFragment {

    /**
     * Static and therefore shared by every instance; onCreate overwrites it with the article
     * title, so the last article opened sets it for the whole class.
     */
    public static String TAG = "文章详情";
    String title;
    String content;
    TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
            TAG = title;
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_post_detail, container, false);
        contentView = (TextView) rootView.findViewById(R.id.text);

        // content is only filled when arguments were supplied, so this relies on the fragment
        // being built through newInstance with a "content" entry.
        contentView.setText(Html.fromHtml(content));
    }

    public static ArticleDetailFragment newInstance (Bundle aras) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(aras);
        return fragment;
    }

}
