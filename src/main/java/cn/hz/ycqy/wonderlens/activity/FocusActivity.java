/*
 * Centers one node on a Mapbox map and shows nearby nodes as tappable markers. onCreate reads the
 * node id and starts loadNode while the map loads asynchronously. loadNearbyNodes is called from
 * both loadNode's response and onMapReady, and it proceeds only once mapReady is true and
 * currentNode has a location, so whichever of the two finishes second centers the camera and
 * fetches nearby nodes. Tapping a marker expands it and opens an info popup, and zoom changes
 * toggle labels on the visible markers. A custom rotate gesture turns the camera around the map's
 * center, and lifecycle calls are forwarded to the MapView.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.marker.MarkerAdapter;
import cn.hz.ycqy.wonderlens.marker.NodeMarker;
import cn.hz.ycqy.wonderlens.marker.NodeMarkerOptions;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ActionPopup;

import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscription;

public class FocusActivity extends BaseFragmentActivity {

    private Toolbar toolbar;
    private MapView mapView;
    private View placeholderView;

    /**
     * Source value from the intent; only 4 makes exitActivity play the slide-out animation.
     */
    private int fromSource;
    private int nodeId;
    private NodeBean currentNode;

    /**
     * Center of the map view in pixels, set after the first layout; rotation angles are measured
     * around this point.
     */
    private PointF focalPoint;
    /**
     * Angle in radians of the last touch point around focalPoint; each onRotate step measures its
     * change from this value.
     */
    private double rotationAngle;
    /**
     * Saved by onMapTouch before the detector sees the event, so the rotate listener can read its
     * coordinates.
     */
    private MotionEvent lastTouchEvent;
    private LatLng userLocation;
    /**
     * Set in onMapReady; until then loadNearbyNodes returns early.
     */
    private boolean mapReady;

    private MapboxMap mapboxMap;
    private RotateGestureDetector rotateGestureDetector;
    private MarkerViewManager markerViewManager;
    private CropCircleTransformation cropCircleTransformation;
    private MarkerAdapter.MarkerHolder selectedMarkerHolder;
    /**
     * Markers keyed by node id, filled by addNodeMarkers so that onMarkerClick can find the marker
     * for a tapped node.
     */
    private SparseArray<NodeMarker> nodeMarkers;

    private ActionPopup.Action popupAction = () -> dismissSelectedMarker();
    private View.OnTouchListener touchListener = (v, event) -> onMapTouch(v, event);
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed on the first call, so the focal point is computed once, from the first
            // measured size.
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            focalPoint = new android.graphics.PointF(mapView.getWidth() * 0.5f, mapView.getHeight() * 0.5f);
            // If the map isn't ready yet this does nothing, and onMapReady applies the point
            // later.
            updateFocalPoint();
        }
    };
    private RotateGestureDetector.SimpleOnRotateGestureListener rotateListener = new RotateGestureDetector.SimpleOnRotateGestureListener() {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            // 记录第一次旋转的角度
            rotationAngle = Math.atan2(lastTouchEvent.getY() - focalPoint.y,
                    lastTouchEvent.getX() - focalPoint.x);
            return super.onRotateBegin(detector);
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The angle comes from the last raw touch point around focalPoint, not from the
            // detector's own rotation value.
            double angle = Math.atan2(lastTouchEvent.getY() - focalPoint.y, lastTouchEvent.getX() - focalPoint.x);
            double deltaAngle = angle - rotationAngle;
            // Converts the step to degrees for the bearing: a move from 0 to π/2 rad adds 90
            // degrees.
            deltaAngle = (180 * deltaAngle / Math.PI);
            // Stored so that the next step measures only the new movement.
            rotationAngle = angle;

            CameraPosition cameraPosition = mapboxMap.getCameraPosition();
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(cameraPosition)
                    .bearing(deltaAngle + cameraPosition.bearing)
                    .build()));
            return false;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            super.onRotateEnd(detector);
        }
    };
    private View.OnClickListener markerClickListener = v -> onMarkerClick(v);
    private MapboxMap.OnCameraChangeListener cameraChangeListener = position -> updateMarkersByZoom(position);
    private OnMapReadyCallback mapReadyCallback = map -> onMapReady(map);

    /**
     * Sends the single id inside a one-element JSON array, and the first node returned becomes
     * currentNode. loadNearbyNodes is called even when the list is empty; currentNode then stays
     * null and it returns early.
     */
    private void loadNode() {
        LensApi api = retrofit.create(LensApi.class);
        JSONArray ids = new JSONArray();
        ids.put(nodeId);
        Subscription sub = api.nodeListByIds(new RequestBodyBuilder().put("nodeIds", ids).toBody())
                .compose(bindToLifecycle())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object o) {
                        handleResult((NodeResult) o);
                    }

                    public void handleResult(NodeResult result) {
                        if (result.nodeList != null && result.nodeList.size() > 0) {
                            currentNode = result.nodeList.get(0);
                        }
                        loadNearbyNodes();
                    }
                });
        compositeSubscription.add(sub);
    }

    /**
     * The keys from, nodeId and name must match those read in onCreate.
     */
    public static void start(Context context, int nodeId, String name, int source) {
        Intent intent = new Intent(context, FocusActivity.class);
        intent.putExtra("from", source);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("name", name);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
        }
    }

    void onMapBackClick(View view) {
        exitActivity();
    }

    /**
     * Leaves out "from", so fromSource reads 0 and the exit has no slide-out animation; no enter
     * transition is applied here either.
     */
    public static void startWithNode(BaseFragmentActivity context, NodeBean node) {
        Intent intent = new Intent(context, FocusActivity.class);
        intent.putExtra("nodeId", node.id);
        intent.putExtra("name", node.name);
        context.startActivity(intent);
    }

    void updateMarkersByZoom(CameraPosition cameraPosition) {
        // At zoom 16 and above the visible markers show labels, and at 15.9 they are hidden; this
        // runs on every camera change.
        if (cameraPosition.zoom >= 16) {
            showMarkerLabels();
        } else {
            hideMarkerLabels();
        }
    }

    void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setOnCameraChangeListener(cameraChangeListener);

        markerViewManager = mapboxMap.getMarkerViewManager();
        // Registers the adapter that builds marker views and sends their taps to onMarkerClick.
        markerViewManager.addMarkerViewAdapter(new MarkerAdapter(context)
                .setClickListener(markerClickListener)
                .setZoom(18));

        updateFocalPoint();
        // Set before loadNearbyNodes is called, so its guard passes if loadNode has already
        // produced currentNode.
        mapReady = true;
        loadNearbyNodes();
    }

    boolean onMapTouch(View v, MotionEvent event) {
        lastTouchEvent = event;
        rotateGestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the map view, so panning and zooming still work
        // while rotation is tracked.
        return false;
    }

    private void loadNearbyNodes() {
        // This guard makes the call order between loadNode and onMapReady irrelevant: only the
        // call made once both are done goes further.
        if (!mapReady || currentNode == null || currentNode.location == null) return;

        // The camera is centered before the request, so it moves even if the nearby query fails.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentNode.location.lat, currentNode.location.lng)));

        Subscription nearbyNodeSub = retrofit.create(LensApi.class)
                .nodeListByLocation(new RequestBodyBuilder().put("lat", currentNode.location.lat).put("lng", currentNode.location.lng).toBody())
                .compose(bindToLifecycle())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object o) {
                        handleResult((NodeResult) o);
                    }

                    public void handleResult(NodeResult result) {
                        addNodeMarkers(result.nodeList);
                    }
                });
        compositeSubscription.add(nearbyNodeSub);
    }


    final void onMarkerClick(View v) {
        // The tapped view carries its NodeBean under R.id.holder, while its plain tag holds the
        // MarkerHolder.
        NodeBean node = (NodeBean) v.getTag(R.id.holder);

        HashMap map = new HashMap<>(1);
        map.put(node.name, "0");
        // Reports the tap through TCAgent, keyed by the node's name.
        TCAgent.onEvent(context, "focusmap_node",null,map);

        NodeMarker marker = nodeMarkers.get(node.id);
        // Looks the marker's view up again through the manager; when none is attached, no marker
        // expands, but the popup still shows.
        v = mapboxMap.getMarkerViewManager().getView(marker);
        if (v != null) {
            selectedMarkerHolder = (MarkerAdapter.MarkerHolder) v.getTag();
            selectedMarkerHolder.expand();
        }

        // The info view is inflated once and reused. On later taps it is first detached from its
        // previous parent, because a view can have only one parent.
        if (markerInfoView == null) {
            markerInfoView = View.inflate(context, R.layout.marker_info_layout, null);
            markerIconView = (ImageView) markerInfoView.findViewById(R.id.ivIcon);
            markerNameView = (TextView) markerInfoView.findViewById(R.id.tvName);
            markerDesView = (TextView) markerInfoView.findViewById(R.id.tvDes);
            markerDistanceView = (TextView) markerInfoView.findViewById(R.id.tvDistance);
        } else {
            if (markerInfoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) markerInfoView.getParent()).removeView(markerInfoView);
            }
        }

        Glide.with(this).load(node.thumbUrl).bitmapTransform(cropCircleTransformation).into(markerIconView);
        markerNameView.setText(node.name);
        markerDesView.setText(node.address);

        // The distance is measured from userLocation, which onCreate reads once, so it does not
        // follow later movement.
        markerDistanceView.setText(getString(R.string.format_distance, AppUtils.formatDistance(node.location.getLatLng(), userLocation)));

        // Anchored to the placeholder view and not focusable; on dismissal popupAction collapses
        // the expanded marker.
        new ActionPopup(context)
                .setContentView(markerInfoView)
                .setAnchor(placeholderView)
                .setPosition(5).setBackgroundColor(0)
                .setShowScale(300, 0.8f, 1f)
                .setShowAlpha(300, 0f, 1f)
                .setDismissScale(300, 1f, 0.8f)
                .setDismissAlpha(300, 1f, 0f)
                .setDismissOnTouchOutside(true)
                .setFocusable(false)
                .setCancelable(true)
                .setOffset(0, 0)
                .setOnDismissAction(popupAction)
                .show();
    }

    /**
     * 获取焦点，使得旋转围绕这个地图中心点
     */
    private void updateFocalPoint() {
        // Needs both the map and the measured center; onMapReady and the layout listener both call
        // it, so the later of the two applies it. The touch listener is attached only here, so
        // onRotate never runs with a null focalPoint or a null lastTouchEvent.
        if (mapboxMap != null && focalPoint != null) {
            mapboxMap.getUiSettings().setFocalPoint(focalPoint);
            mapView.setOnTouchListener(touchListener);
        }
    }

    /**
     * 缩放到适合的级别，显示标签
     */
    private void showMarkerLabels() {
        MarkerViewManager markerViewManager = mapboxMap.getMarkerViewManager();
        View view;
        MarkerAdapter.MarkerHolder holder;

        // Only markers inside the visible rectangle are labelled; markers outside it are updated
        // on a later camera change.
        List<MarkerView> markerViewsNow = mapView.getMarkerViewsInRect(new RectF(0, 0, mapView.getWidth(), mapView.getHeight()));
        for (int i = 0, count = markerViewsNow.size(); i < count; i++) {
            view = markerViewManager.getView(markerViewsNow.get(i));
            // Markers whose view hasn't been created are skipped.
            if (view == null) {
                continue;
            }
            holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.select();
        }
    }

    /**
     * 缩放到适合的级别，隐藏标签
     */
    private void hideMarkerLabels() {
        MarkerViewManager markerViewManager = mapboxMap.getMarkerViewManager();
        View view;
        MarkerAdapter.MarkerHolder holder;

        // 当前显示的
        List<MarkerView> markerViewsNow = mapView.getMarkerViewsInRect(new RectF(0, 0, mapView.getWidth(), mapView.getHeight()));
        for (int i = 0, count = markerViewsNow.size(); i < count; i++) {
            view = markerViewManager.getView(markerViewsNow.get(i));
            if (view == null) {
                continue;
            }
            holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.deselect();
        }
    }

    /**
     * 退出activity
     */
    private void exitActivity() {
        finish();
        if (fromSource == 4) {
            overridePendingTransition(0, R.anim.slide_out_to_right);
        }
    }

    /**
     * 退出标签详情视窗
     */
    final void dismissSelectedMarker() {
        // Runs when the popup is dismissed; clearing the field means a second dismissal collapses
        // nothing.
        if (selectedMarkerHolder != null) {
            selectedMarkerHolder.collapse();
            selectedMarkerHolder = null;
        }
    }

    public void addNodeMarkers(List<NodeBean> nodes) {
        // A null list counts as empty.
        int size = nodes == null ? 0 : nodes.size();
        NodeBean node;
        LatLng position;
        for (int i = 0; i < size; i++) {
            node = nodes.get(i);
            position = node.getLatLng();
            // Nodes without coordinates get no marker.
            if (position == null) {
                continue;
            }
            NodeMarker marker = (NodeMarker) mapboxMap.addMarker(new NodeMarkerOptions(node).position(position)
                    .anchor(0.5f, 0.81356f));
            // A repeated node id replaces the stored entry, while the earlier marker stays on the
            // map.
            nodeMarkers.put(node.id, marker);
        }
    }


    private View markerInfoView;
    private ImageView markerIconView;
    private TextView markerNameView;
    private TextView markerDesView;
    private TextView markerDistanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        // Starts the Mapbox account manager with the app token before mapView.onCreate runs.
        com.mapbox.mapboxsdk.MapboxAccountManager.start(getApplicationContext(), AppConstants.mapboxToken);

        fromSource = getIntent().getIntExtra("from", 0);
        // Defaults to -1 when the extra is missing; loadNode still sends that value.
        nodeId = getIntent().getIntExtra("nodeId", -1);
        // The request starts before the map exists, and its result waits for mapReady inside
        // loadNearbyNodes.
        loadNode();

        // 设置toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onMapBackClick(v));
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            toolbar.setTitle(name);
        }

        // 创建地图
        mapView = (MapView) findViewById(R.id.mapView);
        placeholderView = findViewById(R.id.placeholder);
        // MapView needs the activity lifecycle forwarded; this call and the overrides below pass
        // on onCreate, onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyCallback);
        // Keeps marker views from being clipped by their container.
        mapView.getMarkerViewContainer().setClipChildren(false);
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Read once here, and the distances in the popup use this snapshot.
        Location location = LocationHelper.getInstance(this).getLocation();
        if (location != null) {
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
        nodeMarkers = new SparseArray<>();

        cropCircleTransformation = new CropCircleTransformation(context);

        rotateGestureDetector = new RotateGestureDetector(context, rotateListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        Map map = new HashMap<>(1);
        // Reports the time since the last onResume as a level computed by
        // FileUtil.getTimeDiffLevel.
        map.put("value", FileUtil.getTimeDiffLevel(enterTime));
        TCAgent.onEvent(context, "focusmap_back", "", map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Reset on every resume, so time before the last resume isn't counted.
        enterTime = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Milliseconds timestamp of the last onResume, read in onDestroy.
     */
    long enterTime;
}
