package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.CommentListActivity;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentResult;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J16 comments (list, write, like, delete, report, a comment gone) and J25 the live page broadcast. */
public class CommentJobsTest extends JobTest {
    /**
     * The document whose comments the lens page opened by PageJobsTest.lensPage() lists, as the
     * first test's stored(DOC) check relies on.
     */
    static final String DOC = "doc-westlake";

    static CommentApi api() {
        return NetworkClient.resetRetrofit(standin.Backend.BASE).create(CommentApi.class);
    }

    /** The document's comments as the stand-in keeps them, asked through the app's CommentApi. */
    static List<CommentBean> stored(String doc) {
        // Reads only the first ten from offset 0; the tests take index 0 as the newest comment.
        CommentResult r = api().commentList(new RequestBodyBuilder().put("docId", doc).put("from", 0).put("size", 10).toBody())
                .compose(LogoUploader.<CommentResult>result()).toBlocking().single();
        return r.recent;
    }

    static List<String> contents(List<CommentBean> comments) {
        List<String> out = new ArrayList<>();
        for (CommentBean c : comments) {
            out.add(c.content);
        }
        return out;
    }

    /** Another user (the seed's second account) writes a comment through the app's CommentApi. */
    static CommentBean otherUserWrites(String doc, String content) {
        // The app's own session and token are saved before logIn replaces them, and the finally
        // block puts them back even when the add fails, so later steps still act as the first
        // user.
        String session = CustomApplication.getSession(), token = CustomApplication.getToken();
        logIn("13800000002", "lens2017");
        try {
            return api().commentAdd(new RequestBodyBuilder().put("docId", doc).put("content", content).toBody())
                    .compose(LogoUploader.<CommentBean>result()).toBlocking().single();
        } finally {
            CustomApplication.setSession(session);
            CustomApplication.setToken(token);
        }
    }

    /** The shown view of the top activity with this text. */
    static View text(AppHost host, String text) {
        return text(host.top().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order that returns the first match and null when none. Only
     * shown TextViews whose whole text equals the given text count, so hidden copies or views
     * where the text is only part of a longer string are skipped.
     */
    private static View text(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the comment row that shows this text. */
    static void openComment(AppHost host, String content) {
        View row = text(host, content);
        // The text sits somewhere inside a row; the row itself is the first ancestor tagged with
        // its CommentBean, and only that view reacts to the click.
        while (!(row.getTag() instanceof CommentBean)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void writeACommentFromThePageAndLikeIt() throws Exception {
        AppHost host = PageJobsTest.lensPage();
        host.run(5000, () -> host.find("tvSend") != null);
        // tvSend is waited for first because the page's sections appear only after loading, and
        // the click must land on a shown view.
        host.click("tvSend").run(5000, () -> host.top() instanceof CommentListActivity && host.find("editText") != null);
        host.type("editText", "断桥的雪真好看").click("btn")
                .run(5000, () -> ((TextView) host.find("editText")).length() == 0 && host.texts().contains("断桥的雪真好看"));
        assertTrue(host.texts().contains("断桥的雪真好看"));
        assertEquals("断桥的雪真好看", stored(DOC).get(0).content);

        PageJobsTest.near(text(host, "断桥的雪真好看"), "ivPraise").performClick();
        host.run(3000, () -> stored(DOC).get(0).favored);
        assertEquals(1, stored(DOC).get(0).favorCount);
        assertTrue(host.texts().contains("1"));
        // back on the page, which reloads; its sections show once its onLoad script has answered
        host.back().run(5000, () -> host.texts().contains("断桥的雪真好看"));
        assertTrue(host.texts().contains("断桥的雪真好看"));
    }

    @Test
    public void deleteOwnCommentAndReportAnother() throws Exception {
        String doc = "doc-lighthouse-talk";
        // The other account writes first, so the list holds a comment the user did not write and
        // its menu offers a report.
        otherUserWrites(doc, "灯塔那边更好看");
        AppHost host = PageJobsTest.camera();
        CommentListActivity.start(host.top(), doc, "灯塔", false);
        host.run(5000, () -> host.texts().contains("灯塔那边更好看"));
        host.type("editText", "我的评论").click("btn")
                .run(5000, () -> ((TextView) host.find("editText")).length() == 0 && host.texts().contains("我的评论"));

        openComment(host, "灯塔那边更好看");
        host.run(5000, () -> host.top() instanceof CommentDetailActivity && host.find("ivAction") != null);
        host.click("ivAction").run(2000, () -> host.find("tvContent") != null);
        // The menu's single entry depends on the author: another user's comment offers 举报, and the
        // user's own comment, further down, offers 删除.
        assertEquals("举报", ((TextView) host.find("tvContent")).getText().toString());
        // a tap on the menu runs it and closes it
        host.click("tvContent").run(3000, () -> "已举报".equals(ShadowToast.getTextOfLatestToast()) && !host.texts().contains("举报"));
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains("举报"));
        host.back().run(3000, () -> host.top() instanceof CommentListActivity);

        openComment(host, "我的评论");
        host.run(5000, () -> host.top() instanceof CommentDetailActivity && host.find("ivAction") != null);
        host.click("ivAction").run(2000, () -> host.find("tvContent") != null);
        assertEquals("删除", ((TextView) host.find("tvContent")).getText().toString());
        // deleting the comment itself closes its screen and the list reloads without it
        host.click("tvContent").run(5000, () -> host.top() instanceof CommentListActivity && !host.texts().contains("我的评论")
                && !host.texts().contains("删除"));
        assertFalse(host.texts().contains("我的评论"));
        assertFalse("the menu closed with its screen", host.texts().contains("删除"));
        assertEquals(Collections.singletonList("灯塔那边更好看"), contents(stored(doc)));
    }

    @Test
    public void aCommentThatIsGoneClosesItsScreen() throws Exception {
        AppHost host = PageJobsTest.camera();
        CommentDetailActivity.start(host.top(), DOC, "c-gone");
        // The first wait makes sure the detail screen really opened; without it the second wait
        // could pass at once, before the activity was even started.
        host.run(5000, () -> host.top() instanceof CommentDetailActivity);
        host.run(5000, () -> !(host.top() instanceof CommentDetailActivity));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("该评论已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenPageShowsNewCommentsOnItsBroadcast() throws Exception {
        AppHost host = PageJobsTest.lensPage();
        host.run(3000, () -> host.texts().contains("欢迎来到西湖之眼"));
        otherUserWrites(DOC, "有人在桥上唱歌");
        // the broadcast shows one line at a time, 3 s each, the newest line last
        for (int i = 0; i < 65 && !host.texts().contains("阿光: 有人在桥上唱歌"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.run(100);
        }
        assertTrue(host.texts().contains("阿光: 有人在桥上唱歌"));
    }
}
