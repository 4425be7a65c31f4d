/*
 * Walks the ticket purchase screens the way a user does: a message opens a page, its footer leads
 * to the goods list, a ticket's buy button opens the order, and pay goes through PayTask. Every
 * test starts logged in and unpaid, since PayTask's test result is cleared after each one, and
 * only paidAnswerOpensTheTicketDetail sets a paid answer. Orders are checked through OrdertApi
 * directly, so a ticket exists only once the server has recorded a payment. Helpers from other job
 * tests (ProfileJobsTest, PageJobsTest, StartJobsTest, ProfileSettingsJobsTest) supply login, taps
 * and screen checks.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.ProfileActivity;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J27: goods page, order confirm, Alipay payment (unpaid unless a test says otherwise), tickets. */
public class OrderJobsTest extends JobTest {
    @After
    public void unpaidAgain() {
        // Clearing the result after every test means the next test pays unpaid unless it sets a
        // result itself.
        PayTask.setResultForTest(null);
    }

    /** As a user meets it: the seed's message opens the boat page, whose button links to the goods of its park. */
    private AppHost openGoods() throws Exception {
        return goods(ProfileJobsTest.openProfile());
    }

    /** From the profile: the message 西湖游船, its page, and the goods. */
    private static AppHost goods(AppHost host) throws Exception {
        // Waits until the message list has loaded and shows the 西湖游船 entry before tapping it.
        host.click("messageTab").run(5000, () -> host.texts().contains("西湖游船"));
        ProfileJobsTest.tap(host, "西湖游船");
        host.run(5000, () -> host.top() instanceof PageActivity && host.texts().contains("购买船票"));
        ((View) host.find("tvFooterContent").getParent()).performClick();
        host.run(5000, () -> host.texts().contains("西湖游船票"));
        return host;
    }

    /** The text of the shown view with this id on the top screen. */
    static String text(AppHost host, String id) {
        View v = host.find(id);
        // Returns null when no view with this id is shown; a shown view must be a TextView or the
        // cast fails.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Taps 购买 of the ticket with this name in the goods list. */
    private static AppHost buy(AppHost host, String name) {
        // near finds the buyView that sits by this ticket's name, so with several tickets the tap
        // lands on the right row.
        PageJobsTest.near(host.findText(name), "buyView").performClick();
        return host;
    }

    /** The newest order of the logged-in user, as the app's own OrdertApi lists them. */
    private static TicketOrder newestOrder() {
        // Runs a blocking call on the test thread with result() rather than scheduledResult(), so
        // no main looper idling is needed to get the list.
        List<TicketOrder> orders = NetworkClient.getRetrofit(RuntimeEnvironment.getApplication()).create(OrdertApi.class)
                .orderList().compose(LogoUploader.<List<TicketOrder>>result()).toBlocking().single();
        // The first entry is taken as the newest order; an empty list gives null, which tests read
        // as no paid ticket.
        return orders.isEmpty() ? null : orders.get(0);
    }

    @Test
    public void unpaidOrderShowsFailureAndOnlyAPointsPaidOneIsATicket() throws Exception {
        AppHost host = openGoods();
        assertTrue(host.texts().contains("购票后凭二维码入园"));
        assertFalse("the page query picks the goods", host.texts().contains("灯塔参观券"));

        // One 西湖游船票 makes the total 55.0; one tap on add makes the count 2 and the total 110.0.
        buy(host, "西湖游船票").run(5000, () -> "55.0".equals(text(host, "total")));
        assertEquals("西湖游船票", text(host, "nameView"));
        assertEquals(PHONE, text(host, "phoneView"));
        host.click("add").run(5000, () -> "110.0".equals(text(host, "total")));
        assertEquals("2", text(host, "cntView"));

        // With no PayTask result set, payment ends in the 支付失败 toast and the order screen stays
        // open.
        host.click("pay").run(8000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNotNull("stays on the order", host.find("cntView"));
        // A failed payment leaves the order list empty on the server.
        assertNull("no payment arrived: no ticket", newestOrder());

        // the night boat offers points, and the switch starts on: they pay for it
        host.back().run(1000);   // the order slides out, and then its fragment leaves
        // The night boat ticket shows an 800 point offer; with the switch on, the points cover the
        // price, so pay records an order without any PayTask answer.
        buy(host, "西湖夜游船票").run(5000, () -> "使用800积分兑换".equals(text(host, "bonusView")));
        host.click("pay").run(8000, () -> newestOrder() != null);
        assertEquals("西湖夜游船票", newestOrder().ticketName);
        // The order paid with points is marked valid with isValid 1.
        assertEquals(1, newestOrder().isValid);
        host.run(5000, () -> host.find("code") != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNotNull("订单详情 opens", host.find("code"));

        // the user's tickets, from the profile screen's tickets entry, are the valid ones
        ProfileActivity.start(host.top());
        host.run(3000, () -> host.top() instanceof ProfileActivity).click("tickets");
        host.run(5000, () -> host.texts().contains("西湖夜游船票"));
        // Only the valid night boat ticket is listed; the unpaid day ticket never became an order.
        assertFalse(host.texts().contains("西湖游船票"));
    }

    @Test
    public void paidAnswerOpensTheTicketDetail() throws Exception {
        // Gives PayTask an answer that the app treats as paid, so pay leads to the 支付成功 toast and
        // the ticket detail.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        AppHost host = openGoods();
        buy(host, "西湖游船票").run(5000, () -> "55.0".equals(text(host, "total")));
        host.click("pay").run(8000, () -> host.find("code") != null && host.texts().contains("西湖游船票"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().toString(), host.texts().contains("西湖游船票"));
    }

    @Test
    public void aPhoneBoundFromTheOrderShowsAndPays() throws Exception {
        // A WeChat login has no phone number yet, which is why the order later shows 立即绑定 in place
        // of a number.
        ProfileSettingsJobsTest.wechatLogIn();
        AppHost host = AppHost.launch();
        host.run(8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        host.nav().run(5000, () -> host.top() instanceof ProfileActivity);
        buy(goods(host), "西湖游船票").run(5000, () -> "55.0".equals(text(host, "total")));
        assertEquals("立即绑定", text(host, "phoneView"));
        // Binding runs in two steps: the phone number with go, then the password screen, filled
        // after sms, with go again.
        host.click("phoneView").run(3000, () -> host.find("phoneInput") != null).type("phoneInput", "13960030021").click("go");
        host.run(5000, () -> host.find("pwdInput") != null).sms("phoneInput").type("pwdInput", "bind1234").click("go");
        // The order screen shows the newly bound number once binding has finished.
        host.run(5000, () -> "13960030021".equals(text(host, "phoneView")));
        assertEquals("13960030021", text(host, "phoneView"));
        host.click("pay").run(8000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the Alipay stand-in answered", "支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countStopsAtTheTicketsLimit() throws Exception {
        AppHost host = openGoods();
        buy(host, "西湖游船票").run(5000, () -> "55.0".equals(text(host, "total")));
        for (int i = 2; i <= 5; i++) {
            // The expected text is built the same way as a double turned into a string, so i from
            // 2 to 5 gives 110.0, 165.0, 220.0 and 275.0.
            String total = (55.0 * i) + "";
            host.click("add").run(5000, () -> total.equals(text(host, "total")));
        }
        // A sixth add is refused with a toast, leaving the count at 5 and the total at 275.0.
        host.click("add").run(1000, () -> "已达到最大可购买数量".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已达到最大可购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(host, "cntView"));
        assertEquals("275.0", text(host, "total"));
    }
}
