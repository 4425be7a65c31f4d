/*
 * Backend stand-in (see Backend): order/* — goods (tickets) from the seed, prices computed from
 * count and price, orders stored. No payment ever arrives, so an order with something to pay stays
 * unpaid (isValid 0); only a free order, or one paid with the points its ticket offers, is valid at
 * once, and only valid orders are listed as tickets.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.Account;
import standin.Store.Order;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Orders {
    private Orders() {
    }

    static Object handle(String op, Call c) {
        Account a = c.user();
        switch (op) {
            case "goodsList": {
                // the query parameters of the goods page pick the tickets whose fields have those values
                List<JsonObject> tickets = new ArrayList<>();
                for (JsonObject t : store.goods) {
                    boolean fits = true;
                    for (Map.Entry<String, String> q : c.query.entrySet()) {
                        if (t.has(q.getKey()) && !q.getValue().equals(t.get(q.getKey()).getAsString())) fits = false;
                    }
                    if (fits) tickets.add(t);
                }
                return map("tips", store.goodsTips, "tickets", tickets);
            }
            case "payInfo": {
                JsonObject t = ticket(c.num("ticketId", 0));
                int num = count(t, c.num("num", 0));
                double amount = price(t) * num;
                int points = points(t) * num;
                // tips offer the points a ticket can be paid with; payable is what is left to pay with them
                return map("ticket", t, "amount", amount, "payable", points > 0 ? 0.0 : amount,
                        "tips", points > 0 ? "使用" + points + "积分兑换" : null);
            }
            case "create": {
                JsonObject t = ticket(c.num("ticketId", 0));
                Order o = new Order();
                o.orderNo = "WL" + Backend.now() + Backend.digits(4);
                o.userId = a.userId;
                o.ticket = t;
                o.num = count(t, c.num("num", 0));
                o.payable = "true".equals(c.str("usePoints")) && points(t) > 0 ? 0 : price(t) * o.num;
                o.paid = o.payable == 0;
                o.code = o.paid ? Backend.digits(8) : null;
                store.orders.add(o);
                Backend.log("order " + o.orderNo + " user " + a.userId + " payable " + o.payable + (o.paid ? " (paid)" : " (unpaid)"));
                String orderString = "out_trade_no=" + o.orderNo + "&total_amount=" + String.format("%.2f", o.payable)
                        + "&subject=" + Content.s(t, "name");
                return map("orderNo", o.orderNo, "orderString", orderString, "status", o.paid ? 1 : 0);
            }
            case "orderDetail": {
                String no = c.query.get("orderNo");
                for (Order o : store.orders) if (o.orderNo.equals(no) && o.userId == a.userId) return view(o);
                throw new Fail(Store.NOT_FOUND, "订单不存在");
            }
            case "orderList": {
                List<Object> list = new ArrayList<>();
                for (Order o : store.orders) if (o.userId == a.userId && o.paid) list.add(0, view(o));
                return list;
            }
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    private static JsonObject ticket(int id) {
        JsonObject t = Store.find(store.goods, id);
        if (t == null) throw new Fail(Store.NOT_FOUND, "没有这张票");
        return t;
    }

    private static double price(JsonObject t) {
        return t.has("price") ? t.get("price").getAsDouble() : 0;
    }

    private static int points(JsonObject t) {
        return t.has("points") ? t.get("points").getAsInt() : 0;
    }

    private static int count(JsonObject t, int num) {
        int max = t.has("maxNum") ? t.get("maxNum").getAsInt() : Integer.MAX_VALUE;
        int remain = t.has("remainNum") ? t.get("remainNum").getAsInt() : Integer.MAX_VALUE;
        if (num < 1 || num > max || num > remain) throw new Fail(Store.BAD_REQUEST, "购买数量超出限制");
        return num;
    }

    /** bean.TicketOrder. */
    private static Map<String, Object> view(Order o) {
        return map("orderNo", o.orderNo, "ticketName", Content.s(o.ticket, "name"), "num", o.num,
                "park", Content.s(o.ticket, "park"), "isValid", o.paid ? 1 : 0, "ticketId", o.ticket.get("id").getAsString(),
                "code", o.code);
    }
}
