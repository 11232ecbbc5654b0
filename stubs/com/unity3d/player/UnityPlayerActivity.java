// Stand-in for Unity's UnityPlayerActivity (the engine is not served by Maven Central): a plain
// Activity, with no player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
