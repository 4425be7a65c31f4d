package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.ProfileActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J19 profile, badges and messages with a reward, J28 badge detail and share: from the camera's menu button. */
public class ProfileJobsTest extends JobTest {
    static final String REWARD = "https://api.example:16080/app/check/reward-welcome";

    /** Logs in, starts from the launcher and opens the profile with the camera's menu button. */
    static AppHost openProfile() throws Exception {
        AppHost host = OtherScreensJobsTest.camera(false);
        host.nav();   // the camera toolbar's menu button
        host.run(5000, () -> host.top() instanceof ProfileActivity && host.texts().contains("小镜"));
        return host;
    }

    /** Taps the shown view with this text on the top screen, as an item of its list when it is in one. */
    static void tap(AppHost host, String text) {
        host.clickText(text);
    }

    @Test
    public void profileShowsUserBadgesAndMessagesWithAReward() throws Exception {
        AppHost host = openProfile();
        host.run(5000, () -> host.texts().contains("探索达人"));
        assertEquals("WID: w1001", OrderJobsTest.text(host, "wid"));
        assertTrue(host.texts().contains("初次探索"));

        host.click("messageTab").run(5000, () -> host.texts().contains("新手礼包"));
        assertTrue(host.texts().contains("欢迎来到 Wonder，对准风景扫一扫。"));
        assertTrue(host.texts().contains("新手纪念章"));
        assertTrue(host.texts().contains("领取"));
        host.click("itemGet").run(5000, () -> host.texts().contains("已领取"));
        assertTrue(host.texts().contains("已领取"));
        // the stand-in recorded the claim: the same reward is not handed out twice
        MessageResult again = NetworkClient.getRetrofit(RuntimeEnvironment.getApplication()).create(Api.class)
                .check(REWARD).compose(LogoUploader.<MessageResult>result()).toBlocking().single();
        assertFalse(again.accept);

        host.click("profileTab").run(3000, () -> host.texts().contains("小镜"));
        assertTrue(host.texts().contains("WID: w1001"));
    }

    @Test
    public void badgeDetailSharesTheBadge() throws Exception {
        AppHost host = openProfile();
        host.run(5000, () -> host.texts().contains("初次探索"));
        tap(host, "初次探索");
        host.run(5000, () -> host.top() instanceof SecondaryActivity && host.texts().contains("完成第一次扫描"));
        assertTrue(host.texts().contains("初次探索"));
        assertTrue(host.texts().contains("Lv.1"));
        assertNotNull("a badge with share info offers sharing", host.find("right"));

        ShadowLog.clear();
        host.click("right").run(2000, () -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        assertFalse("the share sheet got the badge", ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.contains("我获得了「初次探索」"));
        assertTrue(shared, shared.contains("https://api.example:16080/app/pages/lens-westlake"));
    }
}
