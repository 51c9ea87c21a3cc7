/*
 * Hosts two embedded activities, PartyServiceQuestionActivity and PartyServiceReplyActivity, as
 * the two pages of a ViewPager, using a LocalActivityManager to start them and take their window
 * views. Each page has an image tab and a text tab that jump to it. The page-change listener swaps
 * the tab colors so the selected page's label turns red. The manager must receive dispatchCreate
 * before any page is started, and it is destroyed together with the host.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverex.lspo.app.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartyServiceActivity extends Activity{

	private ImageView notReplyImg;
	private ImageView replyImg;
	private TextView notReplyMenu;
	private TextView replyMenu;
	
	private List<View> pageList = null;
	private ViewPager viewPager = null;
	private int currentIndex = 0;
	private Context context = null;

	private LocalActivityManager manager = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_service);
		
		context = this;

		// 初始化activity管理，用于activity嵌套
		manager = new LocalActivityManager(this, true);
		// Passes the saved state to the manager. This must run before InitViewpager starts the
		// child activities.
		manager.dispatchCreate(savedInstanceState);		
		
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		notReplyImg = (ImageView) findViewById(R.id.notReplyImg);
		replyImg = (ImageView) findViewById(R.id.replyImg);
		notReplyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);				
			}
		});
		replyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);				
			}
		});
		notReplyMenu = (TextView) findViewById(R.id.notReplyMenu);
		// Page 0 starts selected. The listener is attached only after setCurrentItem(0) in
		// InitViewpager, so this initial red label is set here rather than by onPageSelected.
		notReplyMenu.setTextColor(0xFFFF0000);
		replyMenu = (TextView) findViewById(R.id.replyMenu);
		notReplyMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);				
			}
		});
		replyMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);				
			}
		});
		InitViewpager();
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	// 初始化pageview
	private void InitViewpager() {
		pageList = new ArrayList<View>();
		Intent i = new Intent(context, PartyServiceQuestionActivity.class);
		// The string is the key under which the manager tracks each embedded activity. The order
		// of pageList decides which tab index opens which page.
		pageList.add(getView("PartyServiceNotReplyActivity", i));
		i = new Intent(context, PartyServiceReplyActivity.class);
		pageList.add(getView("PartyServiceReplyActivity", i));
		viewPager.setAdapter(new ViewPagerAdapter(pageList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * viewpager切换监听
	 *
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab gets the 0xFFFF5454 background and red text, and the other tab gets
			// 0xFF9AFFC2 and white text. Any other position leaves the colors unchanged.
			switch (position) {
			case 0:
				notReplyImg.setBackgroundColor(0xFFFF5454);	
				replyImg.setBackgroundColor(0xFF9AFFC2);	
				notReplyMenu.setTextColor(0xFFFF0000);	//red
				replyMenu.setTextColor(0xFFFFFFFF);
				
				break;
			case 1:
				notReplyImg.setBackgroundColor(0xFF9AFFC2);	
				replyImg.setBackgroundColor(0xFFFF5454);
				notReplyMenu.setTextColor(0xFFFFFFFF);
				replyMenu.setTextColor(0xFFFF0000);
				break;
			default:
				break;
			}
			currentIndex = position;
		}
		
	}
	// 通过activity获取视图
	private View getView(String id, Intent i) {
		// startActivity returns the child's Window, and its decor view becomes the page.
		return manager.startActivity(id, i).getDecorView();
	}
	@Override
	protected void onDestroy() {
		// Destroys the embedded activities together with the host, passing on whether the host is
		// finishing.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	public void goToQuestionPage(View v) {
		Intent intent = new Intent(this, PartyServiceAskQuestionActivity.class);
		startActivity(intent);
    }
	public void goBack(View v) {
    	finish();
	}	
}
