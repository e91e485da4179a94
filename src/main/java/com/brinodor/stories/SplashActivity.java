package com.brinodor.stories;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinodor.stories.home.MainActivity;
import com.brinodor.stories.story.StoryActivity;

import util.FirebaseSubscribeTopic;

/**
 * Launcher. A first start subscribes to the "all" topic. A notification's data handed to the
 * launcher by the system tray opens that story; any other start opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseSubscribeTopic.setSubscribeGlobalByDefault(this);

        Bundle extras = getIntent().getExtras();
        Intent intent;
        if (extras != null && extras.containsKey("from_notification")) {
            intent = new Intent(this, StoryActivity.class);
            intent.putExtras(extras);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
