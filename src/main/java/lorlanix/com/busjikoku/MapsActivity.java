/*
 * Shows bus stops on a map, lets the user search places or stop names, and hands stops to a list
 * screen and a detail screen. Each camera move builds a stop-search URL around the new centre, and
 * getMarker2 fetches it and adds one marker per stop not yet shown, with a one-second retry loop
 * driven by nErr. mMakers (stop data) and mShowMakers (map markers) share the stop id as key and
 * are filled and cleared together. The place search chains two geocoding requests that fill
 * mAdapter and mArrayList in step, so a tapped list row can be matched to its coordinates by
 * position. A one-shot location fix in latitude and longitude feeds the distances stored with each
 * stop.
 */
package lorlanix.com.busjikoku;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own location listener and map-ready callback, so the location manager and the map
 * fragment call back into this instance.
 */
public class MapsActivity extends AppCompatActivity implements  LocationListener, OnMapReadyCallback {
	
	private GoogleMap mMap; // null until onMapReady
	private float mLat;
	private float mLng;
	private float mZoom;
	/**
	 * Screen density, used to turn the 38 dp search-box size and the marker icon size into pixels.
	 */
	private float mDensity;
	private ListView mListView;
	private SearchView mSearch;
	private SharedPreferences mSp;
	
	
	/**
	 * Ad mode read from the launching intent and passed on to the detail screen; StartAdmob picks
	 * the ad unit from it.
	 */
	int ad;
    private String mUrl = "";
    private String mUrlMap = "";
    private ArrayAdapter<String> mAdapter;
    /**
     * Coordinates of the search results, kept at the same positions as the names in mAdapter so a
     * tapped row's position finds its point.
     */
    private ArrayList<LatLng> mArrayList;
    /**
     * Stop data keyed by stop id, also sent to the list screen and searched by marker id when an
     * info window is tapped.
     */
    private HashMap<String, block> mMakers;
    /**
     * Markers on the map under the same stop ids as mMakers, so DeleteMakers can remove them and
     * onActivityResult can open their info windows.
     */
    private HashMap<String, Marker> mShowMakers;
    /**
     * Only mHandler2 is created here; mHandler is assigned in onCreate. Both belong to the main
     * thread, so posted work runs there.
     */
    private Handler mHandler,mHandler2 = new Handler();
    private LocationManager mLocationManager;
    /**
     * The single marker for the chosen search result; it is replaced on each pick.
     */
    private Marker mMarker2;
    private double latitude;
    private double longitude;
    private boolean bLoader = false;
    /**
     * Retry state for getMarker2: each failure adds one and a success that adds a marker sets it
     * to 10, which stops the retry loop.
     */
    private int nErr = 0;
    RequestQueue queue;
    /**
     * Picks what a submitted query does: false sends it to the place geocoder, true to the
     * stop-name search.
     */
    private boolean bSearchKeywoed = false;
    /**
     * Stop id whose info window should open as soon as getMarker2 creates its marker; it is
     * cleared after use.
     */
    private String mSid = "";
    String searchWord;
    AdView adView;
	private final int REQUEST_PERMISSION = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("バス停");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDensity = dm.density;
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		
		mMakers = new HashMap<>();
		mShowMakers = new HashMap<>();
		
		queue = Volley.newRequestQueue(this);
		// The map request must follow the creation of the preferences, because setUpMapIfNeeded
		// reads the saved camera position from them.
		setUpMapIfNeeded();
		
		Intent intent = this.getIntent();
		ad = intent.getIntExtra("ad", 0);
		
		StartAdmob();

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a result closes the search box, drops one marker at the matching point
				// in mArrayList and moves there; the stop markers are cleared so the camera-change
				// listener can fetch the stops around the new spot.
				MapsActivity.this.CloseSearch();
				String item = (String) mListView.getItemAtPosition(position);
				LatLng latLng = mArrayList.get(position);
				if (mMarker2 != null) mMarker2.remove();
				MarkerOptions options = new MarkerOptions();
				options.position(latLng);
				options.title(item);
				mMarker2 = mMap.addMarker(options);
				CameraUpdate camera = CameraUpdateFactory.newLatLng(latLng);
				mMap.moveCamera(camera);
				DeleteMakers();
			}
		});
		mSearch = (SearchView) findViewById(R.id.searchView1);
		mSearch.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expands the search box to the full width of its frame at 38 dp high, and resets
				// the mode so the next submit goes to the place geocoder.
				View frameLayout = findViewById(R.id.fLay3);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(frameLayout.getWidth(), (int) (38 * mDensity));
				mSearch.setLayoutParams(layoutParams);
				mSearch.setBackgroundColor(Color.WHITE);
				mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				bSearchKeywoed = false;
				mSearch.setQueryHint("地図検索");
			}
		});
		mSearch.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				CloseSearch();
				return false;
			}
		});
		mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning false lets the SearchView carry on with its default submit handling
				// after the request is queued.
				if (!bSearchKeywoed) setSearchWord(query);
				else{
					setKeyWord(query);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1);
		mListView.setAdapter(mAdapter);
		mHandler = new Handler();
		mArrayList = new ArrayList<LatLng>();
		checkPermission();
        // The stored count is read before it is incremented, so the rating prompt appears only
        // when it equals 2, on the third creation; from then on it keeps growing and the prompt
        // does not show again.
        int rate = mSp.getInt("Review",0);
        if(rate == 2){
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("アプリの評価");
            alertDialog.setMessage("「バス停マップ」をお使いいただきありがとうございます。もしよろしければこのアプリの評価をお願いいたします。");
            alertDialog.setPositiveButton("評価する",new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = "market://details?id=com.example.busroute";
                                intent.setData(Uri.parse(url));
                                startActivity(intent); 
                            }
                        });
            alertDialog.setNegativeButton("いいえ",null);
            alertDialog.show();
        }
        rate++;
        mSp.edit().putInt("Review", rate).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stores a single fix and stops updates at once, so each StartLocation call gives at most
		// one position; until then both values stay 0.0.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		mLocationManager.removeUpdates(this);
	}
	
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.list) {
			// Asks for a fresh fix before opening the list. The current stop map is passed along,
			// and the answer comes back through onActivityResult.
			this.StartLocation();
			Intent intent = new Intent(MapsActivity.this, ListActivity.class);
			intent.putExtra("blocks", mMakers);
			intent.putExtra("mode", "locate");
			intent.putExtra("title", "バス停リスト");
			startActivityForResult(intent, 1);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Loads the saved (or intent-supplied) camera position and requests the map asynchronously if it is not ready yet.
	 */
	private void setUpMapIfNeeded() {
		// A stored latitude of exactly 0 counts as "nothing saved", so fixed default coordinates
		// and zoom 16 are used.
		if(mSp.getFloat("Lat", 0) == 0){
			mLat = 35.68197f;
			mLng = 139.76349f;
			mZoom = 16f;
		}else{
			mLat = mSp.getFloat("Lat", 0);
			mLng = mSp.getFloat("Lng", 0);
			mZoom = mSp.getFloat("Zoom", 16f);
		}

		Intent intent = this.getIntent();
		// A non-zero latitude in the launching intent overrides the saved centre but keeps the
		// saved zoom.
		if(intent.getFloatExtra("lat", 0) != 0){
			mLat = intent.getFloatExtra("lat", 0);
			mLng = intent.getFloatExtra("lng", 0);
		}
		// Zoom is held at 16 or closer, which also keeps zoom - 13 in the range formula of the
		// camera listener at 3 or more for the first view.
		if(mZoom < 16f) mZoom = 16f;
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// All listeners are attached only after the map exists, because each of them uses mMap.
		if (mMap != null) {
			setUpMap();

			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng coord) {
					// A tap on the map records the point and closes any open search.
					mLat = (float) coord.latitude;
					mLng = (float) coord.longitude;
					CloseSearch();
				}
			});
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChange(CameraPosition position) {
					WindowManager wm = (WindowManager)MapsActivity.this.getSystemService(Context.WINDOW_SERVICE);
			        Display disp = wm.getDefaultDisplay();
			     
					LatLng target = position.target;
					// Radius sent to the stop search: 530 divided by (zoom - 13), times the screen
					// height in hundreds of pixels (whole number division), halved. For example,
					// zoom 16 and a 1920 px display give 530 / 3 = 176.67, times 19, divided by 2
					// = 1678.3, sent as 1678.
					double range = (double) (530 / (position.zoom - 13)) * (disp.getHeight() / 100) / 2.0;
					mUrlMap = String.format(
							"http://bus-api.example/Search/mapBusteiAndroid.php?meisyo=&start=%d&len=%d&sort=%s&lat=%f&lng=%f&hani=%d",
							0, 300, "distance", target.latitude,target.longitude, (int)range);
					// Resets the error count so the loop below starts fresh for this camera
					// position.
					nErr = 0;
					getMarker2();
					// Retry every second until a request succeeds or three failures occur
					mHandler2.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Runs every second: re-fetches only after one or two failures, and
							// keeps rescheduling while nErr is below 3. Three failures end it, and
							// so does a success (nErr 10). Starting at 0, fail, retry, fail,
							// retry, fail gives two retries at most.
							if(nErr > 0 && nErr < 3){
								getMarker2();
							}
							if(nErr < 3) mHandler2.postDelayed(this, 1000);
							
						}
					}, 1000);
					// Saves the centre and zoom so setUpMapIfNeeded opens the next session here.
					mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
					mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
					mSp.edit().putFloat("Zoom", position.zoom).commit();
				}
			});
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					String id = marker.getId();
					String key = "";
					block val = null;
					// Linear search for the stop whose stored marker id matches the tapped marker.
					// key and val are reset after each miss, so val is null after the loop unless
					// a match was found.
					Iterator<String> it = mMakers.keySet().iterator();
					while (it.hasNext()) {
						key = it.next();
						val = mMakers.get(key);

						if(id.compareTo(val.mid) == 0){
							System.out.println(key + " = " + mMakers.get(key));
							break;
						}
						key = "";
						val = null;
					}
					// Markers that are not bus stops (e.g. search results) have no detail page
					if (val == null) return;
					// Opens the detail screen with the stop id, its position, its name and the ad
					// mode.
					Intent intent = new Intent(MapsActivity.this, WebActivity.class);
					intent.putExtra("sid", key);
					intent.putExtra("lat", (float)val.lat);
					intent.putExtra("lng", (float)val.lng);
					intent.putExtra("name", val.name);
					intent.putExtra("mode", 0);
					intent.putExtra("ad", ad);
					MapsActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Enables the location button, moves the camera to the stored position and shows the user's location if permitted.
	 */
	private void setUpMap() {
		
		UiSettings settings =  mMap.getUiSettings();
		// The camera is moved to the chosen position before the location check, so it moves even
		// when location permission is missing.
		settings.setMyLocationButtonEnabled(true);
		
		CameraPosition camera = new CameraPosition.Builder()
		.target(new LatLng(mLat, mLng))
		.zoom(mZoom)
		.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
		
		// My-location display needs fine or coarse permission, so it is turned on only when at
		// least one is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			
		}
	}
	private void CloseSearch() {
		// Returns the search view to a 38 by 38 dp translucent white button and hides the results
		// list.
		mSearch.onActionViewCollapsed();
		mSearch.clearFocus();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (38 * mDensity), (int) (38 * mDensity));
		mSearch.setLayoutParams(layoutParams);
		mSearch.setBackgroundColor(0xb4ffffff);
		mListView.setVisibility(View.INVISIBLE);
	}

	private void setSearchWord(String value) {
		searchWord = value;
		// If encoding fails, out stays empty and the query is sent with no text.
		String out = "";
		try {
			out = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		mUrl = "https://map.yahooapis.jp/geocode/V1/geoCoder?output=json&appid=YOUR_YAHOO_APP_ID&query=" + out;
		// A new, not yet attached adapter is filled and then swapped in. mArrayList is cleared at
		// the same time so both stay aligned from position 0.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mArrayList.clear();
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject res) {
						try {

							JSONArray ja = res.getJSONArray("Feature");
							String name,coords;
							for (int i = 0; i < ja.length(); i++) {
								final JSONObject jso = ja.getJSONObject(i);
								name = jso.getString("Name");
								JSONObject geometry = jso.getJSONObject("Geometry");
								coords = geometry.getString("Coordinates");
								// The service gives coordinates as "longitude,latitude", so index
								// 0 is longitude and index 1 is latitude.
								String[] array = coords.split(",",0);
								final String lng = array[0];
								final String lat = array[1];
								mAdapter.add(name);
								mArrayList.add(new LatLng(Float.parseFloat(lat),Float.parseFloat(lng)));
								
							}

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mAdapter);
									// Once the place results are shown, a second, local search
									// near the camera centre adds more rows to the same adapter
									// and list.
									MapsActivity.this.setSearchWord2(searchWord);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							// Even when the answer cannot be parsed, the rows added before the
							// failure are shown and the local search still runs.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mAdapter);
									MapsActivity.this.setSearchWord2(searchWord);
								}
							});
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MapsActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
					}
				});
		// A 10 second timeout with zero retries, so a failed request ends in the error toast after
		// one try.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
	private void setSearchWord2(String value) {

		String out = "";
		try {
			out = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The local search is centred on the current camera target with dist=5, so results depend
		// on where the map is showing.
		CameraPosition position = mMap.getCameraPosition();
		mUrl = String.format("https://map.yahooapis.jp/search/local/V1/localSearch?output=json&lat=%f&lon=%f&dist=5&appid=YOUR_YAHOO_APP_ID&query=%s",position.target.latitude,position.target.longitude,out);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject res) {
						try {

							JSONArray ja = res.getJSONArray("Feature");

							String name,coords;
							for (int i = 0; i < ja.length(); i++) {
								final JSONObject jso = ja.getJSONObject(i);
								name = jso.getString("Name");
								JSONObject geometry = jso.getJSONObject("Geometry");
								coords = geometry.getString("Coordinates");
								String[] array = coords.split(",",0);
								final String lng = array[0];
								final String lat = array[1];
								// Appends to the adapter and list that setSearchWord filled,
								// keeping positions aligned across both requests.
								mAdapter.add(name);
								mArrayList.add(new LatLng(Float.parseFloat(lat),Float.parseFloat(lng)));
								
							}

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mAdapter);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MapsActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
	private int GetIconID() {

		return R.drawable.bus;
	}
	/**
	 * Great-circle distance by the spherical law of cosines. The central angle in degrees times 60
	 * gives nautical miles, and times 1.1515 gives statute miles. 'K' turns miles into kilometres
	 * and 'N' into nautical miles. One degree of latitude gives 69.09 miles, or 111.19 km with
	 * 'K'.
	 */
	private static double distance(double lat1, double lon1, double lat2, double lon2,
		      char unit) {
		    double theta = lon1 - lon2;
		    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
		            * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		    dist = Math.acos(dist);
		    dist = rad2deg(dist);
		    dist = dist * 60 * 1.1515;
		    if (unit == 'K') {
		      dist = dist * 1.609344;
		    } else if (unit == 'N') {
		      dist = dist * 0.8684;
		    }
		    return (dist);
		  }
	public static double deg2rad(double deg) {
	    return (deg * (Math.PI / 180.0));
	  }

	  /*::  This function converts radians to decimal degrees             :*/
	  private static double rad2deg(double rad) {
	    return (rad * (180.0 / Math.PI));
	  }
	  public void getMarker2() {

			// Uses the URL last built by the camera-change listener, so it must not run before the
			// first camera change.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrlMap, null,
					new Response.Listener<JSONObject>() {
	
						@Override
						public void onResponse(final JSONObject res) {
							try {
	
								JSONArray ja = res.getJSONArray("list");
	
								block bus;
								for (int i = 0; i < ja.length(); i++) {
									final JSONObject jso = ja.getJSONObject(i);
									String sid = jso.getString("sid");
									// Stops already on the map are skipped, so repeated camera
									// moves add only new markers. DeleteMakers empties mMakers so
									// the next fetch adds them again.
									if(mMakers.containsKey(sid)) continue;
									bus = new block();
									bus.sid = sid;
									bus.name = jso.getString("name");
									bus.lat = Double.valueOf(jso.getString("lat"));
									bus.lng = Double.valueOf(jso.getString("lng"));
									// Distance from the last fix in metres: kilometres from
									// distance(...) times 1000. Before any fix this is measured
									// from latitude 0, longitude 0.
									bus.distance = MapsActivity.distance(latitude, longitude, bus.lat, bus.lng, 'K') * 1000;
									bus.address = jso.getString("address");
									MarkerOptions options = new MarkerOptions();
									options.position(new LatLng(bus.lat, bus.lng));
									options.title(bus.name);
									options.snippet(bus.address);
	
									Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
									// Scales the icon to 1.6/3 of the screen density. At density
									// 3.0 the factor is 1.6, so 48 by 73 becomes 76 by 116 px.
									float density = 1.6f * mDensity / 3.0f;
									bitmap = Bitmap.createScaledBitmap(bitmap, (int) (48.0f * density), (int) (73.0f * density), false);
									options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
									Marker mark = mMap.addMarker(options);
									// Opens the info window of a stop the list screen asked for
									// once its marker exists, then clears the request so it
									// happens only once.
									if(mSid.equals(bus.sid)) {
										mark.showInfoWindow();
										mSid = "";
									}
									bus.mid = mark.getId();
									mMakers.put(sid,bus);
									mShowMakers.put(sid,mark);
									// Any added marker counts as success and ends the retry loop.
									// A response with no new stops leaves nErr unchanged.
									nErr = 10;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								nErr++;
							}
	
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							
							nErr++;
						}
					});
			queue.add(jsObjRequest);
		}
	void StartLocation() {
		// Asks for the best enabled provider that gives a coarse, low-power fix.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// 測位条件
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// プロバイダの取得
		String provider = mLocationManager.getBestProvider(criteria, true);
		// Without the permission or an enabled provider there is no fix to ask for.
		if (provider == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

		// 位置情報をリクエスト
		mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// The result is handled the same way whatever the request code was.
			if (resultCode == RESULT_OK) {
				// SubActivityからの返却時の処理
				CharSequence str = data.getCharSequenceExtra("return String");
				CharSequence lists = data.getCharSequenceExtra("list");
				if(lists == null) this.DeleteMakers();
				else{
					if(lists.length() == 0) this.DeleteMakers();
				}
				Marker mark = mShowMakers.get(str);
				block val = mMakers.get(str);
				// A stop already in mMakers also has its marker in mShowMakers, because both maps
				// are filled and cleared together. The camera moves there keeping the zoom and its
				// info window opens.
				if(val != null){
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(val.lat, val.lng), mMap.getCameraPosition().zoom);			
					mMap.animateCamera(update);
					mark.showInfoWindow();
				}else{
					// An unknown stop is saved in mSid and the camera jumps to the returned point.
					// The camera move fetches nearby stops, and getMarker2 opens the window when
					// that stop's marker is made.
					mSid = (String) str;
					float x = data.getFloatExtra("lat", 0);
					float y = data.getFloatExtra("lng", 0);
					CameraUpdate camera = CameraUpdateFactory.newLatLng(new LatLng(x,y));
					mMap.moveCamera(camera);
				}
				
				
			} else {

				// With no OK result, a stop id left in preferences is used instead. The stored
				// point is used when that stop is not on the map, and the id is blanked afterwards
				// so it is acted on only once.
				String str = mSp.getString("retId","");
				if(str.length() > 0){
					Marker mark = mShowMakers.get(str);
					block val = mMakers.get(str);
					if(val != null){
						CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(val.lat, val.lng), mMap.getCameraPosition().zoom);			
						mMap.animateCamera(update);
						mark.showInfoWindow();
					}else{
						this.DeleteMakers();
						mSid = str;
						float x = mSp.getFloat("retLat",0);
						float y = mSp.getFloat("retLng",0);
						CameraUpdate camera = CameraUpdateFactory.newLatLng(new LatLng(x,y));
						mMap.moveCamera(camera);
					}
					mSp.edit().putString("retId", "").commit();
				}
			}
		
	}
	void setKeyWord(String value) {
		String keyword = value;
		if (value != null) {
			try {
				keyword = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
	    // Searches stops by name, sorted by distance from the last location fix, first 100
	    // results.
	    String url = String.format(
				"http://bus-api.example/Search/meisyoBusteiAndroid.php?meisyo=%s&start=%d&len=%d&sort=%s&lat=%f&lng=%f",
				keyword, 0, 100, "distance", latitude, longitude);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject res) {
						try {

							JSONArray ja = res.getJSONArray("list");

							block bus;
							for (int i = 0; i < ja.length(); i++) {
								final JSONObject jso = ja.getJSONObject(i);
								String sid = jso.getString("sid");
								bus = new block();
								bus.name = jso.getString("name");
								bus.lat = Double.valueOf(jso.getString("lat"));
								bus.lng = Double.valueOf(jso.getString("lng"));
								bus.distance = MapsActivity.distance(latitude, longitude, bus.lat, bus.lng, 'K') * 1000;
								bus.address = jso.getString("address");
								MarkerOptions options = new MarkerOptions();
								options.position(new LatLng(bus.lat, bus.lng));
								options.title(bus.name);

								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
								float density = 1.6f * mDensity / 3.0f;
								bitmap = Bitmap.createScaledBitmap(bitmap, (int) (48.0f * density), (int) (73.0f * density), false);
								options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
								Marker mark = mMap.addMarker(options);
								bus.mid = mark.getId();
								mMakers.put(sid,bus);
								mShowMakers.put(sid,mark);
								nErr = 10;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							nErr++;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						nErr++;
					}
				});

		queue.add(jsObjRequest);
	
	}
	/**
	 * Removes each stop marker from the map and empties both maps together, keeping them in step.
	 */
	void DeleteMakers() {
		Marker mark;
		String key;
		Iterator<String> it = mShowMakers.keySet().iterator();
		while (it.hasNext()) {
			key = it.next();
			mark = mShowMakers.get(key);
			mark.remove();
		}
		mShowMakers.clear();
		mMakers.clear();
	}
	  public void checkPermission() {

	    	// With fine location granted the one-shot fix starts at once; otherwise the result
	    	// arrives in onRequestPermissionsResult.
	    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    		StartLocation();
	    		
	        } else {
	            requestLocationPermission();
	        }
	    }
	  private void requestLocationPermission() {
	        // Both branches ask for permission. The second first shows a toast saying the app
	        // cannot run without it.
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
	        } else {

	            Toast.makeText(this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT).show();
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION);

	        }
	    }

	  
	  @Override
	  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	    if (requestCode == REQUEST_PERMISSION) {
	        // An empty result array, as when the request is interrupted, counts as a refusal.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	
	        	StartLocation();
	        } else {
	        	Toast.makeText(this, "これ以上なにもできません", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	  private void StartAdmob(){
		    
		 	adView = new AdView(getApplicationContext());
	        adView.setAdSize(AdSize.BANNER);
	        // The ad unit is chosen from the intent's ad mode: 0, -1, or any other value.
	        if(ad == 0)adView.setAdUnitId("YOUR_AD_UNIT_ID");
	        else if(ad == -1) adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
	        else adView.setAdUnitId("YOUR_SECOND_AD_UNIT_ID");
	        
	        AdRequest adRequest = new AdRequest.Builder().build();
	        LinearLayout layout = (LinearLayout)findViewById(R.id.root);
	       
	        // The banner goes to the bottom centre of the root layout with its natural size.
	        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
	        layout.addView(adView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	        
	        adView.loadAd(adRequest);
	        adView.setAdListener(new AdListener(){
	        	 @Override
	        	  public void onAdClosed() {
	        	    // ad を閉じたときの動作
	        		 
	        	  }

	        	  @Override
	        	  public void onAdFailedToLoad(LoadAdError errorCode) {
	        	    // ad のロードに失敗したときの動作
	        	  }

	        	  @Override
	        	  public void onAdLoaded() {
	        	    // ad のロードが完了したときの動作
	        	  }

	        	  @Override
	        	  public void onAdOpened() {

	        	  }
	    	});
	  }
	  private void locationActivity(){
			
		}

	@Override
	protected void onDestroy() {
		// A fix still awaited and the stops retry loop are no longer wanted.
		if (mLocationManager != null) mLocationManager.removeUpdates(this);
		// The null token removes every pending callback on mHandler2, which ends all camera-change
		// retry loops.
		mHandler2.removeCallbacksAndMessages(null);
		adView.destroy();
		// Stopping the queue means no further queued requests are sent after the activity is gone.
		queue.stop();
		super.onDestroy();
	}
}
