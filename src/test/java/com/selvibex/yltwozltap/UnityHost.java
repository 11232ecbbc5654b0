/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime, with every log line
 * echoed to standard output. After each call it keeps idling the main looper. It stops only when
 * the looper has nothing queued and every non-daemon thread started since the call has ended, so a
 * download's thread and its posted answers finish before the next line is sent.
 */
package com.selvibex.yltwozltap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts PlatformActivity as Android does, then sends it each line of the
 * file named by -Dunity.calls, and runs the main looper until that call's work is done.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
		// The unity.calls property must be set; otherwise Paths.get receives null and the run
		// fails before any call.
		for (String call : Files.readAllLines(Paths.get(System.getProperty("unity.calls")))) {
			// Threads alive before the call; any new non-daemon thread counts as that call's
			// unfinished work.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			activity.MainHandleUnityCall(call);
			do {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(1);
			} while (!shadowOf(Looper.getMainLooper()).isIdle()
					|| Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && !t.isDaemon()));
		}
	}
}
