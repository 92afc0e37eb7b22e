/*
 * Drives WebActivity under Robolectric and checks what it does with its WebView, its menu, its
 * banner and its bookmarks. open() builds and resumes the activity, then runs the main looper's
 * queued tasks, so work posted during setup, such as a banner's load, has finished before a test
 * looks. stop() makes the intent of a stop page, and follow() hands a URL to the WebView's client
 * as a tapped main-frame link. Each test reads results back through Robolectric shadows: started
 * intents, WebView history calls, the latest alert dialog and the app's shared preferences.
 */
package lorlanix.com.busjikoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    static WebActivity open(Intent intent) {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The extras a stop page is opened with; tests add or replace extras on the returned intent,
     * as bannerUnitFollowsTheAdValue does with "ad".
     */
    static Intent stop(String sid) {
        return new Intent().putExtra("sid", sid).putExtra("name", "東京駅丸の内北口")
                .putExtra("lat", 35.6826f).putExtra("lng", 139.7653f).putExtra("mode", 0).putExtra("ad", 1);
    }

    /**
     * Returns the client's answer: true when the activity takes the link itself, false when the
     * WebView is left to load it.
     */
    static boolean follow(WebActivity page, String url) {
        WebView web = page.findViewById(R.id.webView);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void stopPageUrlRouteLinkMenuAndPositionDialog() {
        WebActivity page = open(stop("1001"));
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://bus-info.example/Search/busteiSyousai.php?id=1001&width=320&rosen=1&mode=2",
                shadowOf(web).getLastLoadedUrl());

        // The host "rosen" marks a route link: its path is split on the comma into company "Toei"
        // and route "To01", while sid and ad come along from the intent the page was opened with.
        assertTrue(follow(page, "http://rosen/Toei,To01"));
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(RosenActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Toei", route.getStringExtra("company"));
        assertEquals("To01", route.getStringExtra("rosen"));
        assertEquals("1001", route.getStringExtra("sid"));
        assertEquals(1, route.getIntExtra("ad", 0));

        // Two history entries give the WebView a page to go back to, and after the back item one
        // to go forward to; the order back, forward, refresh keeps that true.
        shadowOf(web).pushEntryToHistory("http://stop-pages.example/1");
        shadowOf(web).pushEntryToHistory("http://stop-pages.example/2");
        for (int item : new int[] {R.id.back, R.id.forward, R.id.refresh}) {
            assertTrue(shadowOf(page).clickMenuItem(item));
        }
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        assertTrue(shadowOf(page).clickMenuItem(R.id.latlng));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 35.6826° is 35°, then 0.6826 × 60 = 40.956′, so 40′ and about 57″; the hundredths follow
        // the float the intent carries, not the decimal written.
        assertEquals("北緯35度40分57.35秒\n東経139度45分55.10秒",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void linksStayOnlyOnTheStopPagesHostAndOthersOpenAnotherApp() {
        WebActivity page = open(stop("1001"));
        // A link on the stop pages' own host returns false, so the WebView loads it and no
        // activity starts.
        assertFalse(follow(page, "http://stop-pages.example/stop/1001"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // Both another http host and an https URL are handed out as ACTION_VIEW with the URL
        // unchanged.
        for (String url : new String[] {"http://www.sanco.co.jp/krs/sp/x", "https://example.org/a"}) {
            assertTrue(follow(page, url));
            Intent other = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, other.getAction());
            assertEquals(url, other.getDataString());
        }
    }

    @Test
    public void bannerAlternatesBetweenTheTwoNetworksAcrossOpenings() {
        for (int opening = 0; opening < 4; opening++) {
            WebActivity page = open(stop("1001"));
            LinearLayout root = page.findViewById(R.id.root);
            // The banner is the root's last child.
            Class<?> banner = root.getChildAt(root.getChildCount() - 1).getClass();
            assertEquals(opening % 2 == 0 ? AdView.class : FiveAdCustomLayout.class, banner);
        }
    }

    @Test
    public void bannerUnitFollowsTheAdValue() {
        int[] ads = {0, -1, 1, 7};
        String[] units = {"YOUR_BANNER_AD_UNIT_ID", "ca-app-pub-3940256099942544/6300978111",
                "YOUR_PARTNER_BANNER_AD_UNIT_ID_1", "YOUR_PARTNER_BANNER_AD_UNIT_ID_2"};
        for (int i = 0; i < ads.length; i++) {
            // Putting 0 under "Add" before each opening makes every opening here get the AdView
            // banner, which the cast below relies on; in the previous test the type alternates
            // from one opening to the next.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putInt("Add", 0).commit();
            LinearLayout root = open(stop("1001").putExtra("ad", ads[i])).findViewById(R.id.root);
            assertEquals(units[i], ((AdView) root.getChildAt(root.getChildCount() - 1)).getAdUnitId());
        }
    }

    @Test
    public void bookmarkingStoresTitleAndUrlOnce() {
        WebActivity page = open(stop("1002"));
        // Mode 1 opens the given URL in place of a stop page; its comma is what the bookmark has
        // to escape.
        WebActivity withComma = open(new Intent().putExtra("mode", 1).putExtra("url", "http://stop-pages.example/s?id=1,2"));
        // The first page is bookmarked twice to show the repeat adds no second entry.
        for (WebActivity bookmarked : new WebActivity[] {page, page, withComma}) {
            assertTrue(shadowOf(bookmarked).clickMenuItem(R.id.street));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric's WebView loads nothing, so its title is the URL; a comma would split the entry
        String url = "http://bus-info.example/Search/busteiSyousai.php?id=1002&width=320&rosen=1&mode=2";
        // Entries are joined by "," and each is title;url, so the second entry's title gets a
        // full-width comma and its URL gets %2C.
        assertEquals(url + ";" + url + ",http://stop-pages.example/s?id=1，2;http://stop-pages.example/s?id=1%2C2",
                page.getSharedPreferences("Array", Context.MODE_PRIVATE).getString("Bookmark", ""));
    }
}
