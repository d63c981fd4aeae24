/*
 * Robolectric tests send the share activity an ACTION_SEND intent with a stream URI and MIME type,
 * then work the naming dialog it shows at launch. Helpers create a file in the app's files
 * directory, launch share with it, press a dialog button and run the main looper, and find the
 * resulting pinned shortcut by its label. The tests check that the typed name becomes the label
 * and that the icon depends on the MIME type and the platform level. From Oreo the activity pins
 * through ShortcutManager with a bitmap or resource icon; below Oreo it sends an INSTALL_SHORTCUT
 * broadcast. Cancel, content URIs and a missing stream are also covered, and every path ends with
 * the activity finishing.
 */
package com.syrabex.shortcut2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Answers a query on content://files/42 with the DATA column of a file; other ids have no row. */
	public static class Files extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Always returns a cursor with only the DATA column: id 42 gives one row whose path ends
		 * in b.txt, which the dialog must offer as the name; any other id gives an empty cursor,
		 * which must lead to the error dialog.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
			if (uri.getLastPathSegment().equals("42")) c.addRow(new Object[]{"/sdcard/Download/b.txt"});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Names ending in .png get a real PNG so the activity can decode it for an icon; any other
	 * name gets a single byte, which is enough for the file to exist.
	 */
	private File file(String name) throws IOException {
		File f = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (name.endsWith(".png")) photo().compress(Bitmap.CompressFormat.PNG, 100, out);
			else out.write(1);
		}
		return f;
	}

	/** A blank picture the size of a camera photo. */
	private static Bitmap photo() {
		// Far larger than a launcher icon, so an icon whose side equals the launcher size proves
		// the picture was scaled down.
		return Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A null stream leaves EXTRA_STREAM out entirely; after setup() the dialog is already showing.
	 */
	private share share(Uri stream, String type) {
		Intent i = new Intent(Intent.ACTION_SEND).setClass(app, share.class).setType(type);
		if (stream != null) i.putExtra(Intent.EXTRA_STREAM, stream);
		return Robolectric.buildActivity(share.class, i).setup().get();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Dialog buttons deliver their listener through a message on the main looper, so pinning
		// and finishing only happen once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShortcutInfo pinned(String label) {
		// Matches on the short label and throws AssertionError when no pinned shortcut has it.
		for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
			if (label.equals(s.getShortLabel())) return s;
		}
		throw new AssertionError("no shortcut " + label);
	}

	@Test
	public void sharedFileIsPinnedUnderTheNameTyped() throws IOException {
		File f = file("a.txt");
		share a = share(Uri.fromFile(f), "text/plain");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置名称", shadowOf(d).getTitle().toString());
		EditText et = d.findViewById(R.id.dialogEditText1);
		assertEquals("a.txt", et.getText().toString());
		// A click on the field must select the whole suggested name: 0 to 5 for "a.txt".
		et.performClick();
		assertEquals(0, et.getSelectionStart());
		assertEquals(5, et.getSelectionEnd());

		et.setText("笔记");
		click(DialogInterface.BUTTON_POSITIVE);
		ShortcutInfo s = pinned("笔记");
		assertEquals(Intent.ACTION_VIEW, s.getIntent().getAction());
		assertEquals(Uri.fromFile(f), s.getIntent().getData());
		assertEquals("text/plain", s.getIntent().getType());
		assertTrue(a.isFinishing());
	}

	@Test
	public void iconFollowsTypeOnOreo() throws IOException {
		share(Uri.fromFile(file("p.png")), "image/png");
		click(DialogInterface.BUTTON_POSITIVE);
		// Bitmap icons are scaled to this size: the image must match it in width and the video
		// frame in height.
		int size = app.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
		assertEquals(size, pinned("p.png").getIcon().getBitmap().getWidth());

		File video = file("v.mp4");
		// Registers a frame at time 1 for the file's path, so frame extraction for the video
		// returns the large blank picture.
		ShadowMediaMetadataRetriever.addFrame(video.toString(), 1, photo());
		share(Uri.fromFile(video), "video/mp4");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(size, pinned("v.mp4").getIcon().getBitmap().getHeight());

		String[] types = {"text/plain", "audio/mpeg", "application/pdf"};
		int[] icons = {R.drawable.ic_file_document, R.drawable.ic_file_music, R.drawable.ic_file};
		// Types without a preview get resource icons: text gets the document icon, audio the music
		// icon, and anything else, such as PDF, the generic file icon; the type is the failure
		// message.
		for (int k = 0; k < types.length; k++) {
			share(Uri.fromFile(file("f" + k)), types[k]);
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(types[k], icons[k], pinned("f" + k).getIcon().getResId());
		}
	}

	@Test
	public void belowOreoInstallShortcutIsBroadcast() throws IOException {
		String[] types = {"image/png", "audio/mpeg", "video/mp4", "text/plain", "application/pdf"};
		int[] icons = {R.drawable.ic_file_image, R.drawable.ic_file_music, R.drawable.ic_file_video, R.drawable.ic_file_document, R.drawable.ic_file};
		int sdk = Build.VERSION.SDK_INT;
		for (int k = 0; k < types.length; k++) {
			File f = file("f" + k);
			share a = share(Uri.fromFile(f), types[k]);
			// Level 25, one below Oreo, is set only around the click: the dialog is built at the
			// real level, but the button handler sees 25 and must broadcast; restoring it right
			// away keeps the next launch at the real level.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
			click(DialogInterface.BUTTON_POSITIVE);
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Broadcasts accumulate across iterations, so the last one belongs to this iteration.
			Intent b = sent.get(sent.size() - 1);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", b.getAction());
			assertEquals("f" + k, b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			Intent.ShortcutIconResource icon = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			// The icon resource carries a name, not an id, so the expected id is turned into its
			// name. Below Oreo, images and videos also get fixed resources instead of bitmaps.
			assertEquals(types[k], app.getResources().getResourceName(icons[k]), icon.resourceName);
			Intent view = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(Uri.fromFile(f), view.getData());
			assertEquals(types[k], view.getType());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void cancelPinsNothing() throws IOException {
		share a = share(Uri.fromFile(file("a.txt")), "text/plain");
		// The negative button must finish the activity with neither a pinned shortcut nor a
		// broadcast.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void contentUriResolvesThroughDataColumn() {
		Robolectric.buildContentProvider(Files.class).create("files");
		share(Uri.parse("content://files/42"), "text/plain");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("b.txt", ((EditText) d.findViewById(R.id.dialogEditText1)).getText().toString());

		share(Uri.parse("content://files/7"), "text/plain");
		// Id 7 has no row, so no path resolves and the error dialog appears instead of the naming
		// dialog.
		assertEquals("错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shareWithoutStreamShowsTheError() {
		share a = share(null, "text/plain");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误", shadowOf(d).getTitle().toString());
		// The message is the caught exception's text. The dialog cannot be cancelled, so only its
		// button closes it, and pressing that button finishes the activity.
		assertTrue(shadowOf(d).getMessage().toString().startsWith("java.lang.NullPointerException"));
		assertFalse(shadowOf(d).isCancelable());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
