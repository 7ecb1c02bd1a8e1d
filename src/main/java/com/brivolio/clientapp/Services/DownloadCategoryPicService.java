/*
 * Sticky started service that downloads restaurant pictures and stores them through PictureMng. On
 * the first start, one background thread starts a thread per local restaurant to fetch the
 * native_teaser image if no teaser is stored. It then goes through the restaurants again and
 * fetches promotion and order-accepted pictures one restaurant at a time. Every start also starts
 * a thread that fetches those pictures for the selected restaurant, interrupting the previous one.
 * Each image URL is the restaurant's CDN prefix joined to an entry of its pictures hash.
 */
package com.brivolio.clientapp.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.PictureMng;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Utils;

import java.util.Set;

public class DownloadCategoryPicService extends Service {

	/**
	 * Created once per service instance, so later start commands do not repeat the full download.
	 */
	Thread mDownloadForAllThread = null;
	/**
	 * The thread for the selected restaurant that was started most recently.
	 */
	Thread mDownloadOneThread = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        
		final ClientLocalDatabaseMng clientDb = ClientLocalDatabaseMng.getInstance(this, false);
		
		if (mDownloadForAllThread == null){
			mDownloadForAllThread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					// One thread per restaurant is started without waiting for it, so teaser
					// downloads run in parallel with each other and with the second loop below.
					for (int i = 0; i < clientDb.GetRestaurantList().size(); i++){
						
						final RestaurantDB restaurant = clientDb.GetRestaurantList().get(i);
						
						Thread picDownloadThread = new Thread(new Runnable(){

							@Override
							public void run() {
							
								String cdn = restaurant.GetCdn();
		
								//TEASE PICTURE
								Bitmap bmp;
								// Skipped when a teaser is already stored, and saved only when the
								// download returns a bitmap.
								if (!PictureMng.HasTeasePicture(DownloadCategoryPicService.this, restaurant.GetUID())){
		
									String pictureUrl = restaurant.GetPicturesUrlHash(DownloadCategoryPicService.this).get("native_teaser");
						
									if (pictureUrl != null){
							  			
										bmp = Utils.getImageFromUrl(DownloadCategoryPicService.this, cdn + pictureUrl);
							  			
										if (bmp != null){
											PictureMng.SaveTeaserPicture(DownloadCategoryPicService.this, restaurant.GetUID(), bmp, pictureUrl);
										}
									}
								}

							}});					
							
						picDownloadThread.start();
						
					}
					
					
					
					// The second pass runs restaurant by restaurant on this thread.
					for (int i = 0; i < clientDb.GetRestaurantList().size(); i++){
						
						RestaurantDB restaurant = clientDb.GetRestaurantList().get(i);
						
						if (restaurant != null)
							downloadRestaurantCategoryItemPics(restaurant);							
					}
				}
			});
			mDownloadForAllThread.start();
		}
		
		//AND FOR THE SELECTED RESTAURANT
		if (clientDb.GetSelectedRestaurant() != null){
			
			if (mDownloadOneThread != null){
				// interrupt() only sets the old thread's flag. The reference is then dropped and a
				// new thread takes its place.
				mDownloadOneThread.interrupt();
				mDownloadOneThread = null;
			}
			
			mDownloadOneThread = new Thread(new Runnable(){
				@Override
				public void run() {
					downloadRestaurantCategoryItemPics(clientDb.GetSelectedRestaurant());
				}
			});
			mDownloadOneThread.start();
		}
			
		
		return START_STICKY;
	}

	
	
    @Override
	public void onDestroy() {
    	super.onDestroy();
    }
	
    
    /**
     * For each key starting with "promotion", parses the promo id from index 10 onward and
     * downloads the picture if none is stored. For example, "promotion_42" gives 42. The
     * order_accepted_mobile picture is then fetched whenever it is present.
     */
    void downloadRestaurantCategoryItemPics(RestaurantDB restaurant){
    	
    	String cdn = restaurant.GetCdn();
    	
		Set<String> allPicsKeys = restaurant.GetPicturesUrlHash(DownloadCategoryPicService.this).keySet();
		
		for (String currKey : allPicsKeys){
			if (currKey.startsWith("promotion")){
				// key is "promotion" plus a separator and the promo id
				String promo = currKey.substring(10);
				long promoId = Long.parseLong(promo);
				if (!PictureMng.HasPromoPicture(DownloadCategoryPicService.this, restaurant.GetUID(), promoId)){
					String pictureUrl = restaurant.GetPicturesUrlHash(DownloadCategoryPicService.this).get(currKey);
					Bitmap bmp = Utils.getImageFromUrl(DownloadCategoryPicService.this, cdn + pictureUrl);
					PictureMng.SavePromoPicture(DownloadCategoryPicService.this, restaurant.GetUID(), promoId, bmp, pictureUrl);
				}
			}
		} 
		
		//ORDER ACCEPTED 
		String pictureUrl = restaurant.GetPicturesUrlHash(this).get("order_accepted_mobile");
		// Unlike teasers and promos, the order-accepted picture is downloaded again on every call,
		// with no check for a stored copy.
		if (pictureUrl != null){
	  			
			Bitmap bmp = Utils.getImageFromUrl(DownloadCategoryPicService.this, cdn + pictureUrl);

			if (bmp != null){
				PictureMng.SaveOrderAcceptedPicture(this, restaurant.GetUID(), bmp, pictureUrl);
			}
		
		}
    }
}
