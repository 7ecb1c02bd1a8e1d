/*
 * Lists the saved addresses and lets the user pick, edit or delete one, or add a new one. It then
 * either loads restaurants for the chosen address or returns to the screen that opened it.
 * onResume rebuilds one AddressView per address from AddressMng and wires four delegates into
 * each. Selecting saves the current address name and, in the normal mode, starts
 * GetRestaurantsTask, whose result arrives as a broadcast handled by the two receivers registered
 * in onCreate. The finish_after_create_address extra switches both selection and the add flow into
 * a return-to-caller mode, and changes to stored addresses are followed by syncDeviceStorageToWeb.
 */
package com.brivolio.clientapp.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.GetRestaurantsTask;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Views.AddressView;

public class AddressChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);

        // The receivers stay active until onDestroy, so a load result broadcast while this
        // screen is paused is still seen here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivolio.clientapp.GET_RESTAURANTS_LOADED");
        this.registerReceiver(mReceiverRestaurantsLoaded, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivolio.clientapp.GET_RESTAURANTS_CONNECTION_ERROR");
        this.registerReceiver(mReceiverConnectionError, intentFilter);

        SetInitialStrings();

        // Only the presence of the extra is checked, so its value has no effect; the flag is read
        // later by the select delegate and by goToAddAddress.
        if (getIntent().hasExtra("finish_after_create_address")) {
            mFinishAfterCreateAddress = true;
        }

        AddressMng addressMng = AddressMng.getInstance(this);
        // With no saved addresses there is nothing to choose, so the add screen opens straight
        // away.
        if (addressMng.GetAddressList().size() == 0) {
            goToAddAddress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final LinearLayout layoutChooseContainer = (LinearLayout)findViewById(R.id.layout_address_choose_container);
        PersonalData.getInstance(this);
        final AddressMng addressMng = AddressMng.getInstance(this);

        // The list is rebuilt from AddressMng on every resume, so addresses added or edited on
        // AddressAddActivity show up when the user comes back; removing the old views first
        // prevents duplicate rows.
        layoutChooseContainer.removeAllViews();
        for (final Address address: addressMng.GetAddressList()) {
            // Null entries in the manager's list get no view.
            if (address == null) {
                continue;
            }

            final AddressView addressView = new AddressView(this, address);

            // Selecting stores the address name as current. In the normal mode it also marks the
            // address as the reference location and shows the loading overlay, which ends on
            // RestaurantListActivity; in the return mode it only closes this screen. The sync runs
            // in both cases, after finish() has been requested.
            MyDelegate selectDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    addressMng.SaveCurrentAddressName(addressView.GetAddress().GetName());

                    if (!mFinishAfterCreateAddress) {
                        addressMng.SetReferenceLocationIsAddress(true);
                        RestaurantsLoadingStartUI();
                    } else {
                        finish();
                        AddressChooseActivity.this.overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
                    }

                    syncDeviceStorageToWeb(null);
                }
            };

            MyDelegate deleteDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    RemoveAddressView(addressView);
                }
            };

            // Editing uses plain startActivity with address_name, so onActivityResult is not
            // involved; the changed data is picked up by the rebuild in onResume.
            MyDelegate editDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    Intent intent = new Intent(AddressChooseActivity.this, AddressAddActivity.class);
                    intent.putExtra("address_name", addressView.GetAddress().GetName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
                }
            };

            // param[0] is the view that has just shown its actions, and every other child is told
            // to hide its own. The cast relies on the container holding only the AddressViews
            // added in this loop.
            MyDelegate actionsShownOnAddressViewDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    Object addressViewCaller = param[0];

                    for (int i = 0; i < layoutChooseContainer.getChildCount(); i++) {
                        AddressView addressView = (AddressView)layoutChooseContainer.getChildAt(i);
                        if (!addressView.equals(addressViewCaller)) {
                            addressView.HideContextualActions();
                        }
                    }
                }
            };

            addressView.SetSelectAddressDelegate(selectDelegate);
            addressView.SetDeleteAddressDelegate(deleteDelegate);
            addressView.SetEditAddressDelegate(editDelegate);

            addressView.SetActionsAreShownDelegate(actionsShownOnAddressViewDelegate);

            layoutChooseContainer.addView(addressView);
        }

        ImageView buttonAdd = (ImageView)findViewById(R.id.text_view_address_choose_add);
        // Re-enables the add button, which button_address_choose_add_onClick disables to block a
        // second tap while the add screen opens.
        buttonAdd.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate, so each receiver is removed exactly once.
        unregisterReceiver(mReceiverRestaurantsLoaded);
        unregisterReceiver(mReceiverConnectionError);

        super.onDestroy();
    }

    /**
     * Fired when GetRestaurantsTask finishes; moves on to the restaurant list.
     */
    private BroadcastReceiver mReceiverRestaurantsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RestaurantsLoadingEndUI();
        }
    };

    private BroadcastReceiver mReceiverConnectionError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowDialogConnection();
        }
    };

    public void button_back_onClick(View view) {
        finish();
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }

    public void button_address_choose_add_onClick(View view) {
        view.setEnabled(false);
        goToAddAddress();
    }

    private void goToAddAddress() {
        // Go to AddressAddActivity to add new address.
        Intent addAddressIntent = new Intent(this, AddressAddActivity.class);
        // Request code 1 marks the return mode and forwards the extra so the add flow also ends by
        // returning; code 2 is the normal mode, which onActivityResult watches for cancellation.
        if (mFinishAfterCreateAddress) {
            addAddressIntent.putExtra("finish_after_create_address", true);
            startActivityForResult(addAddressIntent, 1);
        } else {
            startActivityForResult(addAddressIntent, 2);
        }
        overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
    }

    /**
     * Deletes the address from storage and from the list. If it was the current address, the
     * current name is reset to an empty string and the reference location stops pointing at an
     * address.
     */
    public void RemoveAddressView(AddressView addressView) {
        LinearLayout layoutChooseContainer = (LinearLayout)findViewById(R.id.layout_address_choose_container);

        AddressMng addressMng = AddressMng.getInstance(this);
        addressMng.RemoveAddress(addressView.GetAddress().GetName());

        if (addressMng.GetCurrentAddressName().contentEquals(addressView.GetAddress().GetName())) {
            addressMng.SaveCurrentAddressName("");
            addressMng.SetReferenceLocationIsAddress(false);
        }

        layoutChooseContainer.removeView(addressView);

        syncDeviceStorageToWeb(null);
    }

    /**
     * Shows the loading overlay with an endlessly repeating rotation and disables add and back so
     * the user cannot start another flow while GetRestaurantsTask runs. The overlay is not hidden
     * here, because every outcome ends by leaving this screen.
     */
    public void RestaurantsLoadingStartUI() {
        ImageView progressCircleImageView = (ImageView)findViewById(R.id.image_view_restaurant_list_progress_circle);
        LinearLayout findRestaurantsLayout = (LinearLayout)findViewById(R.id.layout_loading_restaurants);
        findRestaurantsLayout.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        rotation.setRepeatCount(Animation.INFINITE);
        progressCircleImageView.startAnimation(rotation);

        ImageView buttonAdd = (ImageView)findViewById(R.id.text_view_address_choose_add);
        LinearLayout buttonBack = (LinearLayout)findViewById(R.id.layout_button_back_address_choose);
        buttonAdd.setEnabled(false);
        buttonBack.setEnabled(false);

        // Load restaurants.
        GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(this);
        getRestaurantsTask.Execute();
    }

    /**
     * CLEAR_TOP closes any screens above an existing RestaurantListActivity, and finish() removes
     * this screen in case no such instance exists.
     */
    public void RestaurantsLoadingEndUI() {
        Intent intent = new Intent(this, RestaurantListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
        finish();
    }

    /**
     * The dialog's OK slot carries the cancel label and moves on to the restaurant list anyway,
     * while its cancel slot carries the retry label and starts a new GetRestaurantsTask with the
     * loading overlay still showing.
     */
    public void ShowDialogConnection() {
        // Get resources.
        ResourceMng resMng = ResourceMng.getInstance(this);

        MyDialog dialog = new MyDialog(this, true);
        dialog.SetTitleText(resMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"));
        dialog.SetContentText(resMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"));

        MyDelegate delegateRetry = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(AddressChooseActivity.this);
                getRestaurantsTask.Execute();
            }
        };

        MyDelegate delegateCancel = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                RestaurantsLoadingEndUI();
            }
        };

        dialog.SetButtonOkText(resMng.GetString(R.string.dialog_cancel, "dialog_cancel"));
        dialog.SetButtonCancelText(resMng.GetString(R.string.dialog_retry, "dialog_retry"));
        dialog.SetCancelDelegate(delegateRetry);
        dialog.SetOkDelegate(delegateCancel);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the normal-mode add flow is watched: backing out of adding (RESULT_CANCELED on
        // request 2) closes this screen too, for example when it opened the add screen itself
        // because the list was empty. Results for request 1 are ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
            }
        }
    }

    /**
     * Texts are looked up through ResourceMng by resource id plus key name.
     */
    private void SetInitialStrings() {
        TextView screenTitleTextView = (TextView) this.findViewById(R.id.text_view_add_address_screen_title);
        TextView internetIssueTextView = (TextView) this.findViewById(R.id.text_view_address_choose_message);
        TextView findRestaurantsTextView = (TextView) this.findViewById(R.id.text_view_finding_restaurants);

        // Get resources.
        ResourceMng resMng = ResourceMng.getInstance(this);

        // Set string values to UI controls.
        screenTitleTextView.setText(resMng.GetString(R.string.screen_choose_address_title, "screen_choose_address_title"));
        internetIssueTextView.setText(resMng.GetString(R.string.internet_issue_no_connection, "internet_issue_no_connection"));
        findRestaurantsTextView.setText(resMng.GetString(R.string.screen_restaurant_list_finding_restaurants, "screen_restaurant_list_finding_restaurants"));
    }

    /**
     * Set in onCreate from the presence of finish_after_create_address.
     */
    Boolean mFinishAfterCreateAddress = false;
}
