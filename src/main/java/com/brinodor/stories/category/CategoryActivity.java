/*
 * Lists the stories of one category or tag. They come either from a story list handed over in the
 * launching intent or from the site's posts endpoint, fetched page by page, 15 at a time. getData
 * picks the source, showData or showList fills a StoriesAdapter that shares the data list, the
 * scroll listener raises GROUP_N to fetch later pages, and swipe refresh resets it to 1. The first
 * fetched page is written to a per-category file and its images are cached, so an offline start
 * can show it. Tapping a story shows an interstitial ad and opens StoryActivity once the ad
 * closes.
 */
package com.brinodor.stories.category;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.brinodor.stories.R;
import com.brinodor.stories.home.CategoryModel;
import com.brinodor.stories.search.SearchActivity;
import com.brinodor.stories.story.StoryActivity;
import com.brinodor.stories.util.CacheImage;
import com.brinodor.stories.util.RecycleViewShowShadowOnScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import util.CreateAdView;
import util.CreateInterstitialAd;
import util.FileUtil;
import util.GoToGooglePlay;
import util.KV;
import util.Network;
import util.OpenUrl;
import util.StyleUtil;

public class CategoryActivity extends AppCompatActivity {
    /**
     * Per-category cache file; for example, id 7 gives category_7.txt. It holds the raw JSON of
     * the first page only.
     */
    String cache_file_name;
    private boolean isDarkTheme;
    private RecyclerView recyclerView;
    private View loading;
    StoriesAdapter storiesAdapter;
    CategoryModel categoryModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number of the request in flight or last loaded. It is raised before a
     * next-page request, lowered again when that request fails, and reset to 1 on refresh.
     */
    private int GROUP_N = 1;
    /**
     * Set once a page comes back short, which stops the scroll listener from asking for more until
     * a refresh clears it.
     */
    private boolean isGroupsEnd;
    /**
     * True from showing the bottom spinner until its page arrives or fails, so only one next-page
     * request runs at a time.
     */
    private boolean isLoadingBottom;
    private CreateInterstitialAd createInterstitialAd;
    /**
     * The same list object the adapter holds, so pages and spinner or end rows the adapter adds
     * show up here too; it mixes StoryModels and Views.
     */
    private List<Object> data;
    /**
     * True when the intent carried the stories; then nothing is fetched, cached, paged or
     * refreshed.
     */
    private boolean isCategoryModelHasStories;
    /**
     * Whether the list shown came from the cache file; it is handed to the adapter.
     */
    private boolean isOffline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDarkTheme = KV.With(this).global().getBoolean("isDarkTheme",false);
        // The theme is applied before setContentView so the layout inflates with it.
        if (isDarkTheme){
            setTheme(R.style.AppTheme_DarkThemeNoActionBar);
        }else {
            StyleUtil.setStatusBarColor(this, ContextCompat.getColor(this,R.color.bg_item4));
        }
        setContentView(R.layout.activity_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        isCategoryModelHasStories = getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryModelWithStoryModels");
        if (isCategoryModelHasStories){
            // Refresh is turned off because there is nothing to reload.
            swipeRefreshLayout.setEnabled(false);
            categoryModel = (CategoryModel) CategoryModel.getFromBundle(getIntent().getExtras(),"categoryModelWithStoryModels");
        }else {
            categoryModel = (CategoryModel) CategoryModel.getFromIntent(getIntent());
        }

        ((TextView)findViewById(R.id.title)).setText(categoryModel.name);
        cache_file_name = "category_"+String.valueOf(categoryModel.id)+".txt";
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemViewCacheSize(15);
        loading = findViewById(R.id.loading);

        // getData relies on cache_file_name, categoryModel and the views set above.
        getData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RecycleViewShowShadowOnScroll.set(recyclerView,findViewById(R.id.app_bar));
        }

        findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        CreateAdView.create(findViewById(R.id.up_ad),R.string.ad_banner_id);


        // The interstitial loads now so it can be ready by the first story tap, which
        // setOnStoryItemClick routes through it.
        createInterstitialAd = new CreateInterstitialAd(this);
        createInterstitialAd.load(getString(R.string.ad_interstitial_id2));
    }



    /**
     * Chooses the source: the intent's story list; the cache file when page 1 is asked for with no
     * connection; otherwise a network request for page GROUP_N. Later pages are requested from the
     * network even when offline, and a null array in the response is treated as failure.
     */
    private void getData() {

        if (isCategoryModelHasStories){
            // Copied into a List<Object>, the element type the adapter takes.
            ArrayList<Object> storyModels = new ArrayList<Object>(categoryModel.getStoryModelList());
            showList(storyModels);
            return;
        }

        Network network = new Network(this);

        if (GROUP_N == 1 && !network.isConnectionAvailable()){
            isOffline = true;
            // With a missing or unparsable cache, showData is skipped, so the list views are never
            // switched over.
            try {
                JSONArray items = FileUtil.with(this).file(cache_file_name).readJsonArray();
                if (items != null)
                    showData(items);
             } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        isOffline = false;
        String url = "https://www.tale-hub.example/wp-json/wp/v2/posts?_embed&page=" + GROUP_N + "&per_page=15&";
        // For example, a tag with id 12 on page 2 puts page=2 and tags=12 in the query; categories
        // use categories= instead.
        network.setUrl(url + (categoryModel.isTypeIsTag?"tags=":"categories=")+categoryModel.id);
        final int page = GROUP_N;
        network.setRequestMethod(Network.TYPE_GET);
        network.setOnResponseArrayListener(new Network.OnResponseArrayListener() {
            @Override
            public void OnResponse(JSONArray items) {
                // The response can arrive after the activity is gone; touching its views then
                // would fail. A refresh during a next-page request makes that page's response stale.
                if (isDestroyed() || page != GROUP_N){
                    return;
                }
                if (items == null) {
                    // A failed next page drops its spinner and page number, so scrolling asks again.
                    if (isLoadingBottom) {
                        storiesAdapter.hideBottomProgress();
                        GROUP_N--;
                        isLoadingBottom = false;
                    }
                    return;
                }

                try {
                    // Only page 1 is cached, since the offline path reads page 1 only.
                    if (GROUP_N == 1)
                        cacheData(items);
                    showData(items);
                    // Cleared after showData, whose addItemsBottom has already removed the
                    // spinner.
                    isLoadingBottom = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        network.getArray();

    }

    /**
     * Saves the raw page, then parses it into StoryModels and starts one CacheImage task per story
     * with an image, which lets the adapter later load thumbnails from disk. A parse error stops
     * the loop, but stories parsed before it still get their images cached.
     */
    private void cacheData(JSONArray jsonArray) {
        FileUtil.with(this).file(cache_file_name).writeJsonArray(jsonArray);

        List<StoryModel> storyModelList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                storyModelList.add(new StoryModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (StoryModel storyModel: storyModelList){
            if (storyModel.image_url != null){
                CacheImage cacheImage = new CacheImage();
                cacheImage.setContext(this);
                cacheImage.execute(storyModel);
            }
        }
    }

    /**
     * Switches from the loading view to the list and ends a refresh spinner. Page 1 replaces the
     * list and adapter and wires up clicks, paging and refresh; later pages are appended below,
     * replacing the spinner.
     */
    private void showData(JSONArray items) throws JSONException {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        // A page with fewer than 15 items ends paging. A full final page still triggers one more
        // request, which the site refuses as past the last page; getData then drops the spinner.
        if (items.length() != 15){
            isGroupsEnd = true;
        }


            if (GROUP_N == 1) {
                data = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    data.add(new StoryModel(items.getJSONObject(i)));
                }
                storiesAdapter = new StoriesAdapter(this, data,isOffline);
                setOnStoryItemClick();
                recyclerView.setAdapter(storiesAdapter);
                setOnScroll();
                if (!isCategoryModelHasStories)
                    setOnRefresh();
            }else{
                List<Object> nextItems = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    nextItems.add(new StoryModel(items.getJSONObject(i)));
                }
                storiesAdapter.addItemsBottom(nextItems);
            }
            // endBottomProgress swaps a remaining spinner for the end text, or appends that text
            // if no spinner is there.
            if (isGroupsEnd)
                storiesAdapter.endBottomProgress();
    }

    /**
     * Shows the intent's stories in one go; no scroll or refresh listener is set, so there is no
     * paging.
     */
    private void showList(List<Object> storyModelList) {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        storiesAdapter = new StoriesAdapter(this, storyModelList,isOffline);
        setOnStoryItemClick();
        recyclerView.setAdapter(storiesAdapter);
    }



    private void setOnStoryItemClick() {
        storiesAdapter.setOnItemClickListener(new StoriesAdapter.OnItemClickListener() {
            @Override
            public void onClick(final StoryModel storyModel) {
                // Navigation happens in onAdClosed, so the story opens only after the ad is
                // dismissed.
                createInterstitialAd.show(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The ad may close after the activity is gone; the story is then not
                        // opened.
                        if (isDestroyed()){
                            return;
                        }
                        super.onAdClosed();
                        // The next ad starts loading before leaving, so a later tap can show one.
                        createInterstitialAd.loadAnotherAd();
                        Intent intent = new Intent(CategoryActivity.this, StoryActivity.class);

                        // Similar stories come from a shuffled copy of data with View rows
                        // skipped. The size check runs before each add, so up to 6 are collected:
                        // after the sixth add the size is 6 > 5 and the loop stops. The tapped
                        // story can be among them.
                        if (!isCategoryModelHasStories){
                            List<Object> similarList =new ArrayList<Object>(data);
                            Collections.shuffle(similarList);
                            List<StoryModel> stories = new ArrayList<>();
                            for (Object item: similarList) {
                                if (stories.size() > 5){
                                    break;
                                }
                                if (!(item instanceof StoryModel))
                                    continue;
                                stories.add((StoryModel) item);
                            }

                            storyModel.setSimilarStoryModels(stories);
                        }

                        // The story, with any similar list, travels to StoryActivity as a bundle.
                        intent.putExtras(storyModel.getBundle());
                        startActivity(intent);
                    }
                });

            }

        });
    }

    private void setOnScroll() {
        // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 15 rows, reaching the last visible position 11 (11 + 4 >= 15) while scrolling
                // down requests the next page.
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // dy > 0 limits loading to downward scrolls.
                if (dy > 0 &&
                        !isGroupsEnd &&
                        lastVisible + 4 >= count &&
                        !isLoadingBottom
                ){
                    // The spinner row is added before the request; addItemsBottom removes it when
                    // the page arrives, OnResponse when it fails. isLoadingBottom blocks further
                    // requests until then.
                    storiesAdapter.showBottomProgress();
                    GROUP_N++;
                    isLoadingBottom = true;
                    getData();
                }

            }
        });
    }



    private void setOnRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting paging makes getData fetch page 1, which rebuilds the adapter in
                // showData and rewrites the cache. A next-page response still in flight is then
                // ignored by the page check.
                GROUP_N = 1;
                isLoadingBottom = false;
                isGroupsEnd = false;
                getData();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
        }

        if (id == R.id.visit_website){
            // Posting defers opening the browser until after menu handling returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    OpenUrl.open(CategoryActivity.this,"https://www.tale-hub.example");
                }
            });
        }

        if (id == R.id.rate_app){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    GoToGooglePlay.goToThisApp(CategoryActivity.this);
                }
            });
        }


            // Every item falls through to super, including the ones handled above.
            return super.onOptionsItemSelected(item);
    }
}
