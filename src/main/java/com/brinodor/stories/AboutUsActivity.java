/*
 * Shows the about screen, picking its look from the stored isDarkTheme flag and closing through
 * the back icon.
 */
package com.brinodor.stories;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import util.KV;
import util.StyleUtil;

public class AboutUsActivity extends AppCompatActivity {
    private boolean isDarkTheme;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDarkTheme = KV.With(this).global().getBoolean("isDarkTheme",false);
        // The theme must be set before setContentView inflates the layout. Light mode styles the
        // status bar by API level: a light bar from 23, translucent from 19 to 22, and nothing
        // below that.
        if (isDarkTheme){
            setTheme(R.style.AppTheme_DarkModeNoActionBarWithDotsDarkTheme);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StyleUtil.setStatuesBarLight(this);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StyleUtil.setTranslucent(this);
        }
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
