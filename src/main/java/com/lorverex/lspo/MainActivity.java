/*
 * Home screen that performs the startup setup and shows a five-entry grid of module screens.
 * onCreate creates the database tables, builds the shared HttpManager and records the screen size.
 * It then restores the logged-in user from the "user" preferences into Macro before building the
 * grid, so later screens can read those globals. Pressing back on this screen finishes every
 * activity registered with ExitApplication.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.db.DBHelper;
import com.lorverex.lspo.global.Macro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：各模块入口
 */
public class MainActivity extends Activity {

	/**
	 * The three arrays are parallel: index i gives the grid icon, the title and the screen to
	 * open, so they must keep the same length and order.
	 */
	private static final int[] ITEM_IMAGES = { R.drawable.info, R.drawable.policy,
			R.drawable.secretary, R.drawable.business, R.drawable.consultation };
	private static final String[] ITEM_TITLES = { Macro.partyInfo, Macro.partyPolicy,
			Macro.partySecretary, Macro.partyBusiness, Macro.partyService };
	private static final Class<?>[] ITEM_ACTIVITIES = { PartyInfoActivity.class,
			PartyPolicyActivity.class, PartySecretaryActivity.class,
			PartyBusinessActivity.class, PartyServiceActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 启动时的初始化：数据库表、网络请求队列、屏幕尺寸、已登录用户
		new DBHelper(this).dbInit();
		// Must run before any screen calls HttpManager.getInstance(), which returns null until
		// init has run.
		HttpManager.init(getApplicationContext());

		Display display = getWindowManager().getDefaultDisplay();
		Macro.winWidth = display.getWidth();
		Macro.winHeight = display.getHeight();

		// Reads the keys that LoginActivity writes after a successful login; when no login is
		// stored, the name is empty and the level is 0.
		SharedPreferences userinfo = getSharedPreferences("user", Context.MODE_PRIVATE);
		Macro.CurrentUserName = userinfo.getString("userName", "");
		Macro.ConfirmRealName = userinfo.getString("userRealName", "");
		Macro.ConfirmRealIdentity = userinfo.getString("userIdCard", "");
		Macro.ConfirmRealOrganization = userinfo.getString("userOrg", "");
		Macro.Confirm_level = userinfo.getInt("userLevel", 0);
		Macro.During_Confirm = userinfo.getBoolean("userConfirming", false);

		initGrid();

		ExitApplication.getInstance().addActivity(this);
	}

	private void initGrid() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ITEM_TITLES.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", ITEM_IMAGES[i]);
			item.put("title", ITEM_TITLES[i]);
			items.add(item);
		}
		GridView gridView = (GridView) findViewById(R.id.systemGridView);
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.main_items,
				new String[] { "image", "title" }, new int[] { R.id.grid_image, R.id.grid_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes ITEM_ACTIVITIES directly, e.g. tapping the third cell opens
				// PartySecretaryActivity.
				startActivity(new Intent(MainActivity.this, ITEM_ACTIVITIES[position]));
			}
		});
	}

	public void goPersonalSettings(View view) {
		Intent intent;
		// An empty CurrentUserName, which is what gets restored when no login is stored, means
		// nobody is logged in.
		if (TextUtils.isEmpty(Macro.CurrentUserName)) {
			intent = new Intent(MainActivity.this, UnloginPersonalSettingsActivity.class);
		} else {
			intent = new Intent(MainActivity.this, PersonalSettingsActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApplication.getInstance().exit();
			// Returning true consumes the back key, so the default finish of this single activity
			// does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
