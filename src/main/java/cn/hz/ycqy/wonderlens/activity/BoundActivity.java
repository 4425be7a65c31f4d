/*
 * Shows a map screen that outlines an area as a filled polygon and marks a set of nodes on it.
 * start() puts the node ids and outline points in static fields before launching. onCreate() then
 * fetches the nodes by id while the map loads asynchronously. refreshMarkers() draws markers only
 * once both the map and the node list exist, so it is called from both of those callbacks. Tapping
 * a marker expands it and opens a popup with the node's picture, address and distance, and closing
 * the popup collapses it again. A drag around the view center rotates the camera bearing, and
 * zooming to level 16 or closer switches the visible markers to their selected look.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LocationBean;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.marker.MarkerAdapter;
import cn.hz.ycqy.wonderlens.marker.NodeMarker;
import cn.hz.ycqy.wonderlens.marker.NodeMarkerOptions;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ActionPopup;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.List;

import org.json.JSONArray;

public class BoundActivity extends BaseFragmentActivity {
    // handed over statically by start() and cleared in onDestroy()
    private static List<Integer> nodeIds;
    private static List<LocationBean> locations;
    /**
     * Pixel center of the map view, set after the first layout. While it is null,
     * applyMapSettings() does nothing.
     */
    private PointF mapCenter;
    /**
     * Latest event seen by onMapTouch(). The rotation callbacks read their coordinates from it,
     * not from the detector.
     */
    private MotionEvent lastTouchEvent;
    /**
     * Angle in radians of the touch point around mapCenter at the last gesture step.
     */
    private double rotationAngle;
    private MoveGestureDetector rotateDetector;
    private com.mapbox.mapboxsdk.maps.MapView mapView;
    /**
     * Added markers keyed by node id, so a tapped node can be matched back to its marker view.
     */
    private SparseArray<NodeMarker> markerMap;
    private Toolbar toolbar;
    private List<NodeBean> nodes;
    private com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap;
    /**
     * Reused holder for the device position, overwritten on each popup instead of making a new
     * LatLng per tap.
     */
    private LatLng currentLocation;
    private View placeholder;
    private CropCircleTransformation imageTransform;
    /**
     * Holder of the marker expanded for the open popup, or null when none is expanded.
     */
    private MarkerAdapter.MarkerHolder selectedHolder;
    private View infoView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView distanceView;

    /**
     * Sends the ids as a JSON array under "nodeIds" and stores the returned list in nodes. With
     * null or empty ids no request is made, nodes stays null and no markers are drawn. The request
     * is bound to the activity lifecycle, and its subscription is kept in compositeSubscription.
     */
    private void loadNodes() {
        int size;
        JSONArray array = new JSONArray();
        size = nodeIds == null ? 0 : nodeIds.size();
        if (size != 0) {
            for (int i = 0; i < size; i ++) {
                array.put(nodeIds.get(i));
            }
            rx.Subscription subscription = retrofit.create(LensApi.class)
                    .nodeListByIds(new RequestBodyBuilder().put("nodeIds", array).toBody())
                    .compose(this.bindToLifecycle())
                    .compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber<NodeResult>() {
                @Override
                public void _onNext(NodeResult nodeResult) {
                    nodes = nodeResult.nodeList;
                    // The map may not be ready yet. In that case refreshMarkers() does nothing
                    // here, and onMapReady() draws the markers later.
                    refreshMarkers();
                }
            });
            compositeSubscription.add(subscription);
        }
    }

    /**
     * The lists travel through static fields rather than the intent, so they are set before
     * startActivity(). The title goes as an extra, and the new screen slides in from the right.
     */
    public static void start(Activity context, String title, List<Integer> nodeIds, List<LocationBean> locations) {
        BoundActivity.nodeIds = nodeIds;
        BoundActivity.locations = locations;
        Intent intent = new Intent(context, BoundActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_from_right, 0);
    }

    /**
     * Runs when the info popup closes and collapses the marker that showMarkerInfo() expanded.
     */
    private ActionPopup.Action infoAnimator = this::dismissMarkerInfo;

    /**
     * Reads the NodeBean tagged on the tapped view, expands its marker, fills the shared info view
     * and shows it in a popup anchored to placeholder.
     */
    void showMarkerInfo(View anchor) {
        NodeBean node = (NodeBean) anchor.getTag(R.id.holder);

        MarkerViewManager viewManager = mapboxMap.getMarkerViewManager();
        MarkerView marker = markerMap.get(node.id);
        View markerView = viewManager.getView(marker);

        // If the manager has no view made for this marker, nothing is expanded, and
        // dismissMarkerInfo() later has nothing to collapse.
        if (markerView != null) {
            selectedHolder = (MarkerAdapter.MarkerHolder) markerView.getTag();
            selectedHolder.expand();
        }

        // The info view is inflated once and reused. A View may have only one parent, so it is
        // detached from the previous popup before a new popup takes it.
        if (infoView == null) {
            infoView = View.inflate(context, R.layout.marker_info_layout, null);
            iconView = (ImageView) infoView.findViewById(R.id.ivIcon);
            nameView = (TextView) infoView.findViewById(R.id.tvName);
            descView = (TextView) infoView.findViewById(R.id.tvDes);
            distanceView = (TextView) infoView.findViewById(R.id.tvDistance);
        } else if (infoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoView.getParent()).removeView(infoView);
        }

        // Loads the thumbnail into the icon through the circle-crop transformation built in
        // onCreate().
        com.bumptech.glide.Glide.with(this)
                .load(node.thumbUrl)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{imageTransform})
                .into(iconView);

        nameView.setText(node.name);
        descView.setText(node.address);
        Location currentLocation = LocationHelper.getInstance((Context) this).getLocation();
        // Stays empty when there is no location fix, so the distance format is filled with an
        // empty string.
        String distance = "";
        if (currentLocation != null) {
            this.currentLocation.setLatitude(currentLocation.getLatitude());
            this.currentLocation.setLongitude(currentLocation.getLongitude());
            distance = AppUtils.formatDistance(node.location.getLatLng(), this.currentLocation);
        }
        distanceView.setText(getString(R.string.format_distance, distance));

        // Shows with a 300 ms scale from 0.8 to 1 plus a fade in, and dismisses with the reverse.
        // Touches outside the popup do not close it.
        new ActionPopup(context).setContentView(infoView)
                .setAnchor(placeholder)
                .setPosition(5)
                .setDirection(0)
                .setShowScale(300, 0.8f, 1f)
                .setShowAlpha(300, 0f, 1f)
                .setDismissScale(300, 1f, 0.8f)
                .setDismissAlpha(300, 1f, 0f)
                .setCancelable(true)
                .setDismissOnTouchOutside(false)
                .setFocusable(true)
                .setOffset(0, 0)
                .setOnDismissAction(infoAnimator)
                .show();
    }

    private View.OnClickListener navClickListener = this::onNavigationClick;

    // markers switch to their detailed look once the map is zoomed in closely
    void onCameraZoomChanged(CameraPosition position) {
        // For example, zoom 16.0 or 17.3 selects the visible markers, while 15.9 deselects them.
        if (position.zoom >= 16D) {
            showVisibleMarkers();
        } else {
            hideVisibleMarkers();
        }
    }

    /**
     * Runs once the map is loaded. It keeps the map, listens for camera changes, and applies the
     * focal point if layout is already done.
     */
    void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setOnCameraChangeListener(cameraChangeListener);
        applyMapSettings();

        // Outline points are drawn as a half-transparent polygon, and the camera fits their bounds
        // with 10 dp padding, which is 30 px at density 3. Without points the camera is left where
        // it is.
        int size = locations == null ? 0 : locations.size();
        if (size != 0) {
            PolygonOptions options = new PolygonOptions();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng latLng;
            for (int i = 0; i < size; i ++) {
                latLng = locations.get(i).getLatLng();
                options.add(latLng);
                builder.include(latLng);
            }
            options.fillColor(Color.parseColor("#6498fc"));
            options.alpha(0.5f);
            mapboxMap.addPolygon(options);

            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, getResources().getDisplayMetrics())
            ));
        }

        // Draws markers only if the node request has already returned; otherwise _onNext() does
        // it.
        refreshMarkers();
    }

    private View.OnTouchListener mapTouchListener = this::onMapTouch;

    /**
     * Feeds every touch to the move detector and keeps the event for the rotation math. Returning
     * false leaves the touch to the map's own handling as well.
     */
    final boolean onMapTouch(View v, MotionEvent event) {
        lastTouchEvent = event;
        rotateDetector.onTouchEvent(event);
        return false;
    }

    private MoveGestureDetector.SimpleOnMoveGestureListener rotateListener = new MoveGestureDetector.SimpleOnMoveGestureListener() {

        // Records the starting angle of the touch point around mapCenter; onMove() measures its deltas
        // from here.
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            rotationAngle = Math.atan2(
                    lastTouchEvent.getY() - mapCenter.y,
                    lastTouchEvent.getX() - mapCenter.x);
            return super.onMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // rotate the camera by the angle the touch point swept around the map center
            double newRadian = Math.atan2(
                    lastTouchEvent.getY() - mapCenter.y,
                    lastTouchEvent.getX() - mapCenter.x);

            // Worked case: the point moves from straight right of the center (0 rad) to straight
            // below it (π/2 rad, since screen y grows downward). That gives 90 degrees, which is
            // added to the current bearing.
            double deltaDegree = (newRadian - rotationAngle) * 180 / Math.PI;
            // Storing the new angle makes each step rotate only by its own increment.
            rotationAngle = newRadian;

            CameraPosition cameraPosition = mapboxMap.getCameraPosition();
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder(cameraPosition).bearing(cameraPosition.bearing + deltaDegree).build()
            ));
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
        }
    };

    private View.OnClickListener markerClickListener = this::showMarkerInfo;

    /**
     * Does nothing until both the map and the node list are present. Nodes without a position are
     * skipped. Each placed marker is stored in markerMap under its node id, and a duplicate id
     * replaces the earlier entry.
     */
    private void refreshMarkers() {
        if (mapboxMap != null && nodes != null) {
            // Registers the adapter that builds marker views and routes their clicks to
            // showMarkerInfo().
            mapboxMap.getMarkerViewManager().addMarkerViewAdapter(
                    new MarkerAdapter(context).setClickListener(markerClickListener)
            );

            int size = nodes.size();
            NodeBean node;
            LatLng latLng;

            for (int i = 0; i < size; i ++) {
                node = nodes.get(i);
                latLng = node.getLatLng();
                if (latLng != null) {
                    markerMap.put(node.id, (NodeMarker) mapboxMap.addMarker(
                            new NodeMarkerOptions(node).position(latLng).anchor(
                                    0.5F, 0.81356F
                            )
                    ));
                }
            }
        }
    }

    /**
     * Runs after layout, when the map view has its real size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed at once so the center is computed a single time.
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mapCenter = new PointF(
                    mapView.getWidth() * 0.5f,
                    mapView.getHeight() * 0.5f);
            // This callback and onMapReady() can come in either order. Whichever runs second finds
            // both the map and the center and applies the settings.
            applyMapSettings();
        }
    };

    /**
     * Sets the map's focal point to the view center and installs the touch listener that drives
     * rotation. It needs both mapboxMap and mapCenter.
     */
    private void applyMapSettings() {
        if (mapboxMap != null && mapCenter != null) {
            mapboxMap.getUiSettings().setFocalPoint(mapCenter);
            mapView.setOnTouchListener(mapTouchListener);
        }
    }

    private MapboxMap.OnCameraChangeListener cameraChangeListener = this::onCameraZoomChanged;

    private OnMapReadyCallback mapReadyCallback = this::onMapReady;

    final void onNavigationClick(View view) {
        exitActivity();
    }

    /**
     * Expects start() to have set the static node ids and outline already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound);
        // Sets up the account with the token before the map view is looked up and created.
        com.mapbox.mapboxsdk.MapboxAccountManager.start(getApplicationContext(), AppConstants.mapboxToken);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        toolbar.setNavigationOnClickListener(navClickListener);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        rotateDetector = new MoveGestureDetector(context, rotateListener);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView receives the activity's lifecycle calls here and in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyCallback);
        // Lets marker views draw beyond the bounds of their container.
        mapView.getMarkerViewContainer().setClipChildren(false);
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        placeholder = findViewById(R.id.placeholder);
        // These helpers exist before any marker or popup can appear.
        currentLocation = new LatLng();
        markerMap = new SparseArray<>();
        imageTransform = new CropCircleTransformation(context);
        loadNodes();
    }

    /**
     * Closes with the screen sliding out to the right. Both the toolbar arrow and the back key use
     * it.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Dropped here so the lists handed over by start() don't outlive this screen. A screen
        // recreated after a configuration change still reads them.
        if (isFinishing()) {
            nodeIds = null;
            locations = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map view follows the activity lifecycle.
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Gives the selected look to every marker found inside the map view's full rectangle.
     */
    private void showVisibleMarkers() {
        MarkerViewManager viewManager = mapboxMap.getMarkerViewManager();
        List<MarkerView> markers = mapView.getMarkerViewsInRect(
                new RectF(0, 0, mapView.getWidth(), mapView.getHeight())
        );
        int size = markers.size();
        MarkerAdapter.MarkerHolder holder;

        for (int i = 0; i < size; i ++) {
            // A marker in the rect whose view is not made yet is skipped.
            View view = viewManager.getView(markers.get(i));
            if (view == null) {
                continue;
            }
            holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.select();
        }
    }

    /**
     * Mirror of showVisibleMarkers(): deselects the marker views inside the visible rectangle and
     * skips markers that have no view.
     */
    private void hideVisibleMarkers() {
        MarkerViewManager viewManager = mapboxMap.getMarkerViewManager();
        List<MarkerView> markers = mapView.getMarkerViewsInRect(
                new RectF(0, 0, mapView.getWidth(), mapView.getHeight())
        );
        int size = markers.size();
        MarkerAdapter.MarkerHolder holder;

        for (int i = 0; i < size; i ++) {
            View view = viewManager.getView(markers.get(i));
            if (view == null) {
                continue;
            }
            holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.deselect();
        }
    }

    /**
     * Collapses the expanded marker at most once, because the holder is cleared after use.
     */
    final void dismissMarkerInfo() {
        if (selectedHolder != null) {
            selectedHolder.collapse();
            selectedHolder = null;
        }
    }
}
