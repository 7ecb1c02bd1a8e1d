/*
 * Shows an about page by loading a server-hosted page into a web view. The page URL is built from
 * the API base, the app name and version, and the selected language code, plus the company id when
 * restaurant data is loaded. The back button closes the screen with a right-slide animation.
 */
package com.brivolio.clientapp.Screens;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Utils;
import com.brivolio.clientapp.WLRestaurantMng;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		SetInitialStrings();

		WebView aboutWebView = (WebView)findViewById(R.id.web_view_about);

		WLRestaurantMng restaurantMng = WLRestaurantMng.getInstance(this);

		String url = Utils.getApiRadix() + "clientapp/about/?app_name=" + Utils.GetApplicationName(this) + "&app_version=" + Utils.GetAppVersion(this) +
				"&language_code=" + ResourceMng.getInstance(this).GetSelectedLanguageCode();

		// Without loaded restaurant data the request simply has no company_id parameter.
		if(restaurantMng.GetWLRestaurantsData() != null) {
			url += "&company_id=" + restaurantMng.GetWLRestaurantsData().GetCompanyId();
		}

		aboutWebView.loadUrl(url);


	}
	
	public void button_back_onClick(View v) {
		this.finish();
		overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
	}

	/**
	 * Sets only the screen title, read through ResourceMng by resource id and key.
	 */
	private void SetInitialStrings() {

		TextView screenTitleTextView = (TextView)findViewById(R.id.text_view_screen_title);

		screenTitleTextView.setText(ResourceMng.getInstance(this).GetString(R.string.screen_about_title, "screen_about_title"));

	}
	
}
