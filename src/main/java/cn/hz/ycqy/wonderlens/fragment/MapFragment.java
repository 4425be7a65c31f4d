/*
 * Shows a Mapbox map that follows the device's location, draws a marker for each node the server
 * returns near it, and highlights one node as a navigation target. Location, sensor-rotation and
 * navigation-region events arrive through the event bus. A move of more than 100 metres fetches
 * nodes again, and refreshMarkers draws them once the map exists. Setup finishes in initMap, which
 * both onMapReady and MapLayoutListener call, and which acts only when the map and the GPS icon's
 * focal point are both known. The compass switches between a hand-rotated map (100001) and a map
 * whose bearing follows the sensor (100002).
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.MapResult;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.marker.MarkerAdapter;
import cn.hz.ycqy.wonderlens.marker.NavigationHover;
import cn.hz.ycqy.wonderlens.marker.NodeMarker;
import cn.hz.ycqy.wonderlens.marker.NodeMarkerOptions;
import cn.hz.ycqy.wonderlens.marker.OrientationListener;
import cn.hz.ycqy.wonderlens.model.BooleanHolder;
import cn.hz.ycqy.wonderlens.model.FloatHolder;
import cn.hz.ycqy.wonderlens.model.LocationHolder;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ActionPopup;
import cn.hz.ycqy.wonderlens.widget.MenuIconDrawable;
import cn.hz.ycqy.wonderlens.widget.GPSEffectView;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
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

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

// 移动相机, 地图上的图标切换时可能 收缩/展开
public class MapFragment extends BaseFragment {

    /**
     * Animation length in milliseconds, shared by the info popup's show and dismiss effects and by
     * the sensor-driven camera ease.
     */
    private static final int DURATION_SHORT = 300;

    private Toolbar toolbar;

    private MenuIconDrawable menuIcon;
    MapView mapView;
    ImageView gpsView;
    private ImageView compassView;
    private LocationHelper locationService;
    /**
     * location is the latest fix. lastLocation is a copy of the fix used for the last node
     * request, and it anchors the 100-metre refetch check.
     */
    private android.location.Location location, lastLocation;
    private MapboxMap map;
    /**
     * Centre of the GPS icon in view pixels, set by MapLayoutListener after layout; hand rotation
     * measures angles around it, and it becomes the map's focal point.
     */
    PointF focalPoint;
    /**
     * One LatLng object reused for the current position; moveCameraToLocation overwrites it in
     * place, and popup distances and navigation hovers read it.
     */
    private LatLng currentLatLng;

    private ImageView tagView, currentLensView;
    private TextView tagUnreadView, tagText;
    private ImageView lensView;
    private TextView lensText;
    private View placeholder;

    private View infoView;
    private ImageView infoIcon;
    private TextView infoName, infoDescription, infoDistance;

    View radarView;
    AnimationSet animationSet;
    /**
     * Set once initMap has run, so onResume and onPause start and stop the orientation tracker
     * only after initMap has started it the first time.
     */
    private boolean overlayReady = false;
    /**
     * Set when the radar fade-out ends; it stops the sweep from replaying and tells onResume and
     * onPause to drive the GPS effect instead.
     */
    boolean radarDone = false;
    /**
     * Set when a touch carries more than one pointer, which suspends hand rotation until the move
     * gesture ends.
     */
    private boolean multiTouch = false;

    private OrientationListener trackingHelper;
    private NavigationHover navigationOverlay;

    // 100001: the map can be rotated by hand and the GPS icon follows the sensor;
    // 100002: the map bearing follows the sensor
    private int cameraMode = 100001;
    /**
     * sensorRotation is the latest heading from FloatHolder events. bearing mirrors the camera
     * bearing seen by onCameraMoved and is zeroed by the compass.
     */
    private float sensorRotation = 0, bearing = 0;
    /**
     * Latest raw touch event, stored by onMapTouch before the detector runs so rotateListener can
     * read the current finger position.
     */
    private MotionEvent lastEvent;
    /**
     * Angle in radians of the previous touch point around focalPoint, used to get the per-step
     * rotation delta.
     */
    private double lastAngle;
    private MoveGestureDetector rotateDetector;

    private CropCircleTransformation thumbTransform;
    private GPSEffectView effectView;

    private boolean menuEnabled = false;

    private int unreadCount;
    private String unreadLabel;
    private List<NodeBean> nodes;
    /**
     * Markers on the map, keyed by node id, so clicks and the navigation target can find a node's
     * marker.
     */
    private SparseArray<NodeMarker> markers;
    private MarkerAdapter markerAdapter;

    private String styleUrl;
    private NodeBean selectedNode;
    private NodeMarker selectedMarker;
    /**
     * Holder of the marker that is expanded while its info popup is open; the popup's dismiss
     * listener collapses it and clears this field.
     */
    private MarkerAdapter.MarkerHolder activeHolder;

    private LensBean lens;
    /**
     * Time of the first onResume, kept across later resumes and reported as a time-difference
     * level when switching to the camera.
     */
    private long startTime;

    private ActionPopup.OnDismissListener infoDismissListener = this::clearActiveMarker;
    private View.OnClickListener overlayClickListener = this::onMarkerClick;

    /**
     * Runs on the GPS icon's first global layout to compute focalPoint and start the radar sweep.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MapLayoutListener(this);

    /**
     * Turns one-finger drags into map rotation by following the finger's angle around the GPS
     * icon's centre.
     */
    private MoveGestureDetector.SimpleOnMoveGestureListener rotateListener = new MoveGestureDetector.SimpleOnMoveGestureListener() {

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            // Stores the angle, in radians, of the latest touch point around the focal point. The
            // next step in onMove then measures its change from here rather than from an older gesture.
            lastAngle = Math.atan2(lastEvent.getY() - focalPoint.y,
                    lastEvent.getX() - focalPoint.x);
            return super.onMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Hand rotation applies only outside sensor-following mode, and only while no second
            // finger has touched down during this gesture.
            if (cameraMode != 100002 && !multiTouch) {
                double angle = Math.atan2(lastEvent.getY() - focalPoint.y,
                        lastEvent.getX() - focalPoint.x);
                // The angle change is converted from radians to degrees and added to the bearing
                // last recorded by onCameraMoved; a finger sweeping from angle 0 to π/2 adds 90
                // degrees.
                double angleOffset = (angle - lastAngle) * 180 / Math.PI * 1;
                lastAngle = angle;
                // 移动相机
                map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder(map.getCameraPosition())
                                .bearing(angleOffset + bearing)
                                .build()));
            }
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
            // Re-enables hand rotation for the next gesture after a multi-finger one.
            multiTouch = false;
        }
    };

    private View.OnTouchListener touchListener = this::onMapTouch;
    private MapboxMap.OnCameraChangeListener cameraChangeListener = this::onCameraMoved;
    private OnMapReadyCallback mapReadyCallback = this::onMapReady;
    private rx.functions.Action1<View> clickAction = this::onControlClick;

    private Toolbar.OnMenuItemClickListener menuItemListener = this::onMenuItemSelected;
    private View.OnClickListener navigationClickListener = this::onMenuClick;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // The Mapbox account is started with the token before the layout is inflated, because the
        // layout contains the MapView.
        com.mapbox.mapboxsdk.MapboxAccountManager.start(context.getApplicationContext(), AppConstants.mapboxToken);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_map, null);

        mapView = rootView.findViewById(R.id.mapView);
        radarView = rootView.findViewById(R.id.vRadar);
        effectView = rootView.findViewById(R.id.vGPSEffect);
        gpsView = rootView.findViewById(R.id.ivGPS);
        toolbar = rootView.findViewById(R.id.toolbar);
        compassView = rootView.findViewById(R.id.ivCompass);
        tagView = rootView.findViewById(R.id.ivTag);
        tagText = rootView.findViewById(R.id.tvTag);
        tagUnreadView = rootView.findViewById(R.id.tvTagUnread);
        currentLensView = rootView.findViewById(R.id.ivCurrentLens);
        lensView = rootView.findViewById(R.id.ivLens);
        lensText = rootView.findViewById(R.id.tvLens);
        placeholder = rootView.findViewById(R.id.placeholder);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHalfWidth = dm.widthPixels / 2;
        int screenHalfHeight = dm.heightPixels / 2;
        // The diameter is the screen diagonal, rounded by the added 0.5 before the int cast. For a
        // 1080×1920 screen: sqrt(540² + 960²) ≈ 1101.45, doubled to 2202.9, plus 0.5 gives 2203.
        double diameter = Math.sqrt(Math.pow(screenHalfWidth, 2) + Math.pow(screenHalfHeight, 2)) * 2 + 0.5;
        ViewGroup.LayoutParams rparams = radarView.getLayoutParams();

        ConstraintLayout.LayoutParams lps;
        // With no layout params yet, new ConstraintLayout params are created; otherwise the
        // existing ones are cast, so the radar view's parent is expected to be a ConstraintLayout.
        if (rparams == null) {
            rparams = lps = new ConstraintLayout.LayoutParams((int) diameter, (int) diameter);
        } else {
            lps = (ConstraintLayout.LayoutParams) rparams;
            lps.width = (int) diameter;
            lps.height = (int) diameter;
        }
        radarView.setLayoutParams(rparams);

        toolbar.setTitle("");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        menuIcon = new MenuIconDrawable(context,
                ResourcesCompat.getDrawable(getResources(), R.drawable.icon_menu_black, null));
        menuIcon.setBadgeSize(5, 4, getResources().getDisplayMetrics());
        menuIcon.setBadgeVisible(false);
        // The badge-capable drawable becomes the toolbar's menu icon, so setMenuEnabled and
        // setToolbarVisible can toggle its badge.
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        System.out.println(getClass().getSimpleName() + "----------------->onCreateView");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu holds the camera action that onMenuItemSelected forwards to the event bus.
        inflater.inflate(R.menu.fragment_map_camera, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = null;
        // The helpers below are built before onActivityCreated and the map callbacks, which all
        // rely on them.
        setupRadarAnimation();
        currentLatLng = new LatLng();
        markers = new SparseArray<>();
        thumbTransform = new CropCircleTransformation(context);
        trackingHelper = new OrientationListener(context, eventBus);
        rotateDetector = new MoveGestureDetector(context, rotateListener);
        markerAdapter = new MarkerAdapter(context).setClickListener(overlayClickListener);
        locationService = LocationHelper.getInstance(context);
        // Seeds the fragment with the last known fix so nodes are requested at once. The map is
        // not ready yet, so only the node request runs. This local shadows the field. It is the
        // helper's own Location, which later fixes overwrite, so onLocationChange keeps a copy.
        Location location = locationService.getLocation();
        if (location != null) {
            onLocationChange(new LocationHolder(location));
        }
        // Fetches the map style URL. applyStyle does nothing until the map is ready, and
        // onMapReady applies it again, so the response may arrive in either order.
        serviceProvider.create(LensApi.class)
                .mapStyle()
                .compose(bindToLifecycle())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber<MapResult>() {
                    @Override
                    public void _onNext(MapResult mapResult) {
                        styleUrl = mapResult.styleUrl;
                        applyStyle();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Forwards the lifecycle to the MapView before asking for the map asynchronously;
        // onMapReady receives it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(mapReadyCallback);
        // Lets marker views draw outside their container's bounds.
        mapView.getMarkerViewContainer().setClipChildren(false);
        // The listener removes itself after the first layout, which gives the GPS icon a real
        // position for focalPoint.
        gpsView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Reapplies the lens and unread count, because their setters skip the UI while the
        // fragment has no view.
        setLens(lens);
        setUnreadCount(unreadCount, unreadLabel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own camera state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onLocationChange(LocationHolder holder) {
        System.out.println("location------------->" + holder.location.toString());
        // The camera follows every fix once the map exists; before that, onMapReady performs the
        // first move.
        location = holder.location;
        /** move camera according to location */
        if (map != null) {
            moveCameraToLocation();
        }
        // Nodes are fetched again only for the first fix or a fix more than 100 metres from the
        // last request point. For example, a fix 60 m away is ignored and one 150 m away triggers
        // a request and becomes the new baseline.
        if (lastLocation == null || lastLocation.distanceTo(location) > 100.0f) {
            lastLocation = new Location(location);
            serviceProvider.create(LensApi.class)
                    .nodeListByLocation(new RequestBodyBuilder()
                            .put("lat", lastLocation.getLatitude())
                            .put("lng", lastLocation.getLongitude())
                            .toBody())
                    .compose(bindToLifecycle())
                    .compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber<NodeResult>() {
                        @Override
                        public void _onNext(NodeResult result) {
                            // Replaces the whole node list. refreshMarkers redraws at once if the
                            // map exists; otherwise onMapReady draws these nodes later.
                            nodes = result.nodeList;
                            refreshMarkers();
                        }
                    });
        }

    }

    /**
     * Only the camera action is handled, by posting its id to the event bus; other items return
     * false so they are handled elsewhere.
     */
    boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_camera) {
            eventBus.post(itemId);
            return true;
        }
        return false;
    }

    /**
     * The camera listener and marker adapter are registered before refreshMarkers adds markers, so
     * marker views go through the adapter. initMap finishes setup here if MapLayoutListener
     * already set focalPoint.
     */
    void onMapReady(MapboxMap map) {
        this.map = map;
        map.setOnCameraChangeListener(cameraChangeListener);
        map.getMarkerViewManager().addMarkerViewAdapter(markerAdapter);
        initMap();
        applyStyle();
        moveCameraToLocation();
        refreshMarkers();
    }

    /**
     * The second of onMapReady and MapLayoutListener to run finds both values set and completes
     * setup: listeners, the focal point, the navigation overlay, the selected marker and the
     * orientation tracker.
     */
    final void initMap() {
        if (map != null && focalPoint != null) {
            setupListeners();
            // 移动焦点
            map.getUiSettings().setFocalPoint(focalPoint);
            /** init navigation overlay */
            navigationOverlay = new NavigationHover(mapView)
                    .setEventBus(eventBus)
                    .setMap(map)
                    .setOnClickListener(overlayClickListener);
            // Runs now that navigationOverlay exists, since updateSelectedMarker does nothing
            // without it.
            updateSelectedMarker();
            trackingHelper.start();
            overlayReady = true;
        }
    }

    /**
     * Builds one 1000 ms sweep: two full turns about the view's centre, a fade-in over the first
     * 250 ms and a fade-out from 750 ms to 1000 ms; AnimationSet(false) lets each part keep its
     * own interpolator.
     */
    private void setupRadarAnimation() {
        animationSet = new AnimationSet(false);
        RotateAnimation rotateAnim = new RotateAnimation(
                0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        animationSet.addAnimation(rotateAnim);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(250);
        animationSet.addAnimation(fadeIn);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-out ends, the radar is hidden and the continuous GPS effect takes
                // over; radarDone also blocks the sweep from replaying.
                radarDone = true;
                radarView.setVisibility(View.GONE);
                effectView.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOut.setDuration(250);
        fadeOut.setStartOffset(750);
        animationSet.addAnimation(fadeOut);
    }

    /**
     * In mode 100001 only the GPS icon turns, by sensor heading plus map bearing, e.g. 30 + 45 =
     * 75 degrees; in mode 100002 the camera eases to bearing -sensorRotation over DURATION_SHORT.
     */
    @Subscribe
    public void onRotationChange(FloatHolder holder) {
        sensorRotation = holder.value;
        if (cameraMode == 100001) {
            gpsView.setRotation(sensorRotation + bearing);
        } else if (cameraMode == 100002) {
            map.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().
                            bearing(-sensorRotation).build()),
                    DURATION_SHORT, false);
        }
    }

    /**
     * The compass zeroes the bearing and toggles the camera mode. Entering 100002 resets the GPS
     * icon and disables rotate gestures, since the sensor now drives the bearing; returning to
     * 100001 re-enables them.
     */
    void onControlClick(View v) {
        if (v.getId() == R.id.ivCompass) {
            bearing = 0;
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder(map.getCameraPosition())
                            .bearing(0)
                            .build()));
            if (cameraMode == 100001) {
                cameraMode = 100002;
                gpsView.setRotation(0);
                map.getUiSettings().setRotateGesturesEnabled(false);
            } else if (cameraMode == 100002) {
                cameraMode = 100001;
                map.getUiSettings().setRotateGesturesEnabled(true);
            }
        } else {
            if (v.getId() == R.id.action_camera) {
                Map map = new HashMap<>(1);
                map.put(lens == null ? "none" : lens.name, FileUtil.getTimeDiffLevel(startTime));
                TCAgent.onEvent(context, "switch_to_camera", "", map);
            }
            // Other controls are not handled here; their view id is posted to the event bus for a
            // subscriber to act on.
            eventBus.post(v.getId());
        }
    }

    void onMenuClick(View v) {
        // The toolbar's navigation icon is reported under the ivMenu id rather than the toolbar's
        // own.
        eventBus.post(R.id.ivMenu);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view will play the radar sweep again.
        radarDone = false;
    }

    /**
     * Starts or stops the navigation state of the target marker's view. It does nothing if no
     * marker is selected or the marker has no view at the moment.
     */
    @Subscribe
    public void onNavigationRegionChange(BooleanHolder event) {
        if (selectedMarker != null) {
            View markerView = map.getMarkerViewManager().getView(selectedMarker);
            if (markerView == null) {
                return;
            }
            MarkerAdapter.MarkerHolder holder = (MarkerAdapter.MarkerHolder) markerView.getTag();
            if (event.value) {
                holder.startNavigation();
            } else {
                holder.stopNavigation();
            }
        }
    }

    /**
     * The lens is always stored; the thumbnail updates only while a view exists, and
     * onActivityCreated reapplies the stored lens. A null lens hides the icon.
     */
    public void setLens(LensBean lens) {
        this.lens = lens;
        if (getView() != null) {
            if (lens == null) {
                currentLensView.setVisibility(View.GONE);
            } else {
                currentLensView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this)
                        .load(lens.thumbUrl)
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{thumbTransform})
                        .into(currentLensView);
            }
        }
    }

    /**
     * Each throttled-click subscription goes into disposables; the touch listener only observes
     * touches for hand rotation.
     */
    private void setupListeners() {
        toolbar.setOnMenuItemClickListener(menuItemListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        disposables.add(LogoUploader.throttleClicks(compassView, clickAction));
        disposables.add(LogoUploader.throttleClicks(tagView, clickAction));
        disposables.add(LogoUploader.throttleClicks(tagText, clickAction));
        disposables.add(LogoUploader.throttleClicks(currentLensView, clickAction));
        disposables.add(LogoUploader.throttleClicks(lensView, clickAction));
        disposables.add(LogoUploader.throttleClicks(lensText, clickAction));
        mapView.setOnTouchListener(touchListener);
    }

    /**
     * A count of 0 hides the unread badge; any other value is shown as text. The values are stored
     * so onActivityCreated can apply them before the view exists.
     */
    public void setUnreadCount(int unreadCount, String unreadLabel) {
        this.unreadCount = unreadCount;
        this.unreadLabel = unreadLabel;
        if (getView() != null) {
            if (this.unreadCount == 0) {
                tagUnreadView.setVisibility(View.GONE);
            } else {
                tagUnreadView.setVisibility(View.VISIBLE);
                tagUnreadView.setText(String.valueOf(unreadCount));
            }
        }
    }

    /**
     * INVISIBLE keeps the toolbar's space in the layout. The menu badge shows only while the
     * toolbar is visible and the menu is enabled.
     */
    public void setToolbarVisible(boolean visible) {
        if (getView() != null) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            toolbar.setVisibility(visibility);
            if (visible && menuEnabled) {
                menuIcon.setBadgeVisible(true);
            } else {
                menuIcon.setBadgeVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A startTime of 0 marks the first resume, so later resumes keep the original start time.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        mapView.onResume();
        if (overlayReady) {
            trackingHelper.start();
        }
        if (radarDone) {
            effectView.start();
        }
        // Refreshes the navigation target, which may have changed while the fragment was paused;
        // it does nothing before initMap has run.
        updateSelectedMarker();
        setMenuEnabled(CustomApplication.isNewMsg());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (overlayReady) {
            trackingHelper.stop();
        }
        if (radarDone) {
            effectView.stop();
        }
        System.out.println(getClass().getSimpleName() + "----------------->onPause");
    }

    /**
     * Writes the fix into the shared currentLatLng and moves only the camera target, without an
     * animation.
     */
    private void moveCameraToLocation() {
        if (map == null || location == null) {
            return;
        }
        currentLatLng.setLatitude(location.getLatitude());
        currentLatLng.setLongitude(location.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
    }

    boolean onMapTouch(View view, MotionEvent event) {
        // The event is stored before the detector runs, because rotateListener reads lastEvent
        // during the detector's callbacks.
        lastEvent = event;
        if (event.getPointerCount() > 1) {
            multiTouch = true;
        }
        rotateDetector.onTouchEvent(event);
        // Returning false leaves the touch to the MapView, so panning and zooming still work.
        return false;
    }

    /**
     * Acts only while a view exists and the value changes; a call made without a view is dropped,
     * and onResume sets the value again from CustomApplication.
     */
    public void setMenuEnabled(boolean menuEnabled) {
        if (getView() != null && this.menuEnabled != menuEnabled) {
            this.menuEnabled = menuEnabled;
            menuIcon.setBadgeVisible(menuEnabled);
        }
    }

    public void applyStyle() {
        // Needs both the map and a non-empty style URL, since either the map callback or the style
        // response can arrive first.
        if (map != null && !TextUtils.isEmpty(styleUrl)) {
            map.setStyleUrl(styleUrl);
        }
    }

    /**
     * Only markers inside the MapView's bounds are changed; markers without a rendered view are
     * skipped.
     */
    private void expandMarkers() {
        MarkerViewManager manager = map.getMarkerViewManager();
        List<MarkerView> list = mapView.getMarkerViewsInRect(new RectF(0, 0, mapView.getWidth(), mapView.getHeight()));
        for (MarkerView markerView : list) {
            View view = manager.getView(markerView);
            if (view == null) {
                continue;
            }
            MarkerAdapter.MarkerHolder holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.select();
        }
    }

    private void collapseMarkers() {
        MarkerViewManager manager = map.getMarkerViewManager();
        List<MarkerView> list = mapView.getMarkerViewsInRect(new RectF(0, 0, mapView.getWidth(), mapView.getHeight()));
        for (MarkerView markerView : list) {
            View view = manager.getView(markerView);
            if (view == null) {
                continue;
            }
            MarkerAdapter.MarkerHolder holder = (MarkerAdapter.MarkerHolder) view.getTag();
            holder.deselect();
        }
    }

    /**
     * Collapses the marker expanded by the last click, and does nothing if none is active.
     */
    final void clearActiveMarker() {
        if (activeHolder != null) {
            activeHolder.collapse();
            activeHolder = null;
        }
    }

    final void onMarkerClick(View view) {
        // The node is read from the clicked view's tag and its marker is looked up by node id; the
        // marker expands only if its view is currently rendered.
        NodeBean node = (NodeBean) view.getTag(R.id.holder);

        View markerView = map.getMarkerViewManager().getView(markers.get(node.id));
        if (markerView != null) {
            activeHolder = (MarkerAdapter.MarkerHolder) markerView.getTag();
            activeHolder.expand();
        }

        Map map = new HashMap<>(1);
        map.put(lens == null ? "none" : lens.name, "0");
        // The analytics event name shows whether the tapped node is the current navigation target.
        TCAgent.onEvent(context, AppConstants.invalidId == node.id ? "map_navinode" : "map_node", "", map);

        // The info layout is inflated once and reused; on later clicks it is first detached from
        // its old popup, because a view can have only one parent.
        if (infoView == null) {
            infoView = View.inflate(context, R.layout.marker_info_layout, null);
            infoIcon = infoView.findViewById(R.id.ivIcon);
            infoName = infoView.findViewById(R.id.tvName);
            infoDescription = infoView.findViewById(R.id.tvDes);
            infoDistance = infoView.findViewById(R.id.tvDistance);
        } else if (infoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoView.getParent()).removeView(infoView);
        }

        com.bumptech.glide.Glide.with(this)
                .load(node.thumbUrl)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{thumbTransform})
                .into(infoIcon);

        infoName.setText(node.name);
        infoDescription.setText(node.address);
        // The distance is measured from the node to currentLatLng, the last position the camera
        // moved to.
        infoDistance.setText(getString(R.string.format_distance,
                AppUtils.formatDistance(node.location.getLatLng(), currentLatLng)));

        new ActionPopup(context)
                .setContentView(infoView)
                .setAnchor(placeholder)
                .setDirection(0)
                .setPosition(5)
                .setShowScale(DURATION_SHORT, 0.8f, 1)
                .setShowAlpha(DURATION_SHORT, 0, 1)
                .setDismissScale(DURATION_SHORT, 1, 0.8f)
                .setDismissAlpha(DURATION_SHORT, 1, 0)
                .setDismissOnTouchOutside(true)
                .setFocusable(false)
                .setCancelable(true)
                .setOffset(0, 0)
                .setOnDismissListener(infoDismissListener)
                .show();
    }

    /**
     * Fetches the navigation target by id when its marker is not among the loaded markers.
     */
    private void loadSelectedNode() {
        JSONArray ids = new JSONArray();
        ids.put(AppConstants.invalidId);
        rx.Subscription subscription = serviceProvider
                .create(LensApi.class)
                .nodeListByIds(new RequestBodyBuilder()
                                .put("nodeIds", ids)
                                .toBody()
                )
                .compose(bindToLifecycle())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber<NodeResult>() {

                    @Override
                    public void _onNext(NodeResult nodeResult) {
                        // The first returned node becomes the target. If none is returned and no
                        // target is set, the id is reset to -1, so the next updateSelectedMarker
                        // clears navigation.
                        if (nodeResult.nodeList != null && nodeResult.nodeList.size() > 0) {
                            selectedNode = nodeResult.nodeList.get(0);
                        }
                        if (selectedNode != null) {
                            navigationOverlay.setNode(selectedNode);
                            int navRegion = navigationOverlay.updateHover(currentLatLng);
                            // A hover result of 1 puts the marker in its navigation state, just as
                            // a true region event would.
                            if (navRegion == 1) {
                                onNavigationRegionChange(new BooleanHolder(true));
                            }
                        } else {
                            AppConstants.invalidId = -1;
                        }
                    }
                });
        disposables.add(subscription);
    }

    /**
     * An id of -1 means no target: the previous marker stops navigating and the overlay is
     * deactivated. Otherwise the old target is cleared first, then a loaded marker's node is used,
     * or loadSelectedNode fetches it.
     */
    public void updateSelectedMarker() {
        if (navigationOverlay != null) {
            MarkerViewManager manager = map.getMarkerViewManager();
            int id = AppConstants.invalidId;
            if (id == -1) {
                if (selectedMarker != null) {
                    View markerView = manager.getView(selectedMarker);
                    if (markerView != null) {
                        ((MarkerAdapter.MarkerHolder) markerView.getTag()).stopNavigation();
                    }
                    selectedMarker = null;
                }
                navigationOverlay.deactivate();
                selectedNode = null;
            } else {
                if (selectedMarker != null) {
                    View markerView = manager.getView(selectedMarker);
                    if (markerView != null) {
                        ((MarkerAdapter.MarkerHolder) markerView.getTag()).stopNavigation();
                    }
                    selectedMarker = null;
                }
                if (selectedNode != null) {
                    navigationOverlay.deactivate();
                    selectedNode = null;
                }
                selectedMarker = markers.get(id);
                if (selectedMarker != null) {
                    selectedNode = selectedMarker.node;
                }

                if (selectedNode == null) {
                    loadSelectedNode();
                } else {
                    navigationOverlay.setNode(selectedNode);
                    int navRegion = navigationOverlay.updateHover(currentLatLng);
                    if (navRegion == 1) {
                        onNavigationRegionChange(new BooleanHolder(true));
                    }
                }
            }
        }
    }

    /**
     * Every camera change resizes the visible markers: zoom 16 or more expands them and 15.9
     * collapses them. It also syncs the compass and GPS icon to the new bearing and refreshes an
     * active navigation hover.
     */
    void onCameraMoved(CameraPosition position) {
        /** scale markers */
        if (position.zoom >= 16) {
            expandMarkers();
        } else {
            collapseMarkers();
        }
        bearing = (float) position.bearing;
        compassView.setRotation(bearing);
        if (cameraMode == 100001) {
            gpsView.setRotation(bearing + sensorRotation);
        }
        if (navigationOverlay != null && navigationOverlay.isActive()) {
            navigationOverlay.updateHover(currentLatLng);
        }
    }

    /**
     * Removes each existing marker from the marker view manager and the map, then adds one marker
     * per node that has coordinates; nodes without a LatLng get no marker.
     */
    public void refreshMarkers() {
        if (map != null) {
            MarkerViewManager manager = map.getMarkerViewManager();
            int size = markers.size();

            for (int i = 0; i < size; i++) {
                // SparseArray is walked by index with keyAt, and the count is taken before the
                // loop and cleared only afterwards.
                NodeMarker marker = markers.get(markers.keyAt(i));
                manager.removeMarkerView(marker);
                map.removeMarker(marker);
            }
            markers.clear();
            if (nodes != null) {
                int markerCount = nodes.size();
                System.out.println(getClass().getSimpleName() + " marker count---------->" + markerCount);
                for (int i = 0; i < markerCount; i++) {
                    NodeBean node = nodes.get(i);
                    LatLng latLng = node.getLatLng();
                    if (latLng != null) {
                        NodeMarker marker = (NodeMarker) map.addMarker(new NodeMarkerOptions(node)
                                .position(latLng)
                                .anchor(0.5f, 0.81356f));
                        markers.put(node.id, marker);
                    }
                }
            }
        }
    }

    /**
     * Shows the radar sweep; TaskRunnable calls it when it runs.
     */
    interface RadarCallback {
        void showRadar();
    }

}
