/*
 * Bridges a Cocos2d-x native game to Android services and a few libraries. Native code sends a
 * JSON command to callOut36207542CalvetraGame89352758, which branches on its integer functionName.
 * Each branch either performs an action (clipboard, browser, dialer, SMS, vibration, permission
 * request, Chartboost interstitials, in-app purchases) or answers back through the native method
 * nativeCall36207542CalvetraGame89352758 with a reply code and a string. Reply codes do not always
 * match request codes: command 9 answers under 5, 11 under 15 and 29 under 21. The static helpers
 * reach the activity through the static mainActivity field, which onCreate sets only for the
 * task-root instance, so commands depend on onCreate having run first. The lifecycle overrides
 * forward each event to Chartboost, and results and destruction also go to the shared IAP manager.
 */
package com.calvetra.game;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.iap.IAPManagerCalvetraGame;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalvetraGameGame extends Cocos2dxActivity  {

    //Private Fields
    private static final String TAG = "CalvetraGameGame";
    /**
     * Request code for the READ_PHONE_STATE request sent by command 24; onRequestPermissionsResult
     * matches the system's reply against it.
     */
    private static final int PERMISSION_READ_STATE = 0;

    //Main Activity
    public static CalvetraGameGame mainActivity36207542CalvetraGame89352758;
    /**
     * Shared by every instance because it is static, and created only by the task-root instance in
     * onCreate; it stays null until such an instance exists, which is why onActivityResult and
     * onDestroy check it.
     */
    private static IAPManagerCalvetraGame iapManager;

    public static int ACCOUNT_KIT_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false) ;

        //Core Game
        super.onCreate(savedInstanceState) ;

        // A non-root instance returns here after the base setup, so it neither replaces the static
        // activity reference nor creates a second IAP manager.
        if (!isTaskRoot()) return;
        mainActivity36207542CalvetraGame89352758 = this;

        setScreenOn(true);

        //IAP Framework
        iapManager = new IAPManagerCalvetraGame(mainActivity36207542CalvetraGame89352758);
        iapManager.onCreate();

        // Khoi tao quang cao
        Chartboost.startWithAppId(mainActivity36207542CalvetraGame89352758,"YOUR_CHARTBOOST_APP_ID","YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(mainActivity36207542CalvetraGame89352758);
    }

    // Always keeps the screen on; the flag is never cleared
    protected void setScreenOn(boolean on) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Implemented in the game's native library; every reply to native code goes through here as a
     * numeric code plus a string, e.g. code 5 with "1" for a live connection.
     */
    public native void nativeCall36207542CalvetraGame89352758(int functionName,final String stringValue);


    /**
     * Expects an object with an integer "functionName" and an array "params"; a missing or
     * mistyped key throws JSONException, which is logged, and the command is dropped. Clipboard
     * and IAP work are posted with runOnUiThread, while the other branches run on the calling
     * thread. An unknown code matches no branch and does nothing.
     */
    public static void callOut36207542CalvetraGame89352758(final String json) {

        Log.e(TAG, "CALL OUT 36207542CalvetraGame89352758 ***********: ");
        try {
            JSONObject command = new JSONObject(json);
            final int functionName = command.getInt("functionName");
            final JSONArray params = command.getJSONArray("params");

            // Command 1 replies under code 1 with the telephony device id followed by the build
            // serial.
            if (functionName == 1) {
                // device id
                mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(functionName,CalvetraGameGame.getUniqueDeviceId36207542CalvetraGame89352758());
            } else if(functionName == 2) {
                // Command 2 replies under code 2 with the "1" or "0" decided by getCarrier.
                mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(functionName, CalvetraGameGame.getCarrier());
            } else if(functionName == 3) {
                // Copy text to clipboard
                mainActivity36207542CalvetraGame89352758.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // params[0] holds the text to copy, and it is placed on the clipboard
                            // as plain text.
                            String orderId = params.getString(0);
                            ClipboardManager cmb = (ClipboardManager) mainActivity36207542CalvetraGame89352758.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Đã copy", orderId));

                        } catch (Exception e) {
                            Log.e(TAG, "exception", e);
                        }
                    }
                });
            } else if(functionName == 4) {
                // Load the IAP item list
                mainActivity36207542CalvetraGame89352758.runOnUiThread(new Runnable() {
                    public void run() {
                        // Command 4 only triggers the manager's item-list request; any answer to
                        // the game comes from the manager, not from this branch.
                        iapManager.getListItem36207542CalvetraGame89352758();
                    }
                });
            } else if(functionName == 5) {
                // Command 5 opens params[0] with ACTION_VIEW, so any URI a system app can handle
                // works, such as a web page.
                String url = params.getString(0);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mainActivity36207542CalvetraGame89352758.startActivity(i);
            }  else if(functionName == 7) {
                // no action

            } else if(functionName == 8) {
                // The item index arrives as a string and is parsed here; e.g. params ["2"] passes
                // 2 to purchaseItem on the UI thread.
                final int idx = Integer.parseInt(params.getString(0));

                // functionName = 8 -> Thuc hien mua idx item
                mainActivity36207542CalvetraGame89352758.runOnUiThread(new Runnable() {
                    public void run() {
                        iapManager.purchaseItem36207542CalvetraGame89352758(idx);
                    }
                });
            } else if(functionName == 9) {
                //functionName = 9 -> Check Connection
                if(checkConnection36207542CalvetraGame89352758(mainActivity36207542CalvetraGame89352758)) {
                    // Command 9 answers under code 5: "1" when Wi-Fi, mobile or the active network
                    // reports connected, otherwise "0".
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(5,"1");
                } else {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(5,"0");
                }
            } else if(functionName == 10) {
                //functionName = 10 -> Check Ram

                if(getMemoryInfomation36207542CalvetraGame89352758(mainActivity36207542CalvetraGame89352758)) {
                    // Command 10 answers under code 10: "1" when getMemoryInfomation finds more
                    // than 700 MB of total RAM.
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(10,"1");
                } else {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(10,"0");
                }
            } else if(functionName == 11) {
                //functionName = 11 -> Check Releases
                String release = Build.VERSION.RELEASE;
                System.out.println("ANDROID version : "+release);
                // Command 11 answers under reply code 15 with the release string as reported, e.g.
                // "8.1.0".
                mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(15,release);

            } else if(functionName == 12) {
                //functionName = 12 -> Vibrate for 800 milliseconds
                Vibrator v = (Vibrator) mainActivity36207542CalvetraGame89352758.getSystemService(Context.VIBRATOR_SERVICE);
                // The argument is in milliseconds, so this is a single 800 ms buzz.
                v.vibrate(800);
            } else if (functionName == 13) {
                // Command 13 expects the message at params[0] and the phone number at params[1].
                mainActivity36207542CalvetraGame89352758.sendSMS36207542CalvetraGame89352758(params);

            } else if(functionName == 15) {
                params.getString(0);
            } else if(functionName == 16) {
                // Lấy package của app
                String packageName = mainActivity36207542CalvetraGame89352758.getPackageName();
                String versionName;
                try {
                    // Command 16 sends 16 with the package name and 17 with the version name, then
                    // 4 with the tablet flag, all synchronously. Reply 14 with the advertising id
                    // arrives later from a background thread, so the game cannot count on it
                    // before reply 4.
                    final PackageInfo pInfo = mainActivity36207542CalvetraGame89352758.getPackageManager().getPackageInfo(packageName, 0);
                    versionName = pInfo.versionName;

                    System.out.println("Package Name : "+packageName);
                    System.out.println("Version : "+versionName);

                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(16,packageName);
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(17,versionName);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // getAdvertisingIdInfo blocks while it talks to Google Play services, so it runs
                // on AsyncTask's shared executor. When the id is null or the service cannot be
                // reached, no reply 14 is sent at all.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity36207542CalvetraGame89352758.getApplicationContext());

                            final String id = adInfo != null ? adInfo.getId() : null;
                            if(id != null ) {
                                mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(14, id);
                                Log.e(TAG, "Advertiser ID: " + id);
                            }

                        } catch (IOException | GooglePlayServicesNotAvailableException| GooglePlayServicesRepairableException e) {
                            // Failed to connect to Google Play services or problem with service
                        }
                    }
                });
                // Check Device is Tablet
                if (checkIsTablet()) {
                    // Reply code 4 carries "1" for a tablet and "0" otherwise, based on the screen
                    // diagonal computed in checkIsTablet.
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(4, "1");
                } else {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(4, "0");
                }
            }  else if(functionName == 17) {
                String pNumber = params.getString(0);
                // Command 17 opens the dialer with params[0] filled in through a tel: URI; the
                // user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pNumber));
                mainActivity36207542CalvetraGame89352758.startActivity(intent);
            }  else if(functionName == 18) {
                try {

                    Log.e(TAG,"/data/data/" + mainActivity36207542CalvetraGame89352758.getPackageName() + "/files/screenshot.png");
                    // The native side must have written screenshot.png into the app's files
                    // directory before sending command 18. Any exception gives reply 18 with "0";
                    // if insertImage returns null, Uri.parse throws on it, so that also answers
                    // "0".
                    Bitmap bitmap = BitmapFactory.decodeFile("/data/data/" + mainActivity36207542CalvetraGame89352758.getPackageName() + "/files/screenshot.png");

                    String path = MediaStore.Images.Media.insertImage(mainActivity36207542CalvetraGame89352758.getContentResolver(),
                            bitmap, "Title", "Description");

                    Uri myUri = Uri.parse(path);

                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(18,"1");
                } catch (Exception e) {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(18,"0");
                }

            } else if(functionName == 21) {

                // Command 21 only logs the first params object as JSON text; nothing is sent
                // anywhere.
                String jsTags = params.getJSONObject(0).toString();

                Log.d("ONESIGNAL","Send OneSignal Tags: "+ jsTags);
            } else if(functionName == 23) {

                // Command 23 reports under code 3 whether READ_PHONE_STATE is granted. Command 24
                // asks for it, but the outcome is not sent to native code, so the game has to send
                // 23 again to learn it.
                if ((ContextCompat.checkSelfPermission(mainActivity36207542CalvetraGame89352758,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))    {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(3, "1");
                } else {
                    mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(3, "0");
                }
            } else if(functionName == 24) {
                ActivityCompat.requestPermissions(mainActivity36207542CalvetraGame89352758, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_STATE);
            } else if(functionName == 27) {
                // load Ads
                Chartboost.cacheInterstitial("Default");
            } else if(functionName == 28) {
                // Show Ads
                Chartboost.showInterstitial("Default");
            }  else if(functionName == 29) {
                // Get device name
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String deviceName;
                // The check avoids repeating the maker's name: manufacturer "Google" with model
                // "Pixel 3" gives "Google Pixel 3", while a model already starting with the
                // manufacturer is used alone. startsWith is case-sensitive.
                if (model.startsWith(manufacturer)) {
                    deviceName = model;
                } else {
                    deviceName = manufacturer + " " + model;
                }

                // Command 29 replies under code 21.
                mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(21,deviceName);

            }


        } catch (JSONException e) {
            Log.e(TAG, "exception", e);

        }

    }

    /**
     * Returns null instead of throwing when the string is not a valid JSON object.
     */
    public static Bundle jsonStringToBundleParser36207542CalvetraGame89352758(String str) {
        try {
            return jsonToBundle36207542CalvetraGame89352758(toJsonObject36207542CalvetraGame89352758(str));
        } catch (JSONException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public static JSONObject toJsonObject36207542CalvetraGame89352758(String str) throws JSONException {
        return new JSONObject(str);
    }

    /**
     * Every value is stored as a string, because getString coerces other types to text; e.g.
     * {"level":3,"vip":true} yields "3" and "true". Nested objects and arrays become their JSON
     * text.
     */
    public static Bundle jsonToBundle36207542CalvetraGame89352758(JSONObject jobj) throws JSONException {

        Bundle bundle = new Bundle();

        // Convert strings
        Iterator<String> iter = jobj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = jobj.getString(key);
            bundle.putString(key, value);
        }

        return bundle;
    }

    /**
     * Checks Wi-Fi first, then mobile, then the active network, and returns on the first connected
     * one; it returns false only when all three are absent or disconnected.
     */
    public static boolean checkConnection36207542CalvetraGame89352758(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final android.net.NetworkInfo wifi = conMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            return true;
        }

        final android.net.NetworkInfo mobile = conMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {
            return true;
        }

        final android.net.NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;

        }

        return false;
    }

    /**
     * Reads only the first line of /proc/meminfo, the MemTotal line, and keeps the last run of
     * digits in it as kB. For example "MemTotal: 1923844 kB" gives 1923844 / 1024 = 1878 MB, which
     * is above 700, so the result is true. An IOException gives false.
     */
    public static boolean getMemoryInfomation36207542CalvetraGame89352758(Context context) {

        String line = "";
        double totalRAM = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();

            // Regex for integer values
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            String value = "";

            while (m.find()) {
                value = m.group(1);
            }

            reader.close();
            totalRAM = Long.parseLong(value);
            // The cast truncates, so 716799 kB becomes 699 MB and fails the strictly-greater test
            // against 700.
            long ramMB = (long) (totalRAM / 1024);

            Log.d(TAG, "Ram : " + Long.toString(ramMB));

            return ramMB > 700;
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls the base activity first and then forwards the same event
        // to Chartboost.
        Chartboost.onStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }

    @Override
    protected void onDestroy() {
       // Null when no instance ever got past the task-root check in onCreate; a second,
       // non-root instance leaves the shared manager to the first.
       if( iapManager !=null && mainActivity36207542CalvetraGame89352758 == this) {
           iapManager.onDestroy();
       }
        super.onDestroy();
        // Chartboost is told after the base onDestroy and after the IAP manager has been released.
        Chartboost.onDestroy(this);

    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise continue as normal.
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first; the IAP manager then sees every result,
        // whatever its request code.
        if(iapManager !=null) iapManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Opens the messaging app with the number and body filled in, without sending anything. A
     * missing params entry throws JSONException, which is printed, and no screen opens; a failure
     * to start the activity is printed the same way.
     */
    public void sendSMS36207542CalvetraGame89352758(JSONArray params){
        try {
            String pNumber = params.getString(1);
            String message = params.getString(0);

            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", pNumber);
                sendIntent.putExtra("sms_body", message);
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * getDeviceId requires READ_PHONE_STATE, which commands 23 and 24 check and request. If it
     * returns null, string concatenation gives the text "null" followed by the serial.
     */
    public static String getUniqueDeviceId36207542CalvetraGame89352758() {
        TelephonyManager tManager = (TelephonyManager) mainActivity36207542CalvetraGame89352758.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Log.v(TAG, "************* DEVIDE ID ***********" + tManager.getDeviceId());
        return tManager.getDeviceId() + android.os.Build.SERIAL;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
        // Only PERMISSION_READ_STATE is matched; replies for any other request code fall through
        // with no action.
        switch (requestCode) {
            case PERMISSION_READ_STATE:
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }


    /**
     * Starts at "1" and keeps it whenever no decision is reached or any exception occurs. A
     * two-letter SIM country decides first: "vn" gives "1", anything else, e.g. "US" lowered to
     * "us", gives "0". If there is none, a CDMA phone gets "1", and other phones fall back to a
     * two-letter network country checked the same way.
     */
    private static String getCarrier() {
        String carrier = "1";
        try {
            TelephonyManager telManager = (TelephonyManager) mainActivity36207542CalvetraGame89352758.getSystemService(TELEPHONY_SERVICE);

            String simCountryIso = telManager.getSimCountryIso();

            if (simCountryIso != null && simCountryIso.length() == 2) { // SIM country code is available
                String simCountry = simCountryIso.toLowerCase(Locale.US);
                if (simCountry.equals("vn")) {
                    carrier = "1";
                    Log.e(TAG, "Carrier VN");
                } else {
                    carrier = "0";
                }
            } else if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                if (simCountryIso.toLowerCase(Locale.US).equals("vn")) {
                    carrier = "1";
                    Log.e(TAG, "Carrier VN");
                } else
                    // The SIM code is already known to be unusable, so no country is known.
                    carrier = "1";
            } else {
                String networkCountry = telManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    String netCountry = networkCountry.toLowerCase(Locale.US);
                    if (netCountry.equals("vn")) {
                        carrier = "1";
                        Log.e(TAG, "Carrier VN");
                    } else
                        carrier = "0";
                }
            }
        } catch (Exception e) {
        }

        return carrier;
    }

    /**
     * Converts the pixel sizes to inches with the per-axis dpi. For example, 1200x1920 at 240 dpi
     * gives 5 by 8 inches and a 9.4-inch diagonal, so it is a tablet. 1080x1920 at 440 dpi gives
     * about 2.45 by 4.36 inches and a 5.0-inch diagonal, so it is not. A diagonal of exactly 7.0
     * inches counts as a tablet.
     */
    private static boolean checkIsTablet() {
        Display display = mainActivity36207542CalvetraGame89352758.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        return diagonalInches >= 7.0;
    }


    /**
     * Launches CalvetraGameCreator from the main activity, so it needs onCreate to have set the
     * static reference first.
     */
    public static void startCreatorActivity36207542CalvetraGame89352758() {
        Intent intent = new Intent(mainActivity36207542CalvetraGame89352758,CalvetraGameCreator.class);
        mainActivity36207542CalvetraGame89352758.startActivity(intent);
    }
}
