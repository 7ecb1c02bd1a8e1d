/*
 * Wraps an EditText with a separate hint label that floats above the field when the field gains
 * focus while empty, and drops back into it when focus leaves while still empty. The focus
 * listener from initViews drives this: it recolors the underline, scrolls an optional registered
 * ScrollView to the field, and calls hintUp or hintDown to animate the label between the field's
 * position and its own. SetHint must be called first, because both animations measure mHint;
 * SetText shows the label at once when text is filled in from code.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolio.clientapp.R;

public class HintEditText extends LinearLayout{
    private Context mContext = null;
    private String mHint = "";
    /**
     * Last focus state the listener saw, so repeated callbacks with the same value are ignored.
     */
    private Boolean mHasFocus = false;
    /**
     * Optional; when set, gaining focus scrolls this ScrollView so the field sits near its top.
     */
    private ScrollView mScrollViewParent = null;

    public HintEditText(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.hint_edit_text_layout, this);
        mContext = context;

        initViews();
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.hint_edit_text_layout, this);
        mContext = context;

        initViews();
    }

    void initViews(){
        final EditText editText = (EditText)findViewById(R.id.edit_text_main);
        final View separatorView = findViewById(R.id.view_edit_separator);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mHasFocus != hasFocus){
                    mHasFocus = hasFocus;
                    if(hasFocus){
                        separatorView.setBackgroundResource(R.color.actionbar);
                        if(mScrollViewParent != null){
                            int[] location = new int[2];
                            HintEditText.this.getLocationOnScreen(location);

                            int[] locationScroll = new int[2];
                            mScrollViewParent.getLocationOnScreen(locationScroll);

                            // Converts the field's screen position into the scroll view's content
                            // coordinates and leaves 150 pixels above it: with the field at 900,
                            // the scroll view at 100 and a current scroll of 200, the target is
                            // 900 - 100 - 150 + 200 = 850.
                            mScrollViewParent.smoothScrollTo(0, location[1]-locationScroll[1]-150+mScrollViewParent.getScrollY());
                        }
                    }
                    else
                        separatorView.setBackgroundResource(R.color.edit_text_underline);

                    // The hint only moves while the field is empty; when text is present the label
                    // stays up and only the underline color changes.
                    if(editText.getText().toString().length() == 0){
                        if(hasFocus){
                            hintUp();
                        }
                        else
                            hintDown();
                    }
                }
            }
        });

        LinearLayout hintLayout = (LinearLayout)findViewById(R.id.layout_hint_main);
        // Tapping the hint area focuses the field, which in turn runs the focus listener above.
        hintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
    }

    /**
     * Clears the field's own hint and animates the label from the field's position and text size
     * to its own, pivoting on its top-left corner; the label is made visible when the 150 ms
     * animation ends.
     */
    void hintUp(){
        TextView hint = (TextView)findViewById(R.id.text_view_hint);
        EditText edit = (EditText)findViewById(R.id.edit_text_main);

        edit.setHint("");

        hint.setText(mHint);

        int deltaX = edit.getLeft() - hint.getLeft();
        int deltaY = edit.getTop() - hint.getTop();

        // Moves from the offset between the two views to zero, so the label starts over the field
        // text and ends in its own place.
        TranslateAnimation translate = new TranslateAnimation(deltaX,0,deltaY,0);

        Rect boundsBig = new Rect();
        Rect boundsSmall = new Rect();
        edit.getPaint().getTextBounds(mHint, 0, mHint.length(), boundsBig);
        hint.getPaint().getTextBounds(mHint, 0, mHint.length(), boundsSmall);

        int bigHeight = boundsBig.height();
        int bigWidth = boundsBig.width();
        int smallHeight = boundsSmall.height();
        int smallWidth = boundsSmall.width();

        // The start scale is the hint's width and height measured with the field's paint divided
        // by those measured with the label's paint: if the field text is 200 pixels wide and the
        // label text 100, the label starts at twice its size and shrinks to 1.
        ScaleAnimation scale = new ScaleAnimation((float)bigWidth/(float)smallWidth, 1f
                                                ,(float)bigHeight/smallHeight, 1f
                                                , Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.0f );

        AnimationSet set = new AnimationSet(true);
        set.setDuration(150);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                hint.setVisibility(VISIBLE);
            }
        });

        hint.startAnimation(set);
    }

    /**
     * Reverse of hintUp: the field is hidden while the label grows and slides onto it, pivoting on
     * its bottom-left corner; at the end the field reappears with its hint restored and the label
     * is hidden.
     */
    void hintDown(){
        TextView hint = (TextView)findViewById(R.id.text_view_hint);
        final EditText edit = (EditText)findViewById(R.id.edit_text_main);

        edit.setVisibility(INVISIBLE);

        edit.setHint(mHint);

        int deltaX = edit.getLeft() - hint.getLeft();
        int deltaY = edit.getTop() - hint.getTop();

        TranslateAnimation translate = new TranslateAnimation(0,deltaX,0,deltaY);

        Rect boundsBig = new Rect();
        Rect boundsSmall = new Rect();
        edit.getPaint().getTextBounds(mHint, 0, mHint.length(), boundsBig);
        hint.getPaint().getTextBounds(mHint, 0, mHint.length(), boundsSmall);

        int bigHeight = boundsBig.height();
        int bigWidth = boundsBig.width();
        int smallHeight = boundsSmall.height();
        int smallWidth = boundsSmall.width();

        ScaleAnimation scale = new ScaleAnimation(1f,(float)bigWidth/(float)smallWidth
                ,1f,(float)bigHeight/smallHeight
                , Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.0f );

        AnimationSet set = new AnimationSet(true);
        set.setDuration(150);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                edit.setVisibility(VISIBLE);
                hint.setVisibility(INVISIBLE);
            }
        });

        hint.startAnimation(set);
    }

    /**
     * Keeps the text for the animations, hides the floating label and shows the same text as the
     * field's own hint, which is the resting state for an empty, unfocused field.
     */
    public void SetHint(String hintText){
        mHint = hintText;

        TextView hint = (TextView)findViewById(R.id.text_view_hint);
        EditText edit = (EditText)findViewById(R.id.edit_text_main);
        hint.setText(mHint);
        hint.setVisibility(INVISIBLE);
        edit.setHint(mHint);
    }

    /**
     * text must not be null, since its length is read; non-empty text raises the label at once
     * with no animation, and empty text leaves the label as it was.
     */
    public void SetText(String text){
        EditText editText = (EditText)findViewById(R.id.edit_text_main);
        TextView textView = (TextView)findViewById(R.id.text_view_hint);
        editText.setText(text);

        if(text.length()>0){
            textView.setText(mHint);
            textView.setVisibility(VISIBLE);
        }
    }

    public String GetText(){
        EditText editText = (EditText)findViewById(R.id.edit_text_main);
        return editText.getText().toString();
    }

    public void SetScrollViewParent(ScrollView scrollView){
        mScrollViewParent = scrollView;
    }

    public final EditText GetEditTextView(){
        EditText editText = (EditText)findViewById(R.id.edit_text_main);
        return editText;
    }
}
