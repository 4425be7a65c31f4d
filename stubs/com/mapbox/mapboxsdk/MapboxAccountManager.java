/*
 * Stand-in for the Mapbox Android SDK 4.x (com.mapbox.mapboxsdk.MapboxAccountManager). The served
 * SDK renders with native GL that a JVM can't load, so the whole SDK is a plain stand-in here:
 * MapView is an ordinary view and MapboxMap keeps markers, polygons and the camera in memory.
 * start() fetches nothing; no map tiles or styles are loaded.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public class MapboxAccountManager {
    private static final MapboxAccountManager instance = new MapboxAccountManager();

    public static MapboxAccountManager start(Context context, String accessToken) {
        return instance;
    }
}
