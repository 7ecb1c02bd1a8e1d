/*
 * Keeps a client's personal details and saved addresses in step between the device and a web
 * page's local storage, using one hidden WebView shared by all activities built on this class.
 * When that page finishes loading, onCreate either pulls the web data onto the device, or first
 * pushes the device data to the web, clears the local copies and then pulls. Data crosses in both
 * directions as JSON text through two page functions called with evaluateJavascript. The lifecycle
 * callbacks also track, in static fields, whether the app is in the foreground and which activity
 * resumed last.
 */
package com.brivolio.clientapp.Screens;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.BuildConfig;
import com.brivolio.clientapp.EventMng.EventMng;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.ResourceMng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.Set;

public class BaseActivity extends Activity {

    /**
     * Filled in onCreate before super.onCreate runs, so subclasses can use it from their own
     * onCreate onwards.
     */
    public ResourceMng mResMng = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resource management should always be initialized before drawing the application!
        mResMng = ResourceMng.getInstance(this);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The guard is needed because setWebContentsDebuggingEnabled exists only from KitKat
            // (API 19); inspection of the page is then on in debug builds and off in release
            // builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        // Each activity instance takes its own reference from the singleton accessor, unlike the
        // static WebView below.
        mEventMng = EventMng.getInstance(this);

        //Lets create the WebView whose local storage is used to store and retrieve the client information
        if (mCommunicationWebView == null){
            //Create the WebView
            mCommunicationWebView = new WebView(this);

            //Configure the WebView
            WebSettings webSettings = mCommunicationWebView.getSettings();
            // JavaScript must be on for the evaluateJavascript calls in the two sync methods to
            // run the page's functions.
            webSettings.setJavaScriptEnabled(true);
            // DOM storage must be on, because the page keeps the client data in its local storage.
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);

            //Load the url
            mCommunicationWebView.loadUrl("https://www.ordering.example/mobile/client.html");

            //Configure the web client
            mCommunicationWebView.setWebViewClient(new WebViewClient() {
                // The sync starts here and not in onCreate, because the page's functions exist
                // only once the page has loaded.
                @Override
                public void onPageFinished(final WebView view, String url) {
                    //The page is loaded, the web storage can be accessed now
                    PersonalData personalData = PersonalData.getInstance(BaseActivity.this);
                    AddressMng addressMng = AddressMng.getInstance(BaseActivity.this);
                    // The web copy is the source only when the device holds no email and no old
                    // addresses. For example, an empty email with 0 old addresses pulls straight
                    // away; a saved email or even 1 old address pushes first, clears, then pulls.
                    if (personalData.GetEmail().isEmpty() && addressMng.GetOldAddressList().size() <= 0 ){
                        //Load the info from the browser
                        syncWebStorageToDevice();
                    }else {
                        //Send the info from the device to the web storage
                        //copy all the information to the PersonalData and Address management
                        PersonalData.mFirstName = personalData.GetFirstName();
                        // syncDeviceStorageToWeb reads these static fields and GetAddressList, not
                        // the saved values, so both copies must be made before the push starts.
                        PersonalData.mLastName = personalData.GetLastName();
                        PersonalData.mEmail = personalData.GetEmail();
                        PersonalData.mPhone = personalData.GetPhone();

                        //Get each individual addresses
                        addressMng.SetAddressList(addressMng.GetOldAddressList());

                        //get ready for cleaning the local information
                        MyDelegate clearLocalDelegate = new MyDelegate() {
                            @Override
                            public void Execute(Object... param) {
                                // Runs only after the push script has returned a result. Erasing
                                // the saved fields and the old address list means the next page
                                // load takes the pull-only branch.
                                personalData.SaveFirstName("");
                                personalData.SaveLastName("");
                                personalData.SaveEmail("");
                                personalData.SavePhone("");
                                addressMng.ClearOldAddressList();
                                //load the web storage and continue
                                syncWebStorageToDevice();
                            }
                        };

                        //Now copy the local information to the browser
                        syncDeviceStorageToWeb(clearLocalDelegate);
                    }
                }
            });
        }
    }

    //We store here information of the previous activity
    public static String mPreviousActivity = "";
    /**
     * Static, so it is shared by every activity. It is true from any resume until the stop of the
     * activity that resumed last.
     */
    public static Boolean mIsAppStarted = false;

    @Override
    protected void onResume() {
        mIsAppStarted = true;
        PersonalData personalData = PersonalData.getInstance(BaseActivity.this);
        personalData.SetAppIsStarted(true);
        // "" + getClass() yields text such as "class <full class name>", which onStop compares
        // against its own class.
        mPreviousActivity = "" + getClass();
        super.onResume();

        // While this flag stays set, each activity finishes as soon as it resumes. The one beneath
        // it then resumes and finishes as well.
        if (personalData.GetCloseAllActivities()){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // When moving from activity A to B, B's onResume runs before A's onStop, so
        // mPreviousActivity already names B and A's stop leaves the app marked as started. The
        // flags clear only when the last resumed activity stops.
        if (mPreviousActivity.contentEquals("" + getClass())) {
            mIsAppStarted = false;
            PersonalData personalData = PersonalData.getInstance(BaseActivity.this);
            personalData.SetAppIsStarted(false);
        }
        super.onStop();
    }

    public EventMng mEventMng;
    /**
     * Static and created only by the first onCreate that finds it null. Later activities reuse the
     * page already loaded, and their onCreate does not trigger a new sync.
     */
    protected static WebView mCommunicationWebView;

    /**
     * Pulls the page's stored client data into PersonalData and AddressMng. The WebView is touched
     * on the UI thread, and the result arrives later in the callback.
     */
    public void syncWebStorageToDevice(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Calculate the app version
                String appVersion = "1.1.90";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // versionName replaces the fallback literal only when the package lookup
                    // succeeds.
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String platform = "'android'";
                String appVersionWrapped = "'"+appVersion+"'";
                // For a version name of 2.0 this builds loadDataFromLocalStorage('android','2.0').
                // The version is quoted but not escaped.
                final String script = "loadDataFromLocalStorage(" + platform + "," + appVersionWrapped + ")";
                mCommunicationWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String clientDataStr) {
                        // evaluateJavascript reports a null or undefined script result as the text
                        // "null", so both Java null and that text mean there is nothing to load.
                        if (clientDataStr != null && !clientDataStr.contentEquals("null")){
                            PersonalData.getInstance(BaseActivity.this);
                            AddressMng addressMng = AddressMng.getInstance(BaseActivity.this);

                            JsonParser parser = new JsonParser();
                            JsonObject clientData = null;

                            try {

                                //The result comes as a JSON string literal: decode it once, then parse its text
                                String clientDataAdjusted = parser.parse(clientDataStr).getAsString();
                                // The raw value looks like "{\"email\":\"x\"}", quotes included.
                                // The first parse yields the text {"email":"x"}, and the second
                                // parse turns that text into the object.
                                clientData = parser.parse(clientDataAdjusted).getAsJsonObject();
                            } catch (JsonSyntaxException | IllegalStateException e) {
                                // Text that is no JSON object leaves the device's data as it is
                                e.printStackTrace();
                                return;
                            }

                            //Get personal information
                            String firstName = "", lastName = "", email = "", phone = "";
                            // The personal fields are optional; any that are missing default to an
                            // empty string.
                            if (clientData.has("firstName"))
                                firstName = clientData.get("firstName").getAsString();
                            if (clientData.has("lastName"))
                                lastName = clientData.get("lastName").getAsString();
                            if (clientData.has("email"))
                                email = clientData.get("email").getAsString();
                            if (clientData.has("phone"))
                                phone = clientData.get("phone").getAsString();

                            // Set unconditionally, so a field missing from the web data clears the
                            // value held on the device.
                            PersonalData.mFirstName = firstName;
                            PersonalData.mLastName = lastName;
                            PersonalData.mEmail = email;
                            PersonalData.mPhone = phone;


                            //get each individual addresses
                            JsonObject addressesJson = clientData.get("addresses").getAsJsonObject();
                            // "addresses" must be present and be an object. Each key is an address
                            // name and each value holds that address's fields.
                            Set<Map.Entry<String, JsonElement>> addrJsonList =  addressesJson.entrySet();
                            for (Map.Entry<String, JsonElement> addrEntry : addrJsonList){

                                JsonObject addrJson = addrEntry.getValue().getAsJsonObject();

                                // city, street, latitude, longitude, zipcode, bloc, intercom,
                                // floor, apartment and moreAddress are read without checks, unlike
                                // skipped.
                                String city = addrJson.get("city").getAsString();
                                String street = addrJson.get("street").getAsString();
                                double latitude = addrJson.get("latitude").getAsDouble();
                                double longitude = addrJson.get("longitude").getAsDouble();
                                Boolean skipped = false;
                                // A missing skipped key throws here, and the fallback then finds
                                // null and leaves the value false. The fallback reads the element
                                // as text and takes true only for exactly "true".
                                try {
                                    skipped = addrJson.get("skipped").getAsBoolean();
                                }catch (Exception e){
                                    //There was an exception!, try parsing as string
                                    JsonElement skippedStr = addrJson.get("skipped");
                                    if (skippedStr != null && skippedStr.getAsString().contentEquals("true")){
                                        skipped = true;
                                    }
                                }
                                String zipcode = addrJson.get("zipcode").getAsString();
                                String bloc = addrJson.get("bloc").getAsString();
                                String intercom = addrJson.get("intercom").getAsString();
                                String floor = addrJson.get("floor").getAsString();
                                String apartment = addrJson.get("apartment").getAsString();
                                String moreAddress = addrJson.get("moreAddress").getAsString();
                                String selectedAddressName = null;
                                // The current address code belongs to the client object, not to
                                // the entry, so it is the same for every address in the loop.
                                if (clientData.has("currentAddressCode")) {
                                    selectedAddressName = clientData.get("currentAddressCode").getAsString();
                                }

                                //create the local address object.
                                Address address = new Address();
                                // The JSON key becomes the name, which is what currentAddressCode
                                // is compared against below.
                                address.SetName(addrEntry.getKey());
                                address.SetCity(city);
                                address.SetAddress(street);
                                address.SetLatitude(latitude);
                                address.SetLongitude(longitude);
                                address.SetPinSkipped(skipped);
                                address.SetZip(zipcode);
                                address.SetSpecialInstructions(moreAddress);

                                // Empty optional parts are left unset on the Address. The push
                                // side writes a null part back as "", so an empty part survives a
                                // round trip.
                                if(!bloc.isEmpty())
                                    address.SetBloc(bloc);
                                if(!intercom.isEmpty())
                                    address.SetIntercom(intercom);
                                if(!floor.isEmpty())
                                    address.SetFloor(floor);
                                if(!apartment.isEmpty())
                                    address.SetApartment(apartment);

                                //Save the address
                                addressMng.SaveAddress(address);
                                //Is this the selected address?
                                if (selectedAddressName != null && selectedAddressName.contentEquals(address.GetName())){
                                    // Only a name that matches changes the current address and
                                    // marks the reference location as an address; if no entry
                                    // matches, both keep their old values.
                                    addressMng.SaveCurrentAddressName(address.GetName());
                                    addressMng.SetReferenceLocationIsAddress(true);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Serialises the static PersonalData fields and the AddressMng address list into one JSON
     * object and hands it to the page's saveDataToLocalStorage. finishDelegate may be null.
     */
    public void syncDeviceStorageToWeb(final MyDelegate finishDelegate){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PersonalData personalData = PersonalData.getInstance(BaseActivity.this);
                AddressMng addressMng = AddressMng.getInstance(BaseActivity.this);

                JsonObject clientData = new JsonObject();
                JsonObject addresses = new JsonObject();

                // Without an email, no personal fields are sent, and the object carries only the
                // addresses and possibly currentAddressCode.
                if (!PersonalData.mEmail.isEmpty()) {

                    // These are static fields read through the instance, so they are the same
                    // values tested just above.
                    clientData.addProperty("firstName", personalData.mFirstName);
                    clientData.addProperty("lastName", personalData.mLastName);
                    clientData.addProperty("phone", personalData.mPhone);
                    clientData.addProperty("email", personalData.mEmail);
                }

                for (Address addressInstance : addressMng.GetAddressList()) {

                    JsonObject address = new JsonObject();
                    address.addProperty("city", addressInstance.GetCity());
                    address.addProperty("street", addressInstance.GetAddress());
                    address.addProperty("latitude", addressInstance.GetLatitude());
                    address.addProperty("longitude", addressInstance.GetLongitude());
                    address.addProperty("skipped", addressInstance.GetPinSkipped());
                    address.addProperty("zipcode", addressInstance.GetZip());
                    address.addProperty("bloc", ((addressInstance.GetBloc() != null) ? addressInstance.GetBloc() : ""));
                    address.addProperty("intercom", ((addressInstance.GetIntercom() != null) ? addressInstance.GetIntercom() : ""));
                    address.addProperty("floor", ((addressInstance.GetFloor() != null) ? addressInstance.GetFloor() : ""));
                    address.addProperty("apartment", ((addressInstance.GetApartment() != null) ? addressInstance.GetApartment() : ""));
                    address.addProperty("moreAddress", addressInstance.GetSpecialInstructions());
                    // currentAddressCode is added only when the reference location is an address
                    // and this entry's name equals the current address name.
                    if(addressMng.GetReferenceLocationIsAddress() && addressInstance.GetName().contentEquals(addressMng.GetCurrentAddressName()))
                        clientData.addProperty("currentAddressCode", addressInstance.GetName());
                    //Let's put false for now, no information is provided yet
                    JsonObject deliveryAreasInfo = new JsonObject();
                    deliveryAreasInfo.addProperty("outsideDelivery", false);
                    address.add("deliveryAreasInfo", deliveryAreasInfo);

                    String addressName = addressInstance.GetName();
                    // Entries are keyed by name, so a later address with the same name replaces an
                    // earlier one in the JSON.
                    addresses.add(addressName, address);
                }

                String appVersion = "1.1.90";
                try {
                    PackageInfo pInfo = BaseActivity.this.getPackageManager().getPackageInfo(BaseActivity.this.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                clientData.add("addresses", addresses);
                String platform = "'android'";
                String appVersionWrapped = "'"+appVersion+"'";
                //Escape the JSON so it stays a single-quoted JS string literal
                String clientDataEscaped = clientData.toString().replace("\\", "\\\\").replace("'", "\\'");
                // For example: saveDataToLocalStorage('{"addresses":{}}','android','2.0').
                String scriptData = "saveDataToLocalStorage('"+ clientDataEscaped +"',"+ platform + "," +appVersionWrapped+")";

                mCommunicationWebView.evaluateJavascript(scriptData, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // This tests for Java null only. A script that returns nothing still
                        // delivers the text "null", and the delegate runs.
                        if (s != null) {
                            if (finishDelegate != null)
                                finishDelegate.Execute();
                        }
                    }
                } );
            }
        });
    }

}
