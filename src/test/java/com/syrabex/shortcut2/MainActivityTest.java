/*
 * Robolectric tests launch MainActivity from a launcher intent and check its notice text, its
 * storage permission request, its two tappable links and its hide button. Each test gets a fresh
 * activity from launch(). tap() turns a word's text offset into view coordinates, so the link
 * spans get a real touch. Some tests overwrite Build.VERSION.SDK_INT by reflection to reach the
 * branches for older platform levels.
 */
package com.syrabex.shortcut2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Shared Robolectric application; permissions granted or packages installed on its shadow
	 * apply to every later launch in the same test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		// setup() drives the activity through create, start and resume, so any permission request
		// made at startup is already recorded when this returns.
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	/** Taps the middle of a word in the view, as a finger would. */
	private static void tap(TextView tv, String word) {
		// Aims at the middle character of the first occurrence; for the five-character settings
		// link, offset = start + 5 / 2 = start + 2. The word must be in the text, since indexOf
		// gives -1 otherwise.
		int off = tv.getText().toString().indexOf(word) + word.length() / 2;
		Layout l = tv.getLayout();
		int line = l.getLineForOffset(off);
		// Layout positions are relative to the text area, so the view's total padding is added to
		// get coordinates the view accepts; y is the vertical middle of the word's line.
		float x = tv.getTotalPaddingLeft() + l.getPrimaryHorizontal(off);
		float y = tv.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
		// A press followed by a release at the same point, as a finger would deliver, so a
		// clickable span sees a complete tap.
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void launchShowsNoticeAndAsksForStorageUnlessGranted() {
		MainActivity a = launch();
		assertTrue(((TextView) a.findViewById(R.id.activitymainTextView1)).getText().toString().endsWith("请点击去设置"));
		assertEquals("去酷安主页", ((TextView) a.findViewById(R.id.discuss)).getText().toString());
		// At the test's normal SDK level, launch requests READ_EXTERNAL_STORAGE as the first entry
		// of the most recent request.
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

		int sdk = Build.VERSION.SDK_INT;
		// Level 22 is below runtime permissions (23), so launch must request nothing; the real
		// level is restored before the next launch.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		assertNull(shadowOf(launch()).getLastRequestedPermission());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

		// With the permission already granted, launch requests nothing either.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertNull(shadowOf(launch()).getLastRequestedPermission());
	}

	@Test
	public void settingsLinkOpensAppDetails() {
		MainActivity a = launch();
		TextView tv = a.findViewById(R.id.activitymainTextView1);
		tap(tv, "点击去设置");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
		assertEquals(Uri.parse("package:com.syrabex.shortcut2"), i.getData());

		// Left at level 8 for the rest of this test; the same tap must then start the old
		// InstalledAppDetails component with the package name as a string extra, instead of the
		// settings action with a package: URI.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		tap(tv, "点击去设置");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.settings.InstalledAppDetails", i.getComponent().getClassName());
		assertEquals("com.syrabex.shortcut2", i.getStringExtra("com.android.settings.ApplicationPkgName"));
	}

	@Test
	public void hideButtonDisablesLauncherIcon() {
		MainActivity a = launch();
		a.findViewById(R.id.hidebutton).performClick();
		// The hide button must disable MainActivity's own component, which removes the launcher
		// entry.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
			app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MainActivity.class)));
	}

	@Test
	public void storeLinkOpensStoreClientOrSaysItIsMissing() {
		MainActivity a = launch();
		// Empties the started-activity queue so the null below shows that the tap itself started
		// nothing.
		shadowOf(a).clearNextStartedActivities();
		tap((TextView) a.findViewById(R.id.discuss), "去酷安主页");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("未安装酷安", ShadowToast.getTextOfLatestToast());

		// Registering a package under the store's name makes the same tap start the store's link
		// activity with a user URI instead of showing the toast.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.coolapk.market";
		shadowOf(app.getPackageManager()).installPackage(store);
		tap((TextView) a.findViewById(R.id.discuss), "去酷安主页");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.coolapk.market.view.AppLinkActivity", i.getComponent().getClassName());
		assertEquals(Uri.parse("coolmarket://u/123456"), i.getData());
	}
}
