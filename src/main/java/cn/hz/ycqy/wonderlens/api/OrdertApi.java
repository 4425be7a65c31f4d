/*
 * Declares the goods and order calls as Retrofit POSTs. Only create sends a body; the others put
 * their arguments into the query string of the POST.
 */
package cn.hz.ycqy.wonderlens.api;

import cn.hz.ycqy.wonderlens.bean.CreateOrderResult;
import cn.hz.ycqy.wonderlens.bean.GoodsList;
import cn.hz.ycqy.wonderlens.bean.PayInfo;
import cn.hz.ycqy.wonderlens.bean.Result;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Goods (tickets) and orders. Plain arguments travel as query parameters.
 */
public interface OrdertApi {
    @POST("order/create")
    Observable<Result<CreateOrderResult>> create(@Body RequestBody body);

    /**
     * params are the query parameters of the goods page address.
     */
    @POST("order/goodsList")
    Observable<Result<GoodsList>> goodsList(@QueryMap Map<String, String> params);

    /**
     * orderNo is appended as a query parameter, e.g. order/orderDetail?orderNo=123.
     */
    @POST("order/orderDetail")
    Observable<Result<TicketOrder>> orderDetail(@Query("orderNo") String orderNo);

    /**
     * Sends no parameters. The data of the envelope is the list of orders itself, not a wrapper
     * object.
     */
    @POST("order/orderList")
    Observable<Result<List<TicketOrder>>> orderList();

    /**
     * Both ints become query parameters, e.g. order/payInfo?ticketId=7&num=2.
     */
    @POST("order/payInfo")
    Observable<Result<PayInfo>> payInfo(@Query("ticketId") int ticketId, @Query("num") int num);
}
