/*
 * Lets the user search stations by name and show a chosen one on a map screen. Submitting text
 * stores it in query and calls getData2, which sends a GET request through the Volley queue. The
 * response refills mMakers, and setList builds one row map per station under the key "hoge". A
 * message to handler then attaches the new adapter, or shows an error toast when the error
 * listener has set bErr. A tap on a row reads the block at the same position in mMakers and passes
 * its coordinates, its name, mode 1 and the received ad value to MapsActivity.
 */
package lorlanix.com.busjikoku;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Station extends AppCompatActivity {

    private LinearLayout mainLayout;
    private ListView listView;
    private SearchView mSearch;
    private InputMethodManager inputMethodManager;
    private ProgressDialog mProgressDialog;
    String mUrlMap;

    private Location glocation;

    private SimpleAdapter adapter;
    private ArrayList data = new ArrayList();
    private ArrayList<block> mMakers = new ArrayList<block>();
    private String query;
    String company;
    /**
     * Tested in setList, where it is only ever "name". getData2 sends the literal "name" as the
     * sort parameter and does not read this field.
     */
    private String sort = "name";
    /**
     * Written by the listeners right before they message handler, which reads it when the message
     * runs to choose between the toast and attaching the adapter.
     */
    private boolean bErr = false;
    int timeout = 10000;
    RequestQueue queue;
    int ad;

    ArrayList<String> aRoute = null;

    private Handler mHandler = new Handler();
    /**
     * Built with the activity, so its messages run on the thread that created it and can touch the
     * ListView.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(bErr){
                Toast.makeText(Station.this,
                        "通信エラー",
                        Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    // Attaches the latest adapter from setList. Any exception is swallowed, and
                    // the previous rows stay on screen.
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
        setContentView(R.layout.activity_station);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        queue = Volley.newRequestQueue(this);
        setTitle("駅を検索");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No banner is built here. The value is only forwarded to MapsActivity when a row is
        // tapped.
        ad = getIntent().getIntExtra("ad", 0);

        listView = (ListView) findViewById(R.id.listSearch);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position matches mMakers because setList builds the rows from it in the same
                // order.
                block lb = mMakers.get(position);
                Intent intent = new Intent(Station.this, MapsActivity.class);
                intent.putExtra("lat", (float) lb.lat);
                intent.putExtra("lng", (float) lb.lng);
                intent.putExtra("name", lb.name);
                intent.putExtra("mode", 1);
                intent.putExtra("ad", ad);
                startActivity(intent);
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // The selected item is a map from setList, so "hoge" gives the station name shown
                // in the toast.
                String selecteditem = (String) ((HashMap) listView.getSelectedItem()).get("hoge");
                Toast.makeText(Station.this, selecteditem, Toast.LENGTH_LONG).show();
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
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submit triggers a search. Returning false leaves the rest of the submit
                // to the SearchView's default handling.
                Station.this.query = query;
                getData2();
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
     * Encodes query and requests the first 50 matches. For "a b" the URL ends in
     * meisyo=a+b&start=0&len=50&sort=name. The listeners refill mMakers later and call setList.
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
                "/Search/meisyoStation.php?"
                        + "meisyo=%s&start=%d&len=%d&sort=%s",
                encQuery,
                start,
                len,
                "name"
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
                            // Each response replaces the earlier stations. If a JSONException
                            // stops the loop, the list shows the rows read so far, as mMakers
                            // holds them.
                            mMakers.clear();
                            // No sid is read for stations. A missing lat, lng, name or address key
                            // throws JSONException and stops the loop at that element.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jobj = array.getJSONObject(i);
                                block bp = new block();
                                bp.lat = Double.valueOf(jobj.getString("lat"));
                                bp.lng = Double.valueOf(jobj.getString("lng"));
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
                    // A failed request leaves the list unchanged and shows the error toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bErr = true;
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        // A single attempt with a 100000 ms timeout and no retries.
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
     * Turns mMakers into maps that hold only "hoge", builds a new SimpleAdapter and messages
     * handler to attach it. Only HogeTextId is given the name from the row.
     */
    void setList() {
        // Clearing empties the list behind the adapter that is still attached, until the new
        // adapter is set.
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

        // Reached only from onResponse, which keeps bErr false, so the adapter gets attached.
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

    @Override
    protected void onDestroy() {
        // Stops the request queue's dispatchers. This activity has no ad view to release.
        queue.stop();
        super.onDestroy();
    }
}
