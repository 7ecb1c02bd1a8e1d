/*
 * Styles each carousel child by its distance from the center. It shrinks the child, pushes it
 * outward, sets an overlay alpha, and shows the menu button only on the centered item. Every child
 * must be a RestaurantBigView, since it is cast to one.
 */
package com.brivolio.clientapp;

import android.support.annotation.NonNull;
import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.brivolio.clientapp.Views.RestaurantBigView;

public class CarouselSlideLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
        float scale;
        // Equals 2 - 4 times atan(|d| + 1) / pi. That gives 1 at the center (d = 0), about 0.59
        // one step away, and falls toward 0 further out.
        scale = (float)(2*(2*(-1*StrictMath.atan(Math.abs(itemPositionToCenterDiff)+1))/ Math.PI + 1));

        //values for translation
        float translateDirection = Math.signum(itemPositionToCenterDiff);
        float translateXBase;
        float translateYBase;
        float translateXCurrentItem;
        float translateYCurrentItem;

        translateXCurrentItem = 0;
        translateYCurrentItem = 0;
        if (CarouselLayoutManager.VERTICAL == orientation) {
            translateYBase = child.getMeasuredHeight() * (1 - scale) / 2f;
            translateYCurrentItem = translateDirection * translateYBase * 1.8f*2f;
        } else {
            translateXBase = child.getMeasuredWidth() * (1 - scale) / 2f;
            // The offset uses the scale before enlargement. For example, width 100 at one step
            // gives 100 times 0.41 / 2 times 3.6, about 74, signed by side.
            translateXCurrentItem = translateDirection * translateXBase * 1.8f*2f;
        }

        // update image opacity and menu button
        ((RestaurantBigView) child).SetOverlayAlpha(2f * (1-scale));
        if (scale == 1f) {
            ((RestaurantBigView) child).ShowMenuButton();
        } else {
            ((RestaurantBigView) child).HideMenuButton();
        }

        // enlarge the scale, capped at full size
        scale = (float)(scale * 1.2);
        // With the cap the centered item stays at 1, while 0.59 becomes about 0.71.
        if (scale > 1f) {
            scale = 1f;
        }

        return new ItemTransformation(scale,
                scale,
                translateXCurrentItem,
                translateYCurrentItem);
    }
}
