package com.lorverex.lspo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverex.lspo.version.DownloadManager;
import com.lorverex.lspo.version.IntentUtil;

/**
 * Shows the installed version name and checks for an update on open. The new-version badge appears
 * when an update broadcast arrives.
 */
public class SettingsAboutActivity extends Activity{
	private TextView VersionInfoView;
	private Context mContext;
	private ImageView versionNewImg;
	 /**
	  * Reacts only to the version-update action and reveals the badge that onCreate hides.
	  */
	 private BroadcastReceiver broadcastRec = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("==== lspo ====", "*******HomeActivity receive broadcast");
				if (intent.getAction()
						.equals("com.lorverex.lspo.versionUpdate")) {
					versionNewImg.setVisibility(View.VISIBLE);
				}
			}
		
	};

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_about);
		mContext = this;
		VersionInfoView = (TextView) findViewById(R.id.version_info);
		VersionInfoView.setText("当前版本：" + IntentUtil.getCurrentVersionName(mContext));
		
		versionNewImg = (ImageView) findViewById(R.id.version_new);
		versionNewImg.setVisibility(View.GONE);
		
		DownloadManager downloadMger = new DownloadManager(this, true,false);
		downloadMger.checkDownload();
        
 		//将此activity添加到ActivityList中
		ExitApplication.getInstance().addActivity(this);
	}

	public void goBack(View v)
	{
		finish();
	}

	public void updateVersion(View v)
	{
		// Same check as in onCreate, except the third DownloadManager flag is true.
		DownloadManager downloadMger = new DownloadManager(this, true,true);
		downloadMger.checkDownload();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// 动态注册Receiver
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action compared in onReceive, or the badge never appears.
		intentFilter.addAction("com.lorverex.lspo.versionUpdate");
		registerReceiver(broadcastRec, intentFilter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastRec);
	}
}
