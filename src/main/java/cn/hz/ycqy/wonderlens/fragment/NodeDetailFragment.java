/*
 * Shows one node, named by a detail string in the arguments, as component groups inside a
 * LinearLayout. loadDetail fetches it through the Api service, and NodeDataConsumer and
 * ThrowableConsumer deliver the outcome to bindNodeData or onLoadError on the main thread; a
 * RefreshEvent on the bus runs the same load. bindNodeData posts a NodeState with mode id, node id
 * and title, keeps the node's scripts and hands the body to a ComponentManager, which also follows
 * pause, resume and destroy. requestScript runs one stored script through JsEngine and feeds its
 * text back to the components.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.BoundActivity;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.component.ComponentManager;
import cn.hz.ycqy.wonderlens.model.LocationList;
import cn.hz.ycqy.wonderlens.model.NodeState;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.c.JsEngine;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.NetWorkFailedView;

import com.google.gson.internal.LinkedTreeMap;

import org.greenrobot.eventbus.Subscribe;

public class NodeDetailFragment extends BaseFragment {

    /**
     * Key for the node request; a null or empty value makes loadDetail do nothing.
     */
    private String detail;

    private ComponentManager contentComponent;
    private NodeState contentModel;
    private LinearLayout contentContainer;
    /**
     * Script source by key, replaced on every bind and read by requestScript.
     */
    private LinkedTreeMap<String, String> scripts;
    private Api api;
    private int modeId;
    private int nodeId;
    private String title;

    /**
     * Only the detail is bundled, so onCreate reads -1 for both ids; the host must be a
     * BaseFragmentActivity, and the tag is "PCF_" plus the detail, e.g. "PCF_42" for detail "42".
     */
    public static void start(Context context, String detail) {
        Bundle bundle = new Bundle();
        bundle.putString("detail", detail);
        ((BaseFragmentActivity) context).replaceFragment(NodeDetailFragment.class, bundle, "PCF_" + detail);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.page_content_layout, null);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.contentContainer);
    }

    private void showError(Throwable throwable) {
        // A network failure replaces all content with a NetWorkFailedView inside a group layout;
        // any other error only shows a short toast and keeps the current content.
        if (LogoUploader.isNetworkError(throwable)) {
            contentContainer.removeAllViews();
            View parent = LayoutInflater.from(context).inflate(R.layout.component_group_layout, contentContainer, false);
            LinearLayout child = (LinearLayout) parent.findViewById(R.id.container);
            contentContainer.addView(parent);
            child.addView(new NetWorkFailedView(context));
        } else {
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Api service exists only from here on, after onCreate built serviceProvider;
        // loadDetail needs it.
        api = serviceProvider.create(Api.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing ids default to -1.
        modeId = bundle.getInt("modeId", -1);
        nodeId = bundle.getInt("nodeId", -1);
        detail = bundle.getString("detail", null);
        LogUtil.logError("detail=" + detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // contentComponent is created in onViewCreated, so this and the pause and resume hand-offs
        // rely on the view having been created.
        contentComponent.destroyAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        contentComponent.pauseAll();
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        // A RefreshEvent posted while resumed reloads this node, since BaseFragment keeps the bus
        // registration only between onResume and onPause.
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        contentComponent.resumeAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once the view exists so it can fill contentContainer; it shares this fragment's
        // Retrofit and EventBus.
        contentComponent = new ComponentManager(context, serviceProvider, eventBus, contentContainer);
    }

    public static NodeDetailFragment newInstance(Bundle bundle) {
        NodeDetailFragment fragment = new NodeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    void bindNodeData(NodeData nodeData) {
        // A node without a header keeps the previous title.
        if (nodeData.header != null) title = nodeData.header.title;
        // The first bind creates and posts the state; later binds post it only when update returns
        // true.
        if (contentModel == null) {
            contentModel = new NodeState(modeId, nodeId, title);
            eventBus.post(contentModel);
        } else {
            boolean updated = contentModel.update(modeId, nodeId, title);
            if (updated) {
                eventBus.post(contentModel);
            }
        }
        this.scripts = nodeData.scripts;
        contentComponent.setGroups(nodeData.body);
    }

    void showText(String text) {
        contentComponent.applyScriptResult(text);
    }

    public void loadDetail() {
        if (!TextUtils.isEmpty(detail)) {
            // subscribeOn runs the request on a new thread, observeOn brings results back to the
            // main thread, and bindToLifecycle ends the subscription at the matching lifecycle
            // event.
            api.getNodeDetail(detail).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.newThread()).compose(bindToLifecycle()).subscribe(NodeDataConsumer.create(this), ThrowableConsumer.create(this));
        }
    }

    public NodeState getContentModel() {
        return contentModel;
    }

    /**
     * Runs the node script registered under the given key and shows its result.
     */
    public void requestScript(String key, String val) {
        // Nothing runs until a node with scripts has been bound.
        if (scripts == null || scripts.size() == 0) {
            return;
        }
        // Each call builds its own JsEngine with a fresh Api service and the detail string.
        JsEngine jsEngine = new JsEngine(getContext(), serviceProvider.create(Api.class), detail);
        String script = scripts.get(key);
        // An unknown key or empty script is ignored; val is the single script argument, and the
        // result returns through ScriptTextCallback to showText.
        if (!TextUtils.isEmpty(script)) {
            jsEngine.callScript(script, ScriptTextCallback.create(this), key, new Object[]{val});
        }
    }

    final void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        showError(throwable);
    }


    public void openBound(LocationList locationList) {
        // Uses the title from the last bind, which is null if no header has been seen.
        BoundActivity.start(getActivity(), title, locationList.ids, locationList.locations);
    }
}
