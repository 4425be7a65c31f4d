/*
 * Lists lenses in pages of ten with pull-to-refresh and load-more, lets the user equip or unequip
 * a lens on the server, and fetches a newly equipped lens's resource package through
 * DownloadService when its files are missing from the downloads cache. Paging works like the
 * history list: offset and pageSize go into the request, offset 0 replaces the adapter's rows,
 * later pages append, and offset advances to the server's from plus size. onCreate only builds
 * views; every onResume refreshes from the first page, so the list reloads each time the screen
 * comes to the front. Equip and unequip requests are serialised by equipBusy. The download service
 * is bound on first need, started from the connection callback, and cancelled and unbound in
 * onDestroy.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.adapter.LensAdapter;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.RefreshLoadMoreListView;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class LensActivity extends BaseFragmentActivity {
    private Toolbar toolbar;
    private RefreshLoadMoreListView listView;

    private LensAdapter adapter;
    /**
     * URL of the most recent resource download; set in downloadResources and used by the service
     * connection and onDestroy to start or cancel that download.
     */
    private String resourceUrl;
    private int offset = 0;
    private int pageSize = 10;
    private LensBean equippedLens;
    /**
     * True while an equip or unequip request is in flight; further equip taps are ignored until
     * its success or error handler clears it.
     */
    private boolean equipBusy = false;

    /**
     * Target directory for downloads, created lazily from FileUtil.getGdxCacheDir and then reused.
     */
    private File resourceFile;
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Set as soon as bindService is called, before any connection exists, so onDestroy knows an
     * unbind is due.
     */
    private boolean downloadBound;
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder arrives asynchronously after bindService, so the download requested
            // before binding is started here.
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.startDownload(resourceFile, resourceUrl, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder.cancelDownload(resourceUrl);
        }
    };

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView = (RefreshLoadMoreListView) findViewById(R.id.lensListView);
        // Lets item content draw outside its row bounds.
        listView.getListView().setClipChildren(false);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        adapter = new LensAdapter(context, itemViewClickListener, itemEquipClickListener);
        View headView = View.inflate(context, R.layout.lens_list_header_layout, null);
        listView.getListView().addHeaderView(headView);
        listView.setAdapter(adapter);
    }

    private void setupNavigation() {
        toolbar.setNavigationOnClickListener(navigationClickListener);
    }


    public static final void start(Activity activity, int from) {
        Intent intent = new Intent(activity, LensActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick(v);
        }
    };

    final void onBackClick(View view) {
        closeWithAnimation();
    }

    /**
     * Clears any colour filter on the navigation icon; onResume posts this call.
     */
    final void clearNavigationIconTint() {
        if (toolbar != null) {
            Drawable icon = toolbar.getNavigationIcon();
            icon.clearColorFilter();
        }
    }

    private View.OnClickListener itemEquipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEquipClick(v);
        }
    };

    private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemViewClick(v);
        }
    };

    final void onItemViewClick(View v) {
        LensBean lens = (LensBean) v.getTag();
        PageActivity.start(this, lens);
        Map<String, String> maps = new HashMap<String, String>(1);

        // The event name tells apart the cases with and without a known equipped lens; the value
        // is "1" only when the tapped lens has the equipped lens's id.
        if (equippedLens == null) {
            maps.put(lens.name, "0");
            TCAgent.onEvent(context, "collection_view", null, maps);
        } else {
            maps.put(lens.name, equippedLens.id == lens.id ? "1" : "0");
            TCAgent.onEvent(context, "collection_view_2", null, maps);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLenses();
        }
    };
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreLenses();
        }
    };

    final void loadMoreLenses() {
        loadLenses();
    }

    final void refreshLenses() {
        offset = 0;
        loadLenses();
    }

    void onEquipClick(View v) {
        if (!equipBusy) {
            equipBusy = true;
            final LensBean lens = (LensBean) v.getTag();
            // The lens's current equip flag picks the direction of the toggle.
            if (lens.equip) {      // equip -> unEquip
                Map<String, String> maps = new HashMap<String, String>(1);
                maps.put(lens.name, "0");
                TCAgent.onEvent(context, "collection_unequip", null, maps);

                retrofit.create(LensApi.class)
                        .lensUnEquip(new RequestBodyBuilder()
                                .put("lensId", lens.id)
                                .toBody())
                        .compose(bindToLifecycle()).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<Object>() {
                    @Override
                    public void _onError(int code, String message) {
                        super._onError(code, message);
                        equipBusy = false;
                    }

                    @Override
                    public void _onNext(Object r) {
                        equipBusy = false;
                        lens.equip = false;
                        // Unequip only updates this row locally; equip instead reloads the whole
                        // list.
                        adapter.updateLens(lens);
                    }
                });


            } else {  //    unEquip -> equip
                Map<String, String> maps = new HashMap<String, String>(1);
                maps.put(lens.name, "0");
                TCAgent.onEvent(context, "collection_equip", null, maps);

                retrofit.create(LensApi.class)
                        .lensEquip(new RequestBodyBuilder()
                                .put("lensId", lens.id)
                                .toBody())
                        .compose(bindToLifecycle()).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<Object>() {
                    @Override
                    public void _onError(int code, String message) {
                        super._onError(code, message);
                        equipBusy = false;
                    }

                    @Override
                    public void _onNext(Object r) {
                        equipBusy = false;
                        lens.equip = true;
                        // Refreshing resets offset to 0, so the list is reloaded from the first
                        // page to show the new state.
                        refreshListener.onRefresh();
                    }
                });
                // Runs as soon as the equip request is sent, without waiting for the server's
                // answer.
                downloadResources(lens);
            }
        }
    }

    private void downloadResources(LensBean lens) {
        // The assignment inside the condition updates resourceUrl before any check, so it changes
        // even when the method then returns. Only URLs starting with http, which includes https,
        // go on.
        if (lens == null || TextUtils.isEmpty(resourceUrl = lens.resUrl) || !resourceUrl.startsWith("http")) {
            return;
        }

        // A true result is taken as a download for this URL already running: the user is told and
        // no second one starts.
        boolean listenerReplaced = DownloadService.replaceListener(resourceUrl, null);
        if (listenerReplaced) {
            Toast.makeText(context, R.string.resource_requesting, Toast.LENGTH_SHORT).show();
            return;
        }

        // every ";"-separated resource key must already be present, otherwise download again
        boolean cacheExists = true;
        String rk = lens.resKey;
        // A null or empty key string leaves cacheExists true, so no download happens; with keys
        // "a;b" and only a present, the missing b forces a download.
        if (!TextUtils.isEmpty(rk)) {
            String[] keys = rk.split(";");
            if (keys != null && keys.length != 0) {
                for (String k : keys) {
                    if (!FileUtil.fileExistsInDownloads(context, k)) {
                        cacheExists = false;
                        break;
                    }
                }
            }
        }

        if (!cacheExists) {
            Toast.makeText(context, R.string.resource_requesting, Toast.LENGTH_SHORT).show();

            if (resourceFile == null) {
                resourceFile = new File(FileUtil.getGdxCacheDir(context));
            }
            // Once bound, downloads start directly; otherwise binding is started and
            // onServiceConnected issues the download.
            if (downloadBinder != null) {
                downloadBinder.startDownload(resourceFile, resourceUrl, null);
            } else {
                Intent intent = new Intent(context, DownloadService.class);
                context.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                downloadBound = true;
            }
        }
    }

    private void closeWithAnimation() {
        // Recorded before finishing, on both the toolbar path and Back.
        TCAgent.onEvent(context, "collection_mini");
        finish();
        this.overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    private void loadLenses() {
        // Besides the lifecycle binding, the subscription is also added to compositeSubscription.
        Subscription subscription =
                retrofit.create(LensApi.class)
                        .lensList(new RequestBodyBuilder().put("from", offset).put("size", pageSize).toBody())
                        .compose(bindToLifecycle())
                        .compose(LogoUploader.scheduledResult())
                        .subscribe(new ResultSubscriber<LensResult>() {
                            @Override
                            public void _onError(int code, String message) {
                                super._onError(code, message);
                                updateRefreshState();
                            }

                            @Override
                            public boolean _onNetWorkFailed() {
                                updateRefreshState();
                                return false;
                            }

                            @Override
                            public void _onNext(LensResult result) {
                                List<LensBean> lenses = result.lenses;
                                if (offset == 0) {
                                    adapter.setLenses(lenses);
                                } else {
                                    adapter.addLenses(lenses);
                                }
                                // With pageSize 10, ten lenses keep load-more on; seven or a null
                                // list switch it off.
                                if (lenses != null && lenses.size() >= pageSize) {
                                    listView.setLoadMoreEnabled(true);
                                } else {
                                    listView.setLoadMoreEnabled(false);
                                }
                                // Advances from the server's echoed from and size, e.g. from 10
                                // and size 10 gives 20.
                                offset = result.from + result.size;
                                updateRefreshState();
                            }
                        });
        compositeSubscription.add(subscription);
    }

    private void updateRefreshState() {
        // Ends a pull refresh if one is showing; otherwise calls startLoadMore, the path for loads
        // not begun by a pull.
        if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        } else {
            listView.startLoadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lens);

        initViews();
        setupNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null binder means the connection never completed, so there is nothing to cancel; a
        // bind made is undone, connected or not.
        if (downloadBinder != null) {
            downloadBinder.cancelDownload(resourceUrl);
        }
        if (downloadBound) {
            context.unbindService(downloadConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the refresh listener directly, so offset resets and the first page loads on every
        // resume, including the first one after onCreate.
        refreshListener.onRefresh();

        // Posted to the decor view so clearNavigationIconTint runs later on the main thread rather
        // than during onResume itself.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                clearNavigationIconTint();
            }
        });
    }
}
