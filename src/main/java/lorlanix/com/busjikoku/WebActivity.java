/*
 * Shows one web page in a WebView, either a detail page built from the sid extra or a url passed
 * in, and routes link taps: route links open RosenActivity, urls holding the page host stay in the
 * view, and other links go to an outside app. The menu adds back, forward, reload, a
 * degrees-minutes-seconds position dialog and bookmarking, which keeps entries in one comma-joined
 * preference string through saveArray and getArray. A stored counter makes each open alternate
 * between an AdMob banner and a Five custom-layout ad. Only the first open in the process loads an
 * interstitial, which is shown as soon as it arrives.
 */
package lorlanix.com.busjikoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public class WebActivity extends AppCompatActivity {

    private static final String TAG = "WebActivity";
    private WebView webView;
    private float mDensity;
    private String mName;
    /**
     * Read from the lat and lng extras, defaulting to 0 when absent, and used only by
     * showPositionDialog.
     */
    private float mLat, mLng;
    private SharedPreferences mSp;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so it counts opens across every WebActivity instance in the process; onCreate loads
     * the interstitial only while it is 0.
     */
    private static int openCount = 0;
    /**
     * sid and ad come from the launching intent and are passed on to RosenActivity when a route
     * link is tapped; ad also picks the banner unit in StartAdmob.
     */
    String sid;
    int ad;
    int viewAd;
    boolean badView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("バス停の詳細");

        Intent intent = getIntent();
        sid = intent.getStringExtra("sid");
        String saddr = intent.getStringExtra("saddr");
        String daddr = intent.getStringExtra("daddr");
        String url = intent.getStringExtra("url");
        // Mode 0 builds the page url from sid below; any other mode loads the url extra as given.
        int mode = intent.getIntExtra("mode", 0);
        mName = intent.getStringExtra("name");
        mLat = intent.getFloatExtra("lat", 0);
        mLng = intent.getFloatExtra("lng", 0);
        ad = intent.getIntExtra("ad", 0);

        final DisplayMetrics display = getResources().getDisplayMetrics();
        mDensity = display.density;

        // Up ボタンの表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(mName);

        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The route check runs on the percent-decoded url, while the host checks test the
                // raw one; if decoding throws, decodeURL stays empty and only the raw checks
                // apply.
                String str = request.getUrl().toString();
                String decodeURL = "";
                try {
                    decodeURL =URLDecoder.decode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (decodeURL.contains("http://rosen")) {
                    String lr = decodeURL.substring(13);
                    String[] param = lr.split(",", 0);
                    String company = param[0];
                    String rosen = param[1];
                    Intent intent = new Intent(WebActivity.this, RosenActivity.class);
                    intent.putExtra("company", company);
                    intent.putExtra("rosen", rosen);
                    intent.putExtra("sid", sid);
                    intent.putExtra("ad", ad);
                    startActivity(intent);
                    // Returning true keeps the WebView from loading the route link itself.
                    return true;
                }
                // The hosts are checked in order: the first listed one is handed to an outside
                // app, the second stays in the WebView, and anything else also leaves the app.
                if (str.indexOf("http://www.sanco.co.jp/krs/sp") != -1) {
                    // 指定されたURLを含むときはWebViewでは処理しない
                    webView.stopLoading();

                    //インテントのインスタンス生成
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    //インテントに「遷移先URL」をセット
                    Uri uri = Uri.parse(str);
                    i.setData(uri);
                    //アクティビティの呼び出し
                    startActivity(i);
                    return true;
                } else if (str.indexOf("http://stop-pages.example") != -1) {
                    // 指定されたURLを含むときはWebViewで表示する
                    return false;
                } else {
                    // それ以外の場合は他のアプリで処理する
                    webView.stopLoading();

                    //インテントのインスタンス生成
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    //インテントに「遷移先URL」をセット
                    Uri uri = Uri.parse(str);
                    i.setData(uri);
                    //アクティビティの呼び出し
                    startActivity(i);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        android.graphics.Point point = new android.graphics.Point();
        disp.getSize(point);
        // Screen width in dp, sent to the page as width; for example 1080 px at density 3.0 gives
        // 360.
        int width = (int)(point.x / (double)mDensity);

        if (mode == 0) {
            // saddr and daddr are added to the query only when saddr is non-null.
            if (saddr != null) {
                url = String.format("http://bus-info.example/Search/busteiSyousai.php?id=%s&width=%d&saddr=%s&daddr=%s&rosen=1", sid, width, saddr, daddr);
            } else {
                url = String.format("http://bus-info.example/Search/busteiSyousai.php?id=%s&width=%d&rosen=1", sid, width);
            }
            // Both built urls get mode=2; a url passed with a non-zero mode is loaded unchanged.
            url += "&mode=2";
        }
        webView.loadUrl(url);

        // 広告
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored counter alternates the ad source per open: 0 gives AdMob and stores 1, the
        // next open sees 1 and uses Five, then 2 goes back to AdMob.
        int addCount = mSp.getInt("Add", 0);
        if ((addCount % 2) == 0) {
            StartAdmob();
        } else {
            // Five needs the root's width, so it starts once the root has been laid out.
            findViewById(R.id.root).post(new Runnable() {
                @Override
                public void run() {
                    StartFive();
                }
            });
        }
        mSp.edit().putInt("Add", addCount + 1).commit();

        // パートナー　インターステーシャル広告読み込み開始
        if (openCount == 0) {
            // Loaded only on the first open in the process, and shown from onAdLoaded the moment
            // it arrives rather than at a later step.
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    Log.i(TAG, "onAdLoaded");
                    mInterstitialAd.show(WebActivity.this);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    Log.d(TAG, loadAdError.toString());
                    mInterstitialAd = null;
                }
            });
        }
        // Incremented after the check, so the second and later opens never load an interstitial.
        openCount++;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Each handled id returns true so the click is consumed; any other id falls through to the
        // superclass.
        if (id == R.id.street) {
            // ブックマーク登録
            Bookmark();
            return true;
        }

        if (id == R.id.latlng) {
            // 位置情報表示
            showPositionDialog();
            return true;
        }

        if (id == R.id.back) {
            webView.goBack();
            return true;
        }

        if (id == R.id.forward) {
            webView.goForward();
            return true;
        }

        if (id == R.id.refresh) {
            webView.reload();
            return true;
        }

        // The Up button finishes this activity instead of navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void showPositionDialog() {
        // Splits decimal degrees into degrees, minutes and seconds by truncation; for example 35.5
        // gives 35 degrees, 30 minutes and 0.00 seconds.
        int latD = (int)(mLat);
        int latM = (int)((mLat - latD) * 60);
        float latS = (mLat - latD - latM / 60.0f) * 3600;
        int lngD = (int)(mLng);
        int lngM = (int)((mLng - lngD) * 60);
        float lngS = (mLng - lngD - lngM / 60.0f) * 3600;

        String message = String.format("北緯%02d度%02d分%02.2f秒\n東経%d度%d分%.2f秒", latD, latM, latS, lngD, lngM, lngS);

        AlertDialog.Builder  builder = new  AlertDialog.Builder(this);  // ここでAlertDialogのインスタンスを生成

        builder.setTitle("位置情報"); // タイトルをセット
        builder.setMessage(message);    // メッセージをセット

        // The Ok button only closes the dialog, and because the dialog is cancelable, back closes
        // it too.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                return;
            }
        });
        //表示
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Joins items with commas, so an item must hold no comma to come back whole from getArray.
     */
    private void saveArray(ArrayList<String> list, String key){

        StringBuffer trends = new StringBuffer();

        for(String trend : list){

            trends.append( trend + "," );

        }

        String trend = trends.toString();
        // Drops the final comma; for example a list of a and b builds a,b, and then a,b. Bookmark
        // only calls this with at least one item.
        trend = trend.substring( 0 , trend.length()-1 );

        SharedPreferences pref = getSharedPreferences("Array", MODE_PRIVATE);
        // commit writes synchronously, and each save replaces the whole list stored under the key.
        pref.edit().putString(key, trend).commit();

    }

    private ArrayList<String> getArray(String key){

        SharedPreferences pref = getSharedPreferences("Array", MODE_PRIVATE);
        // Returns null rather than an empty list when the key is absent or empty, so callers must
        // handle null as Bookmark does; split also drops trailing empty items.
        String trend = pref.getString(key, "");
        if(trend == null || trend.length() == 0) return null;
        return new ArrayList<String>(Arrays.asList(trend.split(",")));

    }

    private void Bookmark() {
        new AlertDialog.Builder(this)
                .setTitle("登録")
                .setMessage("このページをブックマークに登録しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                        // One bookmark is "title;url", and entries are joined by commas, so the
                        // title keeps no comma or semicolon and the url's commas are escaped.
                        String data = String.format("%s;%s", String.valueOf(webView.getTitle()).replace(",", "，").replace(";", "；"),
                                String.valueOf(webView.getOriginalUrl()).replace(",", "%2C"));
                        ArrayList<String> listBookmark = getArray("Bookmark");
                        if (listBookmark == null) {
                            listBookmark = new ArrayList<String>();
                        }
                        // indexOf compares whole entry strings, so the same title and url are
                        // stored once, while a new title for the same url makes a separate entry.
                        if (listBookmark.indexOf(data) == -1) {
                            listBookmark.add(data);
                            // The whole list is read, extended and written back, so each save
                            // rewrites every bookmark.
                            saveArray(listBookmark, "Bookmark");
                        }
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }

    AdView adView;
    private void StartAdmob() {
        // The banner is kept in the field so onDestroy can release it. An ad value of 0, -1 or 1
        // selects its own unit ID, and any other value selects the second partner unit.
        adView = new AdView(getApplicationContext());
        // AdMob広告サイズの指定
        adView.setAdSize(AdSize.BANNER);
        // AdMobユニットIDをセット
        if (ad == 0) {
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        } else if (ad == -1) {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else if (ad == 1) {
            adView.setAdUnitId("YOUR_PARTNER_BANNER_AD_UNIT_ID_1");
        } else {
            adView.setAdUnitId("YOUR_PARTNER_BANNER_AD_UNIT_ID_2");
        }

        // AdRequestオブジェクトの生成
        AdRequest adRequest = new AdRequest.Builder().build();
        // AdViewをアクティビティのビューとして追加
        LinearLayout layout = (LinearLayout)findViewById(R.id.root);
        layout.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        layout.addView(adView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // 広告リクエスト
        adView.loadAd(adRequest);
        // 広告リスナーセット
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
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

    // Five 広告の設定
    private String appId = "YOUR_FIVE_APP_ID";
    private String slotId = "YOUR_FIVE_SLOT_ID";
    private FiveAdCustomLayout adCustomLayout;
    /**
     * Counts Five load errors for this activity instance and is never reset, so the retry limit
     * covers all loads together rather than each one.
     */
    int cntFive = 0;
    private void StartFive(){
        // onCreate starts this only after the root has been laid out, so getWidth() is its width.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
        // 表示領域の幅（パディングを除く）
        int width = linearLayout.getWidth() - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();

        FiveAdConfig config = new FiveAdConfig(appId);
        config.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT);
        // テストモード無効
        config.isTest = false;

        // FiveAd SDK の初期化
        if (!FiveAd.isInitialized()) {
            // Runs once per process; a retried StartFive reuses the existing setup, so the config
            // built here only takes effect the first time.
            FiveAd.initialize(this, config);
        }


        // "width" specifies the advertisement display width
        adCustomLayout = new FiveAdCustomLayout(this, slotId, width);


        /**
         * Sets listener of custom-layout ad events.
         */
        adCustomLayout.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface ad) {
                viewAd = 2;
                LinearLayout layout = (LinearLayout)findViewById(R.id.root);
                layout.setGravity(Gravity.BOTTOM|Gravity.CENTER);
                // The view is added to the root only once it has loaded, so a failed load leaves
                // no empty slot.
                layout.addView(adCustomLayout,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

           }

            @Override
            public void onFiveAdImpressionImage(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdError(FiveAdInterface ad, FiveAdListener.ErrorCode errorCode) {
                Log.e(getClass().getName(), "Five ad error: " + errorCode);
                // The retry waits 5000 ms on mHandler, and the count is checked after the delay:
                // the first error makes it 1 and retries, the second makes it 2 and retries, the
                // third makes it 3 and stops.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 最大2回リトライ
                        cntFive++;
                        if (cntFive < 3) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adCustomLayout != null) {
                                        // Drops the failed layout so StartFive builds a new one
                                        // with a freshly measured width and listener.
                                        adCustomLayout = null;
                                    }
                                    StartFive();
                                }
                            });
                        }
                    }
                }, 5000);
            }

            @Override
            public void onFiveAdStall(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdPause(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdResume(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdStart(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdClick(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdRecover(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdClose(FiveAdInterface ad) {
            }
        });
        // Loads ad asynchronously

        adCustomLayout.loadAdAsync();
    }
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity,
     * which for Android activities is the main thread.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler2 = new Handler();

    @Override
    protected void onDestroy() {
        // Releases the banner and drops a pending Five retry.
        if (adView != null) adView.destroy();
        // A null token removes every pending runnable, including a retry still waiting its 5000
        // ms, so a queued retry does not start StartFive on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
