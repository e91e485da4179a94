/*
 * Lets the user search stories by title and lists the results as tappable rows. Each edit of the
 * field, the keyboard's Go action and the search icon all run doSearch. doSearch clears the list,
 * sends a GET for the encoded text and hands the reply array to showData, which builds one row per
 * result. The searchCount field ties each reply to the search that sent it, so only the newest
 * search fills the list. Tapping a row opens StoryActivity with the id and title, marked as coming
 * from search.
 */
package com.brinodor.stories.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinodor.stories.R;
import com.brinodor.stories.story.StoryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConvertUnits;
import util.KV;
import util.Network;
import util.StyleUtil;

public class SearchActivity extends AppCompatActivity {

    private boolean isDarkTheme;
    private EditText edit_text_search;
    private LinearLayout list;
    private View loading;
    private List<Object> data;
    /** Counts the searches, so a reply that a later search has overtaken is dropped. */
    private int searchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be chosen before setContentView inflates the layout, because inflation
        // reads colours from it. The flag is read from the global store and is false, meaning
        // light, when unset.
        this.isDarkTheme = KV.With(this).global().getBoolean("isDarkTheme", false);

        if (this.isDarkTheme) {
            this.setTheme(R.style.AppTheme_DarkModeNoActionBarWithDotsDarkTheme);
        } else {
            // In light mode, Android 6.0 and later get a light status bar, 4.4 to 5.1 get a
            // translucent one, and older versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) StyleUtil.setStatuesBarLight(this);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                StyleUtil.setTranslucent(this);
        }

        setContentView(R.layout.activity_search);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        edit_text_search = findViewById(R.id.edit_text_search);
        list = findViewById(R.id.list);
        loading = findViewById(R.id.loading);

        edit_text_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doSearch();
                }
                // Returning false leaves the keyboard's own handling of the action in place after
                // the search starts.
                return false;
            }
        });

        edit_text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One request goes out per change, so typing "cat" sends three. Only the reply for
                // "cat" is drawn, because of the counter check in the reply handler.
                doSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void doSearch() {
        // The counter rises before the empty check, so clearing the field also outdates any reply
        // still in flight, and the list stays empty.
        final int count = ++searchCount;
        list.removeAllViews();

        loading.setVisibility(View.VISIBLE);

        String search = edit_text_search.getText().toString();

        if (search.length() == 0) {
            loading.setVisibility(View.GONE);
            return;
        }

        try {
            // Encoding keeps spaces and symbols from breaking the query string: "red fox&co"
            // becomes "red+fox%26co".
            search = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Network network = new Network(this);
        network.setUrl("https://www.narrative-hub.example/wp-json/wp/v2/search?search=" + search + "&per_page=20");
        network.setRequestMethod(Network.TYPE_GET);
        network.setOnResponseArrayListener(new Network.OnResponseArrayListener() {
            @Override
            public void OnResponse(JSONArray jsonArray) {
                // The reply can arrive after the screen has closed, or after a later search. In
                // that case its views are not touched.
                if (SearchActivity.this.isDestroyed() || count != searchCount) return;

                // A null array means there is no usable reply, so the spinner is hidden and the
                // already cleared list stays empty.
                if (jsonArray == null) {
                    loading.setVisibility(View.GONE);
                    return;
                }

                // A result without "id" or "title" throws inside showData and stops the loop, but
                // the rows added before it stay.
                try {
                    showData(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        network.getArray();
    }

    private void showData(JSONArray jsonArray) throws JSONException {
        loading.setVisibility(View.GONE);

        int count = jsonArray.length();

        for (int i = 0; i < count; ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            final int id = jsonObject.getInt("id");
            final String title = jsonObject.getString("title");

            TextView titleTextView = new TextView(this);
            // fromHtml turns markup and entities into plain text, so "Tom &amp; Jerry" shows as
            // "Tom & Jerry". The raw title is still what gets passed to StoryActivity.
            titleTextView.setText(Html.fromHtml(title).toString());

            TypedValue typedValue = new TypedValue();
            // The colour comes from the current theme's mainTextColor attribute, so rows follow
            // the dark or light theme chosen in onCreate.
            getTheme().resolveAttribute(R.attr.mainTextColor, typedValue, true);
            titleTextView.setTextColor(typedValue.data);

            titleTextView.setMaxLines(1);

            // The sides get the converted value of 26 and the top and bottom the converted value
            // of 12.
            int x = ConvertUnits.dp2px(this, 26), y = ConvertUnits.dp2px(this, 12);

            titleTextView.setPadding(x, y, x, y);

            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, StoryActivity.class);

                    Bundle bundle = new Bundle();

                    // The from_search flag sends StoryActivity down the path that blanks author
                    // and date and fetches the full post by this id.
                    bundle.putInt("id", id);
                    bundle.putString("title", title);
                    bundle.putBoolean("from_search", true);

                    intent.putExtras(bundle);

                    SearchActivity.this.startActivity(intent);
                }
            });

            list.addView(titleTextView);
        }
    }

    @Override
    public void onBackPressed() {
        // The fade runs after super, so the closing transition matches the opening one.
        super.onBackPressed();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
