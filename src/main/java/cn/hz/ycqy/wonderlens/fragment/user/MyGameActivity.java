/*
 * Shows the user's games in one list with two tabs, for game type "1" and type "3", each with its
 * own adapter built lazily. onCreate calls initViews and then loads the first tab. Clicking a tab
 * restyles both tab labels and calls the matching load method. A load method reattaches its cached
 * adapter if one exists; otherwise it requests up to 50 games of that type from UserApi, builds
 * the list and adapter from the response and swaps them into the shared RecyclerView. Once a
 * type's adapter exists, returning to its tab makes no further request.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import okhttp3.RequestBody;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.adapter.GameAdapter;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.ApiSubscriber;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.Game;
import cn.hz.ycqy.wonderlens.bean.GameList;
import cn.hz.ycqy.wonderlens.util.DensityUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.widget.DividerDecoration;

import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends BaseFragmentActivity implements View.OnClickListener{
    RecyclerView recyclerView;
    TextView tabLeft;
    TextView tabRight;
    /**
     * A null adapter means that type has not been loaded yet, so these fields double as the
     * load-once flags.
     */
    GameAdapter adapterType1;
    GameAdapter adapterType3;
    /**
     * Backing lists for the two adapters, created fresh from each successful response.
     */
    List<Game> gamesType1;
    List<Game> gamesType3;
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyGameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_game);
        initViews();
        loadType1Games();
    }

    private void loadType1Games() {
        // Reattaching swaps the visible list without touching the network.
        if(adapterType1 != null) {
            recyclerView.setAdapter(adapterType1);
        } else {
            // Asks for one batch of up to 50 games with the type sent as the string "1"; there is
            // no paging, so anything past the first 50 is never fetched.
            RequestBody params = new RequestBodyBuilder()
                    .put("size", 50).
                            put("type", "1")
                    .toBody();
            // Bound until STOP, so a response after the activity stops does not reach handleGames.
            retrofit.create(UserApi.class).gameList(params).compose(bindUntilEvent(ActivityEvent.STOP)).compose(LogoUploader.scheduledResult()).subscribe(new ApiSubscriber() {


                @Override
                public void onSuccess(Object data) {
                    handleGames((GameList) data);
                }

                public void handleGames(GameList data) {
                    gamesType1 = new ArrayList<>();
                    gamesType1.addAll(data.gameList);
                    // The boolean flag is the only constructor difference between the tabs: true
                    // for type 1 here and false for type 3.
                    adapterType1 = new GameAdapter(MyGameActivity.this, gamesType1, true);
                    recyclerView.setAdapter(adapterType1);
                }
            });
        }
    }

    private void loadType3Games() {
        if(adapterType3 != null) {
            recyclerView.setAdapter(adapterType3);
        } else {
            // Same request shape as loadType1Games, with the type set to "3".
            RequestBody params = new RequestBodyBuilder()
                    .put("size", 50).
                            put("type", "3")
                    .toBody();
            retrofit.create(UserApi.class).gameList(params).compose(LogoUploader.scheduledResult()).subscribe(new ApiSubscriber() {

                @Override
                public void onSuccess(Object data) {
                    handleGames((GameList) data);
                }

                public void handleGames(GameList data) {
                    gamesType3 = new ArrayList<>();
                    gamesType3.addAll(data.gameList);
                    // Assigning the adapter field here is what makes later clicks on this tab
                    // reuse it.
                    adapterType3 = new GameAdapter(MyGameActivity.this, gamesType3, false);
                    recyclerView.setAdapter(adapterType3);
                }
            });
        }
    }


    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        tabLeft = (TextView) findViewById(R.id.tv1);
        tabRight = (TextView) findViewById(R.id.tv2);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setMeasurementCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // One shared decoration serves both adapters, because both tabs reuse the same
        // RecyclerView.
        recyclerView.addItemDecoration(new DividerDecoration(this, 1, DensityUtil.dip2px(this, 20), android.R.color.transparent));
        tabLeft.setOnClickListener(this);
        tabRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity against the two tab fields captured in initViews.
        if(v == tabLeft) {
            tabLeft.setTextColor(getResources().getColor(R.color.white));
            tabRight.setTextColor(getResources().getColor(R.color.text_black));
            tabLeft.setBackgroundResource(R.drawable.common_blue_bg);
            // Resource 0 clears the background, so only the selected tab keeps the blue drawable.
            tabRight.setBackgroundResource(0);
            loadType1Games();
        } else if(v == tabRight) {
            tabRight.setTextColor(getResources().getColor(R.color.white));
            tabLeft.setTextColor(getResources().getColor(R.color.text_black));
            tabRight.setBackgroundResource(R.drawable.common_blue_bg);
            tabLeft.setBackgroundResource(0);
            loadType3Games();
        }
    }
}
