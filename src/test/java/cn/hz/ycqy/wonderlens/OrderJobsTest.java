package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.ProfileActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J27: goods page, order confirm, Alipay payment (unpaid unless a test says otherwise), tickets. */
public class OrderJobsTest extends JobTest {
    /** A goods page address as a page link hands it to SecondaryActivity.openWebPage; its query picks the goods. */
    static final String GOODS = "https://api.example:16080/app/goods?park=%E8%A5%BF%E6%B9%96";

    @After
    public void unpaidAgain() {
        PayTask.setResultForTest(null);
    }

    private AppHost openGoods() throws Exception {
        AppHost host = OtherScreensJobsTest.camera(false);
        SecondaryActivity.openWebPage(host.top(), GOODS);
        host.run(5000, () -> host.texts().contains("西湖游船票"));
        return host;
    }

    /** The text of the shown view with this id on the top screen. */
    static String text(AppHost host, String id) {
        View v = host.find(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The newest order of the logged-in user, as the app's own OrdertApi lists them. */
    private static TicketOrder newestOrder() {
        List<TicketOrder> orders = NetworkClient.getRetrofit(RuntimeEnvironment.getApplication()).create(OrdertApi.class)
                .orderList().compose(LogoUploader.<List<TicketOrder>>result()).toBlocking().single();
        return orders.isEmpty() ? null : orders.get(0);
    }

    @Test
    public void unpaidOrderShowsFailureAndNoValidTicket() throws Exception {
        AppHost host = openGoods();
        assertTrue(host.texts().contains("购票后凭二维码入园"));
        assertFalse("the page query picks the goods", host.texts().contains("灯塔参观券"));
        TicketOrder before = newestOrder();

        host.click("buyView").run(5000, () -> "55.0".equals(text(host, "total")));
        assertEquals("西湖游船票", text(host, "nameView"));
        assertEquals(PHONE, text(host, "phoneView"));
        host.click("add").run(5000, () -> "110.0".equals(text(host, "total")));
        assertEquals("2", text(host, "cntView"));

        host.click("pay").run(8000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNotNull("stays on the order", host.find("cntView"));
        TicketOrder order = newestOrder();
        assertTrue(before == null || !before.orderNo.equals(order.orderNo));
        assertEquals(2, order.num);
        assertEquals("no payment arrived", 0, order.isValid);

        // the order is among the user's tickets, from the profile screen's tickets entry
        ProfileActivity.start(host.top());
        host.run(3000, () -> host.top() instanceof ProfileActivity).click("tickets");
        host.run(5000, () -> host.texts().contains("西湖游船票"));
        assertTrue(host.texts().contains("西湖游船票"));
    }

    @Test
    public void paidAnswerOpensTheTicketDetail() throws Exception {
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        AppHost host = openGoods();
        host.click("buyView").run(5000, () -> "55.0".equals(text(host, "total")));
        host.click("pay").run(8000, () -> host.find("code") != null && host.texts().contains("西湖游船票"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().toString(), host.texts().contains("西湖游船票"));
        assertEquals(1, newestOrder().num);
    }

    @Test
    public void countStopsAtTheTicketsLimit() throws Exception {
        AppHost host = openGoods();
        host.click("buyView").run(5000, () -> "55.0".equals(text(host, "total")));
        for (int i = 2; i <= 5; i++) {
            String total = (55.0 * i) + "";
            host.click("add").run(5000, () -> total.equals(text(host, "total")));
        }
        host.click("add").run(1000, () -> "已达到最大可购买数量".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已达到最大可购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(host, "cntView"));
        assertEquals("275.0", text(host, "total"));
    }
}
