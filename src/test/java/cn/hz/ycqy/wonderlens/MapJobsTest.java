package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.BoundActivity;
import cn.hz.ycqy.wonderlens.activity.FocusActivity;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.FirstLaunchFragment;
import cn.hz.ycqy.wonderlens.fragment.MapFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PasswordLoginFragment;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.socket.SocketClient;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J12 map of nodes and J13 focus / bound area maps, as a user meets them. */
public class MapJobsTest extends JobTest {

    @Before
    public void freshApp() {
        freshAppState();
    }

    /** App-wide state an earlier test's Application left in this JVM. */
    static void freshAppState() {
        GuideHelper.scanGuideShowing = false;
        GuideHelper.waitingForScan = false;
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
        SocketClient.stopWork();
    }

    /** The phone's GPS puts the user here. */
    static void standAt(double lat, double lng) {
        gps = AppHost.location(lat, lng);
    }

    /** Logged in (guides seen), on the camera. */
    static AppHost loggedIn() throws Exception {
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("guide_scan", true);
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("guide_lens", true);
        logIn(PHONE, PASSWORD);
        AppHost host = AppHost.launch();
        host.run(10000, () -> StartJobsTest.showsMain(host, CameraFragment.class) && located(host));
        assertTrue(StartJobsTest.showsMain(host, CameraFragment.class));
        return host;
    }

    /** The app has had its first fix (AMap's GCJ-02, turned back to WGS-84 by LocationHelper) and stands where the GPS says. */
    static boolean located(AppHost host) {
        Location app = LocationHelper.getInstance(host.top()).getLocation();
        return app != null && app.distanceTo(gps) < 5;
    }

    static Location gps;

    /** The markers' clickable bases on the shown map, by node name. */
    static List<View> markers(AppHost host) {
        List<View> out = new ArrayList<>();
        MapView map = (MapView) host.find("mapView");
        ViewGroup container = map == null ? null : map.getMarkerViewContainer();
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            out.add(container.getChildAt(i).findViewById(R.id.ivBase));
        }
        return out;
    }

    static String name(View marker) {
        return ((NodeBean) marker.getTag(R.id.holder)).name;
    }

    @Test
    public void mapShowsNearbyNodesAndAMarkersDistance() throws Exception {
        standAt(30.2610, 120.1430);            // on Beishan street, about 0.9 km west of the broken bridge
        AppHost host = loggedIn();
        host.click("action_map").run(8000, () -> markers(host).size() == 2);
        assertTrue(StartJobsTest.showsMain(host, MapFragment.class));
        List<String> names = new ArrayList<>();
        for (View m : markers(host)) {
            names.add(name(m));
        }
        // at the layout's start zoom the nodes near the user stand apart; the lighthouse, 7.9 km away, is off the map
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("断桥", "北山街")));
        ViewGroup container = ((MapView) host.find("mapView")).getMarkerViewContainer();
        assertTrue(Math.abs(container.getChildAt(0).getX() - container.getChildAt(1).getX()) > container.getChildAt(0).getWidth());
        // the map takes the style the stand-in names
        String[] style = new String[1];
        ((MapView) host.find("mapView")).getMapAsync(m -> style[0] = m.getStyleUrl());
        host.run(500, () -> style[0] != null);
        assertEquals("mapbox://styles/mapbox/light-v9", style[0]);
        // a tap on the bridge's marker tells what it is and how far
        tap(host, "断桥");
        assertEquals("断桥", ((TextView) host.find("tvName")).getText().toString());
        assertEquals("杭州市西湖区北山街", ((TextView) host.find("tvDes")).getText().toString());
        String distance = ((TextView) host.find("tvDistance")).getText().toString();
        assertTrue(distance, distance.matches("距离874\\.\\d\\dm"));      // 874.8 m from Beishan street
    }

    @Test
    public void mapFetchesTheNodesAgainAfterTheUserMoves() throws Exception {
        standAt(30.2610, 120.1430);
        AppHost host = loggedIn();
        host.click("action_map").run(8000, () -> markers(host).size() == 2);
        standAt(31.2304, 121.4737);            // 166 km away, in Shanghai: no node within 20 km
        host.run(8000, () -> markers(host).isEmpty());
        assertTrue(markers(host).isEmpty());
        standAt(30.2610, 120.1430);            // and back, seconds later: each fix the phone gets reaches the map
        host.run(8000, () -> markers(host).size() == 2);
        assertEquals(2, markers(host).size());
    }

    @Test
    public void mapOpensAgainAfterASignInStartedOnIt() throws Exception {
        standAt(30.2610, 120.1430);
        AppHost host = loggedIn();
        host.click("action_map").run(8000, () -> StartJobsTest.showsMain(host, MapFragment.class));
        // the sign-in is asked for while the map is in front (as 重新登录 does); the camera comes back under it
        MainActivity.openLogin(host.top());
        host.run(5000, () -> StartJobsTest.showsMain(host, FirstLaunchFragment.class));
        host.click("login").run(3000, () -> AccountJobsTest.shows(host, PasswordLoginFragment.class));
        AccountJobsTest.typeIn(host, "phoneInput", PHONE);
        AccountJobsTest.typeIn(host, "pwdInput", PASSWORD);
        AccountJobsTest.tap(host, "go");
        host.run(8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        host.click("action_map").run(8000, () -> StartJobsTest.showsMain(host, MapFragment.class));
        assertTrue(StartJobsTest.showsMain(host, MapFragment.class));
    }

    @Test
    public void pageFocusOpensTheNodesMapWithItsNeighbours() throws Exception {
        standAt(30.2610, 120.1430);
        AppHost host = loggedIn();
        host.run(5000, () -> host.find("ivCurrentLens") != null).click("ivCurrentLens");     // the equipped lens's page
        host.run(8000, () -> host.top() instanceof PageActivity && host.find("tvFocus") != null);
        host.click("tvFocus").run(8000, () -> host.top() instanceof FocusActivity && markers(host).size() == 2);
        assertTrue(host.texts().toString(), host.top() instanceof FocusActivity);
        assertEquals("西湖之眼", ((Toolbar) host.find("toolbar")).getTitle());   // the page's title, not the app's label
        tap(host, "断桥");
        String distance = ((TextView) host.find("tvDistance")).getText().toString();
        assertTrue(distance, distance.matches("距离874\\.\\d\\dm"));
        host.back().run(1000, () -> host.find("tvDistance") == null);   // back closes the popup, then the map
        host.back().run(3000, () -> host.top() instanceof PageActivity);
        assertTrue(host.top() instanceof PageActivity);
    }

    @Test
    public void boundMapOutlinesTheAreaWithItsNodes() throws Exception {
        standAt(30.2610, 120.1430);
        AppHost host = loggedIn();
        PageActivity.start(host.top(), PageJobsTest.PAGES + "node-bridge", 0);     // its image-map section
        // the node header's picture shows first and takes no taps: wait for the section's
        host.run(5000, () -> host.find("ivBackground") != null && host.find("ivBackground").isClickable()).click("ivBackground");
        host.run(8000, () -> host.top() instanceof BoundActivity && markers(host).size() == 2);
        assertEquals("西湖漫步", ((Toolbar) host.find("toolbar")).getTitle());
        List<Polygon> polygons = new ArrayList<>();
        ((MapView) host.find("mapView")).getMapAsync(m -> polygons.addAll(m.getPolygons()));
        host.run(500, () -> !polygons.isEmpty());
        assertEquals(4, polygons.get(0).getPoints().size());
        assertEquals(0xff6498fc, polygons.get(0).getFillColor());
        // turned, the screen is made anew with the same nodes and area
        host.recreate().run(8000, () -> markers(host).size() == 2);
        assertEquals(2, markers(host).size());
        polygons.clear();
        ((MapView) host.find("mapView")).getMapAsync(m -> polygons.addAll(m.getPolygons()));
        host.run(500, () -> !polygons.isEmpty());
        assertEquals(4, polygons.get(0).getPoints().size());
        tap(host, "北山街");                    // where the user stands
        String distance = ((TextView) host.find("tvDistance")).getText().toString();
        assertTrue(distance, distance.matches("距离0\\.\\d\\dm"));
    }

    /** Taps the marker of the named node and waits for its info popup. */
    static void tap(AppHost host, String node) throws Exception {
        markers(host).stream().filter(m -> name(m).equals(node)).findFirst().get().performClick();
        host.run(1000, () -> host.find("tvDistance") != null);
    }
}
