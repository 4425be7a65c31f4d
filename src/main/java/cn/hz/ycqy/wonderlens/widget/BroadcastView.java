/*
 * Shows broadcast messages as a scrolling list in a VerticalTextview, fed by a PageSocket. setData
 * stores the host, port and broadcast id and connects. start connects and starts the scrolling,
 * and stop closes the socket and stops the scrolling. The socket reports each response through
 * onPageData, which passes its msg list to the text view on the UI thread. The socket client is
 * kept between calls and is rebuilt only when the broadcast settings change.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageFooter;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.socket.PageSocket;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import java.util.ArrayList;

public class BroadcastView extends LinearLayout implements PageSocket.PageListener {
    VerticalTextview verticalTextView;
    /**
     * Connection settings from the last setData call; connectSocket returns at once while this is
     * null, so start before setData only starts the text view.
     */
    PageFooter.Broadcast broadcast;
    PageSocket socketClient;

    public BroadcastView(Context context) {
        super(context);
        initView();
    }

    public BroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BroadcastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    final void showMessage(final SocketBean.ResponseBean data) {
        verticalTextView.setTextList(data.msg);
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBaselineAligned(true);
        // The inflated layout is attached to this view, so verticalTv can only be looked up after
        // this call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_broadcast, this, true);
        verticalTextView = (VerticalTextview) findViewById(R.id.verticalTv);
        verticalTextView.setAnimTime(500);
        verticalTextView.setTextStillTime(3000);
    }

    private void connectSocket() {
        LogUtil.logError("startSocket");
        if (this.broadcast == null) {
            return;
        }
        // The first call creates the client. Later calls close and replace it only when the host,
        // broadcast id or port differ from the client's, so repeated setData or start calls with
        // the same settings reuse one connection.
        if (this.socketClient == null) {
            this.socketClient = new PageSocket(this.broadcast.host, this.broadcast.port, this.broadcast.broadcastId, this);
        } else if (!TextUtils.equals(socketClient.host, broadcast.host)
                || !TextUtils.equals(socketClient.pageId, broadcast.broadcastId)
                || socketClient.port != broadcast.port) {
            //发生了改变
            this.socketClient.close();
            this.socketClient = new PageSocket(this.broadcast.host, this.broadcast.port, this.broadcast.broadcastId, this);
        }
        // Stops a running client from being started twice, as when start follows setData with
        // unchanged settings.
        if (!this.socketClient.isRunning()) {
            this.socketClient.start();
        }
    }

    private void disconnectSocket() {
        if (this.socketClient != null) {
            // The client object is kept, so a later connectSocket with unchanged settings reuses
            // it and starts it again if isRunning reports false.
            this.socketClient.close();
        }
    }

    public void start() {
        connectSocket();
        this.verticalTextView.start();
    }

    @Override
    public void onPageData(final SocketBean.ResponseBean pageData) {
        LogUtil.logError("onNewData");
        if (pageData != null) {
            // post runs showMessage from the view's message queue on the UI thread, where view
            // changes must happen; null responses are dropped.
            post(() -> showMessage(pageData));
        }
    }

    public void stop() {
        disconnectSocket();
        verticalTextView.stop();
    }

    public void setData(final PageFooter.Broadcast data) {
        this.broadcast = data;
        connectSocket();
    }

    public void setMsg(final ArrayList<String> msgs) {
        // Unlike showMessage, this also starts the scrolling.
        verticalTextView.setTextList(msgs);
        verticalTextView.start();
    }
}
