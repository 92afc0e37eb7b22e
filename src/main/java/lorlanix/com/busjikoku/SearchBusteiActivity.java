/*
 * Lets the user search bus stops by name and open a chosen stop in a web screen. Submitting text
 * in the search view stores it in query and calls getData2, which sends a GET request through the
 * Volley queue. The response refills mMakers with block records, and setList turns them into one
 * row map each under the key "hoge". A message to handler then attaches the new adapter, or shows
 * an error toast when the error listener has set bErr. A tap on a row reads the block at the same
 * position in mMakers, so the rows and mMakers must keep the same order.
 */
package lorlanix.com.busjikoku;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusteiActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    private ListView listView;
    private SearchView mSearch;
    private InputMethodManager inputMethodManager;
    private ProgressDialog mProgressDialog;
    String mUrlMap;

    private Location glocation;

    private SimpleAdapter adapter;
    private ArrayList data = new ArrayList();
    /**
     * Parsed results in server order. Row i of the list shows mMakers.get(i).name, and a tap on
     * row i reads this element.
     */
    private ArrayList<block> mMakers = new ArrayList<block>();
    private String query;
    String company;
    /**
     * Sent as the sort parameter of each request and tested in setList. Only "name" is ever
     * assigned in this class.
     */
    private String sort = "name";
    /**
     * Set by the response or error listener just before it messages handler. Handler reads it when
     * the message runs, to choose between the toast and attaching the adapter.
     */
    private boolean bErr = false;
    int timeout = 10000;
    RequestQueue queue;
    int ad;
    AdView adView;
    ArrayList<String> aRoute = null;

    private Handler mHandler = new Handler();
    /**
     * Built with the activity, so handleMessage runs on the thread that created it, where the
     * ListView can be touched. Its action depends on bErr at the moment the message runs.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(bErr){
                Toast.makeText(SearchBusteiActivity.this,
                        "通信エラー",
                        Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    // Attaches the adapter most recently built by setList. An exception here is
                    // swallowed, and the previous list stays on screen.
                    listView.setAdapter(adapter);
                }
                catch (Exception ex){
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bustei);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        queue = Volley.newRequestQueue(this);
        setTitle("バス停を検索");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Selects the banner unit in StartAdmob. A missing extra reads as 0.
        ad = getIntent().getIntExtra("ad", 0);
        StartAdmob();

        listView = (ListView) findViewById(R.id.listSearch);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes mMakers directly, which holds because setList builds the
                // rows from mMakers in the same order. The coordinates are sent as floats, and
                // mode 0 goes with them.
                block lb = mMakers.get(position);
                Intent intent = new Intent(SearchBusteiActivity.this, WebActivity.class);
                intent.putExtra("sid", lb.sid);
                intent.putExtra("lat", (float) lb.lat);
                intent.putExtra("lng", (float) lb.lng);
                intent.putExtra("name", lb.name);
                intent.putExtra("mode", 0);
                startActivity(intent);
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // The selected item is one of the maps built in setList, so its "hoge" value is
                // the stop name shown in the toast.
                String selecteditem = (String) ((HashMap) listView.getSelectedItem()).get("hoge");
                Toast.makeText(SearchBusteiActivity.this, selecteditem, Toast.LENGTH_LONG).show();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSearch = (SearchView) findViewById(R.id.searchView1);
        mSearch.setIconifiedByDefault(false);
        mSearch.requestFocus();
        mSearch.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        mSearch.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                return false;
            }
        });
        // Only a submit runs a search. Text changes return false and do nothing else here.
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchBusteiActivity.this.query = query;
                getData2();
                // Returning false leaves the rest of the submit to the SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });

        query = "京都";
    }

    /**
     * Builds the URL from query and queues the request. The results arrive later through the
     * listeners, which refill mMakers and call setList. For the query "a b" the encoder gives
     * "a+b", so the URL ends in meisyo=a+b&start=0&len=50&sort=name and asks for the first 50
     * matches.
     */
    public void getData2() {
        String url = "";
        String encQuery = "";
        try {
            encQuery = URLEncoder.encode(query,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        int start = 0;
        int len = 50;

        url = String.format("http://search-host.example" +
                "/Search/meisyoBustei.php?"
                        + "meisyo=%s&start=%d&len=%d&sort=%s",
                encQuery,
                start,
                len,
                sort
        );

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        bErr = false;
                        try {
                            // Clearing first makes each response replace the earlier stops instead
                            // of adding to them. If a JSONException stops the loop, the list shows
                            // the rows read so far, as mMakers holds them.
                            mMakers.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jobj = array.getJSONObject(i);
                                block bp = new block();
                                // Each field is read with getString, so a missing key throws
                                // JSONException and stops the loop at that element.
                                bp.lat = Double.valueOf(jobj.getString("lat"));
                                bp.lng = Double.valueOf(jobj.getString("lng"));
                                bp.sid = jobj.getString("sid");
                                bp.name = jobj.getString("name");
                                bp.address = jobj.getString("address");
                                mMakers.add(bp);
                            }
                            setList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request leaves the list as it was and shows the error toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bErr = true;
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        // A 100000 ms timeout with 0 retries makes a single attempt that can wait up to 100
        // seconds.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // An earlier request still under way is cancelled, so only the latest query fills the list.
        jsonArrayRequest.setTag(this);
        queue.cancelAll(this);
        queue.add(jsonArrayRequest);
    }

    /**
     * Rebuilds the row maps from mMakers and creates a fresh SimpleAdapter, then messages handler
     * to attach it. Each map holds only "hoge", so of the three mapped views only HogeTextId gets
     * the name. Both branches of the sort test build the same rows.
     */
    void setList() {
        // Clearing first empties the list behind the adapter that is still attached, until handler
        // sets the new adapter.
        data.clear();
        data = new ArrayList();

        HashMap item;
        if (sort.equals("distance")) {

            for (int i = 0; i < mMakers.size(); i++) {
                item = new HashMap();
                item.put("hoge", mMakers.get(i).name);
                data.add(item);
            }
        } else {
            for (int i = 0; i < mMakers.size(); i++) {
                item = new HashMap();
                item.put("hoge", mMakers.get(i).name);
                data.add(item);
            }

        }
        adapter = new SimpleAdapter(
                this,
                data,
                R.layout.item2,
                new String[]{
                        "hoge", "piyo", "distance"},
                new int[]{
                        R.id.HogeTextId,
                        R.id.PiyoTextId,
                        R.id.TestTextId
                }
        );

        // The only callers are the two paths in onResponse, which leaves bErr false, so this
        // message attaches the adapter.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //戻るボタンを処理する
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a banner and picks its unit id from the ad extra: 0, -1 and any other value each map
     * to a different id. The banner is added to the root layout, centred at the bottom, and starts
     * loading. The listener is set after loadAd, and all its callbacks are empty.
     */
    private void StartAdmob() {
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        if ( ad == 0)
            adView.setAdUnitId("YOUR_AD_UNIT_ID_1");
        else if(ad == -1)
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else
            adView.setAdUnitId("YOUR_AD_UNIT_ID_2");


        AdRequest request = new AdRequest.Builder().build();

        LinearLayout linear = (LinearLayout) findViewById(R.id.root);
        linear.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        linear.addView(adView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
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
        // Releases the banner and stops the request queue's dispatchers before the activity is
        // torn down.
        adView.destroy();
        queue.stop();
        super.onDestroy();
    }
}
