/*
 * Both tests type into searchView1, submit, wait for listSearch to fill, then tap one row and
 * check the intent it starts; the station test also opens the map from that intent.
 */
package lorlanix.com.busjikoku;

import static lorlanix.com.busjikoku.Services.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stop search and the station search: a submitted query lists names, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final Services services = new Services();

    /**
     * Submitting with true fires the search; the helper returns the list only once it has an
     * adapter and the expected number of rows.
     */
    static ListView search(Activity screen, String query, int expectedRows) {
        ((SearchView) screen.findViewById(R.id.searchView1)).setQuery(query, true);
        ListView list = screen.findViewById(R.id.listSearch);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == expectedRows);
        return list;
    }

    /**
     * Reads the "hoge" value of each row map, in displayed order.
     */
    static List<Object> names(ListView list) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((Map<?, ?>) list.getItemAtPosition(i)).get("hoge"));
        return names;
    }

    @Test
    public void stopSearchListsMatchingStopsByNameAndTapOpensTheStopPage() {
        SearchBusteiActivity screen = Robolectric.setupActivity(SearchBusteiActivity.class);
        ListView list = search(screen, "東京駅", 3);
        assertEquals(List.of("東京駅丸の内北口", "東京駅丸の内南口", "東京駅八重洲口"), names(list));

        // Row 2 is 東京駅八重洲口, whose sid is 1003; mode 0 marks a stop page.
        list.performItemClick(null, 2, 2);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1003", page.getStringExtra("sid"));
        assertEquals("東京駅八重洲口", page.getStringExtra("name"));
        assertEquals(0, page.getIntExtra("mode", -1));
    }

    @Test
    public void stationSearchListsStationsByNameAndTapOpensTheMapThere() {
        // Extra "ad" -1 is checked below to pass through to the map intent unchanged.
        Station screen = Robolectric.buildActivity(Station.class, new Intent().putExtra("ad", -1)).setup().get();
        ListView list = search(screen, "駅", 3);
        assertEquals(List.of("京都駅", "新宿駅", "東京駅"), names(list));

        list.performItemClick(null, 2, 2);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The tapped station's coordinates reach the map as float extras.
        assertEquals(35.68124f, map.getFloatExtra("lat", 0), 0);
        assertEquals(139.76712f, map.getFloatExtra("lng", 0), 0);
        assertEquals(-1, map.getIntExtra("ad", 0));
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        // Opening the map with that intent centres its camera on the station's latitude.
        assertEquals(35.68124f, (float) Services.mapOf(maps).getCameraPosition().target.latitude, 0);
    }
}
