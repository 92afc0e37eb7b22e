/*
 * Checks ListActivity in three modes. Reached from the map menu, it orders stops by distance, and
 * a tap sends the chosen stop back to the map. Opened directly, it orders by name or formats
 * distances. Stops travel under "blocks" as a HashMap of block keyed by sid, next to the mode and
 * the title.
 */
package lorlanix.com.busjikoku;

import static lorlanix.com.busjikoku.Services.idleUntil;
import static lorlanix.com.busjikoku.Services.mapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Rule
    public final Services services = new Services();

    /**
     * Reads one key from each row map of the list view, in displayed order.
     */
    static List<String> rows(ListActivity list, String key) {
        ListView view = list.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) rows.add((String) ((Map<?, ?>) view.getItemAtPosition(i)).get(key));
        return rows;
    }

    /**
     * Builds a stop whose latitude encodes its distance as 35 plus distance / 1e6, so 900 gives
     * 35.0009, the latitude asserted later for "b".
     */
    static block stop(String sid, String name, double distance) {
        block stop = new block();
        stop.sid = sid;
        stop.name = name;
        stop.address = name + " address";
        stop.lat = 35 + distance / 1e6;
        stop.lng = 139;
        stop.distance = distance;
        return stop;
    }

    /**
     * Passes the stops through a real Intent and runs the full activity setup before returning the
     * activity.
     */
    static ListActivity open(String mode, block... stops) {
        HashMap<String, block> blocks = new HashMap<>();
        for (block stop : stops) blocks.put(stop.sid, stop);
        return Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("blocks", blocks)
                .putExtra("mode", mode).putExtra("title", "list")).setup().get();
    }

    @Test
    public void mapListSortsStopsByDistanceFromTheFixAndTapReturnsToTheStop() throws Exception {
        // Permission is granted before the map opens, so the simulated fix below is accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Distances are taken when the stops arrive, so the fix comes first here: the opening
        // fetch finds no server, and a pan after the fix fetches the stops.
        services.stop();
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        shadowOf(maps.getSystemService(LocationManager.class))
                .simulateLocation(MapsActivityTest.fix(35.6900, 139.7635));
        GoogleMap map = mapOf(maps);
        services.start();
        map.moveCamera(CameraUpdateFactory.newLatLng(map.getCameraPosition().target));
        // Waits until all three stops are markers, so the list below is built from them.
        idleUntil(() -> map.getMarkers().size() == 3);

        assertTrue(shadowOf(maps).clickMenuItem(R.id.list));
        // The list is started for a result, so its request intent is reused both to open it and to
        // deliver the answer back.
        ShadowActivity.IntentForResult request = shadowOf(maps).getNextStartedActivityForResult();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, request.intent).setup().get();
        assertEquals(List.of("東京駅丸の内北口", "東京駅八重洲口", "東京駅丸の内南口"), rows(list, "hoge"));
        // 839m is the nearest and the rows grow farther, so these names follow distance, not the
        // name order used in address mode.
        assertEquals(List.of("839m", "1.02Km", "1.07Km"), rows(list, "distance"));

        ListView view = list.findViewById(R.id.listView);
        view.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // Feeding the result back to the map opens that stop's info window and centres the camera
        // on its coordinates.
        shadowOf(maps).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Marker chosen = map.getMarkers().get(MapsActivityTest.titles(map).indexOf("東京駅八重洲口"));
        assertTrue(chosen.isInfoWindowShown());
        assertEquals(35.6812, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.7665, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void addressModeSortsByNameAndOpensTheMapOnTheStop() {
        ListActivity list = open("address", stop("b", "日本橋", 900), stop("a", "大手町", 100),
                stop("c", "京都駅前", 400000));
        // Names come out in ascending character order even though 京都駅前 is 400000 away, so address
        // mode ignores distance.
        assertEquals(List.of("京都駅前", "大手町", "日本橋"), rows(list, "hoge"));

        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // Together these flags reuse a map activity already below the list instead of stacking a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, map.getFlags());
        assertEquals("b", map.getStringExtra("return String"));
        assertEquals(35.0009f, map.getFloatExtra("lat", 0), 0);
        // The chosen stop is also kept in default preferences, not only in the intent.
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(list);
        assertEquals("b", saved.getString("retId", ""));
        assertEquals(35.0009f, saved.getFloat("retLat", 0), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void distanceTextIsMetresUpToOneKmThenKmWithTwoDecimalsThenWholeKm() {
        ListActivity list = open("locate", stop("1", "a", 1000), stop("2", "b", 999.6),
                stop("3", "c", 1234.5), stop("4", "d", 499999), stop("5", "e", 523456));
        // 999.6 rounds to 1000m, so 1000 still shows in metres; 1234.5 gives 1.23Km; 499999 still
        // takes two decimals and rounds to 500.00Km; 523456 drops the decimals and shows 523Km.
        assertEquals(List.of("1000m", "1000m", "1.23Km", "500.00Km", "523Km"), rows(list, "distance"));
    }
}
