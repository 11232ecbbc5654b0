/*
 * Leaves to a subclass how each JSON call from Unity is dispatched; it adds nothing else to
 * Unity's activity.
 */
package com.selvibex.yltwozltap;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity as Unity sees it: Unity hands its calls to MainHandleUnityCall as JSON.
 */
public abstract class MainActivity extends UnityPlayerActivity {

	public abstract void MainHandleUnityCall(String json_);
}
