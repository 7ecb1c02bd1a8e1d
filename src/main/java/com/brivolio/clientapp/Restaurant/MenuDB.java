package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Menu from DB
 */
public class MenuDB {
    @SerializedName("id")
    private long mId;
    @SerializedName("currency")
    private String mCurrency;
    /**
     * This is null when "categories" is absent, and GetCategory then throws.
     */
    @SerializedName("categories")
    private ArrayList<CategoryDB> mCategories;
    /**
     * Get menu id
     * @return Menu Id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get currency
     * @return Currency string code
     */
    public String GetCurrency(){
        return mCurrency;
    }

    /**
     * Get categories list
     * @return Categories list
     */
    public ArrayList<CategoryDB> GetCategories(){
        return mCategories;
    }

    /**
     * Get category by category id
     * @param categoryId Category id
     * @return Category with same id
     */
    public CategoryDB GetCategory(long categoryId){
        // The scan has no early exit, so if ids repeat the last match wins. It returns null when
        // no category has the id.
        CategoryDB theCategory = null;
        for (CategoryDB category: mCategories){
            if(category.GetId() == categoryId) {
                theCategory = category;
            }
        }
        return theCategory;
    }
}
