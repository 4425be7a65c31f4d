package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.LensActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.service.GetuiMessageService;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import com.igexin.sdk.message.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** J3 main screen bootstrap, J24 push and message socket, J26 first-run guide, on the logged-in camera screen. */
public class MainJobsTest extends JobTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcessState() throws Exception {
        MapJobsTest.freshAppState();
        // the bus's main-thread poster stays "active" when a test ended with a post queued on the reset looper
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A user who has seen the first-run guides on this phone before. */
    private void guidesSeen() {
        PrefsStore.getInstance(app).putBoolean("guide_scan", true);
        PrefsStore.getInstance(app).putBoolean("guide_lens", true);
    }

    private static AppHost launchToCamera() throws Exception {
        AppHost host = AppHost.launch();
        host.run(10000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        assertTrue(StartJobsTest.showsMain(host, CameraFragment.class));
        return host;
    }

    /** A guide tip shows this text, with room for it (not an empty box). */
    private static boolean tipShows(AppHost host, String text) {
        View v = host.find("tvContent");
        return v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.getWidth() > 0
                && ((TextView) v).getLayout() != null && ((TextView) v).getLayout().getHeight() <= v.getHeight();
    }

    @Test
    public void loginBootstrapsProfileLensAndNearbyLensTip() throws Exception {
        guidesSeen();
        logIn(PHONE, PASSWORD);
        AppHost host = launchToCamera();
        host.run(5000, () -> CustomApplication.getCurrentUser() != null && host.find("ivCurrentLens") != null);
        assertEquals("小镜", CustomApplication.getCurrentUser().nickname);
        // the user walks up to the seed's lighthouse node, whose lens they lack
        AppHost.location(30.2089, 120.2106);
        String tip = "附近的「灯塔」可以扫出镜头「灯塔守望」";
        host.run(8000, () -> tipShows(host, tip));
        assertTrue(host.texts().toString(), tipShows(host, tip));
        // the equipped lens shows on the camera and opens its page
        host.click("ivCurrentLens");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(standin.Backend.BASE + "pages/lens-westlake", page.getStringExtra("pageUrl"));
    }

    @Test
    public void firstRunScanGuideEndsWithLeadStored() throws Exception {
        logIn(PHONE, PASSWORD);                 // the seed's first user has not had the guide (lead false)
        UserApi users = NetworkClient.getRetrofit(app).create(UserApi.class);
        try {
            AppHost host = launchToCamera();
            host.run(8000, () -> tipShows(host, "扫一扫发现不一样的世界"));
            assertTrue(host.texts().toString(), tipShows(host, "扫一扫发现不一样的世界"));
            host.back().run(3000, () -> host.find("guide_scan_image_1") != null);   // step 1 gone, step 2 up
            assertTrue(host.texts().toString(), host.texts().contains("试试扫描这些"));
            host.run(3000, () -> ((ImageView) host.find("guide_scan_image_5")).getDrawable() != null);
            assertNotNull(((ImageView) host.find("guide_scan_image_5")).getDrawable());   // its pictures came
            ((View) host.find("guide_scan_image_1").getParent().getParent()).performClick();   // a first scan
            host.run(3000, () -> tipShows(host, "等待扫描结果"));
            assertTrue(host.texts().toString(), tipShows(host, "等待扫描结果"));
            // it finds nothing: the waiting tip closes when the answer comes and the recents guide follows
            byte[] blank = AppHost.frame(host.previewCamera(), new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB));
            shadowOf(host.previewCamera()).invokePreviewCallback(blank);
            String recents = "不知道扫什么?\n这里能让你知道更多";
            host.run(8000, () -> tipShows(host, recents) && !host.texts().contains("等待扫描结果"));   // the waiting tip has faded
            assertTrue(host.texts().toString(), tipShows(host, recents) && !host.texts().contains("等待扫描结果"));
            host.run(3000, () -> host.find("guide_scan_image_1") == null
                    && users.getLead().compose(LogoUploader.<User>result()).toBlocking().single().lead);
            assertTrue(PrefsStore.getInstance(app).getBooleanOrFalse("guide_scan"));
            assertTrue(users.getLead().compose(LogoUploader.<User>result()).toBlocking().single().lead);
        } finally {
            users.setLead(new RequestBodyBuilder().put("lead", false).toBody()).toBlocking().single();
        }
    }

    @Test
    public void leadDoneElsewhereSkipsToTheLensTip() throws Exception {
        logIn("13800000002", "lens2017");      // the seed's second user had the scan guide already (lead true)
        AppHost host = launchToCamera();
        String tip = "点击参加更多好玩的活动\n快速玩转AR";
        host.run(8000, () -> tipShows(host, tip));
        assertTrue(host.texts().toString(), tipShows(host, tip));
        ((View) host.find("tvContent").getParent()).performClick();   // the tip leads to the lens collection
        Intent lenses = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(host.top()).getNextStartedActivityForResult();     // taken, so the host does not follow it
        assertEquals(LensActivity.class.getName(), lenses.getComponent().getClassName());
        host.back().run(2000, () -> PrefsStore.getInstance(app).getBooleanOrFalse("guide_lens"));
        assertTrue(PrefsStore.getInstance(app).getBooleanOrFalse("guide_lens"));
        assertFalse(GuideHelper.scanGuideShowing);
    }

    /** The app's CommentApi for a user signed in elsewhere (its own session header). */
    private static CommentApi commentsOf(String session) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(c -> c.proceed(c.request().newBuilder().header("session", session).build())).build();
        return new Retrofit.Builder().baseUrl(standin.Backend.BASE).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(CommentApi.class);
    }

    private static CommentBean comment(CommentApi api, String commentId, String content) {
        return api.commentAdd(new RequestBodyBuilder().put("docId", "t2-inbox").put("commentId", commentId)
                .put("content", content).toBody()).compose(LogoUploader.<CommentBean>result()).toBlocking().single();
    }

    /** The red dot of the camera toolbar's menu icon is drawn. */
    private static boolean menuBadgeShows(AppHost host) {
        Drawable icon = ((Toolbar) host.find("toolbar")).getNavigationIcon();
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.RED);
    }

    @Test
    public void replyToMyCommentShowsBannerAndBadge() throws Exception {
        guidesSeen();
        String other = logIn("13800000002", "lens2017").session;
        logIn(PHONE, PASSWORD);
        CommentBean mine = comment(commentsOf(CustomApplication.getSession()), null, "湖边的风很大");
        AppHost host = launchToCamera();
        host.run(2000);                         // the message socket connects and says hello
        assertFalse(menuBadgeShows(host));
        comment(commentsOf(other), mine.id, "我也在断桥");
        host.run(8000, () -> host.find("newMsgLayout") != null);
        assertNotNull(host.find("newMsgLayout"));
        assertTrue(host.texts().toString(), host.texts().contains("阿光回复了你的评论"));
        assertTrue(host.texts().contains("我也在断桥"));
        assertTrue(menuBadgeShows(host));
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The push id the stand-in keeps for an account (no api reads it back). */
    private static String storedPushId(int userId) {
        try {
            Object store = field(null, Class.forName("standin.Backend"), "store");
            for (Object a : (List<?>) field(store, store.getClass(), "accounts")) {
                if ((int) field(a, a.getClass(), "userId") == userId) {
                    return (String) field(a, a.getClass(), "pushId");
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void getuiClientIdIsRegisteredForTheSignedInUser() throws Exception {
        guidesSeen();
        int me = logIn(PHONE, PASSWORD).userId;
        AppHost host = launchToCamera();
        // once MainActivity registered the intent service, the push service hands it this install's client id
        host.run(3000, () -> storedPushId(me) != null);
        assertNotNull(storedPushId(me));
    }

    @Test
    public void pushPayloadWhileAwayBecomesANotification() throws Exception {
        ActivityStack.activeCount = 0;          // no screen of the app is started
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload("你的评论有了新回复".getBytes());
        Robolectric.buildService(GetuiMessageService.class).create().get().onReceiveMessageData(app, message);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(shown);
        assertEquals("Wonder", shadowOf(shown).getContentTitle());
        assertEquals("你的评论有了新回复", shadowOf(shown).getContentText());
        assertTrue(CustomApplication.isNewMsg());
    }
}
