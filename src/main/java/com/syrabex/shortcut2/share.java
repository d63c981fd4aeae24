/*
 * Receives a shared file through the intent's EXTRA_STREAM Uri and MIME type, resolves it to a
 * filesystem path, and asks for a label in a dialog prefilled with the file name. It then adds a
 * home-screen shortcut whose intent views that file with the same MIME type. On API 26 and up it
 * pins a shortcut through ShortcutManager, using thumbnails for images and video; below that it
 * broadcasts the launcher install-shortcut intent. The fields et, name and unclicked are shared
 * between the dialog listeners and both shortcut methods. Exceptions are shown as a stack trace in
 * a dialog whose button closes the activity.
 */
package com.syrabex.shortcut2;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class share extends Activity
{
	public EditText et;
	public ImageView iv;
	/**
	 * Set to the file's last path segment, replaced by the edited text when the field is
	 * non-empty, and read by both shortcut methods as the label.
	 */
	public String name=null;
	/**
	 * Makes only the first tap on the field select all of its text; later taps place the cursor
	 * normally.
	 */
	private boolean unclicked=true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		ADRTLogCatReader.onContext(this,"com.aide.ui.mgai");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		try{
			//接收数据
		    Intent intent=getIntent();
			final Bundle bundle=intent.getExtras();
			// The MIME type picks the shortcut icon and is passed on as the view intent's type.
			final String type=intent.getType();
			final Uri uri=bundle.getParcelable(Intent.EXTRA_STREAM);
			// getRealFilePath returns null for a null Uri, an unhandled scheme or a missing DATA
			// column; new File(null) then throws, and the catch below reports it through printerr.
			final File file=new File(getRealFilePath(share.this, uri));
			// For "/storage/x/a.jpg" this gives "a.jpg"; with no slash, lastIndexOf gives -1, +1
			// makes 0, and the whole string is kept.
			name=file.toString().substring(file.toString().lastIndexOf("/")+1);
			//建立dialog布局
			LayoutInflater inflater = LayoutInflater.from(this);
	        View layout = inflater.inflate(R.layout.dialog,null);
			iv=layout.findViewById(R.id.dialogImageView1);
			et=layout.findViewById(R.id.dialogEditText1);
			et.setText(name);
			et.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View p1)
					{
						if(unclicked){
						et.setSelection(0,et.getText().length());
						unclicked=false;
							}
					}
					});
			//dialog
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("设置名称")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						    // The label is read when the user confirms; an empty field keeps the
						    // file's name. Both shortcut methods use this field.
						    if(et.length()>0)
						    name=et.getText().toString();
							// 固定快捷方式需要 Android 8.0 的 requestPinShortcut
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
							{
								addshortcut2(file, type);
							}else{
								addshortcut(file, type);
							}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
			// The dialog cannot be dismissed by back or by an outside touch, so one of the two
			// buttons must be chosen.
			ad.setCancelable(false);
			ad.show(); 
		}catch(Exception e)
		{
			printerr(e);
		}
	}
	//添加快捷方式 Android 8.0以下
	public void addshortcut(File file,String type)
	{
		try{
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		addShortcutIntent.putExtra("duplicate", true);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Chooses the icon by MIME prefix, so "image/png" gives ic_file_image and
		// "application/pdf" falls through to ic_file.
		if(type.startsWith("image")){
			Parcelable icon = Intent.ShortcutIconResource.fromContext(share.this, R.drawable.ic_file_image); 
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}else if (type.startsWith("audio")){
			Parcelable icon = Intent.ShortcutIconResource.fromContext(share.this, R.drawable.ic_file_music); 
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}else if (type.startsWith("video")){
			Parcelable icon = Intent.ShortcutIconResource.fromContext(share.this, R.drawable.ic_file_video); 
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}else if (type.startsWith("text")){
			Parcelable icon = Intent.ShortcutIconResource.fromContext(share.this, R.drawable.ic_file_document); 
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}else{
		    Parcelable icon = Intent.ShortcutIconResource.fromContext(share.this, R.drawable.ic_file); 
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}
		// 点击快捷方式时打开文件
		final Intent i=new Intent();
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The file Uri and the shared MIME type let the system pick an app that can view this kind
		// of file.
		i.setDataAndType(Uri.fromFile(file), type);
		i.setAction(Intent.ACTION_VIEW);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		// The broadcast is asynchronous, so the activity finishes without waiting for the
		// launcher.
		sendBroadcast(addShortcutIntent);
		finish();
		}catch(Exception e)
		{
			printerr(e);
		}
	}
	//Android 8.0以上
	public void addshortcut2(File file,String type)
	{
		try
		{
		ShortcutManager sm=(ShortcutManager)getSystemService(SHORTCUT_SERVICE);
		final Intent i=new Intent();
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(Uri.fromFile(file), type);
		i.setAction(Intent.ACTION_VIEW);
		// The current time in milliseconds plus a suffix, such as "12345shortcut", gives each
		// request its own shortcut id.
		String id=System.currentTimeMillis()+"shortcut";
		ShortcutInfo.Builder b=new ShortcutInfo.Builder(share.this,id);
		// Thumbnails are scaled and center-cropped to this square launcher icon size in pixels.
		int size=((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getLauncherLargeIconSize();
		if(type.startsWith("image")){
			// Image and video shortcuts use the file's own picture or a frame of the video, cut to
			// the launcher's icon size, as their icon. Other types use bundled drawables.
			b.setIcon(Icon.createWithBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.toString()),size,size)));
		}else if (type.startsWith("video")){
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			Bitmap bitmap;
			try{
			mmr.setDataSource(file.toString());
			bitmap=mmr.getFrameAtTime();
			}finally{
				// Releasing in finally frees the retriever even when setDataSource throws;
				// getFrameAtTime() with no argument returns a representative frame.
				mmr.release();
			}
			b.setIcon(Icon.createWithBitmap(ThumbnailUtils.extractThumbnail(bitmap,size,size)));
		}else if (type.startsWith("text")){
			b.setIcon(Icon.createWithResource(share.this,R.drawable.ic_file_document));
		}else if (type.startsWith("audio")){
			b.setIcon(Icon.createWithResource(share.this,R.drawable.ic_file_music));
		}else{
			b.setIcon(Icon.createWithResource(share.this,R.drawable.ic_file));
		}
		b.setShortLabel(name);
		b.setIntent(i);
		// The launcher shows its own confirmation; the null callback means no notice comes back on
		// success.
		sm.requestPinShortcut(b.build(),null);
			
		finish();
		}catch(Exception e)
		{
			printerr(e);
		}
	}
	//获取文件路径
	public static String getRealFilePath(final Context context, final Uri uri ) {
		if ( null == uri ) 
		{
			return null;
		} 
		// With no scheme the Uri is taken as a raw path, such as "/sdcard/a.txt"; a file: Uri
		// gives its path; a content: Uri is looked up in the DATA column of the first row; any
		// other scheme returns null.
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null ) 
		data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) 
		{
			data = uri.getPath();
		} 
		else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) 
		{ 
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) 
			{
				if ( cursor.moveToFirst() ) 
				{
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					// getColumnIndex returns -1 when the provider lacks the DATA column, leaving
					// data null.
					if ( index > -1 ) 
					{ 
						data = cursor.getString( index ); 
					}
				} 
				cursor.close(); 
			} 
		} 
		return data; 
	}
	//输出错误
	public void printerr(Exception e)
	{
		// The stack trace is written into a StringWriter so it can be shown as the dialog text.
		final StringWriter sw=new StringWriter();
		final PrintWriter pw=new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();
		AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle("错误")
			.setMessage(sw.toString())
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
		// Non-cancelable, so the activity closes only through the OK button's finish().
		ad.setCancelable(false);
		ad.show(); 
	}
}
