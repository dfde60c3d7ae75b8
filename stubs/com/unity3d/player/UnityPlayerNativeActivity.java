// Stand-in for Unity's native activity: creates the player, or none when System property unity.noplayer=true.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, this never sets the player as its content view.
        if (!Boolean.getBoolean("unity.noplayer")) {
            mUnityPlayer = new UnityPlayer(this);
        }
    }
}
