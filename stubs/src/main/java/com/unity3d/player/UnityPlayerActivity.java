// Stand-in for the Unity game's main activity (the engine is not here): the screen the consent
// screen opens and a notification tap brings back. It shows a plain view where the game would
// draw; the game calls the plug-ins with this activity.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.rgb(20, 20, 40));
        setContentView(gameView);
    }
}
