/*
 * Shows the app's language packs fetched from the server and lists them as rows sorted by name.
 * onCreate fills the static labels, clears the row container and starts a spinner, then a
 * background thread sends a GET request and parses the JSON array into LanguageView rows. Each row
 * is flagged as selected when its code equals the language code held by ResourceMng. The rows are
 * added and the loading layout hidden through runOnUiThread, and only after a 200 response.
 */
package com.brivolio.clientapp.Screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.R;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.RestClient;
import com.brivolio.clientapp.Utils;
import com.brivolio.clientapp.Views.LanguageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LanguagesActivity extends BaseActivity {
	
	int mScrollViewBottom = 0;
	/**
	 * Sorts rows with String.compareTo on their names, which is case-sensitive and orders by
	 * character code, so "Zulu" sorts before "español" because uppercase letters come before
	 * lowercase ones.
	 */
	Comparator<LanguageView> mLanguageComparator = new Comparator<LanguageView>() {
        @Override
        public int compare(LanguageView r1, LanguageView r2) {
            return r1.GetName().compareTo(r2.GetName());
        }
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_languages);
		
		SetInitialStrings();
		
		final LinearLayout languageContainerLayout = (LinearLayout)findViewById(R.id.layout_language_container); 
		// Starts from an empty container, so the only rows shown are the ones the fetch adds
		// later.
		languageContainerLayout.removeAllViews();
		final ImageView progressCircleImageView = (ImageView)findViewById(R.id.image_view_languages_progress_circle);
		final LinearLayout getLanguagesLayout = (LinearLayout)findViewById(R.id.layout_loading_languages);
		
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        // The rotation repeats until it is cleared on the UI thread once the rows are in place.
        rotation.setRepeatCount(Animation.INFINITE);  
        progressCircleImageView.startAnimation(rotation);
	
		// The request runs off the main thread, and views are touched only from the runOnUiThread
		// blocks below.
		new Thread(new Runnable() {
	        public void run() {
	        	
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
	        	
	        	String url = Utils.getApiRadix() + "translation/language_pack/";
	        	
	        	RestClient restClient = new RestClient(LanguagesActivity.this);
	        	
	        	// Identifies the client platform so the server can return the packs for it.
	        	restClient.AddParam("app", "brivolio_android");
	        	
	        	restClient.SetUrl(url);
	        	
	        	try {
	        		restClient.Execute(RequestMethod.GET);
	        	}
	        	catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	
	        	final ArrayList<LanguageView> languageViewArray = new ArrayList<LanguageView>();
	        	
	        	// Any other code, including a failed Execute whose exception was only printed,
	        	// leaves the container empty and the loading layout visible.
	        	if (restClient.getResponseCode() == 200) {
	        		
	        		ResourceMng resMng = ResourceMng.getInstance(LanguagesActivity.this);
	        		
	        		
	        		Gson gson = new Gson();
	        		String languageInfo = restClient.getResponse();
	        		JsonArray languagesArray = gson.fromJson(languageInfo, JsonArray.class);
	        		
	        		for (int i = 0; i < languagesArray.size(); ++i) {
	        			
	        			JsonObject langElement = languagesArray.get(i).getAsJsonObject();
	    				
	    				// Each array element must carry all five keys, because get returns null
	    				// for a missing key and the getAs call on it throws.
	    				String code = langElement.get("language_code").getAsString(); 
	    				String name = langElement.get("name").getAsString();
	    				int id = langElement.get("id").getAsInt();
	    				String version = langElement.get("app_version").getAsString();
	    				String langUrl = langElement.get("url").getAsString();
	    				
	    				Boolean isSelected = false;
	    				
	    				// At most the rows whose code matches the stored selection are flagged,
	    				// and that is one row when codes are unique.
	    				if (resMng.GetSelectedLanguageCode().contentEquals(code))
	    					isSelected = true;
	    				
	    				final LanguageView langView = new LanguageView(LanguagesActivity.this, code, name, id, version, langUrl, isSelected);
	    				
	    				languageViewArray.add(langView);
	        			
	        		}
	        		
	        		// Sorted on the worker thread, so the UI block only appends rows in their
	        		// final order.
	        		Collections.sort(languageViewArray, mLanguageComparator);
	        		
	        		// Both blocks are posted in order to the main thread's queue, so the rows are
	        		// added before the spinner stops and the loading layout is hidden.
	        		runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	
	        	        	for (LanguageView languageView : languageViewArray) {
	        	        		languageContainerLayout.addView(languageView);
	        	        	}
	        	        	
	        	        }
	        	    });
	        		
	        		runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	progressCircleImageView.clearAnimation();
	    					getLanguagesLayout.setVisibility(View.GONE);
	        	        }
	        	    });
	        		
	        	}

	        	
	        	
	        }
	    }).start();
		
		
	}

	/**
	 * Each label is looked up by its resource id together with that resource's name as a string
	 * key.
	 */
	private void SetInitialStrings() {
		TextView titleTextView = (TextView)findViewById(R.id.text_view_screen_title);
		TextView loadingLangTextView = (TextView)findViewById(R.id.text_view_load_languages);
		
		titleTextView.setText(mResMng.GetString(R.string.left_drawer_menu_languages, "left_drawer_menu_languages"));
		
		loadingLangTextView.setText(mResMng.GetString(R.string.screen_languages_loading_available, "screen_languages_loading_available"));
		
	}

	/**
	 * overridePendingTransition is called right after finish so that the slide-to-the-right
	 * animation applies to this close.
	 */
	public void button_back_onClick(View v) {
    	finish();
    	overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }
}
