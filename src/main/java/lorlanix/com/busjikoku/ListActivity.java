/*
 * Shows a list of stop blocks passed in by intent and lets the user pick one. onCreate copies each
 * block's name, address, formatted distance and map key into rows of data. In "address" mode the
 * rows are sorted by name; in any other mode they are sorted by distance. A SimpleAdapter then
 * binds the rows to the ListView. A tap either opens MapsActivity at the chosen block, saving its
 * coordinates to shared preferences, or returns the key to the calling activity. A banner ad
 * chosen by the ad extra sits at the bottom of the root layout and is destroyed in onDestroy.
 */
package lorlanix.com.busjikoku;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends AppCompatActivity {

    // フィールド変数
    private HashMap<String, block> mMakers; //キーと各ストップの情報のhashMap
    private ListView stopList;              //表示されるリスト
    private boolean bSize = false;
    /**
     * Holds the rows in display order, each a HashMap with keys hoge, piyo, distance and id; the
     * click listener reads it by row position, so it must match the adapter's order.
     */
    private ArrayList data= new ArrayList();//画面に実際に表示されたデータ

    private String mode = "";               //address or それ以外(距離順)
    private String title = "";              //タイトル
    /**
     * Read from the "ad" extra with a default of 0; StartAdmob picks the ad unit id from it.
     */
    int ad;                                 //表示する広告の種類
    AdView adView;                          //adViewのインスタンス

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトとツールバーを指定
        setContentView(R.layout.activity_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // インテント経由でデータ受け取る
        Intent givenIntent = getIntent();
        // Unchecked cast: the extra must be a serialized HashMap of block values, because later
        // steps read each block's name, address, distance, lat and lng.
        mMakers = (HashMap<String, block>)givenIntent.getSerializableExtra("blocks");
        mode = givenIntent.getStringExtra("mode");
        title = givenIntent.getStringExtra("title");
        setTitle(title); //指定されたタイトルで置き換える
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must be read before StartAdmob runs, since that method chooses the unit id from this
        // field.
        ad = givenIntent.getIntExtra("ad", 0);

        // AdMob開始
        StartAdmob();

        data = new ArrayList();
        // ここからadapter作成処理
        if(mode.equals("address")) {
            // hogeだけ抽出(hogeはstopNameを想定)
            Map<String, String> hogeMap = new HashMap<>();
            // Only keys and names are copied so the entries can be sorted by name; each full block
            // is looked up again by key afterwards.
            for (String s: mMakers.keySet()) {
                final block blk = mMakers.get(s);
                hogeMap.put(s, blk.name);
            }

            List<Map.Entry<String, String>> entries = new ArrayList<>(hogeMap.entrySet());

            // 値を比較してソートする
            Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                // compareを使って、値を比較する
                public int compare(Map.Entry<String, String> obj1, Map.Entry<String, String> obj2) {
                    // Plain String.compareTo orders rows by the UTF-16 code units of the name, not
                    // by address. Collections.sort is stable, so equal names keep the HashMap's
                    // iteration order, which is unspecified.
                    return (obj1.getValue()).compareTo(obj2.getValue());
                }
            });

            for (Map.Entry entry: entries) {
                block bl_temp = mMakers.get(entry.getKey());
                HashMap<String, String> item = new HashMap<String, String>();
                item.put( "hoge", bl_temp.name );       // stopNameが入ると想定
                item.put( "piyo", bl_temp.address);     // addressが入ると想定
                String sDist;
                // Three ranges: 750 gives "750m", exactly 1000 gives "1000m" because the test is
                // strictly greater, and 2500 gives "2.50Km". From 500000 on, the kilometres are
                // truncated to an int, so 612345.6 gives "612Km".
                if(bl_temp.distance < 500000){
                    if(bl_temp.distance > 1000) {
                        sDist = String.format("%.2fKm", bl_temp.distance/1000);
                    } else {
                        sDist = String.format("%.0fm", bl_temp.distance);
                    }
                } else {
                    sDist = String.format("%dKm", (int)(bl_temp.distance/1000));
                }


                item.put( "distance", sDist); // 距離
                // The map key is kept with the row so a click can find the block again, since
                // displayed names may repeat.
                item.put( "id", (String)entry.getKey());
                // Listに追加
                data.add(item);
            }
        } else{
            // distanceだけ抽出
            Map<String, Double> distMap = new HashMap<>();
            // Copies only the distances so the entries can be sorted by them.
            for (String s: mMakers.keySet()) {
                final block blk = mMakers.get(s);
                distMap.put(s, blk.distance);
            }
            List<Map.Entry<String, Double>> entries = new ArrayList<>(distMap.entrySet());

            // 値を比較してソートする
            Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
                // compareを使って、値を比較する
                public int compare(Map.Entry<String, Double> obj1, Map.Entry<String, Double> obj2) {
                    // Double.compareTo sorts ascending, so the nearest block comes first.
                    return (obj1.getValue()).compareTo(obj2.getValue());
                }
            });

            for (Map.Entry entry: entries) {
                block bl_temp = mMakers.get(entry.getKey());
                HashMap<String, String> item = new HashMap<String, String>();
                item.put( "hoge", bl_temp.name );       // stopNameが入ると想定
                item.put( "piyo", bl_temp.address);     // addressが入ると想定

                String sDist;
                // Same distance formatting as the name-sorted branch; a change to the ranges must
                // be made in both places.
                if(bl_temp.distance < 500000){
                    if(bl_temp.distance > 1000) {
                        sDist = String.format("%.2fKm", bl_temp.distance/1000);
                    } else {
                        sDist = String.format("%.0fm", bl_temp.distance);
                    }
                } else {
                    sDist = String.format("%dKm", (int)(bl_temp.distance/1000));
                }
                item.put( "distance", sDist); // 距離
                item.put( "id", (String)entry.getKey());
                // Listに追加
                data.add(item);
            }

        }

        // SimpleAdapter作成
        SimpleAdapter adapter = new SimpleAdapter(
                ListActivity.this,           //渡すActivityのインスタンス
                data,                        //上記で作成したデータ群が入ったもの
                R.layout.item,               //1行分のレイアウトファイル指定
                new String[] { "hoge", "piyo", "distance"}, //Dataの各キーを配列でそれぞれ指定
                new int[] { R.id.HogeTextId, R.id.PiyoTextId, R.id.TestTextId });       //各データの出力先IDを配列で指定

        // リスト表示
        final ListView stopList = (ListView) findViewById(R.id.listView);
        stopList.setAdapter(adapter);

        // SimpleAdapter returns the position as the item id, so id indexes data in the same sorted
        // order the rows are shown in. The stored key then locates the block in mMakers.
        stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id から取得(stop名 or address)
                String key = (String)((HashMap)data.get((int)id)).get("id");

                if(mode.equals("address")) {
                    Intent intent = new Intent(ListActivity.this, MapsActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses a MapsActivity already in the
                    // task, removing activities above it and delivering this intent through
                    // onNewIntent instead of creating a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("return String", key);
                    // ブロック情報取り出し
                    final block block = mMakers.get(key);
                    // 座標設定
                    intent.putExtra("lat", (float) block.lat);
                    intent.putExtra("lng", (float) block.lng);
                    // Intent に 選択したブロックの情報の String を設定
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    //設定値の保存
                    sharedPref.edit().putFloat("retLat", (float) block.lat).commit();
                    // Each value is written with its own editor and commit, which writes
                    // synchronously, so all three are stored before finish runs.
                    sharedPref.edit().putFloat("retLng", (float) block.lng).commit();
                    sharedPref.edit().putString("retId", key).commit();

                    setResult(RESULT_OK, intent);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("return String", key);
                    // The caller gets the key under "return String" plus a "list" marker;
                    // RESULT_OK is set before finish so the result reaches the caller's
                    // onActivityResult.
                    intent.putExtra("list", "list");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

        // Fires on keyboard or trackball selection, not on touch taps; getSelectedItem returns the
        // row's HashMap, whose name is shown in a toast.
        stopList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListView list = (ListView)parent;
                // 選択されたアイテムを取得
                String item = (String) ((HashMap) list.getSelectedItem()).get("hoge");
                Toast.makeText(ListActivity.this, item, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, with no items inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }else if(id == android.R.id.home) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and finishes this
            // activity, returning to whatever started it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a banner in code and appends it to the root LinearLayout, centred at the bottom. An
     * ad of 0 or -1 each selects a fixed unit id, and any other value selects the third.
     */
    private void StartAdmob(){
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        if(ad == 0) adView.setAdUnitId("YOUR_AD_UNIT_ID_1");
        else if(ad ==  -1) adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else adView.setAdUnitId("YOUR_AD_UNIT_ID_2");
        AdRequest request = new AdRequest.Builder().build();
        LinearLayout layout = (LinearLayout) findViewById(R.id.root);
        layout.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        layout .addView(adView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Start loading the ad in the background.
        adView.loadAd(request);
        // The listener is attached after loadAd and all its callbacks are empty, so a failed load
        // leaves the banner blank with no other effect.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner that StartAdmob created during onCreate.
        adView.destroy();
        super.onDestroy();
    }
}
