package com.brivolio.clientapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivolio.clientapp.EventMng.EventMng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helper class used to manage restaurant pictures.  
 * <p>
 * The picture files are stored in the App private directory <b>RestPicDir</b>. For each restaurant a private shared preference 
 * file named <b>restaurans_pictures_file</b> followed by the restaurant id keeps the names of the stored pictures, under the 
 * following keys:
 * <ul>
 *     <li> <b>native_teaser</b>: name of the teaser picture.</li>  
 *     <li> <b>native_theme</b>: name of the theme's background picture.</li>
 *     <li> <b>order_accepted_mobile</b>: name of the order accepted picture.</li>
 *     <li> <b>menu_item-&lt;id item&gt;</b>: name of the item menu picture.</li>
 *     <li> <b>category-&lt;id category&gt;</b>: name of the category picture.</li>
 *     <li> <b>menu_item_small-&lt;id item&gt;</b>: name of the item menu thumb picture.</li>
 *     <li> <b>promotion-&lt;id promo&gt;</b>: name of the promotion picture.</li>     
 * </ul>
 * </p>
 */
public final class PictureMng {
	/**
	 * Name of the restaurant pictures private shared preference file. 
	 */
	final static String mRestPicsFile = "restaurans_pictures_file";
	
	/**
	 * Directory in the App private directory where the image files are stored. 
	 */
	final static String mRestPicsDir  = "RestPicDir";
	
	/**
	 * Tells whether a thumb picture has been saved for the specified item.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemId Id of the item to look for. 
	 * @return true if the item thumb picture is stored, false otherwise.
	 */
	public static Boolean HasItemThumbPicture(Context context, String restaurantUID, long itemId ){
		Boolean hasItemThumbPicture = false;
    	// Each restaurant has its own preferences file, named by appending the id to the base
    	// name, so restaurant "42" uses "restaurans_pictures_file42".
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// This only checks that a name was recorded. It does not check that the file is still on
    	// disk, so a true result does not guarantee that GetItemThumbPicture returns a bitmap.
    	if (restSharedPrefs.contains("menu_item_small-"+ itemId))
    		hasItemThumbPicture = true;
    	return hasItemThumbPicture;
	}
	
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the specified item.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemThumbId Id of the item thumb to look for. 
	 * @return object with the item thumb picture.
	 */
	public static Bitmap GetItemThumbPicture(Context context, String restaurantUID, long itemThumbId ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// The key is checked before it is read. Without this check, the "" default would point the
    	// File at the pictures directory itself instead of a picture.
    	if (restSharedPrefs.contains("menu_item_small-"+ itemThumbId))
    	{
	    	String pictureName = restSharedPrefs.getString("menu_item_small-"+ itemThumbId, "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    // If the recorded file has been removed, FileNotFoundException is caught and null
			    // is returned. If the file exists but cannot be decoded, decodeStream itself
			    // returns null.
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	// Returns null when the key is absent, the file is missing or decoding fails. Callers must
    	// handle all three cases the same way.
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemThumbId Id of the item thumb. 
	 * @param picture Bitmap of item thumb pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveItemThumbPicture(Context context, String restaurantUID, long itemThumbId, Bitmap picture, String pictureUrl )
	{
	   FileOutputStream fos = null;
	   Boolean savedSuccess = false;
	   
	   // One directory holds the pictures of every restaurant, and getDir creates it on first use.
	   // Only the name mapping is kept per restaurant.
	   File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	   File mypath = new File(sdCard, pictureUrl);
	   
	   // A file with the same name is reused as it is and counts as a success. The passed bitmap
	   // is then never written, so two restaurants that give the same pictureUrl share one file.
	   if (mypath.exists())
		   savedSuccess = true;
	   else
		   try {
			   fos = new FileOutputStream(mypath);
			   // PNG is lossless, so the quality value 100 has no effect. The result is false if
			   // compress reports a failure or an exception is thrown before it returns.
			   savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			   fos.close();
	   } catch (Exception e) {
		   e.printStackTrace();
		   if (fos != null) try { fos.close(); } catch (IOException e2) { }
		   if (!savedSuccess) mypath.delete();
	   }
	   
		// The name is recorded only after the file exists. This keeps the Has and Get methods from
		// finding a key with no saved picture behind it.
		if (savedSuccess)
	   {
			SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
			// commit() writes synchronously before the broadcast goes out. A receiver that calls
			// HasItemThumbPicture or GetItemThumbPicture therefore already sees the new key.
			restSharedPrefs.edit().putString("menu_item_small-" + itemThumbId, pictureUrl).commit();
   	   
	   		// Notify UI with broadcast intent about the item thumb picture save
			Intent broadcastIntent = new Intent();   			
			broadcastIntent.putExtra("restaurant_uid", restaurantUID);
			// The id is put as a long, so receivers must read it with getLongExtra.
			broadcastIntent.putExtra("item_id",itemThumbId );  
			broadcastIntent.setAction("com.brivolio.clientapp.ITEM_THUMB_PIC_SAVED");
			context.sendBroadcast(broadcastIntent);				    	
	   }
	   
		return savedSuccess;
	}
	
	/**
	 * Tells whether a picture has been saved for the specified category.
	 *  
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @param categoryId Id of the category to look for. 
	 * @return true if the category picture is stored, false otherwise.
	 */
	public static Boolean HasCategoryPicture(Context context, String restaurantUID, long categoryId ){
		Boolean hasCategoryPicture = false;
    	// Reads the same per-restaurant preferences file that SaveCategoryPicture writes, using
    	// the key "category-" plus the id, for example "category-7".
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	if (restSharedPrefs.contains("category-"+ categoryId))
    		hasCategoryPicture = true;
    	return hasCategoryPicture;
	}
	
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the specified category.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @param categoryId Id of the category to look for. 
	 * @return object with the category picture.
	 */
	public static Bitmap GetCategoryPicture(Context context, String restaurantUID, long categoryId ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Guarding on the key keeps a missing entry from resolving the empty default name to the
    	// directory itself.
    	if (restSharedPrefs.contains("category-"+ categoryId))
    	{
	    	String pictureName = restSharedPrefs.getString("category-"+ categoryId, "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    // A missing file gives a caught FileNotFoundException, and undecodable data gives
			    // null from decodeStream. Either way the method returns null.
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param categoryId Id of the category. 
	 * @param picture Bitmap of category pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveCategoryPicture(Context context, String restaurantUID, long categoryId, Bitmap picture, String pictureUrl )
	{
	   FileOutputStream fos = null;
	   Boolean savedSuccess = false;
	   
	   File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	   File mypath = new File(sdCard, pictureUrl);
	   
	   // An existing file of that name is taken as already saved. The new bitmap is ignored and
	   // the key and broadcast still follow.
	   if (mypath.exists())
		   savedSuccess = true;
	   else
		   try {
			   fos = new FileOutputStream(mypath);
			   savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			   fos.close();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   
		if (savedSuccess)
	   {
			SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
			// The key is committed before the broadcast, so receivers of CATEGORY_PIC_SAVED can
			// load the picture straight away.
			restSharedPrefs.edit().putString("category-" + categoryId, pictureUrl).commit();
   	   
	   		// Notify UI with broadcast intent about the category picture save
			Intent broadcastIntent = new Intent();   			
			broadcastIntent.putExtra("restaurant_uid", restaurantUID);
			// Sent as a long extra, so it is read with getLongExtra.
			broadcastIntent.putExtra("category_id",categoryId );  
			broadcastIntent.setAction("com.brivolio.clientapp.CATEGORY_PIC_SAVED");
			context.sendBroadcast(broadcastIntent);				    	
	   }
	   
		return savedSuccess;
	}
	
	/**
	 * Tells whether a picture has been saved for the specified item.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemId Id of the item to look for. 
	 * @return true if the item picture is stored, false otherwise.
	 */
	public static Boolean HasItemPicture(Context context, String restaurantUID, long itemId ){
		Boolean hasItemPicture = false;
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Full-size item pictures use "menu_item-" plus the id. Thumbs use "menu_item_small-", so
    	// both can be stored for the same item.
    	if (restSharedPrefs.contains("menu_item-"+ itemId))
    		hasItemPicture = true;
    	return hasItemPicture;
	}
	
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the specified item.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemId Id of the item to look for. 
	 * @return object with the item picture.
	 */
	public static Bitmap GetItemPicture(Context context, String restaurantUID, long itemId ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// The key presence check prevents reading the pictures directory under the "" default
    	// name.
    	if (restSharedPrefs.contains("menu_item-"+ itemId))
    	{
	    	String pictureName = restSharedPrefs.getString("menu_item-"+ itemId, "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param itemId Id of the item. 
	 * @param picture Bitmap of item pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveItemPicture(Context context, String restaurantUID, long itemId, Bitmap picture, String pictureUrl )
	{
	   FileOutputStream fos = null;
	   Boolean savedSuccess = false;
	   
	   File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	   File mypath = new File(sdCard, pictureUrl);
	   
	   // Saving under a name that already exists skips writing. The call still records the key and
	   // broadcasts ITEM_PIC_SAVED.
	   if (mypath.exists())
		   savedSuccess = true;
	   else
		   try {
			   fos = new FileOutputStream(mypath);
			   savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			   fos.close();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   
		if (savedSuccess)
	   {
			SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
			// Written synchronously so that the broadcast receivers that follow see the new entry.
			restSharedPrefs.edit().putString("menu_item-" + itemId, pictureUrl).commit();
   	   
	   		// Notify UI with broadcast intent about the item picture save
			Intent broadcastIntent = new Intent();   			
			broadcastIntent.putExtra("restaurant_uid", restaurantUID);
			// ITEM_PIC_SAVED carries the same "item_id" extra name as ITEM_THUMB_PIC_SAVED.
			// Receivers tell the two apart only by the action.
			broadcastIntent.putExtra("item_id",itemId);  
			broadcastIntent.setAction("com.brivolio.clientapp.ITEM_PIC_SAVED");
			context.sendBroadcast(broadcastIntent);				    	
	   }
	   
		return savedSuccess;
	}
	
	/**
	 * Tells whether a theme picture has been saved for the restaurant.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @return true if the theme picture is stored, false otherwise.
	 */
	public static Boolean HasThemePicture(Context context, String restaurantUID ){
		Boolean hasThemePicture = false;
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// There is a single theme picture per restaurant under the fixed key "native_theme". A
    	// later save overwrites the recorded name.
    	if (restSharedPrefs.contains("native_theme"))
    		hasThemePicture = true;
    	return hasThemePicture;
	}
		
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the specified theme.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @return object with the theme picture.
	 */
	public static Bitmap GetThemePicture(Context context, String restaurantUID ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// The key is checked first so an absent entry returns null instead of resolving the empty
    	// default.
    	if (restSharedPrefs.contains("native_theme"))
    	{
	    	String pictureName = restSharedPrefs.getString("native_theme", "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param picture Bitmap of theme pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveThemePicture(Context context, String restaurantUID, Bitmap picture, String pictureUrl )
	{
		FileOutputStream fos = null;
		Boolean savedSuccess = false;
	   
	    File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	    File mypath = new File(sdCard, pictureUrl);
	   
	    // An existing file with this name is reused without writing the bitmap.
	    if (mypath.exists())
	    	savedSuccess = true;
	    else
	    	try {
	    		fos = new FileOutputStream(mypath);
	    		savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    		fos.close();
	    	} catch (Exception e) {
		   		e.printStackTrace();
	    	}
	   
	    if (savedSuccess)
	    {
	    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
	    	// Unlike the item, category and promo saves, this one sends no broadcast or event.
	    	restSharedPrefs.edit().putString("native_theme", pictureUrl).commit();
	    }
	   
		return savedSuccess;
	}
	
	/**
	 * Tells whether a teaser picture has been saved for the restaurant.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @return true if the teaser picture is stored, false otherwise.
	 */
	public static Boolean HasTeasePicture(Context context, String restaurantUID ){
		Boolean hasTeasePicture = false;
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Checks only the recorded key "native_teaser", not whether the file is present.
    	if (restSharedPrefs.contains("native_teaser"))
    		hasTeasePicture = true;
    	return hasTeasePicture;
	}
		
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the teaser.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @return object with the teaser picture.
	 */
	public static Bitmap GetTeasePicture(Context context, String restaurantUID ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Guarding on the key avoids resolving the empty default name to the directory.
    	if (restSharedPrefs.contains("native_teaser"))
    	{
	    	String pictureName = restSharedPrefs.getString("native_teaser", "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param picture Bitmap of teaser pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveTeaserPicture(Context context, String restaurantUID, Bitmap picture, String pictureUrl )
	{
		FileOutputStream fos = null;
		Boolean savedSuccess = false;
	   
		File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
		File mypath = new File(sdCard, pictureUrl);
	   
		// An existing file is taken as saved, and the bitmap argument is not written.
		if (mypath.exists())
			savedSuccess = true;
		else
			try {
				fos = new FileOutputStream(mypath);
				savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	   
		if (savedSuccess)
		{
			SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
			// Committed before the event fires, so listeners that read the teaser find the new
			// name.
			restSharedPrefs.edit().putString("native_teaser", pictureUrl).commit();
   	   
			// Notify listeners through the event manager about the teaser picture save
		    EventMng eventMgr = EventMng.getInstance(context);
			// Listeners are notified through EventMng under "RESTAURANT_THEME_IMAGE_LOADED". No
			// restaurant id travels with the event.
			eventMgr.FireEvent("RESTAURANT_THEME_IMAGE_LOADED");				    	
	    }
	   
		return savedSuccess;
	}
	
	/**
	 * Tells whether an order accepted picture has been saved for the restaurant.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @return true if the order accepted picture is stored, false otherwise.
	 */
	public static Boolean HasOrderAcceptedPicture(Context context, String restaurantUID ){
		Boolean hasOrderAcceptedPicture = false;
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Checks only the fixed key "order_accepted_mobile" in this restaurant's file.
    	if (restSharedPrefs.contains("order_accepted_mobile"))
    		hasOrderAcceptedPicture = true;
    	return hasOrderAcceptedPicture;
	}
		
	/**
	 * Returns null if picture is not found, and return the picture itself if it exists for the specified order accepted picture.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @return object with the order accepted picture.
	 */
	public static Bitmap GetOrderAcceptedPicture(Context context, String restaurantUID ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// The key presence check keeps a missing entry from resolving to the directory itself.
    	if (restSharedPrefs.contains("order_accepted_mobile"))
    	{
	    	String pictureName = restSharedPrefs.getString("order_accepted_mobile", "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    FileInputStream in = new FileInputStream(f);
			    b = BitmapFactory.decodeStream(in);
			    in.close();
			} 
			catch (IOException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param picture Bitmap of order accepted pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SaveOrderAcceptedPicture(Context context, String restaurantUID, Bitmap picture, String pictureUrl )
	{
	   FileOutputStream fos = null;
	   Boolean savedSuccess = false;
	   
	   File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	   File mypath = new File(sdCard, pictureUrl);
	   
	   // A file with the same name is reused, and the passed bitmap is not written.
	   if (mypath.exists())
		   savedSuccess = true;
	   else
		   try {
			   fos = new FileOutputStream(mypath);
			   savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			   fos.close();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   
	   if (savedSuccess)
	   {
		   SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
		   // No broadcast or event follows this save.
		   restSharedPrefs.edit().putString("order_accepted_mobile", pictureUrl).commit();
	   }
	   
	   return savedSuccess;
	}
	
	/**
	 * Tells whether a picture has been saved for the specified promotion.
	 * 
	 * @param context Object used to get the shared preferences file.
	 * @param restaurantUID String with the restaurant id.
	 * @param promoId Id of the promotion to look for.
	 * @return true if the promo picture is stored, false otherwise.
	 */
	public static Boolean HasPromoPicture(Context context, String restaurantUID, long promoId ){
		Boolean hasPromoPicture = false;
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Promotion keys are "promotion-" plus the id, for example "promotion-12".
    	if (restSharedPrefs.contains("promotion-"+ promoId))
    		hasPromoPicture = true;
    	return hasPromoPicture;
	}
	
	/**
	 * Returns null if picture is not found and return the picture itself if it exists for the specified promotion.
	 * 
	 * @param context Object used to get the shared preferences file and the directory where the pictures are located.
	 * @param restaurantUID String with the restaurant id.
	 * @param promo_id Id of the promotion to look for.
	 * @return object with the promo picture.
	 */
	public static Bitmap GetPromoPicture(Context context, String restaurantUID, long promo_id ){
		
		Bitmap b = null;
		
    	SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
    	// Guarding on the key avoids resolving the empty default name to the directory.
    	if (restSharedPrefs.contains("promotion-"+ promo_id))
    	{
	    	String pictureName = restSharedPrefs.getString("promotion-"+ promo_id, "");
	    	File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
    	
			try {
				File f=new File(sdCard, pictureName);
			    b = BitmapFactory.decodeStream(new FileInputStream(f));
			} 
			catch (FileNotFoundException e)
			{   
				e.printStackTrace();
			}
    	}	    	    	
    	return b;
	}

	/**
	 * Saves specified picture Bitmap in the App private secure area with the specified picture name.
	 *  
	 * @param context Object used to get the shared preferences file and the directory where the pictures are save.
	 * @param restaurantUID String with the restaurant id.
	 * @param promoId Id of the promotion. 
	 * @param picture Bitmap of promo pic.
	 * @param pictureUrl String used as the image file name.
	 * @return true if the picture is stored, false otherwise.
	 */
	public static Boolean SavePromoPicture(Context context, String restaurantUID, long promoId, Bitmap picture, String pictureUrl )
	{
	   FileOutputStream fos = null;
	   Boolean savedSuccess = false;
	   
	   File sdCard       = context.getDir(mRestPicsDir, Context.MODE_PRIVATE); //The path of App's private pictures directory
	   File mypath = new File(sdCard, pictureUrl);
	   
	   // An existing file is taken as saved, and the key and broadcast still follow.
	   if (mypath.exists())
		   savedSuccess = true;
	   else
		   try {
			   fos = new FileOutputStream(mypath);
			   savedSuccess = picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			   fos.close();
	   } catch (Exception e) {
		   e.printStackTrace();
		   if (fos != null) try { fos.close(); } catch (IOException e2) { }
		   if (!savedSuccess) mypath.delete();
	   }
	   
		if (savedSuccess)
	   {
			SharedPreferences restSharedPrefs = context.getSharedPreferences(mRestPicsFile + restaurantUID, Context.MODE_PRIVATE);
			// Committed synchronously before PROMO_PIC_SAVED is sent.
			restSharedPrefs.edit().putString("promotion-" + promoId, pictureUrl).commit();
   	   
	   		// Notify UI with broadcast intent about the promo picture save
			Intent broadcastIntent = new Intent();   			
			broadcastIntent.putExtra("restaurant_uid", restaurantUID);
			// Sent as a long extra under "promo_id".
			broadcastIntent.putExtra("promo_id",promoId );  
			broadcastIntent.setAction("com.brivolio.clientapp.PROMO_PIC_SAVED");
			context.sendBroadcast(broadcastIntent);				    	
	   }
	   
		return savedSuccess;
	}
}
