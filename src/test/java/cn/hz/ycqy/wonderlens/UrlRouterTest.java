package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.FocusActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen each link opens from a page action (from 4) or a message (from 7). */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the bare activity through to the resumed state, which is enough for it to
        // serve as the context that starts other screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String url, int from) {
        UrlRouter.route(activity, url, from);
        // getNextStartedActivity consumes the next started intent, or gives null when nothing was
        // started; otherLinksOpenNothing relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // The intent holds a ComponentName rather than a Class, so class names are compared. A
        // null intent throws here instead of failing the assert.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void webLinksAndNativePageOpenThePage() {
        // The from argument is passed through unchanged into the from extra.
        Intent web = route("https://api.example:16080/page/7", 7);
        assertOpens(PageActivity.class, web);
        assertEquals("https://api.example:16080/page/7", web.getStringExtra("pageUrl"));
        assertEquals(7, web.getIntExtra("from", -1));

        Intent page = route("native://page?url=https%3A%2F%2Fapi.example%3A16080%2Fpage%2F8", 4);
        assertOpens(PageActivity.class, page);
        assertEquals("https://api.example:16080/page/8", page.getStringExtra("pageUrl"));
    }

    @Test
    public void nativeWebOpensTheWebView() {
        Intent web = route("native://web?url=https%3A%2F%2Fhelpdesk.example%2Fa%3Fb%3D1", 4);
        assertOpens(WebViewActivity.class, web);
        assertEquals("https://helpdesk.example/a?b=1", web.getStringExtra("pageUrl"));
    }

    @Test
    public void nodeLinkOpensTheMapFocusedOnTheNode() {
        // id must arrive as an int extra, and %20 decodes to a space in name.
        Intent node = route("native://node?id=12&name=West%20Lake", 7);
        assertOpens(FocusActivity.class, node);
        assertEquals(12, node.getIntExtra("nodeId", -1));
        assertEquals("West Lake", node.getStringExtra("name"));
        assertEquals(7, node.getIntExtra("from", -1));
    }

    @Test
    public void commentLinkOpensThatComment() {
        Intent comment = route("native://comment?docId=d1&commentId=c2", 7);
        assertOpens(CommentDetailActivity.class, comment);
        assertEquals("d1", comment.getStringExtra("docId"));
        assertEquals("c2", comment.getStringExtra("commentId"));
    }

    @Test
    public void otherLinksOpenNothing() {
        // An unknown native host and a non-http scheme both start nothing.
        assertNull(route("native://unknown?id=1", 7));
        assertNull(route("mailto:someone@mail.example", 7));
    }
}
