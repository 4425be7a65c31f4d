/*
 * Shows an edge indicator pointing at a target node while that node projects outside the visible
 * map. updateHover projects the node to screen coordinates and picks a region around the view. It
 * rotates an arrow toward the node, pins the indicator to the matching edge and shows the
 * formatted distance on one label. setNode and setMap must be called before updateHover because it
 * reads both; setNode also marks the hover active until deactivate clears the node and detaches
 * the view. Each switch between shown and hidden is posted once on the optional EventBus, and the
 * root view is added to or removed from the MapView to match.
 */
package cn.hz.ycqy.wonderlens.marker;

import android.graphics.PointF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ThumbTransformation;
import cn.hz.ycqy.wonderlens.model.BooleanHolder;
import cn.hz.ycqy.wonderlens.bean.NodeBean;

import com.bumptech.glide.load.Transformation;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class NavigationHover {
    private MapView mapView;
    private MapboxMap map;
    private NodeBean node;
    private org.greenrobot.eventbus.EventBus eventBus;
    private HoverViews views;
    private int mapWidth, mapHeight, midX;
    /**
     * All four sizes start in dp and the constructor converts them to pixels. layoutHeight also
     * serves as the horizontal room kept for the logo when placing the indicator against the right
     * edge.
     */
    private float edgeMargin = 37f;
    private float layoutHeight = 74f;
    private float topOffset = 80f;
    private float bottomOffset = 90f;
    /**
     * True while the node projects inside the map and the indicator is removed. It starts false,
     * so the first inside position posts an event.
     */
    private boolean offScreen = false;
    private boolean active = false;

    /**
     * Width and height are read only once, here, so the MapView should already be laid out. A
     * later resize is not picked up.
     */
    public NavigationHover(MapView mapView) {
        this.mapView = mapView;
        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        // For example, width 1080 gives midX 540, which splits the top and bottom edges into
        // halves.
        midX = (int) (mapWidth * 0.5);

        edgeMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, edgeMargin, mapView.getResources().getDisplayMetrics());
        layoutHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, layoutHeight, mapView.getResources().getDisplayMetrics());
        topOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, topOffset, mapView.getResources().getDisplayMetrics());
        bottomOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, bottomOffset, mapView.getResources().getDisplayMetrics());

        initViews();
    }

    private void initViews() {
        views = new HoverViews();
        views.root = View.inflate(mapView.getContext(), R.layout.navigation_hover_layout, null);
        // Width wraps the content and height is fixed at layoutHeight. The view is attached to the
        // MapView only by updateHover.
        views.root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) layoutHeight));
        views.distanceLeft = (TextView) views.root.findViewById(R.id.tvDistanceLeft);
        views.distanceRight = (TextView) views.root.findViewById(R.id.tvDistanceRight);
        views.logo = (ImageView) views.root.findViewById(R.id.dLogo);
        views.arrow = (ImageView) views.root.findViewById(R.id.ivDir);
    }

    /**
     * Update the hover view according to the current location screen position
     * @param userLatLng current location
     * @return 0 on ok, 1 when hidden, -1 on bad
     */
    public int updateHover(LatLng userLatLng) {
        if (node == null || node.getLatLng() == null || userLatLng == null) {
            return -1;
        }

        // The distance is in metres.
        double distance = node.getLatLng().distanceTo(userLatLng);
        String distanceText;
        // Over 1000 m the text is in km with one decimal, e.g. 1534 m gives "1.5km". Otherwise it
        // is in metres, e.g. 420 m gives "420.0m".
        if (distance > 1000)
            distanceText = String.format("%.1fkm", distance / 1000);
        else distanceText = String.format("%.1fm", distance);

        // get text width
        float textWidth = views.distanceLeft.getPaint().measureText(distanceText);
        // screenX and screenY stay 0 except on the edges where the position is clamped.
        float screenX = 0, screenY = 0;
        boolean hiding;

        // adjust the hover view's position according to current screen status
        PointF screenPosition = map.getProjection().toScreenLocation(node.getLatLng());
        // Regions are tested in order and the first match wins, so points on shared borders such
        // as x == 0 go to the earlier branch. This first one is the top-left corner: the arrow
        // points up-left and the indicator sits at the left edge, topOffset from the top.
        if (screenPosition.x <= 0 && screenPosition.y <= 0) {
            views.setArrowRotation(-45f);
            views.root.setX(0);
            views.root.setY(topOffset);
            views.showRightDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x >= 0 && screenPosition.x < mapWidth && screenPosition.y <= 0) {
            views.setArrowRotation(0f);
            views.root.setY(topOffset);
            if (screenPosition.x < edgeMargin) {
                screenX = 0;
            } else if (screenPosition.x > mapWidth - layoutHeight - textWidth) {
                screenX = mapWidth - layoutHeight - textWidth;
            } else {
                screenX = screenPosition.x;
            }
            views.root.setX(screenX);
            if (screenPosition.x <= midX) {
                views.showRightDistance(distanceText);
                hiding = false;
            } else {
                views.showLeftDistance(distanceText);
                hiding = false;
            }
        } else if (screenPosition.x >= mapWidth && screenPosition.y <= 0) {
            views.setArrowRotation(45f);
            views.root.setY(topOffset);
            views.root.setX(mapWidth - layoutHeight - textWidth);
            views.showLeftDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x >= mapWidth && screenPosition.y >= 0 && screenPosition.y <= mapHeight) {
            views.setArrowRotation(90f);
            views.root.setX(mapWidth - layoutHeight - textWidth);
            if (screenPosition.y < (topOffset + edgeMargin)) {
                screenY = topOffset;
            } else if (screenPosition.y > (mapHeight - layoutHeight)) {
                screenY = mapHeight - layoutHeight - bottomOffset;
            } else {
                screenY = screenPosition.y;
            }
            views.root.setY(screenY);
            views.showLeftDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x >= mapWidth && screenPosition.y >= mapHeight) {
            views.setArrowRotation(135f);
            views.root.setX(mapWidth - layoutHeight - textWidth);
            views.root.setY(mapHeight - layoutHeight - bottomOffset);
            views.showLeftDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x >= midX && screenPosition.x <= mapWidth && screenPosition.y >= mapHeight) {
            views.setArrowRotation(180f);
            views.root.setX(mapWidth - layoutHeight - textWidth);
            views.root.setY(mapHeight - layoutHeight - bottomOffset);
            views.showLeftDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x >= 0 && screenPosition.x <= midX && screenPosition.y >= mapHeight) {
            views.setArrowRotation(180);
            views.root.setX(0);
            views.root.setY(mapHeight - layoutHeight - bottomOffset);
            views.showRightDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x <= 0 && screenPosition.y >= mapHeight) {
            views.setArrowRotation(225f);
            views.root.setX(0);
            views.root.setY(mapHeight - layoutHeight - bottomOffset);
            views.showRightDistance(distanceText);
            hiding = false;
        } else if (screenPosition.x <= 0 && screenPosition.y >= 0 && screenPosition.y <= mapHeight) {
            views.setArrowRotation(270f);
            views.root.setX(0);
            if (screenPosition.y < (topOffset + edgeMargin)) {
                screenY = topOffset;
            } else if (screenPosition.y > (mapHeight - layoutHeight)) {
                screenY = mapHeight - layoutHeight - bottomOffset;
            } else {
                screenY = screenPosition.y;
            }
            views.root.setY(screenY);
            views.showRightDistance(distanceText);
            hiding = false;
        } else {
            hiding = true;
        }

        // notify
        if (offScreen != hiding) {
            offScreen = hiding;
            if (eventBus != null) {
                eventBus.post(new BooleanHolder(offScreen));
            }
        }
        if (offScreen) {
            // Both getParent checks keep addView and removeView from running twice; addView on a
            // view that already has a parent throws.
            if (views.root.getParent() != null) {
                mapView.removeView(views.root);
            }
        } else {
            if (views.root.getParent() == null) {
                mapView.addView(views.root);
            }
        }

        // Returns 1 while hidden and 0 while shown; the early return gives -1 when node, its
        // position or the user position is missing.
        return offScreen ? 1 : 0;
    }

    public NavigationHover setOnClickListener(View.OnClickListener clickListener) {
        views.logo.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Dereferences node, so a null node throws. The logo's tag lets the click listener read which
     * node was tapped.
     */
    public NavigationHover setNode(NodeBean node) {
        active = true;
        this.node = node;
        views.logo.setTag(R.id.holder, node);
        com.bumptech.glide.Glide.with(mapView.getContext())
                .load(node.thumbUrl)
                .bitmapTransform(new Transformation[]{new ThumbTransformation(mapView.getContext())})
                .into(views.logo);
        return this;
    }

    public NavigationHover setMap(MapboxMap map) {
        this.map = map;
        return this;
    }

    public NavigationHover setEventBus(org.greenrobot.eventbus.EventBus eventBus) {
        this.eventBus = eventBus;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * After this, updateHover returns -1 until setNode is called again. offScreen is left as it
     * was.
     */
    public void deactivate() {
        active = false;
        if (views.root.getParent() != null) {
            mapView.removeView(views.root);
        }
        node = null;
    }

    /**
     * Exactly one distance label is shown at a time: the right one on the left side of the screen
     * and the left one on the right side.
     */
    class HoverViews {
        View root;
        TextView distanceLeft, distanceRight;
        ImageView logo, arrow;

        public void setArrowRotation(float rotation) {
            arrow.setRotation(rotation);
        }

        public void showLeftDistance(String text) {
            distanceLeft.setVisibility(View.VISIBLE);
            distanceRight.setVisibility(View.GONE);
            distanceLeft.setText(text);
        }

        public void showRightDistance(String text) {
            distanceLeft.setVisibility(View.GONE);
            distanceRight.setVisibility(View.VISIBLE);
            distanceRight.setText(text);
        }
    }

}
