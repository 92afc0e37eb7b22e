/*
 * Shows one bus route on a Google map. onCreate reads the company, route and stop id from the
 * intent and builds a route URL. getRoute fetches the route's line geometry, draws one colored
 * polyline per JSON element and stores padded bounds in mro. It then calls BusteiRosenHyouji,
 * which points mUrlMap at the stop endpoint; getBustei places a scaled bus icon for each stop and
 * fits the camera to those bounds. Camera state is saved to SharedPreferences on every change and
 * restored by setUpMapIfNeeded. All requests share one Volley queue with a 10 second timeout and
 * no retries.
 */
package lorlanix.com.busjikoku;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RosenActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback {

    /**
     * The single Volley queue used by every request in this activity; onDestroy stops it.
     */
    RequestQueue queue;

    private LocationManager mLocationManager;

    AdView adView;
    /**
     * Stop data keyed by stop id, including the id of the marker drawn for it, so the info-window
     * listener can map a tapped marker back to its block.
     */
    private HashMap<String, block> mMakers;
    /**
     * The marker for each stop id, kept so DeleteMakers can remove every marker added by getBustei
     * or setKeyWord.
     */
    private HashMap<String, Marker> mShowMakers;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * mLat, mLng and mZoom are the camera start that setUpMap animates to; setUpMapIfNeeded
     * reloads them from preferences and map clicks overwrite the latitude and longitude.
     */
    private float mLat;
    private float mLng;
    private float mZoom;
    private float mDensity;
    private Handler mHandler;
    /**
     * List row positions index this list directly on item click, so it must hold one LatLng per
     * adapter row, in the same order.
     */
    private ArrayList<LatLng> mArrayList;
    /**
     * Routes already requested. indexOf decides whether to fetch geometry again or only reload
     * stops, so the result depends on how routes defines equality.
     */
    private ArrayList<routes> mArrayRoutes;
    private SharedPreferences mSp;
    private Marker mMarker2;
    /**
     * The current route. getRoute writes its padded bounds and getBustei reads them to place the
     * camera.
     */
    private routes mro;

    private ProgressDialog mProgressDialog;

    private SearchView mSearch;

    private LatLng point;
    private String mUrl = "";
    /**
     * Shared by getRoute and getBustei: it holds the busRoute endpoint until BusteiRosenHyouji
     * switches it to the busTeiRoute endpoint.
     */
    private String mUrlMap = "";
    private boolean bLoader = false;
    private Handler mHandler2 = new Handler();
    private String company;
    private double longitude;
    private String route;
    private String sid;

    private double south;
    private double north;
    private double west;
    private double east;

    /**
     * Derived from zoom and screen height in the camera-change listener.
     */
    double lkyori;

    private boolean bSearchKeywoed = false;
    /**
     * Stop id whose info window getBustei opens once; it is cleared after the first match, so
     * later reloads do not reopen it.
     */
    private String mSid = "";

    private ArrayList<routes> aRoute = null;
    /**
     * Index into colors for the next route drawn. getRoute advances it and wraps it to 0 after the
     * eighth color.
     */
    private int colorCnt = 0;
    private int colors[] = { Color.RED,Color.GREEN,Color.BLUE, Color.YELLOW,
            Color.MAGENTA,Color.parseColor("#ffa500"),Color.parseColor("#800080"),Color.parseColor("#a52a2a") };

    /**
     * Timeout in milliseconds passed to each DefaultRetryPolicy, which also sets zero retries.
     */
    private int timeout = 10000;
    private double latitude;

    /**
     * Stop markers from the latest getBustei response, removed by DeleteMarker; markers added by
     * setKeyWord are not put here.
     */
    private ArrayList<Marker> markers;
    /**
     * Every polyline drawn by getRoute, kept so DeletePolyline can remove them.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();

    /**
     * Called from onMapReady only after mMap is non-null; it enables the location layer, moves the
     * camera and installs the click, camera and info-window listeners.
     */
    private void setUpMap() {
        // 現在位置の表示
        mMap.setMyLocationEnabled(true);

        mMap.getUiSettings();

        // 現在地ボタンを非表示
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Uses the mLat, mLng and mZoom that setUpMapIfNeeded loaded before the map became ready.
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(mLat, mLng))
                .zoom(mZoom).build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

        // (地図へのクリックイベントリスナーの設定)
        mMap.setOnMapClickListener(
                new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // The tapped point is kept only in memory; the next setUpMapIfNeeded
                        // replaces it with the saved camera position.
                        mLat = (float) point.latitude;
                        mLng = (float) point.longitude;
                    }
                });

        // (カメラの状態が変化したときのリスナーの設定)
        mMap.setOnCameraChangeListener(
                new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        // 表示位置を保存
                        mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
                        // Each value is written through its own edit and a synchronous commit.
                        // setUpMapIfNeeded reads these keys to restore the view.
                        mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
                        mSp.edit().putFloat("Zoom", position.zoom).commit();
                        point = position.target;

                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                        // Worked example at zoom 16 on a 1920-pixel-high display: 530/3 = 176.67,
                        // 1920/100 is integer division giving 19, 176.67*19 = 3356.7, and halving
                        // gives 1678.3. At zoom exactly 13 the float divisor is zero and the
                        // result is Infinity rather than an exception.
                        lkyori = (530.0f / (position.zoom - 13.0f));
                        int disp_height = wm.getDefaultDisplay().getHeight();
                        lkyori = lkyori * (disp_height / 100);
                        lkyori = lkyori / 2.0;

                    }
                });

        // (情報ウインドウのクリックイベントリスナーの設定)
        mMap.setOnInfoWindowClickListener(
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick (Marker marker){
                        // Marker ids are matched by a linear scan over mMakers; only the first
                        // matching entry is printed before the loop stops.
                        String mid = marker.getId();
                        for (String key : mMakers.keySet()) {
                            block b = mMakers.get(key);
                            if (mid.compareTo(b.mid) == 0) {
                                System.out.println(key + " = " + mMakers.get(key));
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rosen);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // Screen density scales both polyline width and icon size below.
        mDensity = getResources().getDisplayMetrics().density;

        // Must be set before setUpMapIfNeeded, which reads the saved camera from it.
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mMakers = new HashMap<String, block>();
        mShowMakers = new HashMap<String, Marker>();
        mArrayRoutes = new ArrayList<routes>();

        queue = Volley.newRequestQueue(this);

        Intent intent = getIntent();

        // Starts asynchronous map loading; mMap stays null until onMapReady runs.
        setUpMapIfNeeded();

        company = intent.getStringExtra("company");
        route = intent.getStringExtra("rosen");
        mSid = intent.getStringExtra("sid");

        // Company and route are inserted as given, without URL encoding.
        mUrlMap = String.format("http://bus-search.example/Search/busRoute.php?company=%s&route=%s", company, route);

        // Both extras must be present: a missing extra is null and length() would throw.
        if (company.length() > 0 && route.length() > 0) {

            mro = new routes();
            mro.naRoute = route;
            mro.naCompany = company;
            // The color is stored as the decimal form of the ARGB int, so Color.RED (0xFFFF0000)
            // becomes "-65536".
            mro.color = String.format("%d", colors[colorCnt]);

            // mArrayRoutes was created empty a few lines earlier, so here indexOf returns -1 and
            // getRoute always runs; the reuse branch matters in onActivityResult.
            int idx = mArrayRoutes.indexOf(mro);
            if(idx == -1) {
                mArrayRoutes.add(mro);
                getRoute();
            }
            else {
                mro = mArrayRoutes.get(idx);
                BusteiRosenHyouji();
            }
        }

        String title = String.format("%s,%s", company, route);

        this.getSupportActionBar().setTitle(title);

        // The ad extra selects the ad unit in StartAdmob and defaults to 0.
        ad = getIntent().getIntExtra("ad", 0);
        StartAdmob();

        mListView = (ListView) findViewById(R.id.listView1);
        // A row tap keeps at most one highlight marker: the previous mMarker2 is removed before a
        // new one is added at that row's LatLng and centered.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //アイテムがクリックされた時に呼び出されるメソッド
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) mListView.getItemAtPosition(position);
                LatLng latLng = mArrayList.get(position);
                if (mMarker2 != null) {
                    mMarker2.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(item);
                mMarker2 = mMap.addMarker(markerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                mMap.moveCamera(cameraUpdate);
            }
        });

        // アダプターの設定
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        //アダプターの設定
        mListView.setAdapter(mAdapter);

        mHandler = new Handler();

        mArrayList = new ArrayList<LatLng>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action-bar up button enabled in onCreate simply closes this activity.
            case android.R.id.home:

                finish();

                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onLocationChanged(Location location) {
        // Until the first fix arrives, latitude and longitude stay 0.0, and distance and
        // setKeyWord use those values.
        latitude = location.getLatitude();//緯度取得
        longitude = location.getLongitude();//経度取得
        // Unregistering after the first fix means only one position is ever recorded per
        // registration.
        mLocationManager.removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved camera values on every resume; the map itself is requested only while
        // mMap is null.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        float lat = mSp.getFloat("Lat", 0);
        // A saved latitude of exactly 0 is treated as no saved position, and the hard-coded start
        // point with zoom 16 is used.
        if (lat == 0) {
            mLat = 35.681970f;
            mLng = 139.763490f;
            mZoom = 16;
        }
        else {
            mLat = mSp.getFloat("Lat", 0);
            mLng = mSp.getFloat("Lng", 0);
            mZoom = mSp.getFloat("Zoom", 16);
        }
        // The zoom is never lower than 16, so a saved 12.5 is raised to 16.
        if (mZoom < 16) {
            mZoom = 16;
        }

        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.

            /* Map Fragment を取得 */
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The fragment calls onMapReady later, once the GoogleMap is available.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Listener setup happens only here, after the map exists.
        mMap = map;

        if (mMap != null) {
            setUpMap();
        }
    }

    private GoogleMap mMap;

    /**
     * Converts degrees to radians; 180 becomes π.
     */
    public static double deg2rad(double deg) {
        return deg * (Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return rad * (180.0 / Math.PI);
    }

    /**
     * 2点間の距離を返す
     * @param lat1 地点1の緯度
     * @param lng1 地点1の経度
     * @param lat2 地点2の緯度
     * @param lng2 地点2の経度
     * @param unit 距離の単位。'K':キロメートル, 'N':海里, それ以外:マイル
     * @return 距離
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2, char unit) {

        double radLat1 = deg2rad(lat1); // 緯度１をラジアンに変換
        double radLng1 = deg2rad(lng1); // 経度１をラジアンに変換
        double radLat2 = deg2rad(lat2); // 緯度２をラジアンに変換
        double radLng2 = deg2rad(lng2); // 経度２をラジアンに変換
        // Spherical law of cosines: the arccosine gives the central angle between the two points
        // in radians.
        double dist = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.cos(radLng1 - radLng2));

        // In degrees, 60 * 1.1515 = 69.09 statute miles per degree, so a 1-degree separation
        // becomes 69.09 miles.
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        // 単位換算
        if (unit == 'K') {
            // 69.09 miles times 1.609344 gives 111.19 km; with 'N' it gives 69.09 * 0.8684 = 60.0
            // nautical miles.
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }

        // 戻り値
        return (dist);
    }

    private int GetIconID() {
        return R.drawable.bus;
    }

    public void SearchRoute() {
        // The dialog is dismissed on success, on JSON failure and on network error, so it never
        // outlives the request.
        mProgressDialog = ProgressDialog.show(this, "検索中", "しばらくお待ちください...");
        JsonArrayRequest stopResult = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            String company = "";
                            String route = "";
                            String k = "";

                            aRoute = new ArrayList<routes>();

                            // Consecutive elements with the same company:route key collapse into
                            // one routes entry, which records only the first lid.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject stop = (JSONObject) response.get(i);

                                String sno = stop.getString("lid");
                                company = stop.getString("name");
                                route = stop.getString("route");

                                // Example: keys "A:1", "A:1", "A:2" in sequence produce two
                                // entries in aRoute.
                                String k1 = String.format("%s:%s", company, route);

                                routes ro = new routes();
                                if (!k1.equals(k)) {
                                    ro.naCompany = company;
                                    ro.naRoute = route;

                                    ro.lids = new ArrayList<String>();

                                    if (stop.getString("lines") != null) {
                                        ro.lids.add(sno);

                                        aRoute.add(ro);

                                        k = k1;
                                    }
                                }
                            }

                            mProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();

                        if (error.toString().equals("com.android.volley.TimeoutError")) {

                        }
                    }
                });

        // A 10 second timeout with 0 retries, so a slow response fails once and is not re-sent.
        stopResult.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stopResult);
    }

    /**
     * Each element of the response becomes one polyline. mro's bounds are overwritten per element,
     * so the last element's padded bounds are the ones getBustei uses.
     */
    public void getRoute() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject stop = (JSONObject) response.get(i);

                                // Read but not used later in this loop.
                                String sno = stop.getString("lid");

                                routes ro = new routes();
                                ro.naCompany = stop.getString("name");
                                ro.naRoute = stop.getString("route");

                                JSONArray lines = stop.getJSONArray("lines");
                                PolylineOptions olo = new PolylineOptions();

                                mro.south = stop.getDouble("south");
                                mro.north = stop.getDouble("north");
                                mro.west = stop.getDouble("west");
                                mro.east = stop.getDouble("east");

                                // Each side is widened by a tenth of the route's own width or
                                // height: west 139.0 and east 140.0 become 138.9 and 140.1.
                                double padLng = (mro.east - mro.west) / 10;
                                mro.west = mro.west - padLng;
                                mro.east = mro.east + padLng;

                                double padLat = (mro.north - mro.south) / 10;
                                mro.south = mro.south - padLat;
                                mro.north = mro.north + padLat;

                                // Vertices are added in response order, so the polyline follows
                                // the lines array exactly.
                                for (int a = 0; a < lines.length(); a++) {
                                    JSONObject busstop = (JSONObject) lines.get(a);

                                    Double lat = busstop.getDouble("lat");
                                    Double lng = busstop.getDouble("lng");

                                    LatLng latL = new LatLng(lat, lng);

                                    olo.add(latL);
                                }

                                // The polyline is stored so DeletePolyline can remove it later.
                                Polyline pll = mMap.addPolyline(olo);
                                polylines.add(pll);

                                pll.setColor(colors[colorCnt]);
                                // Width scales with density: 20 px at density 3.0 and 10 px at
                                // 1.5.
                                pll.setWidth(mDensity * 20.0f / 3.0f);

                            }

                            // colorCnt advances once per response, so all polylines of one route
                            // share a color. It wraps at the length of colors.
                            colorCnt++;
                            if (colorCnt >= colors.length) {
                                colorCnt = 0;
                            }

                            // Stops load only after the geometry and mro bounds are set, which is
                            // what getBustei's camera move relies on.
                            BusteiRosenHyouji();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.toString().equals("com.android.volley.TimeoutError")) {

                        }
                        // Any failure, a timeout included, only shows a toast; no stops are
                        // loaded.
                        Toast.makeText(RosenActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Removes the previous stop markers first, so repeated calls replace the stops instead of
     * stacking them.
     */
    public void getBustei() {
        DeleteMarker();

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                mUrlMap, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            markers = new ArrayList<Marker>();

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject stop = response.getJSONObject(i);

                                String sno = stop.getString("sid");

                                block b = new block();
                                b.sid = sno;
                                b.name = stop.getString("name");

                                // Coordinates arrive as strings and are parsed with
                                // Double.valueOf.
                                b.lat = Double.valueOf(stop.getString("lat"));
                                b.lng = Double.valueOf(stop.getString("lng"));

                                // Unit 'M' matches neither 'K' nor 'N', so distance returns miles;
                                // times 1000 turns 1.2 miles into 1200.
                                b.distance = distance(latitude, longitude, b.lat, b.lng, 'M');
                                b.distance = b.distance * 1000;

                                b.address = stop.getString("address");

                                MarkerOptions options = new MarkerOptions();
                                options.position(new LatLng(b.lat, b.lng));

                                options.title(b.name);

                                // The bus drawable is decoded and scaled once per stop, inside the
                                // loop.
                                Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
                                // Icon size follows density: at 3.0, w is 1.6 and the icon is
                                // 76x116 px; at 2.0, w is 1.0667 and the icon is 51x77 px (both
                                // truncated by the int cast).
                                float w = mDensity * 1.6f / 3.0f;
                                int w2 = (int) (48.0f * w);
                                int h2 = (int) (w * 73.0f);
                                Bitmap resized = Bitmap.createScaledBitmap(original, w2, h2, false);

                                options.icon(BitmapDescriptorFactory.fromBitmap(resized));

                                Marker marker = mMap.addMarker(options);

                                // Only the stop whose id matches the intent's sid opens its info
                                // window, and only once, because mSid is cleared.
                                if(b.sid.equals(mSid)) {
                                    marker.showInfoWindow();

                                    mSid = "";
                                }

                                // The marker id is stored so the info-window listener can find
                                // this block again.
                                b.mid = marker.getId();
                                mMakers.put(sno, b);
                                mShowMakers.put(sno, marker);
                                markers.add(marker);
                            }

                            // The bounds already include the 10% margin from getRoute, so the
                            // camera padding is 0 px.
                            LatLng southwest = new LatLng(mro.south, mro.west);
                            LatLng northeast = new LatLng(mro.north, mro.east);
                            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.toString().equals("com.android.volley.TimeoutError")) {

                        }
                        Toast.makeText(RosenActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs only when the result is not RESULT_OK. The company and route saved in preferences
        // are read, then cleared, so each pick is used only once.
        if (resultCode != RESULT_OK) {
            company = mSp.getString("company", "");
            route = mSp.getString("route", "");
            mUrlMap = String.format("http://bus-search.example/Search/busRoute.php?company=%s&route=%s", company, route);

            if (company.length() > 0 && route.length() > 0) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sp.edit().putString("company", "").commit();
                sp.edit().putString("route", "").commit();

                mro = new routes();
                mro.naRoute = route;
                mro.naCompany = company;

                // colorCnt has already advanced after the previous route's response, so this is
                // the color getRoute will draw with next.
                mro.color = String.format("%d", colors[colorCnt]);

                // Here mArrayRoutes may already hold an earlier route. A match skips the geometry
                // fetch and only reloads stops, using the fields company and route just set above.
                int idx = mArrayRoutes.indexOf(mro);
                if(idx == -1) {
                    mArrayRoutes.add(mro);
                    getRoute();
                }
                else {
                    mro = mArrayRoutes.get(idx);
                    BusteiRosenHyouji();
                }
            }
        }
    }

    void setKeyWord(String keyword) {
        String url = "";
        if (keyword != null) {
            try {
                // On UnsupportedEncodingException the keyword stays unencoded; a null keyword is
                // formatted into the URL as "null".
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        // Requests the first 100 results, sorted by distance from the last recorded position.
        url = String.format("http://bus-search.example/Search/meisyoBusteiAndroid.php?meisyo=%s&start=%d&len=%d&sort=%s&lat=%f&lng=%f",
                keyword, 0, 100, "distance", latitude, longitude);

        JsonObjectRequest stopResult = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Results come in a "list" array inside the response object, unlike
                            // the plain arrays returned by the route endpoints.
                            JSONArray json = response.getJSONArray("list");

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject stop = json.getJSONObject(i);

                                String sno = stop.getString("sid");

                                block b = new block();
                                b.name = stop.getString("name");

                                b.lat = Double.valueOf(stop.getString("lat"));
                                b.lng = Double.valueOf(stop.getString("lng"));

                                b.distance = distance(latitude, longitude, b.lat, b.lng, 'M');
                                b.distance = b.distance * 1000;

                                b.address = stop.getString("address");

                                MarkerOptions options = new MarkerOptions();
                                options.position(new LatLng(b.lat, b.lng));

                                options.title(b.name);

                                Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
                                float w = mDensity * 1.6f / 3.0f;
                                int w2 = (int) (48.0f * w);
                                int h2 = (int) (w * 73.0f);
                                Bitmap resized = Bitmap.createScaledBitmap(original, w2, h2, false);

                                options.icon(BitmapDescriptorFactory.fromBitmap(resized));

                                Marker marker = mMap.addMarker(options);

                                // These markers go into mMakers and mShowMakers but not into
                                // markers, so DeleteMarker leaves them and DeleteMakers removes
                                // them.
                                b.mid = marker.getId();
                                mMakers.put(sno, b);
                                mShowMakers.put(sno, marker);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        queue.add(stopResult);
    }

    /**
     * Removes every marker tracked in mShowMakers and empties both stop maps.
     */
    void DeleteMakers() {
        for (String key : mShowMakers.keySet()) {
            Marker marker = mShowMakers.get(key);
            marker.remove();
        }

        mShowMakers.clear();
        mMakers.clear();
    }

    void BusteiRosenHyouji() {
        // After this, mUrlMap points at the stop endpoint, and getBustei reads it as its request
        // URL.
        mUrlMap = String.format("http://bus-search.example/Search/busTeiRoute.php?company=%s&route=%s", company, route);
        getBustei();
        return;
    }

    void DeleteMarker() {
        // markers is null until the first getBustei response arrives.
        if (markers == null) {
            return;
        }

        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            marker.remove();
        }

        // mMakers is cleared too, but mShowMakers is left as it is.
        markers.clear();
        mMakers.clear();
    }

    void DeletePolyline() {
        // Removes every route line from the map and forgets them.
        for (int i = 0; i < polylines.size(); i++) {
            Polyline pl = polylines.get(i);
            pl.remove();
        }

        polylines.clear();
    }

    /**
     * 0 selects the first ad unit, -1 the unit commented as test, and any other value the second
     * unit.
     */
    int ad;
    private void StartAdmob() {
        adView = new AdView(getApplicationContext());

        adView.setAdSize(AdSize.BANNER);
        if (ad == 0) {
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
        }
        else if (ad == -1) {
            //test
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }
        else {
            adView.setAdUnitId("YOUR_SECOND_AD_UNIT_ID");
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is appended to the root layout, whose gravity is set to bottom-center.
        LinearLayout ll = (LinearLayout) findViewById(R.id.root);
        ll.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        ll.addView(adView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        adView.loadAd(adRequest);

        // The listener is attached after loadAd, and every callback is empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Empty implementations required by LocationListener.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner and stops the queue's dispatchers, so requests still queued are not
        // processed after the activity is gone.
        adView.destroy();
        queue.stop();
        super.onDestroy();
    }
}
