/*
 * Shows the user's message list. createView inflates the layout, and initViews sets up the
 * RecyclerView with an empty MessageAdapter. Then loadMessages asks UserApi for the messages. When
 * the reply arrives, the list is sorted, the reply's two version values are stored on
 * CustomApplication, and showMessages passes the list to the adapter. onResume asks the adapter to
 * refresh, but only after createView has created it.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.adapter.MessageAdapter;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.Message;
import cn.hz.ycqy.wonderlens.bean.SocketBean;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.DividerItemDecoration;

import java.util.Collections;
import java.util.List;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static String TAG = "消息中心";
    RecyclerView recyclerView;
    MessageAdapter adapter;
    /**
     * Holds the list from the most recent reply, which may be null when the reply carried no
     * messages.
     */
    List<Message> messages;
    View lineView;

    private void loadMessages() {
        // Both version fields are sent as 0 on every load, not the values that the previous reply
        // stored on CustomApplication.
        RequestBody body = new RequestBodyBuilder().put("version", 0).put("sysVer", 0).toBody();
        serviceProvider.create(UserApi.class).getMsg(body)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                        LogUtil.logError(msg);
                    }

                    @Override
                    public void _onNext(Object object) {
                        handleResponse((SocketBean.ResponseBean) object);
                    }

                    public void handleResponse(SocketBean.ResponseBean responseBean) {
                        // The field is replaced outright, so messages from an earlier load are not
                        // merged with the new ones.
                        messages = responseBean.msgs;
                        if(messages != null){
                            // Collections.sort uses Message's natural ordering, so Message must be
                            // Comparable; a null list skips the sort but is still passed on below.
                            Collections.sort(messages);
                        }
                        // The versions are stored even when msgs is null or empty.
                        CustomApplication.setMsgVersion( responseBean.version);
                        CustomApplication.setMsgSysVersion(responseBean.sysVer);
                        showMessages(messages);
                    }
                });

    }

    private void showMessages(List<Message> messages) {
        // A null list counts as size 0.
        int size = messages == null ? 0 : messages.size();
        LogUtil.logError("list.size=" + size);
        // The divider line is only ever made visible here; an empty result leaves it as the layout
        // defined it.
        if (size > 0) {
            lineView.setVisibility(View.VISIBLE);
        }
        adapter.setMessages(messages);
    }

    private void initViews() {
        lineView=rootView.findViewById(R.id.line);
        recyclerView = (RecyclerView)rootView. findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 0, R.drawable.list_divider, ViewUtils.dp2px(context, 1)));
        // The adapter starts with no list, so the screen stays empty until loadMessages delivers
        // data.
        adapter = new MessageAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
    }

    public MessageFragment() {
    }

    public static MessageFragment newInstance(Bundle args) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // rootView must be assigned first, because initViews finds every widget through it.
        rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        initViews();
        loadMessages();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before createView has built the adapter, so the null check avoids
        // refreshing an adapter that does not exist yet.
        if (adapter != null) {
            adapter.refresh();
        }
    }
}
