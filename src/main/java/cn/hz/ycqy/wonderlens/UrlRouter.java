package cn.hz.ycqy.wonderlens;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.CommentListActivity;
import cn.hz.ycqy.wonderlens.activity.FocusActivity;
import cn.hz.ycqy.wonderlens.activity.HistoryActivity;
import cn.hz.ycqy.wonderlens.activity.LensActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.activity.WebViewActivity;

/**
 * Opens the screen a link names. sourceType is the "from" code of the screen that follows the
 * link (BaseFragmentActivity.FROM_*, e.g. 4 from a page, 7 from a message).
 * <ul>
 * <li>http(s) links are pages: PageActivity.</li>
 * <li>native://page?url=U opens page U; native://web?url=U opens U in the web view.</li>
 * <li>native://lens the lens list; native://history the scan history.</li>
 * <li>native://node?id=N&amp;name=S the map focused on node N.</li>
 * <li>native://comments?docId=D&amp;title=T the comments of D; native://comment?docId=D&amp;commentId=C
 * one comment.</li>
 * <li>native://badge?id=N a badge; native://profile the profile settings; native://tickets the
 * tickets.</li>
 * <li>native://goods?Q the goods list whose query Q picks the goods.</li>
 * </ul>
 * Any other link is ignored.
 */
public class UrlRouter {

    public static void route(Activity activity, String url, int sourceType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            PageActivity.start(activity, url, sourceType);
            return;
        }
        if (!"native".equalsIgnoreCase(scheme) || uri.getHost() == null) {
            return;
        }
        switch (uri.getHost()) {
            case "page":
                PageActivity.start(activity, uri.getQueryParameter("url"), sourceType);
                break;
            case "web":
                WebViewActivity.openUrl(activity, uri.getQueryParameter("url"));
                break;
            case "lens":
                LensActivity.start(activity, sourceType);
                break;
            case "history":
                HistoryActivity.start(activity);
                break;
            case "node":
                FocusActivity.start(activity, intParameter(uri, "id"), uri.getQueryParameter("name"), sourceType);
                break;
            case "comments":
                CommentListActivity.start(activity, uri.getQueryParameter("docId"),
                        uri.getQueryParameter("title"), false);
                break;
            case "comment":
                CommentDetailActivity.start(activity, uri.getQueryParameter("docId"),
                        uri.getQueryParameter("commentId"));
                break;
            case "badge":
                SecondaryActivity.openBadge(activity, intParameter(uri, "id"));
                break;
            case "profile":
                SecondaryActivity.openProfileSetting(activity);
                break;
            case "tickets":
                SecondaryActivity.openNotice(activity);
                break;
            case "goods":
                SecondaryActivity.openWebPage(activity, url);
                break;
            default:
                break;
        }
    }

    /**
     * 0 when the parameter is missing or not a number.
     */
    private static int intParameter(Uri uri, String name) {
        try {
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
