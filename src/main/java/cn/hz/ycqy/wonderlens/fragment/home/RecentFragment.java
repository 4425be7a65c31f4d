/*
 * Shows the locally cached recent items as a swipeable card deck, or an empty-state label when
 * there are none. createView loads the list from RecentsCache and installs a DeckView callback.
 * That callback hands the deck this same list through getData and binds each card through
 * loadViewData. Dismissing a card removes it from the shared list, saves the cache, refreshes the
 * deck and sends an analytics event. Tapping a card opens it in PageActivity. onResume refreshes
 * the deck again.
 */
package cn.hz.ycqy.wonderlens.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.RecentsCache;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.deckview.views.DeckChildView;
import cn.hz.ycqy.wonderlens.widget.deckview.views.DeckView;

import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类功能描述：Recent
 */
public class RecentFragment extends BaseFragment {

    public static String TAG = "我的";

    /**
     * The same list object that the callback returns from getData, so removals made in
     * onViewDismissed are what the deck sees after notifyDataSetChanged.
     */
    ArrayList<Recent> recents;
    TextView emptyView;
    DeckView deckView;

    public static RecentFragment newInstance(Bundle args) {
        RecentFragment fragment = new RecentFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        findViews();
        // Loaded before the callback is installed and before the emptiness check, so both see the
        // cached list.
        recents = RecentsCache.getRecents(context);
        setupDeckView();
        // An empty cache on first display hides the deck and shows the label straight away.
        if (recents.size() == 0) {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        deckView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void setupDeckView() {

        // Each untyped callback method casts its arguments and forwards them to the same-named
        // typed overload declared below; the cast is what makes Java pick the overload rather than
        // recurse.
        DeckView.Callback callback = new DeckView.Callback() {
            @Override
            public void onViewDismissed(Object o) {
                onViewDismissed((Recent) o);
            }

            @Override
            public void onItemClick(DeckChildView v, Object data) {
                onItemClick((DeckChildView<Recent>) v, (Recent) data);
            }

            @Override
            public void loadViewData(WeakReference v, Object data) {
                loadViewData((WeakReference<DeckChildView<Recent>>) v, (Recent) data);
            }

            @Override
            public void unloadViewData(Object o) {
                unloadViewData((Recent) o);
            }

            @Override
            public ArrayList<Recent> getData() {
                return recents;
            }

            @Override
            public void onNoViewsToDeck() {

            }

            public void unloadViewData(Recent recent) {

            }

            public void onItemClick(DeckChildView<Recent> v, Recent data) {
                HashMap<String, String> map = new HashMap(1);
                map.put("value", data.id + "");
                // An unread flag equal to 1 sends "tag_unread_open"; any other value sends
                // "tag_read_open". The item id is passed as a string value.
                TCAgent.onEvent(context, data.unread == 1 ? "tag_unread_open" : "tag_read_open", null, map);
                PageActivity.start(getActivity(), data, 6);
            }

            public void loadViewData(WeakReference<DeckChildView<Recent>> v, Recent data) {
                LogUtil.logError("load data:" + data.toString());
                // Binds the item to the card view that the deck passed in through the weak
                // reference.
                v.get().bindData(data);
            }

            public void onViewDismissed(Recent recent) {
                // Removes the first element equal to the dismissed item from the shared list
                // before the cache is saved, so the saved state no longer contains it.
                recents.remove(recent);
                RecentsCache.saveRecents(context);
                // The deck is refreshed before the emptiness check, so dismissing the last card
                // first empties the deck and then swaps in the empty label.
                deckView.notifyDataSetChanged();
                if (recents.size() == 0) {
                    showEmptyState();
                }

                HashMap<String, String> hashMap = new HashMap<String, String>(1);
                // The close event records the dismissed item's unread flag as its value.
                hashMap.put("value", recent.unread + "");
                TCAgent.onEvent(context, "tag_page_close", null, hashMap);
            }
        };
        deckView.setCallback(callback);
    }

    private void findViews() {
        emptyView = (TextView) rootView.findViewById(R.id.recent_none);
        deckView = (DeckView) rootView.findViewById(R.id.deckView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the deck from the current list each time the fragment resumes.
        deckView.notifyDataSetChanged();
    }
}
