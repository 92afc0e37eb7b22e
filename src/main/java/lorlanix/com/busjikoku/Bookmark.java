/*
 * Shows the saved bookmarks in a list and opens or deletes them. They are stored in
 * SharedPreferences "Array" under the key "Bookmark" as a single comma-joined string of "name;url"
 * entries. A tap opens `WebActivity` with the url, the name and mode 1, but in edit mode it asks
 * to confirm deletion instead. Deleting removes the row from the in-memory list and from the
 * reloaded stored list at the same index, then saves the list again. A banner ad is also loaded.
 */
package lorlanix.com.busjikoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class Bookmark extends AppCompatActivity {

    /**
     * Rows are HashMaps with "hoge" holding the name and "id" holding the url, kept in the stored
     * order so a row index also indexes the saved array.
     */
    private ArrayList data = new ArrayList();
    /**
     * Starts false, so taps open pages until Edit is chosen.
     */
    boolean editMode;
    /**
     * Index of the row tapped in edit mode, kept until the delete dialog is confirmed.
     */
    int no;
    /**
     * Kept so the menu handler can swap item 0 (shown outside edit mode) with item 1 (shown in
     * edit mode).
     */
    Menu gmenu;
    private ListView listView;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("ブックマーク");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //リスト
        listView = findViewById(R.id.listSearch);
        //項目クリック
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode == false) {
                    //ビューをタップしたときの処理
                    HashMap item = (HashMap) data.get((int) id);

                    //遷移先を指定
                    Intent intent = new Intent(Bookmark.this, WebActivity.class);
                    intent.putExtra("url", (String) item.get("id"));
                    intent.putExtra("name", (String) item.get("hoge"));
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                } else {
                    // With a SimpleAdapter the row id is the row position.
                    no = (int)id;
                    Delete();
                }
            }
        });

        //項目選択
        listView.setOnItemSelectedListener(new ListView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //リスト内でfocusされたときの処理
                ListView obj = (ListView) parent;
                String item = (String) ((HashMap) obj.getSelectedItem()).get("hoge");
                Toast.makeText(Bookmark.this, item, Toast.LENGTH_LONG).show();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SetData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookmark, menu);

        // Matches the initial editMode of false by hiding the second item.
        menu.getItem(1).setVisible(false);

        gmenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.Edit) {
            gmenu.getItem(0).setVisible(false);
            gmenu.getItem(1).setVisible(true);
            editMode = true;
        } else if (item.getItemId() == R.id.Done) {
            gmenu.getItem(0).setVisible(true);
            gmenu.getItem(1).setVisible(false);
            editMode = false;
        }

        // Edit and Done only toggle state and then fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // アイテムを設定する
    private void SetData() {
        //配列を作成
        data.clear();
        // A fresh list replaces the old one, so the adapter built below never shares rows with an
        // earlier one.
        data = new ArrayList();

        ArrayList<String> array = getArray("Bookmark");
        // If nothing is stored, no adapter is set and the list stays empty.
        if (array == null) return;

        //データの中身のHashMapを作成
        for (int i = 0; i < array.size(); i++) {
            HashMap item = new HashMap();

            String link = array.get(i);
            // The entry is split at the first ';': for example, "Top;abc" gives the name "Top" and
            // the link "abc". Without a ';' the name stays "test" and the whole entry becomes the
            // link.
            int idx = link.indexOf(";");
            String name = "test";
            if (idx != -1) {
                name = link.substring(0, idx);
                idx++;
                link = link.substring(idx, link.length());
            }

            item.put("hoge", name);
            item.put("id", link);

            data.add(item);
        }

        // Only the "hoge" key is filled in the rows, so the name is what fills `HogeTextId`.
        adapter = new SimpleAdapter(
                this,
                data,
                R.layout.item3,
                new String[]{"hoge", "piyo"},
                new int[]{R.id.HogeTextId, R.id.PiyoTextId}
        );

        //アダプタを設定
        try {
            listView.setAdapter(adapter);
        } catch (Exception ex) {

        }
    }

    // 文字列配列の読み込み
    private ArrayList<String> getArray(String key) {
        SharedPreferences sp = getSharedPreferences("Array", MODE_PRIVATE);
        String tmp = sp.getString(key, "");
        // An empty or missing value gives null rather than a list holding one empty string.
        if (tmp == null || tmp.length() == 0) {
            return null;
        }

        String[] array = tmp.split(",");
        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(array));

        return arrayList;
    }

    private void Delete() {
        new AlertDialog.Builder(this)
                .setTitle("削除")
                .setMessage("このページを削除しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by position (the int overload), so the list shifts and the later
                        // rows move up by one.
                        data.remove(no);

                        adapter = new SimpleAdapter(
                                Bookmark.this,
                                data,
                                R.layout.item3,
                                new String[]{"hoge", "piyo"},
                                new int[]{R.id.HogeTextId, R.id.PiyoTextId}
                        );

                        //アダプタを設定
                        try {
                            listView.setAdapter(adapter);
                        } catch (Exception ex) {

                        }

                        // Reloads the stored entries and drops the same index, which works only
                        // while the stored order matches the list order.
                        ArrayList<String> array = getArray("Bookmark");
                        array.remove(no);

                        saveArray(array, "Bookmark");
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }

    // 文字列配列の保存
    private void saveArray(ArrayList<String> arrayList, String key) {
        // An empty list is saved as "", so the next `getArray` returns null.
        if (arrayList.size() == 0) {
            getSharedPreferences("Array", MODE_PRIVATE).edit().putString(key, "").commit();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        Iterator<String> it = arrayList.iterator();

        // Each entry gets a trailing comma and the last one is cut below: ["a;x","b;y"] becomes
        // "a;x,b;y," and then "a;x,b;y".
        while (it.hasNext()) {
            buffer.append(it.next() + ",");
        }

        String text = buffer.toString();
        text = text.substring(0, text.length() - 1);

        getSharedPreferences("Array", MODE_PRIVATE).edit().putString(key, text).commit();
    }
}
