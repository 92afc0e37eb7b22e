/*
 * Home screen: five image buttons open the map, bus-stop search (two buttons, both
 * SearchBusteiActivity), station timetables and bookmarks. At startup a Volley GET fetches a JSON
 * array from a server, and the first record's ad value is parsed into the ad field. Only after
 * that response does StartAdmob attach a banner. The ad field is passed to every opened screen
 * except bookmarks, so a button pressed before the response arrives sends the default 0. onDestroy
 * destroys the banner if one exists and stops the request queue.
 */
package lorlanix.com.busjikoku;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences mSp;      // アプリの保存データ

    private String query;           //クエリ
    /**
     * Created in onCreate before getServerName uses it, and stopped in onDestroy.
     */
    RequestQueue queue;
    /**
     * Stays 0 until a server response parses; the buttons and StartAdmob read whatever value it
     * holds when they run.
     */
    int ad;

    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        queue = Volley.newRequestQueue(this);
        //マップへ移動
        ImageButton imageButton3 = (ImageButton)findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,MapsActivity.class);
                intent.putExtra("ad", ad);
                startActivity(intent);
            }
        });

        // バス時刻表へ移動
        ImageButton imageButton2 = (ImageButton)findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchBusteiActivity.class);
                intent.putExtra("ad", ad);
                startActivity(intent);
            }
        });

        // 駅からの時刻表へ移動
        ImageButton imageButton4 = (ImageButton)findViewById(R.id.imageButton4);
        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Station.class);
                intent.putExtra("ad", ad);
                startActivity(intent);
            }
        });

        // バス停留所検索へ移動
        ImageButton imageButton5 = (ImageButton)findViewById(R.id.imageButton5);
        imageButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchBusteiActivity.class);
                intent.putExtra("ad", ad);
                startActivity(intent);
            }
        });

        // ブックマークへ移動
        ImageButton imageButton6 = (ImageButton)findViewById(R.id.imageButton6);
        imageButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Bookmark.class);
                startActivity(intent);
            }
        });

        // Runs last in onCreate; the response arrives asynchronously, so the banner appears some
        // time after the screen is shown.
        getServerName();
    }

    /**
     * Values 0, -1 and 1 each pick their own unit id; any other value, such as 2, falls to the
     * last branch.
     */
    private void StartAdmob(){
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        if(ad == 0) adView.setAdUnitId("YOUR_AD_UNIT_ID_1");
        else if(ad ==  -1) adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else if(ad ==  1) adView.setAdUnitId("YOUR_AD_UNIT_ID_2");
        else adView.setAdUnitId("YOUR_AD_UNIT_ID_3");
        AdRequest request = new AdRequest.Builder().build();
        LinearLayout layout = (LinearLayout) findViewById(R.id.root);
        layout .setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        layout .addView(adView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Start loading the ad in the background.
        adView.loadAd(request);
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

    //サーバ名取得
    public void getServerName() {
       String query = String.format("https://server.example/Search/ServerName.php?name=busjikokuAnd");
       JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                query,  // url
                null,  // リクエスト送信時に添付するデータ
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array leaves ad at 0 but still starts the banner, using the
                            // first unit id.
                            if(response.length()>0) {
                                JSONObject rec = response.getJSONObject(0);
                                // The value is read as a string and parsed, so "1" gives ad 1.
                                ad = Integer.valueOf(rec.getString("ad"));
                            }
                            // This call sits inside the try, so a JSONException from getString or
                            // getJSONObject, or an ad value that is not a number, skips the banner.
                            StartAdmob();
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP errors are ignored here, so no banner is created and ad
                    // stays 0.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // A 100000 ms timeout with zero retries means a slow server can delay the banner that
        // long, and a timeout ends in the empty error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, 0 ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // adView stays null when no response arrived or parsing failed, hence the check; stopping
        // the queue halts its dispatcher threads.
        if (adView != null) adView.destroy();
        queue.stop();
        super.onDestroy();
    }
}
