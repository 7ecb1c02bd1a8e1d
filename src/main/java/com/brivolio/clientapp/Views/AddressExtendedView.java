/*
 * Builds one address input row from an inflated layout: an icon drawn as the image background and
 * a HintEditText showing the given hint. The row also carries an Address.AddressFieldType tag, so
 * a caller can read or fill the typed value and know which address field it belongs to.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.R;

public class AddressExtendedView extends LinearLayout{
    private HintEditText mEditText;
    private Context mContext = null;
    private Address.AddressFieldType mFieldType;
    /**
     * Inflation must come first, because both findViewById lookups search the views it attaches to
     * this layout.
     */
    public AddressExtendedView(Context context, int imageResource, String hint, Address.AddressFieldType type) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.address_extended_view, this);
        mContext = context;
        mFieldType = type;

        ImageView imageView = (ImageView)findViewById(R.id.image_view_address_icon);
        mEditText = (HintEditText)findViewById(R.id.hint_edit_text);

        imageView.setBackgroundResource(imageResource);
        mEditText.SetHint(hint);
    }

    public String GetAddressData(){
        return mEditText.GetText();
    }

    public void SetAddressData(String data){
        mEditText.SetText(data);
    }

    public Address.AddressFieldType GetFieldType(){
        return mFieldType;
    }
}
