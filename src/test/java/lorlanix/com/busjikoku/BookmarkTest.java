/*
 * Seeds the Bookmark preference, then checks the list, that a tap opens WebActivity, and that edit
 * mode turns taps into a delete confirmation until Done restores normal taps.
 */
package lorlanix.com.busjikoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    private static final String NORTH = "http://bus-info.example/Search/busteiSyousai.php?id=1001&width=320&rosen=1&mode=2";
    private static final String SOUTH = "http://bus-info.example/Search/busteiSyousai.php?id=1002&width=320&rosen=1&mode=2";

    @Test
    public void listsPagesOpensThemAndEditModeDeletesUntilDone() {
        // Entries are separated by commas, and each holds a name and a URL split by a semicolon;
        // this seed gives two rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("Array", Context.MODE_PRIVATE).edit()
                .putString("Bookmark", "北口;" + NORTH + ",南口;" + SOUTH).commit();
        Bookmark bookmarks = Robolectric.setupActivity(Bookmark.class);
        ListView list = bookmarks.findViewById(R.id.listSearch);
        assertEquals(2, list.getCount());
        assertEquals("南口", ((Map<?, ?>) list.getItemAtPosition(1)).get("hoge"));

        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SOUTH, page.getStringExtra("url"));
        assertEquals("南口", page.getStringExtra("name"));
        // Bookmark pages are opened with mode 1.
        assertEquals(1, page.getIntExtra("mode", 0));

        // Pending main-thread work is run before gmenu is read, so the menu checked below is in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = bookmarks.gmenu;
        shadowOf(bookmarks).clickMenuItem(R.id.Edit);
        assertFalse(menu.findItem(R.id.Edit).isVisible());
        list.performItemClick(null, 0, 0);
        // In edit mode a tap starts no activity; it raises the dialog whose positive button is
        // pressed next.
        assertNull(shadowOf(bookmarks).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        // Deleting row 0 rewrites the preference with only the remaining entry, in the same
        // name;url form.
        assertEquals("南口;" + SOUTH, bookmarks.getSharedPreferences("Array", Context.MODE_PRIVATE)
                .getString("Bookmark", ""));

        shadowOf(bookmarks).clickMenuItem(R.id.Done);
        assertTrue(menu.findItem(R.id.Edit).isVisible());
        assertFalse(menu.findItem(R.id.Done).isVisible());
        // After Done, a tap on the row that is now first opens its page again.
        list.performItemClick(null, 0, 0);
        assertEquals(SOUTH, shadowOf(bookmarks).getNextStartedActivity().getStringExtra("url"));
    }
}
