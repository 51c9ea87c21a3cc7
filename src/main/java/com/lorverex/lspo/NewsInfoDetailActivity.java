/*
 * Displays one news item handed over in the launching Intent: title and body text, a date derived
 * from a seconds timestamp, and an optional network image. When the entry has an image URL, the
 * NetworkImageView loads it through HttpManager's shared ImageLoader. A second request on the same
 * loader drives the progress spinner, which showProgress fades in and out.
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.entry.LifeTipsEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsInfoDetailActivity extends Activity{

	private TextView newsTitle;
	private ImageView newsView;
	private TextView newsContent;
	private TextView newstime;
	private NetworkImageView detailImg;
	private View mProgressView;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info_detail);
		
		newsTitle = (TextView)findViewById(R.id.news_title);
		newsView = (ImageView)findViewById(R.id.news_title_view);
		newsContent = (TextView)findViewById(R.id.news_detail_content);
		newstime = (TextView)findViewById(R.id.news_time);
		detailImg = (NetworkImageView)findViewById(R.id.news_detail_view);
		mProgressView = findViewById(R.id.news_progress_bar);
		
		Intent intent = getIntent();
		// A LifeTipsEntry must be supplied under "object"; without it entry is null and the next
		// line throws.
		LifeTipsEntry entry = intent.getParcelableExtra("object");
		newsTitle.setText(entry.getmSecretaryTitle());
		newsContent.setText(entry.getmSecretaryContent());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		// The entry date is in seconds, so it is scaled to milliseconds in long arithmetic:
		// 1,500,000,000 becomes 1,500,000,000,000, which would overflow an int. The result is
		// formatted in the device's default time zone.
		newstime.setText(formatter.format(new Date(entry.getmSecretaryDate()*1000L)));
		
		// An empty URL hides the image view instead; a null URL would throw on equals.
		if(!entry.getImageURL().equals("")){
			detailImg.setImageUrl(entry.getImageURL(), HttpManager.getInstance().getImageLoader());
			showProgress(true);
			// the spinner goes once the image has come or failed
			HttpManager.getInstance().getImageLoader().get(entry.getImageURL(), new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley may call onResponse immediately with a null bitmap when the image is
					// not cached yet, so the spinner is hidden only once a bitmap has really
					// arrived.
					if (response.getBitmap() != null) {
						showProgress(false);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showProgress(false);
				}
			});
		}else{
			detailImg.setVisibility(View.GONE);
		}  		
	}
	
	public void goBack(View view){
		finish();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Made visible before fading so a fade-out starts from a shown view; the end listener
			// then applies GONE or VISIBLE to match the final alpha.
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
