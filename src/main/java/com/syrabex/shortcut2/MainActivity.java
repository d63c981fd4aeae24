/*
 * Shows the app's main screen and, on creation, asks for storage read permission on API 23 and up.
 * One button disables this activity's own component so its launcher icon disappears. Two text
 * views end with clickable spans: one opens this app's details page in system settings, the other
 * opens a profile in a market client when that package is installed. The spans only respond to
 * taps because each view is given a LinkMovementMethod.
 */
package com.syrabex.shortcut2;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui.mgai");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TextView tv=findViewById(R.id.activitymainTextView1);
		Button hb=findViewById(R.id.hidebutton);
		TextView dis=findViewById(R.id.discuss);
		// Does nothing below API 23 or when the permission is already held; the result callback
		// only forwards to super, so a denial is not acted on here.
		requestpermission();//请求存储读取权限
		hb.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p)
				{
					//隐藏启动图标
					final PackageManager pm = getPackageManager();
					final ComponentName cn = getComponentName();
					// Disabling the component of this same activity removes its launcher entry,
					// and DONT_KILL_APP keeps the process alive so the current screen is not torn
					// down.
					pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
		});
		SpannableString spanableInfo=new SpannableString("点击去设置");
        // The span covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
        // added at either edge outside the clickable range.
        spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 应用信息页面
					getAppDetailSettingIntent(MainActivity.this);
				}
			}, 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The styled HTML text comes first and the clickable span is appended after it, so the
		// link reads as the end of the sentence.
		tv.setText(Html.fromHtml("软件需要<i><b>读写权限</b></i>和<i><b>添加快捷方式权限</b></i>，请"));
		tv.append(spanableInfo);
		// Without LinkMovementMethod a ClickableSpan draws but its onClick never fires.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString coolapk=new SpannableString("去酷安主页");
        coolapk.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					coolapk();
				}
			}, 0, coolapk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dis.append(coolapk);
		dis.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private void getAppDetailSettingIntent(Context context){
		Intent intent=new Intent();
		// NEW_TASK lets the settings screen start as its own task rather than inside this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and up open the app details screen through a package: URI. Older versions start
		// the settings class directly and pass the package name as an extra. The two conditions
		// cover every SDK value.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(intent);
	}
	//跳转至酷安客户端
	public void coolapk()
	{
		Intent i=new Intent();
		// Scans every installed package for an exact name match; the loop does not stop at the
		// first hit, it only sets the flag.
		List<PackageInfo> packlist = getPackageManager().getInstalledPackages(0);
		boolean isinstalled=false;
		for (int ij = 0; ij < packlist.size(); ij++) {
			PackageInfo pak = packlist.get(ij);
			if (pak.packageName.equals("com.coolapk.market")) {
				isinstalled=true;
			}
		}
		// Any exception from starting the client activity is swallowed by the empty catch, so a
		// failed launch shows nothing to the user.
		try{if(isinstalled){
				i.setClassName("com.coolapk.market","com.coolapk.market.view.AppLinkActivity");
				i.setAction(Intent.ACTION_VIEW);   
				i.setData(Uri.parse("coolmarket://u/123456"));
				startActivity(i);
			}else{
				// Shown only when the scan found no matching package.
				Toast.makeText(this,"未安装酷安",Toast.LENGTH_LONG).show();
			}	
		}catch(Exception e)
		{
			
		}
	}
	/**
	 * checkSelfPermission and requestPermissions exist only from API 23; below it the permission
	 * is granted at install.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestpermission()
	{
		// The SDK check is evaluated first, so checkSelfPermission is only reached on API 23 and
		// up; request code 1 tags the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
		}
	}
	/**
	 * Only forwards to super; the result for request code 1 is not inspected.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
