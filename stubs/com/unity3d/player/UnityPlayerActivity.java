// Stand-in for the Unity engine's activity (the engine is not here): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
