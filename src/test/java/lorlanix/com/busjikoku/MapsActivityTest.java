/*
 * Exercises MapsActivity against the Services rule: location permission and a single fix, stop
 * markers and their info windows, the list menu, a retry after a failed fetch, place search, and
 * the rating dialog. Camera position and zoom are read back from default preferences to check what
 * the activity saves.
 */
package lorlanix.com.busjikoku;

import static lorlanix.com.busjikoku.Services.idleUntil;
import static lorlanix.com.busjikoku.Services.mapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    @Rule
    public final Services services = new Services();

    /**
     * Lists marker titles in the map's marker order; other tests use an index into this list to
     * pick a marker.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Builds a GPS location with only its coordinates set, to be fed to the shadow
     * LocationManager.
     */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void stopsAroundCameraBecomeMarkersThatOpenTheirPage() {
        // Extra "ad" 1 is expected to come out unchanged on the page intent below.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("ad", 1)).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test grants the permission and then calls the result callback itself with request
        // code 10, as the system would after the dialog.
        maps.onRequestPermissionsResult(10, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager locations = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(35.6815, 139.7640));
        shadowOf(Looper.getMainLooper()).idle();
        // No update listeners remain once the fix has arrived, so the location is taken once, not
        // tracked.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        GoogleMap map = mapOf(maps);
        idleUntil(() -> map.getMarkers().size() >= 3);

        assertEquals(List.of("東京駅丸の内北口", "東京駅丸の内南口", "東京駅八重洲口"), titles(map));
        Marker north = map.getMarkers().get(titles(map).indexOf("東京駅丸の内北口"));
        assertEquals("東京都千代田区丸の内1丁目", north.getSnippet());
        map.clickInfoWindow(north);
        Intent page = shadowOf(maps).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1001", page.getStringExtra("sid"));
        assertEquals("東京駅丸の内北口", page.getStringExtra("name"));
        // lat and lng are the stop's own coordinates, sent as floats, and mode 0 marks a stop
        // page.
        assertEquals(35.6826f, page.getFloatExtra("lat", 0), 0);
        assertEquals(139.7653f, page.getFloatExtra("lng", 0), 0);
        assertEquals(0, page.getIntExtra("mode", -1));
        assertEquals(1, page.getIntExtra("ad", 0));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(maps);
        // The saved camera centre is a float, so the double target is cast before comparing; the
        // zoom is saved as 16.
        assertEquals((float) map.getCameraPosition().target.latitude, saved.getFloat("Lat", 0), 0);
        assertEquals((float) map.getCameraPosition().target.longitude, saved.getFloat("Lng", 0), 0);
        assertEquals(16f, saved.getFloat("Zoom", 0), 0);
    }

    @Test
    public void listMenuWithoutLocationPermissionOrProviderStillOpensTheList() {
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        LocationManager locations = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission, the menu still opens the list and registers no location
        // listener.
        assertTrue(shadowOf(maps).clickMenuItem(R.id.list));
        assertEquals(ListActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission but every provider disabled, the list must still open.
        for (String provider : locations.getAllProviders()) shadowOf(locations).setProviderEnabled(provider, false);
        assertTrue(shadowOf(maps).clickMenuItem(R.id.list));
        assertEquals(ListActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedStopsRequestIsRetriedASecondLater() throws Exception {
        services.stop();
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        GoogleMap map = mapOf(maps);
        // Draining the looper for a real second lets the failed request settle on the main thread
        // while no markers appear.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());

        services.start();
        // Advancing the looper clock by one second runs the delayed retry, which now reaches the
        // restarted services.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> map.getMarkers().size() == 3);
    }

    @Test
    public void placeSearchListsGeocoderThenLocalResultsAndTapMarksThePlace() {
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        GoogleMap map = mapOf(maps);
        ListView list = maps.findViewById(R.id.listView1);
        ((SearchView) maps.findViewById(R.id.searchView1)).setQuery("東京", true);
        // Submitting with true runs the search; three rows mean both result sets are in.
        idleUntil(() -> list.getCount() == 3);

        // geoCoder finds both by name; localSearch only the one within 5 km of the camera
        assertEquals("東京タワー", list.getItemAtPosition(0));
        assertEquals("東京都庁", list.getItemAtPosition(1));
        assertEquals("東京タワー", list.getItemAtPosition(2));
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, 1, 1);
        // The tapped place is added as the last marker, and the camera moves onto it.
        Marker place = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("東京都庁", place.getTitle());
        assertEquals(35.68956, place.getPosition().latitude, 1e-5);
        assertEquals(139.69171, map.getCameraPosition().target.longitude, 1e-5);
        // After a choice, the results list is hidden again.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void ratingDialogOnlyOnTheThirdOpening() {
        // Each pass opens a new activity while the opening count carries over, so only the third
        // pass should find a showing dialog; reset clears the previous dialog so a stale one is
        // not read.
        for (int opening = 1; opening <= 4; opening++) {
            ShadowAlertDialog.reset();
            Robolectric.setupActivity(MapsActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(opening == 3, dialog != null && dialog.isShowing());
        }
    }
}
