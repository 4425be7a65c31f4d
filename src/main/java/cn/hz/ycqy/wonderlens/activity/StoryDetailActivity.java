/*
 * Shows one story's detail screen: a Mapbox MapView, a header with story info, an avatar and text
 * body, four progress rows and a start button. onCreate starts the Mapbox account, inflates the
 * layout, binds views in initViews, hands the saved state to the map and then fills the views with
 * fixed values in bindData. The activity forwards its resume, pause, save and destroy calls to the
 * MapView. When DragLayout reports a drag state change, four animations run together on the
 * header, bottom container, start button and info container. Each animation goes one way for state
 * 1 and the opposite way for any other state.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.Stats;
import cn.hz.ycqy.wonderlens.util.DensityUtil;
import cn.hz.ycqy.wonderlens.widget.DragLayout;
import cn.hz.ycqy.wonderlens.widget.StatsProgressView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

/**
 * Story详情
 */

public class StoryDetailActivity extends BaseFragmentActivity implements View.OnClickListener, DragLayout.OnDragChangeListener {

    //header
    View headerView;
    /**
     * Header fields, like every other view field here, stay null until initViews runs, so any code
     * that touches them must come after that call in onCreate.
     */
    TextView infoNameText;
    TextView locationText;
    TextView timeText;
    TextView joinedText;
    /**
     * Clicks on this button reach only the logging branch in onClick.
     */
    Button goButton;
    //body
    DragLayout dragLayout;
    TextView nameText;
    View markView;
    ImageView avatarImage;
    ScrollView detailScroll;
    TextView detailText;
    TextView clearDataText;
    /**
     * Declared as a TextView but used as the start button: it is registered for clicks and moved
     * and faded by animateStartButton.
     */
    TextView startButton;
    /**
     * Four progress rows, each filled by bindData with its own Stats value.
     */
    StatsProgressView statsProgress1, statsProgress2, statsProgress3, statsProgress4;
    //垂直动画容器
    View bottomContainer;
    //垂直缩放容器
    View infoContainer;
    //关闭按钮
    View closeView;
    /**
     * Target of the first Glide image load in bindData.
     */
    ImageView modeImage;
    //地图
    MapView mapView;
    /**
     * Stays null until the map finishes loading and mapReadyCallback runs; nothing else in this
     * class assigns it.
     */
    MapboxMap mapboxMap;
    /**
     * Method reference to setMapboxMap, held in a field so that one callback object is passed to
     * getMapAsync.
     */
    private OnMapReadyCallback mapReadyCallback = this::setMapboxMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the Mapbox account is started before the layout
        // inflates the MapView.
        com.mapbox.mapboxsdk.MapboxAccountManager.start(this, AppConstants.mapboxToken);
        setContentView(R.layout.activity_story_detail);
        // Must run before the map calls and bindData below, because it assigns mapView and every
        // other view field they use.
        initViews();
        // Passes on what the map wrote in onSaveInstanceState; on a first launch
        // savedInstanceState is null.
        mapView.onCreate(savedInstanceState);
        // Map loading is asynchronous, so setMapboxMap runs later, once the map is ready, not
        // during onCreate.
        mapView.getMapAsync(mapReadyCallback);
        mapView.setStyle("mapbox://styles/mapbox/light-v9");
        bindData();
    }

    /**
     * Fills the bound views with fixed text, two remote images and four Stats values; it depends
     * on initViews having run first.
     */
    private void bindData() {
        //顶部信息
        Glide.with(this).load("http://img3.imgtn.bdimg.com/it/u=451334503,2822460092&fm=206&gp=0.jpg").bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).into(modeImage);
        infoNameText.setText("Name here");
        locationText.setText("hangzhou");
        timeText.setText("16.9.11 - 16.9.30");
        joinedText.setText("45657 joined");
        //头像信息
        nameText.setText("name here");
        // Same image and transformation as the header, loaded again separately into the avatar
        // view.
        Glide.with(this).load("http://img3.imgtn.bdimg.com/it/u=451334503,2822460092&fm=206&gp=0.jpg").bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).into(avatarImage);
        //详细信息
        detailText.setText("\u8010\u5965\u7956\u662f\u9b54\u517d\u5386\u53f2\u4e2d\u6700\u590d\u6742\u7684\u4eba\u7269\u4e4b\u4e00\uff0c\u4e3b\u8981\u5206\u4e3a\u517d\u4eba\u8428\u6ee1\u548c\u5deb\u5996\u738b\u4e24\u4e2a\u9636\u6bb5\uff0c\u56e0\u6b64\u8fd9\u4e5f\u662f\u6700\u957f\u7684\u4e00\u7bc7\u4eba\u7269\u8d44\u6599\uff08\u5deb\u5996\u738b\u90e8\u5206\u7cfb\u300a\u4ea1\u7075\u5929\u707e\u300b\uff09\u3002\u5982\u679c\u4f60\u5bf9\u517d\u4eba\u53ca\u4ea1\u7075\u5929\u707e\u7684\u5386\u53f2\u5f88\u611f\u5174\u8da3\uff0c\u90a3\u4e48\u4e00\u5b9a\u4e0d\u8981\u9519\u8fc7\u4e86\u89e3\u8fd9\u4e2a\u4eba\u7269\u3002\n\u8010\u5965\u7956\u662f\u53e4\u5c14\u4e39\u7684\u5bfc\u5e08\uff0c\u5fb7\u62c9\u8bfa\u4e16\u754c\u6700\u5e74\u957f\u7684\u8428\u6ee1\u3002\u6076\u9b54\u57fa\u5c14\u52a0\u4e39\u6b63\u662f\n \u770b\u4e2d\u4e86\u8fd9\u4e00\u70b9\uff0c\u51b3\u5b9a\u5229\u7528\u8010\u5965\u7956\u8fdb\u800c\u63a7\u5236\u517d\u4eba\u5404\u6c0f\u65cf\uff0c\u4e3a\u71c3\u70e7\u519b\u56e2\u7b2c\u4e8c\u6b21\u5165\u4fb5\u827e\u6cfd\u62c9\u65af\u505a\u597d\u51c6\u5907\u3002\u4f5c\u4e3a\u5c0f\u5c0f\u7684\u5956\u52b1\uff0c\u57fa\u5c14\u52a0\u4e39\u8bb8\u8bfa\u8010\u5965\u7956\u5c06\u56e0\u6b64\u800c\u83b7\u5f97\u5f3a\u5927\u7684\u80fd\u91cf\u3002\u81ea\u79c1\u7684\u8010\u5965\u7956\u4e0d\u987e\u4e00\u5207\u5730\u7b54\u5e94\u4e86\u6076\u9b54\u7684\u8981\u6c42\uff08\u8840\u5951\uff09\u2014\u2014\u4e00\u4e2a\u4e2a\u517d\u4eba\u6218\u58eb\u53d8\u6210\u6076\u9b54\u7684\u96c7\u4f63\u519b\uff0c\u5927\u90e8\u5206\u517d\u4eba\u6c0f\u65cf\u88ab\u7eb3\u5165\u9ed1\u6697\u7684\u7edf\u6cbb\u3002\n\u7136\u800c\u4e0d\u4e45\u57fa\u5c14\u52a0\u4e39\u4fbf\u53d1\u73b0\u8010\u5965\u7956\u5e76\u975e\u6700\u4f73\u7684\u4eba\u9009\u3002\u8010\u5965\u7956\u672c\u4eba\u4e5f\u9010\u6e10\u610f\u8bc6\u5230\uff0c\u4ed6\u7684\u6240\u4f5c\u6240\u4e3a\u5fc5\u5c06\u4ee4\u6240\u6709\u7684\u517d\u4eba\u53ca\u6c0f\u65cf\u62db\u81f4\u4e0d\u5e78\u3002\u4ed6\u60f3\u9009\u62e9\u653e\u5f03\u3002\u4f46\u4e8b\u60c5\u6ca1\u6709\u8fd9\u4e48\u7b80\u5355\u3002 \u3000\u57fa\u5c14\u52a0\u4e39\u65e9\u5df2\u5c06\u76ee\u5149\u8f6c\u79fb\u5230\u8010\u5965\u7956\u6700\u5f97\u610f\u7684\u5b66\u5f92\u2014\u2014\u53e4\u5c14\u4e39\uff0c\u6781\u5bcc\u5929\u624d\u7684\u5e74\u9752\u8428\u6ee1\u3002\u5f53\u65f6\u53e4\u5c14\u4e39\u5df2\u5b8c\u6210\u6709\u5173\u8428\u6ee1\u7684\u51e0\u4e4e\u6240\u6709\u7684\u7814\u7a76\u3002\u7136\u800c\u8010\u5965\u7956\u5374\u60ca\u5947\u5730\u53d1\u73b0\uff0c\u4ed6\u7684\u5b66\u5f92\u4f3c\u4e4e\u6b63\u9891\u7e41\u5730\u4e0e\u6076\u9b54\u57fa\u5c14\u52a0\u4e39\u8fdb\u884c\u7740\u79d8\u5bc6\u4f1a\u8c0b\u3002\u7136\u800c\u4ed6\u65e0\u80fd\u4e3a\u529b\u3002\u4e0d\u4e45\u540e\u6c0f\u65cf\u5185\u90e8\u53d1\u751f\u4e86\u4e00\u7cfb\u5217\u5de8\u53d8\uff1a\u5148\u662f\u57fa\u5c14\u52a0\u4e39\u6697\u4e2d\u64cd\u63a7\u8bbe\u7acb\u4e86\u5f71\u5b50\u8bae\u4f1a\uff08Shadow Council\uff09\uff0c\u5e76\u7531\u53e4\u5c14\u4e39\u5168\u6743\u8d1f\u8d23\uff1b\u968f\u540e\u4e0d\u4e45\uff0c\u51e0\u4e4e\u6240\u6709\u7684\u6c0f\u65cf\u9996\u9886\u4e00\u8d77\u559d\u4e0b\u739b\u8bfa\u6d1b\u65af\u4e4b\u8840\uff0c\u7ec4\u5efa\u4e86\u6709\u53f2\u4ee5\u6765\u7b2c\u4e00\u652f\u5f3a\u5927\u7684\u517d\u4eba\u90e8\u843d\uff1b\u6b64\u65f6\u4e0d\u5c11\u9996\u9886\u4eec\u51b3\u5b9a\u8054\u5408\u8d77\u6765\u8fdc\u5f81\u827e\u6cfd\u62c9\u65af\uff0c\u4ed6\u4eec\u76f2\u76ee\u5730\u6d3e\u51fa\u4e86\u7b2c\u4e00\u652f\u8fdc\u5f81\u519b\uff0c\u5374\u5728\u56f4\u653b\u66b4\u98ce\u8981\u585e\uff08Stormwind Keep\uff09\u65f6\u906d\u53d7\u91cd\u521b\uff0c\u6c0f\u65cf\u8054\u519b\u4e0d\u5f97\u4e0d\u9000\u81f3\u4e1c\u90e8\u6cbc\u6cfd\u4e00\u5e26\uff1b\u8054\u519b\u58eb\u6c14\u4f4e\u843d\uff0c\u9996\u9886\u4eec\u76f8\u4e92\u6307\u8d23\uff0c\u90e8\u843d\u5185\u8ba7\u8d8a\u6f14\u8d8a\u70c8\uff1b\u53e4\u5c14\u4e39\u548c\u4ed6\u7684\u5f71\u5b50\u8bae\u4f1a\u770b\u51c6\u4e86\u65f6\u673a\uff0c\u968f\u5373\u63a8\u4efb\u5f3a\u5927\u7684\u9ed1\u77f3\u6c0f\u65cf\u9996\u9886\u5e03\u83b1\u514b\u6c49\u4e3a\u90e8\u843d\u516c\u8ba4\u7684\u914b\u957f\uff0c\u7edf\u9886\u5404\u6c0f\u65cf\u2014\u2014\u4e0d\u8fc7\u4e0e\u6b64\u540c\u65f6\u90e8\u843d\u5b9e\u6743\u5374\u843d\u5165\u53e4\u5c14\u4e39\u548c\u4ed6\u7684\u5f71\u5b50\u8bae\u4f1a\u7684\u624b\u4e2d\u3002\n\u5728\u53e4\u5c14\u4e39\u7684\u4e00\u624b\u7b56\u5212\u4e4b\u4e0b\uff0c\u5080\u5121\u914b\u957f\u5e03\u83b1\u514b\u6c49\u6b63\u5f0f\u53d1\u52a8\u4e86\u5927\u89c4\u6a21\u8fdc\u5f81\u3002\u9664\u5c11\u6570\u6c0f\u65cf\u4ecd\u7559\u5728\u5fb7\u62c9\u8bfa\u4e16\u754c\uff0c\u5927\u90e8\u5206\u6c0f\u65cf\u968f\u519b\u51fa\u5f81\u3002\u76f4\u81f3\u6b64\u65f6\uff0c\u4e00\u5ea6\u201c\u53d7\u5ba0\u201d\u7684\u8010\u5965\u7956\u624d\u6709\u673a\u4f1a\u7387\u9886\u4ed6\u7684\u5f71\u6708\u6c0f\u65cf\uff08Shadowmoon Clan\uff09\u6a2a\u626b\u5fb7\u62c9\u8bfa\u4e16\u754c\uff0c\u5e76\u7528\u94c1\u8155\u201c\u6062\u590d\u201d\u4ed6\u7684\u7edf\u6cbb\uff0c\u8ba9\u90a3\u4e9b\u7559\u5728\u5fb7\u62c9\u8bfa\u7684\u5927\u5c0f\u6c0f\u65cf\u201c\u805a\u62e2\u201d\u4ed6\u7684\u65d7\u4e0b\u3002\n\u6570\u5e74\u4e4b\u540e\uff0c\u90e8\u843d\u8fdc\u5f81\u519b\u88ab\u8054\u76df\u51fb\u6e83\uff0c\u540c\u65f6\u8fde\u63a5\u4e24\u4e2a\u4e16\u754c\u7684\u9ed1\u6697\u4e4b\u95e8\u4e5f\u5728\u90a3\u573a\u6218\u5f79\u4e2d\u88ab\u6467\u6bc1\u3002\u5f53\u90e8\u843d\u5728\u827e\u6cfd\u62c9\u65af\u6218\u8d25\u7684\u6d88\u606f\u4f20\u81f3\u5fb7\u62c9\u8bfa\u65f6\uff0c\u8010\u5965\u7956\u4fe8\u7136\u6210\u4e3a\u90e8\u843d\u7684\u65b0\u7edf\u5e05\u3002\u6b64\u65f6\u9971\u7ecf\u9ed1\u6697\u8150\u8680\u7684\u5fb7\u62c9\u8bfa\u4e16\u754c\u6b63\u6fd2\u4e34\u6bc1\u706d\u3002\u4e3a\u4f7f\u517d\u4eba\u514d\u62db\u4e0d\u5e78\uff0c\u540c\u65f6\u6446\u8131\u71c3\u70e7\u519b\u56e2\u7684\u63a7\u5236\u6216\u8005\u66f4\u786e\u5207\u5730\u8bf4\u9003\u907f\u57fa\u5c14\u52a0\u4e39\u7684\u60e9\u7f5a\uff0c\u8010\u5965\u7956\u51b3\u5b9a\u5f00\u542f\u591a\u5ea7\u901a\u5f80\u5176\u5b83\u4e16\u754c\u7684\u4f20\u9001\u4e4b\u95e8\uff0c\u6c38\u8fdc\u9003\u79bb\u8fd9\u4e2a\u884c\u5c06\u6bc1\u706d\u7684\u4e16\u754c\u3002\n\u4e0d\u8fc7\u8010\u5965\u7956\u5e76\u975e\u5168\u662f\u4e3a\u5176\u4ed6\u517d\u4eba\u6216\u6c0f\u65cf\u7740\u60f3\u3002\u4e8b\u5b9e\u4e0a\u4e3a\u8fbe\u5230\u81ea\u5df1\u7684\u76ee\u7684\uff0c\u4ed6\u6d3e\u4eba\u5148\u540e\u527f\u706d\u4e86\u53e6\u5916\u4e24\u652f\u201c\u6001\u5ea6\u5f3a\u786c\u201d\u7684\u6c0f\u65cf\u2014\u2014\u517d\u4eba\u5854\u4f3d\u9886\u5bfc\u7684\u56bc\u9aa8\u6c0f\u65cf\u548c\u82ac\u745e\u65af\u7684\u96f7\u738b\u6c0f\u65cf\uff08Thunderlord Clan\uff09\u3002\n\u4e3a\u5f00\u542f\u65b0\u7684\u4f20\u9001\u95e8\u5fc5\u987b\u627e\u5230\u5f3a\u5927\u7684\u795e\u5668\u4f5c\u4e3a\u5fc5\u8981\u7684\u8f85\u52a9\u3002\u4e00\u4e9b\u66fe\u96b6\u5c5e\u53e4\u5c14\u4e39\u7684\u6b7b\u4ea1\u9a91\u58eb\u613f\u4e0e\u8010\u5965\u7956\u7684\u5f71\u6708\u6c0f\u65cf\u8fbe\u6210\u540c\u76df\u3002\u501f\u52a9\u6b7b\u4ea1\u9a91\u58eb\u7684\u9ed1\u6697\u529b\u91cf\uff0c\u8010\u5965\u7956\u7ec8\u4e8e\u6062\u590d\u88ab\u6bc1\u7684\u9ed1\u6697\u4e4b\u95e8\u3002\u7531\u6b64\uff0c\u4e00\u652f\u517d\u4eba\u5c0f\u5206\u961f\u8fc5\u901f\u7a7f\u68ad\u4e8e\u827e\u6cfd\u62c9\u65af\u5927\u5730\uff0c\u5e76\u5f88\u5feb\u627e\u5230\u6025\u9700\u7684\u795e\u5668\uff1a\u4e0d\u4ec5\u795e\u5668\u8428\u683c\u62c9\u65af\u6743\u6756\u843d\u5165\u8010\u5965\u7956\u624b\u4e2d\uff0c\u8fd8\u63a0\u593a\u5230\u5176\u5b83\u4e00\u4e9b\u5b9d\u7269\u3002\n");
        //统计信息
        statsProgress1.setData(new Stats("Item Found", "22/23", 95));
        // The third Stats argument follows the fraction in the second: 16/20 is 0.8, given as 80,
        // and 22/23 is about 0.957, given as 95.
        statsProgress2.setData(new Stats("Portal Arrived", "16/20", 80));
        // Here the second argument is already a percentage string, and the number matches it:
        // "80%" with 80, then "40%" with 40 below.
        statsProgress3.setData(new Stats("Game Progress|Total", "80%", 80));
        statsProgress4.setData(new Stats("IGame Progress|Yours", "40%", 40));
    }

    /**
     * OnMapReadyCallback target that only stores the map for later use.
     */
    private void setMapboxMap(MapboxMap map) {
        mapboxMap = map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle calls forwarded to it; each forward here comes
        // after the matching super call.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map whenever the activity leaves the foreground, balancing the onResume
        // forward above.
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes into the same Bundle that onCreate later receives and passes on to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources; the MapView must not be used after this.
        mapView.onDestroy();
    }


    /**
     * Binds each view field by id and registers this activity as the drag and click listener. A
     * missing id leaves its field null, and a view of the wrong type makes the cast throw.
     */
    private void initViews() {
        bottomContainer = findViewById(R.id.bottom_container);
        infoContainer = findViewById(R.id.info_container);
        mapView = (MapView) findViewById(R.id.mapView);
        infoNameText = (TextView) findViewById(R.id.info_name);
        nameText = (TextView) findViewById(R.id.name);
        avatarImage = (ImageView) findViewById(R.id.avatar);
        locationText = (TextView) findViewById(R.id.info_location);
        timeText = (TextView) findViewById(R.id.info_time);
        joinedText = (TextView) findViewById(R.id.info_joined);
        goButton = (Button) findViewById(R.id.go);
        dragLayout = (DragLayout) findViewById(R.id.drag);
        detailScroll = (ScrollView) findViewById(R.id.detail);
        startButton = (TextView) findViewById(R.id.start);
        closeView = findViewById(R.id.close);
        markView = findViewById(R.id.mark);
        headerView = findViewById(R.id.header);
        modeImage = (ImageView) findViewById(R.id.mode_image);
        detailText = (TextView) findViewById(R.id.text_detail);
        clearDataText = (TextView) findViewById(R.id.clear_data);
        //statsProgress
        statsProgress1 = (StatsProgressView) findViewById(R.id.stats_progress_1);
        statsProgress2 = (StatsProgressView) findViewById(R.id.stats_progress_2);
        statsProgress3 = (StatsProgressView) findViewById(R.id.stats_progress_3);
        statsProgress4 = (StatsProgressView) findViewById(R.id.stats_progress_4);


        // Registers for drag state changes, which drive all four animations through
        // onDragStateChanged.
        dragLayout.setOnDragChange(this);
        // The three clickable views share one listener, and onClick tells them apart by reference.
        goButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onDragStateChanged(int state) {
        // All four animations start together with the same state. Each method treats 1 as one
        // direction and every other value as the reverse, so the two branches undo each other.
        animateHeaderAlpha(state);
        animateBottomContainer(state);
        animateStartButton(state);
        animateInfoContainer(state);
    }

    /**
     * 头部导航栏的退出动画
     */
    private void animateHeaderAlpha(int state) {
        // State 1: the header starts hidden and fades in over 300 ms after a 200 ms delay. It
        // finishes at 500 ms, together with the 500 ms animations of the other views.
        if (state == 1) {
            headerView.setAlpha(0f);
            headerView.animate().alpha(1).setInterpolator(new LinearInterpolator()).setDuration(300).setStartDelay(200).start();
        } else {
            // Any other state: the header jumps to fully visible and fades out over 400 ms.
            headerView.setAlpha(1f);
            // setStartDelay(0) is needed because animate() returns the same animator for this
            // view, and that animator would otherwise keep the 200 ms delay set by the state-1
            // branch.
            headerView.animate().alpha(0).setInterpolator(new LinearInterpolator()).setDuration(400).setStartDelay(0).start();
        }
    }


    /**
     * 底部容器,顶部Padding部分的那个View
     */
    private void animateBottomContainer(int state) {
        // The distance is dip2px applied to 180 + 24 = 204. State 1 moves the container up by that
        // amount, and other states bring it back down to 0.
        int top = DensityUtil.dip2px(this, 180 + 24);
        if (state == 1) {
            // Setting the start value first makes each run begin from a known place, even if the
            // previous animation had not finished.
            bottomContainer.setTranslationY(0);
            bottomContainer.animate().translationY(-top)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(500)
                    .start();

        } else {
            bottomContainer.setTranslationY(-top);
            bottomContainer.animate().translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(500)
                    .start();
        }
    }

    private void animateStartButton(int state) {
        // State 1 raises the button from dip2px(60) below its place up to 0 while alpha goes from
        // 0.3 to 1. The other branch reverses both changes.
        int bottom = DensityUtil.dip2px(this, 60);
        if (state == 1) {
            startButton.setTranslationY(bottom);
            startButton.setAlpha(0.3f);
            startButton.animate().translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .alpha(1)
                    .setDuration(500).start();

        } else {
            startButton.setTranslationY(0);
            startButton.setAlpha(1f);
            startButton.animate().translationY(bottom)
                    .setInterpolator(new LinearInterpolator())
                    .alpha(0.3f)
                    .setDuration(500).start();
        }
    }

    private void animateInfoContainer(int state) {
        // State 1 moves the container up by dip2px(90) while scaling both axes from 1 to 0, so it
        // shrinks away about its pivot. The other branch grows it from 0 back to 1 while sliding
        // it down to 0.
        int bottom = DensityUtil.dip2px(this, 90);
        if (state == 1) {
            infoContainer.setTranslationY(0);
            infoContainer.setScaleX(1f);
            infoContainer.setScaleY(1f);
            infoContainer.animate().translationY(-bottom)
                    .setInterpolator(new LinearInterpolator())
                    .scaleX(0)
                    .scaleY(0)
                    .setDuration(500).start();

        } else {
            infoContainer.setTranslationY(-bottom);
            infoContainer.setScaleX(0f);
            infoContainer.setScaleY(0f);
            infoContainer.animate().translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(500)
                    .start();
        }
    }


    /**
     * Static entry point that starts this activity from the given one and stores storyId under the
     * "storyId" extra key.
     */
    public static void launch(BaseFragmentActivity activity, String storyId) {
        Intent i = new Intent(activity, StoryDetailActivity.class);
        i.putExtra("storyId", storyId);
        activity.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Compares v by reference with the three registered views. Go and start only write a log
        // line at error level, while close calls finish, which ends the activity and leads to
        // onDestroy.
        if (v == goButton) {
            Log.e("onclick", "onClick: go");
        } else if (v == startButton) {
            Log.e("onclick", "onClick: start");
        } else if (v == closeView) {
            finish();
        }
    }

}
