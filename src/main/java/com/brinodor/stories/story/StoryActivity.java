/*
 * Shows one story: its title, age, author and header image, its body in a WebView, a row of
 * similar stories, and toggles to love it or save it for later. onCreate builds a StoryModel from
 * one of three kinds of intent and draws the header with showData. It then either shows the
 * content the model already holds or calls getData, whose reply replaces the model and redraws the
 * header and body. Both toggles use a "story" key-value file holding two sets of story ids, and
 * the story stays cached while either set holds it. On back, a story opened from a notification
 * restarts the app at the splash screen.
 */
package com.brinodor.stories.story;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinodor.stories.R;
import com.brinodor.stories.SplashActivity;
import com.brinodor.stories.category.StoryModel;
import com.brinodor.stories.util.CacheImage;
import com.brinodor.stories.util.ImageDecode;

import java.util.List;

import org.json.JSONObject;

import util.ConvertUnits;
import util.CreateAdView;
import util.CreateInterstitialAd;
import util.DateMillsToTextPeriod;
import util.DateUtil;
import util.KV;
import util.Network;
import util.StyleUtil;

public class StoryActivity extends AppCompatActivity {

    private boolean isDarkTheme;

    private FloatingActionButton floatingActionButton;
    private ImageView icon_read_later;

    private TextView title;
    private TextView date;
    private TextView author;
    private ImageView imageView;
    private WebView webview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout similar;

    private StoryModel storyModel;
    private CreateInterstitialAd createInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.isDarkTheme = KV.With(this).global().getBoolean("isDarkTheme", false);

        if (this.isDarkTheme) {
            // The dark theme must be set before setContentView. In light mode the status bar is
            // made translucent instead.
            this.setTheme(R.style.AppTheme_DarkThemeNoActionBar);
        } else {
            StyleUtil.setTranslucent(this);
        }

        setContentView(R.layout.activity_story);

        this.title = findViewById(R.id.title);
        this.date = findViewById(R.id.date);
        this.author = findViewById(R.id.author);
        this.imageView = findViewById(R.id.imageView);
        this.icon_read_later = findViewById(R.id.icon_read_later);
        this.webview = findViewById(R.id.webView);
        this.swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        this.similar = findViewById(R.id.similar);

        // In dark mode the WebView takes the dark primary colour so no white shows behind the
        // page; otherwise it is transparent.
        this.webview.setBackgroundColor(ContextCompat.getColor(this, isDarkTheme ? R.color.colorPrimary_DarkMode : android.R.color.transparent));
        this.webview.setVisibility(View.VISIBLE);
        createInterstitialAd = new CreateInterstitialAd(this);

        Bundle extras = getIntent().getExtras();
        // Search supplies only id and title. Author and date are blanked so showData can run
        // before the fetch, and the spinner stays until getData delivers the content.
        if (extras != null && extras.containsKey("from_search")) {
            this.storyModel = new StoryModel();

            this.storyModel.id = extras.getInt("id");
            this.storyModel.author = "";
            this.storyModel.title = extras.getString("title");
            this.storyModel.date_gmt = "";
            this.storyModel.full_image_url = null;

            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else if (extras != null && extras.containsKey("from_notification")) {
            this.storyModel = new StoryModel();

            // The notification carries the id as a string, so a non-numeric value makes parseInt
            // throw out of onCreate.
            this.storyModel.id = Integer.parseInt(extras.getString("id"));
            this.storyModel.author = extras.getString("author");
            this.storyModel.title = extras.getString("title");
            this.storyModel.date_gmt = extras.getString("date_gmt");
            this.storyModel.full_image_url = extras.getString("full_image_url");

            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            // The interstitial ad is loaded only on this path, where the whole model arrives in
            // the intent.
            createInterstitialAd.load(getString(R.string.ad_interstitial_id2));

            this.storyModel = (StoryModel) StoryModel.getFromIntent(getIntent());
        }

        // The header is drawn at once from whatever the intent held. getData redraws it after the
        // full post arrives.
        showData();

        floatingActionButton = findViewById(R.id.fab);
        updateStoryLoveValue();
        updateStoryReadLaterValue();

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = String.valueOf(storyModel.id);

                // Love and read-later share one cache entry. It is written when the first of the
                // two marks is added and removed only when the last is cleared. For a story that
                // is both loved and saved, un-loving it keeps the cache because read_later still
                // holds the id.
                if (KV.With(StoryActivity.this).file("story").isStringSetHas("loves", id)) {
                    KV.With(StoryActivity.this).file("story").removeFromStringSet("loves", id);
                    if (!KV.With(StoryActivity.this).file("story").isStringSetHas("read_later", id)) {
                        storyModel.removeFromCache(StoryActivity.this);
                    }
                } else {
                    KV.With(StoryActivity.this).file("story").putToStringSet("loves", id);
                    if (!KV.With(StoryActivity.this).file("story").isStringSetHas("read_later", id)) {
                        storyModel.cache(StoryActivity.this);
                    }
                }

                updateStoryLoveValue();
            }
        });

        icon_read_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = String.valueOf(storyModel.id);

                // This handler mirrors the love handler with the two sets swapped.
                if (KV.With(StoryActivity.this).file("story").isStringSetHas("read_later", id)) {
                    KV.With(StoryActivity.this).file("story").removeFromStringSet("read_later", id);
                    if (!KV.With(StoryActivity.this).file("story").isStringSetHas("loves", id)) {
                        storyModel.removeFromCache(StoryActivity.this);
                    }
                } else {
                    KV.With(StoryActivity.this).file("story").putToStringSet("read_later", id);
                    if (!KV.With(StoryActivity.this).file("story").isStringSetHas("loves", id)) {
                        storyModel.cache(StoryActivity.this);
                    }
                }

                updateStoryReadLaterValue();
            }
        });

        // A notification always refetches the post. Other paths fetch only when the model has no
        // content yet.
        if (extras != null && extras.containsKey("from_notification")) {
            getData();
        } else {
            if (this.storyModel.content == null) getData();
            else showContent();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing only stops the spinner after 400 ms; the story is not fetched again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 400);
            }
        });

        CreateAdView.create(findViewById(R.id.up_ad), R.string.ad_banner_id);
    }

    private void getData() {
        Network network = new Network(this);
        // The _embed parameter asks the REST API to include linked resources in the same reply.
        network.setUrl("https://www.narrative-hub.example/wp-json/wp/v2/posts/" + storyModel.id + "?_embed");
        network.setRequestMethod(Network.TYPE_GET);
        network.setOnResponseListener(new Network.OnResponseListener() {
            @Override
            public void OnResponse(JSONObject jsonObject) {
                // The reply may arrive after the screen has closed, so the views are left alone
                // then. A null reply also changes nothing, which leaves the spinner showing on the
                // search and notification paths.
                if (StoryActivity.this.isDestroyed()) return;

                if (jsonObject == null) return;

                // The fetched model replaces the whole field, so the toggle handlers and update
                // methods use it from here on.
                storyModel = new StoryModel(jsonObject);

                showData();

                showContent();
            }
        });
        network.get();
    }

    private void showData() {
        // On the search and notification paths this runs twice: first with the partial model from
        // the intent, then with the fetched one.
        title.setText(Html.fromHtml(this.storyModel.title).toString());

        date.setText(DateMillsToTextPeriod.from(this).toTextPeriod(DateUtil.get_diff_in_millis(this.storyModel.date_gmt)));
        author.setText(this.storyModel.author);

        ImageDecode imageDecode = new ImageDecode();
        imageDecode.setContext(this);
        imageDecode.setImage(imageView);

        // A cached full image is decoded first whether or not the device is online. Offline, the
        // cached thumbnail comes next and Glide last. Online, Glide loads the full image while
        // CacheImage stores a 512 by 512 copy.
        boolean isConnected = new Network(this).isConnectionAvailable();

        if (!isConnected) {
            if (this.storyModel.isFullImageCached(this)) {
                imageDecode.execute(this.storyModel.getFullImageCachePath(this));
            } else if (this.storyModel.isThumbImageCached(this)) {
                imageDecode.execute(this.storyModel.getThumbImageCachePath(this));
            } else {
                Glide.with(this).load(this.storyModel.full_image_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
        } else {
            if (this.storyModel.isFullImageCached(this)) {
                imageDecode.execute(this.storyModel.getFullImageCachePath(this));
            } else {
                Glide.with(this).load(this.storyModel.full_image_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);

                CacheImage cacheImage = new CacheImage();
                cacheImage.setContext(this);
                cacheImage.setWH(512, 512);
                cacheImage.execute(this.storyModel);
            }
        }


    }

    private void showContent() {
        // The spinner is hidden only here, so it stays until there is content to show.
        findViewById(R.id.loading).setVisibility(View.GONE);

        // JavaScript is needed for both the onload script and the resize callback. Automatic image
        // loading is off, so the post's images are not fetched.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(false);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, final String url) {
                // After a 300 ms wait, the script reports the body height to resize through the
                // MyApp bridge added below.
                webview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    }
                }, 300);
                super.onPageFinished(view, url);
            }
        });
        // On Android 4.2 and later, the page can call only the methods marked
        // @JavascriptInterface, such as resize.
        webview.addJavascriptInterface(StoryActivity.this, "MyApp");
        webview.loadDataWithBaseURL(null, getHtmlPage(storyModel.content), "text/html", "UTF-8", null);

        List<StoryModel> similarStoryModels = storyModel.getSimilarStoryModels();
        if (similarStoryModels == null || similarStoryModels.size() == 0) return;

        // The loop variable shadows the field, so inside the loop storyModel is each similar
        // story, not the one on screen. Each similar story is handed the whole list.
        for (StoryModel storyModel : similarStoryModels) {
            storyModel.setSimilarStoryModels(similarStoryModels);

            SimilarStoryItem similarStoryItem = new SimilarStoryItem(StoryActivity.this, storyModel);

            similar.addView(similarStoryItem);
        }

    }

    // Called by the page script with the content height, to fit the WebView to it.
    @JavascriptInterface
    public void resize(int height) {
        // Bridge calls arrive off the UI thread, so the layout change is posted to the UI thread.
        // The height gets 24 added before dp2px converts it: a reported 800 becomes 824.
        final int heightPx = ConvertUnits.dp2px(this, height + 24);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These new layout parameters set the width to the full screen width in pixels and
                // the height to the converted value.
                webview.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, heightPx));
            }
        });
    }

    /**
     * Picks ic_close_love when the id is in the loves set, and ic_open_love otherwise.
     */
    private void updateStoryLoveValue() {
        if (KV.With(StoryActivity.this).file("story").isStringSetHas("loves", String.valueOf(this.storyModel.id))) {
            floatingActionButton.setImageResource(R.drawable.ic_close_love);
        } else {
            floatingActionButton.setImageResource(R.drawable.ic_open_love);
        }
    }

    private void updateStoryReadLaterValue() {
        if (KV.With(StoryActivity.this).file("story").isStringSetHas("read_later", String.valueOf(this.storyModel.id))) {
            icon_read_later.setImageResource(R.drawable.bookmark_blue);
        } else {
            icon_read_later.setImageResource(R.drawable.bookmark_gray);
        }
    }

    private String getHtmlPage(String content) {
        String color = "";

        color += this.isDarkTheme ? "color:#efefef;" : "";

        String scriptContent = "";

        // getElementsByClassName and getElementsByTagName return live collections that shrink as
        // nodes are removed, so while(nodes[0]) deletes every match. Removing a link also removes
        // its text.
        scriptContent += "var nodes2 = document.getElementsByClassName('quads-location'); while(nodes2[0]) nodes2[0].parentNode.removeChild(nodes2[0]);";
        scriptContent += "var nodes3 = document.getElementsByTagName('a'); while(nodes3[0]) nodes3[0].parentNode.removeChild(nodes3[0]);";
        scriptContent += "var nodes4 = document.getElementsByTagName('img'); while(nodes4[0]) nodes4[0].parentNode.removeChild(nodes4[0]);";

        // In dark mode every element gets text colour #efefef. Links and images are hidden by CSS
        // until the onload script removes them. Text elements run right to left and align right,
        // and the trimmed content is wrapped in strong, so the whole body is bold.
        return " <!DOCTYPE html>\n" +
                "<html>\n<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
                "<style>html, html *{" + color + "}" +
                "html, body, body > div{overflow-x:hidden}" +
                "a, img{display:none;}" +
                "body p, body b, body i, body i, body ul, body ol, body li, body strong, body span, " +

                " body h1, body h2, body h3, body h4{direction: rtl; text-align:right;}" +
                "</style> " +

                "<script type=\"text/javascript\">\n" +
                "window.onload = function() {\n" +
                scriptContent +
                "};" +
                "</script>" +

                " <title></title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no, target-densityDpi=device-dpi\"></head>\n" +
                "<body>\n\n" +
                "<strong>" + content.trim() + "</strong>\n" +
                "</body>\n" +
                "</html>";
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through the finish calls below.
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("from_notification")) {
            Intent intent = new Intent(this, SplashActivity.class);

            // These flags empty the current task and start it fresh at the splash screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
        } else {
            // On the other paths, finish runs only when the ad listener reports that the ad was
            // closed.
            createInterstitialAd.show(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    finish();
                }
            });
        }
    }
}
