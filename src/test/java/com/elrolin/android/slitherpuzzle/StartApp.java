/*
 * Builds the launcher activity under Robolectric while AsyncTask work waits on a paused executor.
 * It then releases that work and drains the main looper, so the list shows the filled database
 * before anything is printed.
 */
package com.elrolin.android.slitherpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Not a test: the host's part of the README's start command. It starts the launcher activity
 * named by the manifest, lets the first database fill finish, and prints what the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Until runAll below, AsyncTasks started during setup only queue here instead of running.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if no activity answers the launcher intent, and asSubclass below throws if
		// that activity is not a ListActivity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends android.app.ListActivity> start = Class.forName(info.activityInfo.name)
				.asSubclass(android.app.ListActivity.class);
		android.app.ListActivity activity = Robolectric.buildActivity(start, launcher).setup().get();
		executor.runAll();
		// Runs the main-thread callbacks the released tasks posted, so their results reach the
		// activity before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
		StringBuilder labels = new StringBuilder("Tabs:");
		for (String tag : new String[] { "easy", "normal", "hard", "veryhard" }) {
			labels.append(" [").append(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel()).append("]");
		}
		System.out.println(labels);
		System.out.println("Easy:  no  solved  size  best");
		ListAdapter rows = activity.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Cursor c = (Cursor) rows.getItem(i);
			// Cursor columns 1 to 5 are printed in the header's order, with the last read as
			// milliseconds. For example, 83500 prints as 83 s by integer division, and zero prints
			// as a dash.
			System.out.printf("%11d %7d %3dx%-3d %s%n", c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
					c.getLong(5) > 0 ? (c.getLong(5) / 1000) + " s" : "-");
		}
	}
}
