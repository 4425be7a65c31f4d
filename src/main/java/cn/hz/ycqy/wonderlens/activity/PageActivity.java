/*
 * Displays one server-described page. The URL from the launching intent is fetched again on every
 * resume, and the resulting PageData drives a swappable header, an optional footer, and a
 * ViewPager holding one vertical RecyclerView and PageAdapter per page. The header and footer each
 * sit in a ViewStubCompat, and headerType and footerType record which layout is inflated, so a
 * rebind either refreshes the existing views or puts the stub back and inflates another layout.
 * Button taps, footer taps, the onLoad hook and EventBus posts run a named function from
 * pageData.scripts in a JsEngine. Its JSON reply is a list of actions that handleScriptActions
 * applies by editing pageData and calling bindHeader, bindFooter or refreshPages.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.MenuItemView;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.UrlRouter;
import cn.hz.ycqy.wonderlens.adapter.PageAdapter;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.bean.PageFooter;
import cn.hz.ycqy.wonderlens.bean.PageHeader;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.holder.MapValues;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;
import cn.hz.ycqy.wonderlens.model.PageSlideEndEvent;
import cn.hz.ycqy.wonderlens.c.JsEngine;
import cn.hz.ycqy.wonderlens.c.StringCallback;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.BroadcastView;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PageActivity extends BaseFragmentActivity {
  /**
   * Toggled by the navigation menu item. While true, AppConstants.invalidId holds the header's
   * navi nodeId and the item shows the "on" icon; when false, invalidId is reset to -1.
   */
  private boolean navigationActive = false;
  /**
   * Unread count from RecentsCache, refreshed on every page load. The recent menu item shows it
   * only when sourceType is 5.
   */
  private int recentCount = 1;
  /**
   * The "from" extra. 0, 4 and 5 pick the slide animations, 6 picks the fade animations, and any
   * other value keeps the default transitions, both on start and in exitPage.
   */
  private int sourceType;
  /**
   * Index of a page that handleScriptActions has just removed, or -1 when no removal is pending.
   * The pager adapter reads it to destroy that page and clears it once the page is gone.
   */
  private int removedPosition = -1;

  /**
   * Read from the intent in onCreate. loadPageData does nothing while it is empty, and the
   * JsEngine is created with it.
   */
  private String pageUrl;
  private PageData pageData;
  private PageHeader header;
  private PageFooter footer;
  /**
   * Script function taken from header.getOnClick() each time a story, event or node header is
   * refreshed. onButtonClick flattens header.button into its parameters before running it.
   */
  private PageData.Function buttonFunction;
  private Api api;
  /**
   * Created on the first scriptFunction call that finds scripts, then reused for every later call,
   * and destroyed in onDestroy.
   */
  private JsEngine scriptRunner;

  private MenuItemView recentMenuProvider;
  /**
   * Built on the first restart action and only reshown afterwards. The positive button's lambda
   * keeps the URL captured when the dialog was built.
   */
  private AlertDialog restartDialog;
  /**
   * Subtracted in updateTitleColor so the collapse range ends where the toolbar meets the status
   * bar.
   */
  private int statusBarHeight;

  private ArgbEvaluator colorEvaluator;
  /**
   * Rebuilt on each app bar offset change while the header type is "event". It stays null until
   * the first such change, and onPrepareOptionsMenu and onResume apply it to icons.
   */
  private PorterDuffColorFilter colorFilter;

  /**
   * Recorded once, on the first resume only, because it is written only while still 0.
   */
  private long resumeTime;

  //view clips
  private AppBarLayout appBarLayout;
  /**
   * Once inflated, the stub has no parent. bindHeader uses that to detect an existing header view,
   * and replaceHeaderView puts the stub back in its place.
   */
  private ViewStubCompat headerStub;
  private View divideView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private BroadcastView broadcastView;
  private ViewStubCompat footerStub;
  /**
   * Holds "none", the secondaryType of the inflated header, or null right after replaceHeaderView.
   * bindHeader and updateHeaderViews compare it with header.secondaryType to decide between
   * refreshing the views and inflating a new layout.
   */
  private String headerType;
  private String footerType;

  //header views
  private Toolbar toolbar;
  private View headerView;
  private View footerView;
  private ImageView backgroundImage;
  private ImageView foregroundImage;
  private ImageView iconImage;
  private TextView titleView;
  private TextView tagView;
  private TextView authorView;
  private TextView countView;
  /**
   * The four story logo views in ivFirst..ivFour order. updateHeaderViews fills them starting from
   * the last one.
   */
  private List<ImageView> logoImages;
  private ButtonLayout stateLayout;
  private TextView focusView;
  private TextView subTitleView;
  private ButtonLayout actionLayout;

  //footer views
  private TextView footerContent;
  private TextView footerEnter;
  private ImageView footerIcon;

  /**
   * Scratch buffer shared by the header joins. It is cleared with setLength(0) before each join.
   */
  private StringBuilder textBuilder;
  private CropCircleTransformation imageTransform;
  private CornerTransform spacingDecoration;

  /**
   * The adapter and recycler of the page on screen. They are set for page 0 when it is
   * instantiated and on every page selection, and they are nulled when that page is removed.
   */
  private PageAdapter currentAdapter;
  private RecyclerView currentRecycler;
  /**
   * Both lists are indexed by page position and may contain null gaps. destroyItem removes an
   * entry for a removed page so that later pages shift down one index, matching pageData's
   * renumbering.
   */
  private List<PageAdapter> sectionAdapters;
  private List<RecyclerView> pageRecyclers;

  /**
   * Each page object is the RecyclerView itself, so isViewFromObject only needs an identity check.
   */
  private PagerAdapter pagerAdapter =
      new PagerAdapter() {

        @Override public int getItemPosition(Object object) {
          if (object instanceof View) {
            // The tag holds the page position written in instantiateItem. Only the page that
            // handleScriptActions just removed reports POSITION_NONE, so the ViewPager destroys
            // that one page on the next data-set change. A later page whose cached recycler
            // shifted down with that removal reports its new index.
            int position = (int) ((View) object).getTag();
            if (position == removedPosition) {
              System.out.println("position none---------------->" + position);
              return POSITION_NONE;
            }
            int index = pageRecyclers.indexOf(object);
            if (index != -1 && index != position) {
              ((View) object).setTag(index);
              return index;
            }
          }
          System.out.println("position unchange---------------->" + object);
          // The default returns POSITION_UNCHANGED, so every page not removed or shifted keeps its
          // slot.
          return super.getItemPosition(object);
        }

        @Override public int getCount() {
          // Zero until the first load arrives, so the ViewPager creates no pages while pageData is
          // null.
          return pageData == null ? 0 : pageData.getPageCount();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
          return view == object;
        }

        @Override public CharSequence getPageTitle(int position) {
          // TabLayout reads these titles through setupWithViewPager. This is only reached when
          // getCount is above zero, so pageData is already set.
          return pageData.getPageTitle(position);
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
          System.out.println("instantiateItem---------------->" + position);
          RecyclerView recyclerView;
          // pageRecyclers and sectionAdapters are caches indexed by page position. A page
          // instantiated again reuses its recycler and adapter, and skipped positions are padded
          // with null so that a distant page can be stored at its own index.
          if (position < pageRecyclers.size()) {
            recyclerView = pageRecyclers.get(position);
          } else {
            recyclerView = null;
          }
          if (recyclerView == null) {
            recyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.page_vertical_layout, null);
            while (pageRecyclers.size() <= position) {
              pageRecyclers.add(null);
            }
            pageRecyclers.set(position, recyclerView);
          }
          container.addView(recyclerView);
          // The position tag is read back by getItemPosition to find the removed page and pages
          // that have shifted.
          recyclerView.setTag(position);
          PageAdapter pageAdapter;
          if (position < sectionAdapters.size()) {
            pageAdapter = sectionAdapters.get(position);
          } else {
            pageAdapter = null;
          }
          if (pageAdapter == null) {
            pageAdapter = new PageAdapter(context, eventBus, retrofit);
            while (sectionAdapters.size() <= position) {
              sectionAdapters.add(null);
            }
            sectionAdapters.set(position, pageAdapter);
          }
          if (position == 0) { //在第一页时，作为默认页进行认定
            currentAdapter = pageAdapter;
            currentRecycler = recyclerView;
          }
          // The layout manager and adapter are attached on every instantiation, including for a
          // reused recycler, and the page's sections are refreshed together with the page title.
          recyclerView
              .setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
          recyclerView.setAdapter(pageAdapter);
          pageAdapter.updateSectionsTitled(pageData.getSectionList(position), pageData.title);
          return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
          if (!(object instanceof View)) {
            return;
          }
          viewGroup.removeView((View) object);
          System.out.println("deletes------------->" + position);
          if (position != removedPosition) {
            return;
          }
          // Cleared first, so later destroy calls for other positions leave the caches alone.
          removedPosition = -1;
          System.out.println("delete  destory------------->" + position);
          PageAdapter removedAdapter;
          if (position < sectionAdapters.size()) {
            removedAdapter = sectionAdapters.remove(position);
          } else {
            removedAdapter = null;
          }
          if (removedAdapter == currentAdapter) {
            currentAdapter = null;
          }
          if (removedAdapter != null) {
            // The removed page's holders are released because its adapter is no longer reachable
            // from the lists.
            removedAdapter.releaseHolders();
          }
          RecyclerView removedRecycler;
          if (position < pageRecyclers.size()) {
            removedRecycler = pageRecyclers.remove(position);
          } else {
            removedRecycler = null;
          }
          if (removedRecycler == currentRecycler) {
            currentRecycler = null;
          }
          removedRecycler.removeAllViews();
        }
      };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Pauses the holders of the page being left, switches the current pair to the cached entries
    // at the new position, then resumes the new page and refreshes its sections from pageData.
    @Override public void onPageSelected(int position) {
      if (currentAdapter != null) {
        currentAdapter.pauseHolders();
      }
      currentRecycler = pageRecyclers.get(position);
      currentAdapter = sectionAdapters.get(position);
      currentAdapter.resumeHolders();
      currentAdapter.updateSections(pageData.getSectionList(position));
    }
  };

  /**
   * Method references are kept in fields so the same listener instances are registered and reused
   * across header and footer inflations.
   */
  private Toolbar.OnMenuItemClickListener menuItemListener = this::onMenuItemSelected;
  private AppBarLayout.OnOffsetChangedListener offsetListener = this::updateTitleColor;
  private View.OnClickListener buttonClickListener = this::onButtonClick;
  private View.OnClickListener footerClickListener = this::onFooterClick;
  private View.OnClickListener recentClickListener = this::onRecentClick;
  private StringCallback scriptListener = this::handleScriptActions;
  private Subscription pageSubscription;
  private Action1<PageData> pageDataAction = this::onPageDataLoaded;

  /**
   * Lens entries always open with sourceType 0, which gives the slide animation.
   */
  public static void start(Activity activity, LensBean data) {
    start(activity, data.pageUrl, 0);
  }

  public static void start(Activity activity, NodeBean data, int sourceType) {
    // Only the first of the node's page URLs is opened.
    start(activity, data.pageUrls.get(0), sourceType);
  }

  public static void start(Activity activity, Recent recent, int sourceType) {
    start(activity, recent.pageUrl, sourceType);
  }

  /**
   * Puts the "from" and "pageUrl" extras that onCreate reads back. The enter animation is chosen
   * as in exitPage: 0, 4 and 5 slide in from the right, 6 fades in from the center.
   */
  public static void start(Activity activity, String url, int sourceType) {
    Intent starter = new Intent(activity, PageActivity.class);
    starter.putExtra("from", sourceType);
    starter.putExtra("pageUrl", url);
    activity.startActivity(starter);
    if (sourceType == 5
        || sourceType == 0
        || sourceType == 4) {
      activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    } else if (sourceType == 6) {
      activity.overridePendingTransition(R.anim.fade_in_from_center, R.anim.ani_no);
    }
  }

  /**
   * The collapse ratio is |verticalOffset| divided by (first child height - toolbar height -
   * status bar height), capped at 1. For example, a 600 px header, a 150 px toolbar and a 50 px
   * status bar give a range of 400, so an offset of -200 yields 0.5 and -500 is capped at 1. The
   * title turns white only from 0.96 on, or always when there is no header.
   */
  void updateTitleColor(AppBarLayout view, int verticalOffset) {
    if (toolbar == null) {
      return;
    }
    float offsetCoefficient = Math.abs(verticalOffset * 1f / (
        view.getChildAt(0).getHeight() - toolbar.getHeight() - statusBarHeight));
    if (offsetCoefficient > 1) {
      offsetCoefficient = 1;
    }
    int progressColor;
    if ("event".equals(headerType)) {
      // For event headers, the navigation icon tint blends from black at ratio 0 to white at ratio
      // 1.
      progressColor =
          (int) colorEvaluator.evaluate(offsetCoefficient, Color.BLACK, Color.WHITE);
      colorFilter =
          new PorterDuffColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
      toolbar.getNavigationIcon().setColorFilter(colorFilter);
      // Rebuilds the menu so onPrepareOptionsMenu applies the new filter to the share, navigation
      // and recent icons.
      invalidateOptionsMenu();
    }
    if ("none".equals(headerType)) {
      toolbar.setTitleTextColor(Color.WHITE);
    } else if (offsetCoefficient >= 0.96f) {
      toolbar.setTitleTextColor(Color.WHITE);
    } else {
      toolbar.setTitleTextColor(Color.TRANSPARENT);
    }
  }

  void onNavigationClick(View view) {
    exitPage();
  }

  /**
   * Used as the success handler for every sendRequest, whether it pulled or pushed. It reloads the
   * page so the restarted state is shown.
   */
  void onRestartSuccess(ResponseBody responseBody) {
    Toast.makeText(context, R.string.story_restarted, Toast.LENGTH_LONG).show();
    loadPageData();
  }

  /**
   * Steps run in a fixed order. The data is stored and the recent entry marked, the header and
   * footer are bound from pageData's own maps (a null argument), the pager is refreshed, and only
   * then is the onLoad script run. Without an onLoad script, the current page's sections are
   * refreshed directly with the page title.
   */
  void onPageDataLoaded(PageData data) {
    pageData = data;
    RecentsCache.setCurrentRecent(context, pageUrl);
    // Only the first value of the unread summary pair is used as the count.
    recentCount = RecentsCache.getUnreadSummary(context).first;
    bindHeader((HashMap<String, Object>) null);
    bindFooter((HashMap<String, Object>) null);
    refreshPages();
    if (data.onLoad != null) {
      data.onLoad.flatParamList(null);
      scriptFunction(data.onLoad);
    } else if (currentAdapter != null) {
      currentAdapter.updateSectionsTitled(data.getSectionList(viewPager.getCurrentItem()), data.title);
    }
  }

  /**
   * Maps a button's data map onto a ButtonLayout: the icon URL and text, a right icon only for the
   * "triangle" secondaryType, and a style value. A locked button gets View.VISIBLE, the "line"
   * style gets View.GONE, and anything else gets 1.
   */
  private void bindButton(ButtonLayout btn, HashMap<String, Object> buttonData) {
    String icon = MapValues.getString(buttonData, "icon");
    String content = MapValues.getString(buttonData, "content");
    btn.setIconUrl(icon);
    btn.setContentText(content);
    if ("triangle".equals(MapValues.getString(buttonData, "secondaryType"))) {
      btn.setRightIconVisible(true);
    } else {
      btn.setRightIconVisible(false);
    }
    if (MapValues.getBoolean(buttonData, "locked")) {
      btn.setStyle(View.VISIBLE);
    } else {
      if ("line".equals(MapValues.getString(buttonData, "style"))) {
        btn.setStyle(View.GONE);
      } else {
        btn.setStyle(1);
      }
    }
  }

  /**
   * The script URL carries its own query parameters. "url" is the target, and a non-empty "body"
   * is sent as JSON through push; otherwise pull is used. Work runs on a new thread, and the
   * results arrive on the main thread until the lifecycle binding ends.
   */
  void sendRequest(String url) {
    Map<String, String> params = AppUtils.QueryParser.parse(url);
    final String urlExtra = params.get("url");
    String requestBody = params.get("body");
    (TextUtils.isEmpty(requestBody)
        ? retrofit.create(Api.class).pull(urlExtra)
        : retrofit.create(Api.class)
            .push(urlExtra, RequestBody.create(RequestBodyBuilder.jsonType, requestBody)))
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.newThread())
        .subscribe(this::onRestartSuccess, this::onRestartFailure);
  }

  /**
   * Callback for the restart dialog's positive button. It sends the restart URL that the dialog
   * captured.
   */
  void onRestartConfirm(String url, DialogInterface dialogInterface, int i) {
    sendRequest(url);
  }

  /**
   * Navigation toggles navigationActive and rebuilds the menu so the icon swaps. The item is only
   * visible when header.navi exists, so its nodeId is available here. Share passes header.share to
   * the screenshot screen. Every item reports the click as handled.
   */
  boolean onMenuItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menuNavigation:
        if (navigationActive) {
          navigationActive = false;
          AppConstants.invalidId = -1;
        } else {
          TCAgent.onEvent(context, "page_navi");
          navigationActive = true;
          AppConstants.invalidId = header.navi.nodeId;
        }
        invalidateOptionsMenu();
        break;
      case R.id.menuShare:
        ScreenShotShareActivity.start(context, header.share);
        break;
    }
    return true;
  }

  /**
   * Called from onCreate after the cache lists exist, since the pager adapter uses them. With
   * pageData still null the count is 0, so no pages are created yet. The tabs are set up after the
   * adapter so that they follow it.
   */
  private void initViews() {
    appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    headerStub = (ViewStubCompat) findViewById(R.id.headerViewStubCompat);
    divideView = findViewById(R.id.divideView);
    tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    broadcastView = (BroadcastView) findViewById(R.id.broadcastView);
    footerStub = (ViewStubCompat) findViewById(R.id.buttonViewStubCompat);

    appBarLayout.addOnOffsetChangedListener(offsetListener);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    tabLayout.setupWithViewPager(viewPager);

    viewPager.setCurrentItem(0);
  }

  /**
   * Same extras as start, but with no animation and the caller finished, so the new page replaces
   * the current one. Used for the "forward" action.
   */
  public static void startAndFinish(Activity activity, String url, int sourceType) {
    Intent starter = new Intent(activity, PageActivity.class);
    starter.putExtra("from", sourceType);
    starter.putExtra("pageUrl", url);
    activity.startActivity(starter);
    activity.overridePendingTransition(R.anim.ani_no, R.anim.ani_no);
    activity.finish();
  }

  void onFocusClick(View view) {
    // The tag holds the focus nodeId set in updateHeaderViews, and the focus screen opens with
    // source 4.
    FocusActivity.start(context, (int) view.getTag(), pageData.title, 4);
  }

  /**
   * Applies the engine's reply in list order. Each action is picked by its action name. An _id of
   * "header" or "footer" targets those parts, and any other _id is passed to pageData, whose -1
   * result means nothing changed and skips refreshPages. After the loop, the current page's
   * sections are refreshed.
   */
  private void handleScriptActions(String content) {
    List<PageData.ScriptAction> scripts =
        new Gson().fromJson(content, new TypeToken<List<PageData.ScriptAction>>() {
        }.getType());
    // A null parse result counts as zero actions.
    int count = scripts == null ? 0 : scripts.size();
    for (int i = 0; i < count; i++) {
      PageData.ScriptAction action = scripts.get(i);
      String op = action.action;
      String flag = action._id;
      if ("update".equals(op)) {
        if ("header".equals(flag)) {
          bindHeader(action.asChild());
        } else if ("footer".equals(flag)) {
          bindFooter(action.asChild());
        } else if (pageData.update(action) != -1) {
          refreshPages();
        }
      } else if ("remove".equals(op)) {
        if ("header".equals(flag)) {
          pageData.header = null;
          bindHeader((HashMap<String, Object>) null);
        } else if ("footer".equals(flag)) {
          pageData.footer = null;
          bindFooter((HashMap<String, Object>) null);
        } else {
          // Stored before refreshPages, so that getItemPosition reports POSITION_NONE for this
          // page during the data-set change.
          removedPosition = pageData.remove(action);
          if (removedPosition != -1) {
            refreshPages();
          }
        }
      } else if ("addChild".equals(op)) {
        if (pageData.addChild(action) != -1) {
          refreshPages();
        }
      } else if ("addBrother".equals(op)) {
        if ("header".equals(flag)) {
          // A header or footer is only added when none exists yet. The map is stored on pageData
          // and then bound through the normal path.
          if (header == null) {
            pageData.header = action.asChild();
            bindHeader((HashMap<String, Object>) null);
          }
        } else if ("footer".equals(flag)) {
          if (footer == null) {
            pageData.footer = action.asChild();
            bindFooter((HashMap<String, Object>) null);
          }
        } else if (pageData.addBrother(action) != -1) {
          refreshPages();
        }
      } else if ("refresh".equals(op)) {
        // Fetches the whole page again from the server.
        loadPageData();
      } else if ("openNewPage".equals(op)) {
        PageActivity.start(this, action.pageUrl, 4);
      } else if ("openHtmlPage".equals(op)) {
        WebViewActivity.openUrl(this, action.pageUrl);
      } else if ("forward".equals(op)) {
        PageActivity.startAndFinish(this, action.pageUrl, 4);
      } else if ("openNativePage".equals(op)) {
        String url = action.pageUrl;
        // An empty URL returns from the whole method. The remaining actions and the final section
        // refresh are skipped.
        if (TextUtils.isEmpty(url)) {
          return;
        }
        if (url.startsWith("native://story/restart")) {
          if (restartDialog != null) {
            restartDialog.show();
            // continue moves on to the next action, skipping the dialog setup below.
            continue;
          }
          restartDialog =
              new AlertDialog.Builder(context).setMessage(R.string.hint_story_restart)
                  .setNegativeButton(R.string.cancel, null)
                  .setPositiveButton(R.string.restart,
                      (dialogInterface, which) -> onRestartConfirm(url, dialogInterface, which))
                  .show();
          // The dialog's buttons only exist after show(), so they are colored afterwards.
          restartDialog.getButton(
              DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
          restartDialog.getButton(
              DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_gray));
        } else {
          UrlRouter.route(this, url, 4);
        }
      } else if ("toast".equals(op)) {
        Toast.makeText(this, action.content, Toast.LENGTH_LONG).show();
      }
    }
    if (currentAdapter != null) {
      currentAdapter.updateSections(pageData.getSectionList(viewPager.getCurrentItem()));
    }
  }

  private void onRestartFailure(Throwable throwable) {
    Toast.makeText(context, R.string.story_restarted_failure, Toast.LENGTH_LONG).show();
  }

  /**
   * A null map means pageData's own header; otherwise the header is built from the given map. If a
   * header view is already inflated and its type still matches, only the views are refreshed.
   * Otherwise the stub is restored and the layout for the type is inflated, with its views looked
   * up on the activity. An unknown type returns with the stub left uninflated.
   */
  private void bindHeader(HashMap<String, Object> data) {
    if (data == null) {
      header = pageData.getHeader();
    } else {
      header = pageData.getHeader(data);
    }
    RecentsCache.updateRecentHeader(context, pageUrl, header);
    // The stub only has no parent after it has been inflated, so this branch only runs when a
    // header view is already in the layout.
    if (headerStub.getParent() == null) { //已经被展开了,检测是否需要更换,还是重新赋值
      if ((header == null && "none".equals(headerType)) || (header != null && header.secondaryType
          .equals(headerType))) {
        updateHeaderViews();
        return;
      }
      //替换
      replaceHeaderView();
    }
    if (header == null) {
      headerType = "none";
      headerStub.setLayoutResource(R.layout.page_header_none);
      headerView = headerStub.inflate();
    } else if ("story".equals(header.secondaryType)) {
      headerStub.setLayoutResource(R.layout.page_header_story);
      headerView = headerStub.inflate();
      backgroundImage = (ImageView) findViewById(R.id.ivBackground);
      tagView = (TextView) findViewById(R.id.tvTag);
      authorView = (TextView) findViewById(R.id.tvAuthor);
      countView = (TextView) findViewById(R.id.tvCount);
      stateLayout = (ButtonLayout) findViewById(R.id.stateLayout);
      stateLayout.setOnClickListener(buttonClickListener);
      logoImages = new ArrayList<>();
      logoImages.add((ImageView) findViewById(R.id.ivFirst));
      logoImages.add((ImageView) findViewById(R.id.ivSecond));
      logoImages.add((ImageView) findViewById(R.id.ivThird));
      logoImages.add((ImageView) findViewById(R.id.ivFour));
    } else if ("event".equals(header.secondaryType)) {
      headerStub.setLayoutResource(R.layout.page_header_event);
      headerView = headerStub.inflate();
      foregroundImage = (ImageView) findViewById(R.id.ivForeground);
      subTitleView = (TextView) findViewById(R.id.tvSubTitle);
      actionLayout = (ButtonLayout) findViewById(R.id.sbAction);
      actionLayout.setOnClickListener(buttonClickListener);
    } else if ("node".equals(header.secondaryType)) {
      headerStub.setLayoutResource(R.layout.page_header_node);
      headerView = headerStub.inflate();
      backgroundImage = (ImageView) findViewById(R.id.ivBackground);
      foregroundImage = (ImageView) findViewById(R.id.ivForeground);
      iconImage = (ImageView) findViewById(R.id.ivIcon);
      focusView = (TextView) findViewById(R.id.tvFocus);
      focusView.setOnClickListener(this::onFocusClick);
      subTitleView = (TextView) findViewById(R.id.tvSubTitle);
      actionLayout = (ButtonLayout) findViewById(R.id.sbAction);
      actionLayout.setOnClickListener(buttonClickListener);
    } else {
      return;
    }
    // After replaceHeaderView, headerType is null, so the new type is recorded here. The "none"
    // case was already set above.
    if (TextUtils.isEmpty(headerType)) {
      headerType = header.secondaryType;
    }

    titleView = (TextView) findViewById(R.id.tvTitle);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // The toolbar is part of the inflated header layout, so it is registered and wired again after
    // every inflation.
    setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationOnClickListener(this::onNavigationClick);
    toolbar.setOnMenuItemClickListener(menuItemListener);
    StatusBarUtil.setTranslucentForImageView(this, toolbar);
    updateHeaderViews();
  }

  /**
   * Any earlier page request is removed from the composite before the new one is added, so
   * repeated resumes keep only the latest request. Failures are only printed.
   */
  private void loadPageData() {
    if (TextUtils.isEmpty(pageUrl)) {
      return;
    }
    if (api == null) {
      api = retrofit.create(Api.class);
    }
    compositeSubscription.remove(pageSubscription);
    pageSubscription = api.getPageData(pageUrl)
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.newThread())
        .subscribe(pageDataAction, PageActivity::printError);
    compositeSubscription.add(pageSubscription);
  }

  void onRecentClick(View view) {
    HashMap<String, String> hashMap = new HashMap<>(1);
    // The unread count is sent as a string in the analytics map before the recents screen opens.
    hashMap.put("unread", RecentsCache.getUnreadSummary(context).first + "");
    TCAgent.onEvent(context, "page_to_tag", null, hashMap);
    RecentsActivity.start(this);
  }

  static void printError(Throwable throwable) {
    throwable.printStackTrace();
  }

  /**
   * Puts the stub back at the header's old child index, so the next inflate lands in the same
   * place. headerType is cleared so that bindHeader records the new type.
   */
  private void replaceHeaderView() {
    if (headerStub.getParent() == null) {
      ViewGroup headerParent = (ViewGroup) headerView.getParent();
      int index = headerParent.indexOfChild(headerView);
      headerParent.removeView(headerView);
      headerParent.addView(headerStub, index);
      headerType = null;
    }
  }

  /**
   * The footer's script parameters are flattened from the raw footer map in pageData.
   */
  final void onFooterClick(View view) {
    System.out.println("footer click------------------->");
    if (footer != null && footer.onClick != null) {
      footer.onClick.flatParamList(pageData.footer);
      scriptFunction(footer.onClick);
    }
  }

  /**
   * The toolbar title is always updated. The rest only runs when a header exists and its type
   * matches the inflated layout, because only then are that layout's views bound. The navigation
   * tint is cleared here and reapplied on the next offset change for event headers.
   */
  private void updateHeaderViews() {
    toolbar.setTitle(pageData.title);
    if (header == null || !headerType.equals(header.secondaryType)) {
      return;
    }
    toolbar.getNavigationIcon().setColorFilter(null);
    invalidateOptionsMenu();
    titleView.setText(header.title);
    if ("story".equals(header.secondaryType)) {
      Glide.with(context).load(header.background).into(backgroundImage);
      textBuilder.setLength(0);
      // Labels are joined with a trailing space after each one, and line contents are joined the
      // same way for the author text.
      int count = header.labels == null ? 0 : header.labels.size();
      for (int i = 0; i < count; i++) {
        textBuilder.append(header.labels.get(i)).append(" ");
      }
      tagView.setText(textBuilder.toString());
      textBuilder.setLength(0);
      count = header.lines == null ? 0 : header.lines.size();
      for (int i = 0; i < count; i++) {
        textBuilder.append(header.lines.get(i).content).append(" ");
      }
      authorView.setText(textBuilder.toString());
      countView.setText(header.amount);
      //logoview
      count = 0;
      // Views are filled from ivFour backward. With 2 logos, ivFour and ivThird show logos 0 and
      // 1, and the others are hidden. With 4 or more logos, ivFour to ivSecond show logos 0 to 2,
      // and ivFirst shows the "more" icon.
      for (int i = 3; i >= 0; i--) {
        ImageView logoView = logoImages.get(i);
        if (header.logos == null || count >= header.logos.size()) {
          logoView.setVisibility(View.GONE);
        } else {
          logoView.setVisibility(View.VISIBLE);
          if (count == 3) {
            logoView.setImageResource(R.drawable.icon_more_horizontal);
          } else {
            Glide.with(context)
                .load(header.logos.get(count))
                .bitmapTransform(imageTransform)
                .into(logoView);
          }
          count++;
        }
      }
      buttonFunction = header.getOnClick();
      bindButton(stateLayout, header.button);
    } else if ("event".equals(header.secondaryType)) {
      Glide.with(context).load(header.foreground).bitmapTransform(spacingDecoration).into(foregroundImage);
      textBuilder.setLength(0);
      // Lines are separated by newlines with none after the last, so "a", "b", "c" become
      // "a\nb\nc".
      int count = header.lines == null ? 0 : header.lines.size();
      for (int i = 0; i < count; i++) {
        textBuilder.append(header.lines.get(i).content);
        if (i < count - 1) {
          textBuilder.append("\n");
        }
      }
      subTitleView.setText(textBuilder.toString());
      buttonFunction = header.getOnClick();
      if (header.button == null) {
        actionLayout.setVisibility(View.GONE);
      } else {
        actionLayout.setVisibility(View.VISIBLE);
        bindButton(actionLayout, header.button);
      }
    } else if ("node".equals(header.secondaryType)) {
      Glide.with(context).load(header.background).into(backgroundImage);
      Glide.with(context).load(header.foreground).bitmapTransform(imageTransform).into(foregroundImage);
      // The small icon is hidden when the sub-foreground URL is empty.
      String subIconUrl = header.subForeground;
      if (TextUtils.isEmpty(subIconUrl)) {
        iconImage.setVisibility(View.GONE);
      } else {
        iconImage.setVisibility(View.VISIBLE);
        Glide.with(context).load(subIconUrl).bitmapTransform(imageTransform).into(iconImage);
      }
      if (header.focus == null) {
        focusView.setVisibility(View.GONE);
      } else {
        focusView.setVisibility(View.VISIBLE);
        focusView.setText(header.focus.content);
        // The nodeId tag is read back by onFocusClick.
        focusView.setTag(header.focus.nodeId);
      }
      subTitleView.setText(header.content);
      buttonFunction = header.getOnClick();
      if (header.button == null) {
        actionLayout.setVisibility(View.GONE);
      } else {
        actionLayout.setVisibility(View.VISIBLE);
        bindButton(actionLayout, header.button);
      }
    }
  }

  /**
   * A "scan" header opens MainActivity with the openCamera extra and also calls
   * MainActivity.openCamera. Any other header runs buttonFunction with header.button as its
   * parameters.
   */
  final void onButtonClick(View view) {
    if ("scan".equals(header.getSecondaryType())) {
      Intent intent = new Intent(context, MainActivity.class);
      intent.putExtra("openCamera", true);
      context.startActivity(intent);
      MainActivity.openCamera(context);
      return;
    }
    if (buttonFunction != null) {
      buttonFunction.flatParamList(header.button);
      scriptFunction(buttonFunction);
    }
  }

  /**
   * Restores the footer stub at the footer's index and hides the broadcast view, which
   * updateFooterViews shows only for a footer with broadcast data. footerType is cleared so the
   * next type is recorded.
   */
  private void replaceFooterView() {
    if (footerStub.getParent() == null) {
      ViewGroup footerParent = (ViewGroup) footerView.getParent();
      int index = footerParent.indexOfChild(footerView);
      footerParent.removeView(footerView);
      footerParent.addView(footerStub, index);
      broadcastView.setVisibility(View.GONE);
      footerType = null;
    }
  }

  private void updateFooterViews() {
    // Like the header, this is only bound when the inflated layout matches the footer's type.
    if (footer == null || !footerType.equals(footer.secondaryType)) {
      return;
    }
    if (footer.broadcast == null) {
      broadcastView.setVisibility(View.GONE);
    } else {
      broadcastView.setVisibility(View.VISIBLE);
      broadcastView.setData(footer.broadcast);
    }
    if ("more".equals(footer.secondaryType)) {
      // A "more" footer shows a circle-cropped icon, its content and its button text. A "button"
      // footer only has the content text.
      Glide.with(context).load(footer.icon).bitmapTransform(imageTransform).into(footerIcon);
      footerContent.setText(footer.content);
      footerEnter.setText(footer.buttonContent);
    } else if ("button".equals(footer.secondaryType)) {
      footerContent.setText(footer.content);
    }
  }

  /**
   * Finishes with the exit animation that mirrors the one chosen in start.
   */
  private void exitPage() {
    finish();
    if (sourceType == 5 || sourceType == 0 || sourceType == 4) {
      overridePendingTransition(0, R.anim.slide_out_to_right);
    } else if (sourceType == 6) {
      finish();
      overridePendingTransition(0, R.anim.fade_out_to_center);
      HashMap<String, String> hashMap = new HashMap<>(1);
    }
  }

  public void refreshPages() {
    // Tabs and the divider are shown only when pageData.mapping() exceeds 1.
    if (pageData.mapping() > 1) {
      divideView.setVisibility(View.VISIBLE);
      tabLayout.setVisibility(View.VISIBLE);
    } else {
      divideView.setVisibility(View.GONE);
      tabLayout.setVisibility(View.GONE);
    }
    // This triggers getItemPosition for every cached page, which is where a removed page is
    // dropped. After that, the pager jumps to pageData's selected page unless it is -1.
    pagerAdapter.notifyDataSetChanged();
    if (pageData.getSelected() != -1) {
      viewPager.setCurrentItem(pageData.getSelected());
    }
  }

  /**
   * Follows the same reuse or replace pattern as bindHeader. A null footer inflates nothing and
   * only marks footerType "none", removing any footer view that was shown before. Unknown types
   * return with the stub restored.
   */
  public void bindFooter(HashMap<String, Object> data) {
    if (data == null) {
      footer = pageData.getFooter();
    } else {
      footer = pageData.getFooter(data);
    }
    if (footerStub.getParent() == null) { //已经被展开了,检测是否需要更换,还是重新赋值
      if ((footer != null && footer.secondaryType.equals(footerType))) {
        updateFooterViews();
        return;
      }
      //替换
      replaceFooterView();
    }
    if (footer == null) {
      footerType = "none";
    } else {
      if ("button".equals(footer.secondaryType)) {
        footerStub.setLayoutResource(R.layout.page_footer_button);
        footerView = footerStub.inflate();
        footerContent = (TextView) findViewById(R.id.tvFooterContent);
      } else if ("more".equals(footer.secondaryType)) {
        footerStub.setLayoutResource(R.layout.page_footer_more);
        footerView = footerStub.inflate();
        footerIcon = (ImageView) findViewById(R.id.ivFooterIcon);
        footerContent = (TextView) findViewById(R.id.tvFooterContent);
        footerEnter = (TextView) findViewById(R.id.tvFooterEnter);
      } else {
        return;
      }
      // "none" is overwritten as well, since it has no layout of its own.
      if (TextUtils.isEmpty(footerType) || "none".equals(footerType)) {
        footerType = footer.secondaryType;
      }
      if (footerView != null) {
        footerView.setOnClickListener(footerClickListener);
      }
      updateFooterViews();
    }
  }

  @Override public void finishAfterTransition() {
    super.finishAfterTransition();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The caches and helpers are created before initViews, because the pager adapter reads them.
    // The page itself is first loaded in onResume.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_page);
    Intent intent = getIntent();
    sourceType = intent.getIntExtra("from", 0);

    pageUrl = intent.getStringExtra("pageUrl");

    textBuilder = new StringBuilder();
    imageTransform = new CropCircleTransformation(context);

    // The 10 dp corner radius for event foregrounds is converted to pixels for the current
    // display.
    spacingDecoration =
        new CornerTransform(context, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            10f, context.getResources().getDisplayMetrics()), 0, CornerTransform.CornerType.ALL);

    sectionAdapters = new ArrayList<>();
    pageRecyclers = new ArrayList<>();

    colorEvaluator = new ArgbEvaluator();
    statusBarHeight = AppUtils.getStatusBarHeight(this);

    initViews();
  }

  /**
   * Left empty. The status bar is set up in bindHeader after each header inflate.
   */
  @Override protected void setStatusBar() {
  }

  /**
   * The recent item gets a custom action view that shows the unread badge. Its visibility and
   * count are set in onPrepareOptionsMenu.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = new MenuInflater(context);
    menuInflater.inflate(R.menu.activity_page, menu);

    recentMenuProvider = new MenuItemView(context);
    recentMenuProvider.setClickListener(recentClickListener);
    MenuItemCompat.setActionView(menu.findItem(R.id.menuRecent), recentMenuProvider);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Releases the script engine and the holders of every cached page adapter, then clears the
   * recycler cache.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (scriptRunner != null) {
      scriptRunner.destroy();
    }
    if (currentAdapter != null) {
      currentAdapter.releaseHolders();
    }
    int count = sectionAdapters == null ? 0 : sectionAdapters.size();
    for (int i = 0; i < count; i++) {
      if (sectionAdapters.get(i) != null) {
        sectionAdapters.get(i).releaseHolders();
      }
    }
    if (pageRecyclers != null) {
      pageRecyclers.clear();
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through exitPage so the exit animation matches the entry one.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      exitPage();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Subscribe public void onPageSlideEndEvent(PageSlideEndEvent event) {
    HashMap<String, String> hashMap = new HashMap<>(1);
    TCAgent.onEvent(context, "page_slide_end", null, hashMap);
  }

  /**
   * Pauses the visible page, the broadcast, and the navigation tint. onResume restores all three.
   */
  @Override protected void onPause() {
    super.onPause();
    if (currentAdapter != null) {
      currentAdapter.pauseHolders();
    }
    broadcastView.stop();
    if (toolbar != null) {
      toolbar.getNavigationIcon().clearColorFilter();
    }
  }

  /**
   * Recent shows only for sourceType 5, with the unread count. Share and navigation show only when
   * the header provides them. For event headers every visible icon takes the scroll-driven
   * colorFilter, while other header types clear the tint on the share and navigation icons.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem recentItem = menu.findItem(R.id.menuRecent);
    if (sourceType == 5) {
      recentItem.setVisible(true);
      MenuItemView recentItemView = (MenuItemView) MenuItemCompat.getActionView(recentItem);
      recentItemView.setUnreadCount(recentCount);
      if ("event".equals(headerType)) {
        recentItemView.setIconColorFilter(colorFilter);
      }
    } else {
      recentItem.setVisible(false);
    }
    MenuItem shareItem = menu.findItem(R.id.menuShare);
    if (header == null || header.share == null) {
      shareItem.setVisible(false);
    } else {
      shareItem.setVisible(true);
      if ("event".equals(headerType)) {
        shareItem.getIcon().setColorFilter(colorFilter);
      } else {
        shareItem.getIcon().setColorFilter(null);
      }
    }
    MenuItem naviItem = menu.findItem(R.id.menuNavigation);
    if (header == null || header.navi == null) {
      naviItem.setVisible(false);
    } else {
      naviItem.setVisible(true);
      if (navigationActive) {
        naviItem.setIcon(R.drawable.icon_navigation_on);
      } else {
        naviItem.setIcon(R.drawable.icon_navigation);
      }
      if ("event".equals(headerType)) {
        naviItem.getIcon().setColorFilter(colorFilter);
      } else {
        naviItem.getIcon().setColorFilter(null);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Data is reloaded on every resume, not only the first. The current page's holders and a visible
   * broadcast restart, and an event header gets its tint back.
   */
  @Override protected void onResume() {
    super.onResume();
    if (resumeTime == 0) {
      resumeTime = System.currentTimeMillis();
    }
    loadPageData();
    if (currentAdapter != null) {
      currentAdapter.resumeHolders();
    }
    if (broadcastView.getVisibility() == View.VISIBLE) {
      broadcastView.start();
    }
    if ("event".equals(headerType)) {
      toolbar.getNavigationIcon().setColorFilter(colorFilter);
    }
  }

  @Subscribe public void onTcAgentEvent(OrderedStringPair event) {
    LogUtil.logError("onTcAgentEvent:" + event.second);
  }

  /**
   * Also reachable as a main-thread EventBus subscriber. It does nothing when the page has no
   * scripts. The engine is built once for this pageUrl, and its reply goes to handleScriptActions
   * through scriptListener.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void scriptFunction(final PageData.Function function) {
    System.out.println("scriptFunction---------->" + function.function);
    if (TextUtils.isEmpty(pageData.scripts)) {
      return;
    }
    if (scriptRunner == null) {
      scriptRunner = new JsEngine(getApplicationContext(), retrofit.create(Api.class), pageUrl);
    }
    scriptRunner.callScript(pageData.scripts, scriptListener, function.function,
        function.paramList);
  }
}
