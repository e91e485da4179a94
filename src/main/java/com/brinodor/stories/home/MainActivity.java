/*
 * Home screen: reads the dark theme flag from KV storage, picks the theme before the layout is
 * set, then wires a navigation drawer, a category list, a search bar and a banner ad. Tapping a
 * category shows an interstitial and opens CategoryActivity only from the ad's close callback.
 * Most drawer and options menu actions are posted to a Handler so they run after the menu callback
 * returns; Favorite and Read later build a CategoryModel from cached stories, and the dark mode
 * items flip the stored flag and recreate the activity, which reruns onCreate with the new theme.
 */
package com.brinodor.stories.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.brinodor.stories.AboutUsActivity;
import com.brinodor.stories.R;
import com.brinodor.stories.category.CategoryActivity;
import com.brinodor.stories.category.StoryModel;
import com.brinodor.stories.search.SearchActivity;
import com.brinodor.stories.util.CategoriesData;
import com.brinodor.stories.util.RecycleViewShowShadowOnScroll;

import util.CreateAdView;
import util.CreateInterstitialAd;
import util.FirebaseSubscribeTopic;
import util.GoToGooglePlay;
import util.KV;
import util.OpenUrl;
import util.StyleUtil;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read once in onCreate; a change only takes effect through recreate.
     */
    private boolean isDarkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDarkTheme = KV.With(this).global().getBoolean("isDarkTheme" , false);


        // setTheme has to run before setContentView, or the inflated views keep the manifest
        // theme.
        if (isDarkTheme) {
            this.setTheme(R.style.AppTheme_DarkModeNoActionBarWithDotsDarkTheme);
        } else {

            // In light mode the status bar styling depends on API level: setStatuesBarLight from
            // 23, setTranslucent from 19 to 22, nothing below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StyleUtil.setStatuesBarLight(this);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                StyleUtil.setTranslucent(this);
            }
        }


        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer                = findViewById(R.id.drawer_layout);
        NavigationView navigationView      = findViewById(R.id.nav_view);

        ActionBarDrawerToggle       drawerToggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to the drawer's current open state.
        drawerToggle.syncState();


        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_home);

        AppBarLayout     appBarLayout   = findViewById(R.id.app_bar);
        RecyclerView     recyclerView   = findViewById(R.id.recyclerView);

        // Keeps four off-screen item views bound so that scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(4);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RecycleViewShowShadowOnScroll.set(recyclerView, appBarLayout);
        }



        CreateInterstitialAd         createInterstitialAd      = new CreateInterstitialAd(this);
        final CategoriesAdapter      categoryAdapter           = new CategoriesAdapter(this ,  CategoriesData.get() , isDarkTheme);


        // The flag is read and then saved inverted, so the interstitial loads on every other
        // onCreate: the first run reads the default true, loads, and stores false; the next reads
        // false, skips, and stores true. Recreation for a theme change also counts as a run.
        boolean showAd = KV.With(this)
                .file("first_ads")
                .getBoolean("show_ad" , true);

        KV.With(this).file("first_ads").put("show_ad" , !showAd);


        if(showAd) {
            createInterstitialAd.loadWithoutCheckTimes(getString(R.string.ad_interstitial_id));
        }

        categoryAdapter.setOnItemClickListener(new CategoriesAdapter.OnItemClickListener() {
            @Override
            public void onClick(final CategoryModel categoryModel) {

                // The category screen is started only from onAdClosed, so when that happens is up
                // to CreateInterstitialAd.
                createInterstitialAd.show(new AdListener(){

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // The activity can be destroyed while the ad is on screen; starting an
                        // activity from it is then skipped.
                        if(isDestroyed()) return;

                        Intent intent = new Intent(MainActivity.this , CategoryActivity.class);

                        intent.putExtras(categoryModel.getBundle());

                        startActivity(intent);
                    }

                });



            }
        });

        recyclerView.setAdapter(categoryAdapter);



        findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this , SearchActivity.class);

                MainActivity.this.startActivity(intent);

                // Zero animations make the search screen appear without a transition.
                MainActivity.this.overridePendingTransition(0,0);

            }
        });



        CreateAdView.create(findViewById(R.id.up_ad) , R.string.ad_banner_id);

        // Only the item that switches to the other mode stays in the drawer.
        if(isDarkTheme){
            navigationView.getMenu().removeItem(R.id.dark_mode);
        } else {
            navigationView.getMenu().removeItem(R.id.undo_dark_mode);
        }

    }




    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes an open drawer and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(Gravity.START))  {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    private void showAlertNotification(){

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        View view = getLayoutInflater().inflate(R.layout.alert_notifcation_setting , null);

        Button  subscribe = view.findViewById(R.id.subscribe);

        // The label shows the current global subscription; a tap toggles it and closes the dialog,
        // so the label is rebuilt on the next open.
        subscribe.setText(FirebaseSubscribeTopic.isSubscribeGlobal(this) ? R.string.subscribed : R.string.subscribe);


        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseSubscribeTopic.toggleSubscribeGlobal(MainActivity.this);

                alertDialog.dismiss();
            }
        });






        alertDialog.setView(view);

        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_notification) {

            // new Handler() binds to this thread's looper; posting lets the menu callback return
            // before the dialog is shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                   showAlertNotification();
                }
            });

        }

        if (id == R.id.visit_website) {


            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    OpenUrl.open(MainActivity.this , "https://www.tales-portal.example");
                }
            });

        }

        if (id == R.id.rate_app) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    GoToGooglePlay.goToThisApp(MainActivity.this);
                }
            });

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every branch falls through to closing this drawer at the end.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);



        if (id == R.id.nav_about_us) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this , AboutUsActivity.class);

                    startActivity(intent);
                }
            });

        }

        if (id == R.id.nav_visit_website) {


            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    OpenUrl.open(MainActivity.this , "https://www.tales-portal.example");
                }
            });

        }

        if (id == R.id.nav_rate_app) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    GoToGooglePlay.goToThisApp(MainActivity.this);
                }
            });

        }



        if (id == R.id.favorite) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // Id 0 with a local title; its stories come from the loop below.
                    final CategoryModel categoryModel = new CategoryModel();
                    categoryModel.id = 0;
                    categoryModel.name = getString(R.string.favorite);

                    // Each id in the "loves" set names a stories/<id>.txt file written by
                    // StoryModel.cache. fromCache returns null for a file that lacks a key it needs,
                    // and that null is passed to add as is.
                    for (String storyId : KV.With(MainActivity.this).file("story").getStringSet("loves")){
                        categoryModel.add(StoryModel.fromCache(MainActivity.this , storyId));
                    }

                    Intent intent = new Intent(MainActivity.this , CategoryActivity.class);

                    // The whole model, with its gathered stories, travels under the key
                    // categoryModelWithStoryModels.
                    intent.putExtras(categoryModel.toBundle("categoryModelWithStoryModels"));

                    MainActivity.this.startActivity(intent);
                }
            });

        }


        if (id == R.id.read_later) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    final CategoryModel categoryModel = new CategoryModel();
                    categoryModel.id = 0;
                    categoryModel.name = getString(R.string.read_later);

                    // Same as Favorite but over the read_later set; a file that fromCache cannot
                    // read gives a null entry here too.
                    for (String storyId : KV.With(MainActivity.this).file("story").getStringSet("read_later")){
                        categoryModel.add(StoryModel.fromCache(MainActivity.this , storyId));
                    }

                    Intent intent = new Intent(MainActivity.this , CategoryActivity.class);

                    intent.putExtras(categoryModel.toBundle("categoryModelWithStoryModels"));

                    MainActivity.this.startActivity(intent);
                }
            });

        }

        if (id == R.id.dark_mode || id == R.id.undo_dark_mode) {

                    // Flips the flag read from storage rather than the isDarkTheme field, with the
                    // same false default used in onCreate.
                    KV.With(this).global().put("isDarkTheme" , !KV.With(this).global().getBoolean("isDarkTheme"
                            , false));

                    // recreate runs 300 ms later, after this method has asked the drawer to close;
                    // onCreate then reads the flipped flag and applies the other theme.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recreate();
                        }
                    } , 300);

        }




        // Runs for every selected item, including ones no branch handles; returning true shows the
        // item as selected.
        drawer.closeDrawer(Gravity.START);

        return true;
    }
}
