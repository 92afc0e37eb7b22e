/*
 * Opens RosenActivity for one route and checks its lines, its stop markers, which stop's info
 * window opens, and the camera framing it saves.
 */
package lorlanix.com.busjikoku;

import static lorlanix.com.busjikoku.Services.idleUntil;
import static lorlanix.com.busjikoku.Services.mapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RosenActivityTest {
    @Rule
    public final Services services = new Services();

    /**
     * company, rosen and sid go in as extras; the helper returns once the three stop markers
     * exist.
     */
    static GoogleMap openRoute(String sid) {
        RosenActivity route = Robolectric.buildActivity(RosenActivity.class, new Intent()
                .putExtra("company", "Toei").putExtra("rosen", "To01").putExtra("sid", sid)).setup().get();
        GoogleMap map = mapOf(route);
        idleUntil(() -> map.getMarkers().size() == 3);
        return map;
    }

    @Test
    public void routeLinesAndStopsAppearFramedWithTheComingStopOpen() {
        GoogleMap map = openRoute("1003");
        assertEquals(2, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(139.7737, map.getPolylines().get(1).getPoints().get(1).longitude, 0);
        assertEquals(List.of("東京駅丸の内北口", "東京駅八重洲口", "日本橋"), MapsActivityTest.titles(map));
        // Only the marker for the sid passed in, 1003, has its info window open.
        for (Marker stop : map.getMarkers()) assertEquals(stop.getTitle().equals("東京駅八重洲口"), stop.isInfoWindowShown());

        // The route spans 35.6812..35.6826 and 139.7653..139.7737, a tenth more on every side
        CameraPosition camera = map.getCameraPosition();
        // The centre is the midpoint of the span: (35.6812 + 35.6826) / 2 = 35.6819 and (139.7653
        // + 139.7737) / 2 = 139.7695.
        assertEquals(35.6819, camera.target.latitude, 1e-9);
        assertEquals(139.7695, camera.target.longitude, 1e-9);
        // The saved zoom is polled until it equals camera.zoom.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getFloat("Zoom", 0) == camera.zoom);
    }

    @Test
    public void pageWithoutStopOpensNoInfoWindow() {
        // With no sid, no marker's info window opens.
        for (Marker stop : openRoute(null).getMarkers()) assertFalse(stop.isInfoWindowShown());
    }
}
