/*
 * Loads and shows interstitial ads from AdMob, Facebook or Unity Ads, and keeps daily per-tag
 * counts of shows and clicks in the "guidelines" shared preferences. The network is picked by
 * comparing adNetwork with network names read from those preferences. Callers set the network with
 * setAdNetwork and run initPreferences before anything else, because the date separator, empty
 * string and network names are only filled in there. The plain path is loadAd, then isAdReady and
 * showAd; loadAdWithReward instead shows the ad as soon as it loads. When a reward is nonzero, the
 * show step first starts grin for a result, and onActivityResult then calls showPendingAd to
 * display the ad.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Everything is static, so each field is process-wide state shared by all activities, and the most
 * recent load call decides which activity, tag and ad objects later calls use.
 */
public class AdManager {
    /**
     * Set to "-" in initPreferences and removed from java.sql.Date strings, so each day key holds
     * the date as yyyymmdd.
     */
    private static String dateSeparator;
    private static String emptyString;
    public static com.google.android.gms.ads.InterstitialAd admobAd;
    public static String adTag;
    public static String unityPlacementId ="";
    public static String gameId ="";
    private static Activity currentActivity;
    private static SharedPreferences prefs;
    private static Context toastContext;
    /**
     * Counts load calls in this process; isAdReady returns false while it is still 0.
     */
    private static int loadCount;
    private static String errorSuffix;
    public static String exitTag;
    /**
     * Lower-cased value from setAdNetwork; the load, ready, show and destroy methods compare it
     * with admobType, facebookType and unityType to choose a branch.
     */
    private static String adNetwork;
    private static String unityType;
    private static String admobType;
    private static String facebookType;
    private static String resetValue;
    private static com.google.android.gms.ads.InterstitialAd rewardAdmobAd;
    public static String rewardAdTag;
    public static String rewardPlacementId ="";
    public static String rewardGameId ="";
    private static AdRequest admobRequest;
    /**
     * Activity passed to showAd; it is the one that starts grin when a reward is given.
     */
    private static Activity showActivity;
    private static Context appContext;
    public static String lastAdTag;
    /**
     * Parsed in initPreferences and used both to start grin and to recognise its result in
     * onActivityResult.
     */
    private static int requestCode;
    /**
     * True when the show began in showLoadedAd and false when it began in showAd; showPendingAd
     * uses it to choose between the reward ad objects and the plain ones.
     */
    private static boolean fromLoadCallback;
    private static InterstitialAd facebookAd;
    private static InterstitialAd rewardFacebookAd;
    /**
     * Only the argument is lower-cased, so it matches a stored network name only if that name is
     * lower case as well.
     */
    public static void setAdNetwork(String value){
        adNetwork=value.toLowerCase();
    }
    /**
     * The block runs only while facebookType is null; its getString defaults to the empty string,
     * so after the first run it is non-null and later calls skip the whole block.
     */
    public static void initPreferences(Activity activity){
        if(facebookType==null){
            prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
            loadCount=0;
            emptyString="";
            errorSuffix=prefs.getString("kanishta",emptyString);
            resetValue=prefs.getString("reset",emptyString);
            facebookType=prefs.getString("postscript",emptyString);
            admobType=prefs.getString("focal",emptyString);
            unityType=prefs.getString("noble",emptyString);
            // Falls back to the "reset" string when "baskets" is absent; a value that is not a
            // whole number makes parseInt throw NumberFormatException, and nothing here catches
            // it.
            requestCode=Integer.parseInt(prefs.getString("baskets",resetValue));
            dateSeparator="-";
        }
    }
    /**
     * Returns today's show count for tag. java.sql.Date.toString gives yyyy-mm-dd, and removing
     * the separator gives yyyymmdd, so the key is "minolta" + yyyymmdd + tag, the same key showAd
     * and showLoadedAd increment. A day or tag with no record returns 0. It needs initPreferences
     * first, because emptyString and dateSeparator are null before that.
     */
    public static long getImpressions(Activity activity,String tag){
        String key=String.join(emptyString,"minolta",
                new Date(System.currentTimeMillis()).toString().replace(dateSeparator,emptyString),
                tag);
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        return prefs.getLong(key,0);
    }
    /**
     * Same scheme as getImpressions with the prefix "downward", which is the key the click and
     * finish listeners increment.
     */
    public static long getClicks(Activity activity,String tag){
        String key=String.join(emptyString,"downward",
                new Date(System.currentTimeMillis()).toString().replace(dateSeparator,emptyString),
                tag);
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        return prefs.getLong(key,0);
    }
    /**
     * Records one more load for adTag and decides whether an interstitial should be shown on this
     * load. The load count is kept permanently, not per day. A null Long argument throws
     * NullPointerException on unboxing, and a periodicity of 0 makes the % throw
     * ArithmeticException.
     */
    public static Boolean shouldShowInterstitial(Activity activity,
                                                 String adTag,Long minLoads,Long periodicity,Long maxImpressions){
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        String loadKey=String.join(emptyString,"attacker",adTag);
        // Local variable, separate from the static loadCount; it is stored under a fixed prefix
        // plus adTag, so it persists across app runs.
        long loadCount=prefs.getLong(loadKey,0)+1;
        editor.putLong(loadKey,loadCount);
        editor.apply();
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        // Read from "authorizes" + adTag with a default of 0; unlike the day keys, this key has no
        // date in it.
        Long impressionCount=prefs.getLong(String.join(emptyString,"authorizes",adTag),0);
        // Example with minLoads 2, periodicity 3 and maxImpressions 5: loads 1 and 2 fail
        // loadCount>minLoads, load 3 gives 3-2-1=0 and passes, loads 4 and 5 give 1 and 2 and
        // fail, and load 6 gives 3%3=0 and passes. Each pass also requires the stored impression
        // count to be below 5.
        Long loadsAfterMinimum=loadCount-minLoads-1;
        return loadCount>minLoads&&loadsAfterMinimum%periodicity==0&&impressionCount<maxImpressions;
    }
    /**
     * Loads an ad and shows it once it is ready, without a separate isAdReady/showAd step. The
     * reward and tag are captured by the AdMob listener and passed on to showLoadedAd. The reward
     * ad objects and rewardAdTag used here are separate from the ones loadAd uses.
     */
    public static void loadAdWithReward(String adIds
            ,Activity activity,final  Long reward,final String tag){
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        try {
            currentActivity =activity;
            toastContext=activity;
            rewardAdTag=tag;
            lastAdTag=tag;
            // Incremented before the network branch runs, so it counts attempts, including loads
            // that later fail.
            loadCount++;
            // If adNetwork is still null, equals throws NullPointerException, and the catch at the
            // end turns it into a log line and an optional toast.
            if(adNetwork.equals(admobType)){
                rewardAdmobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                rewardAdmobAd.setAdUnitId(adIds);
                admobRequest = new AdRequest.Builder().build();
                rewardAdmobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        System.out.println(i+errorSuffix);
                        // The "chakrapani" flag gates every toast in this class, so by default
                        // errors are only printed or logged.
                        if(prefs.getBoolean("chakrapani",false)) {
                            Toast.makeText(toastContext, i+errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app from the ad is counted as a click. It increments today's
                        // key for rewardAdTag and also a total key whose tag comes from the
                        // "nichols" preference, so each click raises both counts.
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String tagKey=String.join(emptyString,"downward",date
                                .replace(dateSeparator, emptyString),rewardAdTag);
                        editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                        String totalKey=String.join(emptyString,"downward",
                                date.replace(dateSeparator,emptyString),
                                prefs.getString("nichols",emptyString));
                        editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                        editor.apply();
                        // Reloads prefs from currentActivity; the file name is the same, so the
                        // data is the same.
                        prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                    }
                    @Override
                    public void onAdOpened() {
                    }
                    @Override
                    public void onAdLoaded() {
                        // Hands over to showLoadedAd, which sets fromLoadCallback to true, so the
                        // later showPendingAd shows rewardAdmobAd rather than admobAd.
                        if (rewardAdmobAd != null) {
                            showLoadedAd(currentActivity, reward, tag);
                        }
                    }
                });
                rewardAdmobAd.loadAd(admobRequest);
            }
            else if(adNetwork.equals(facebookType)) {
                rewardFacebookAd =new InterstitialAd(activity, adIds);
                rewardFacebookAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if(prefs.getBoolean("chakrapani",false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String tagKey=String.join(emptyString,"downward",date
                                .replace(dateSeparator, emptyString),rewardAdTag);
                        editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                        String totalKey=String.join(emptyString,"downward",
                                date.replace(dateSeparator,emptyString),
                                prefs.getString("nichols",emptyString));
                        editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The Facebook reward ad is shown directly and does not go through
                        // showLoadedAd, so this path records no show count and does not start
                        // grin, even when the reward is nonzero.
                        if (rewardFacebookAd != null) {
                            rewardFacebookAd.show();
                        }
                    }
                });
                rewardFacebookAd.loadAd();
            }
            else if(adNetwork.equals(unityType)) {
                // adIds must look like "123#video", which gives gameId "123" and placement
                // "video". An input such as "123" or "123#" splits into one part, so it falls to
                // the else branch below.
                String[] strings=adIds.split("#");
                rewardGameId =emptyString;
                rewardPlacementId =emptyString;
                if(strings.length==2) {
                    rewardGameId =strings[0];
                    rewardPlacementId =strings[1];
                    // If the placement is not ready yet, Unity is initialized with a listener that
                    // shows the ad once it is ready; otherwise the ad is shown at once. As with
                    // Facebook, neither path here counts a show.
                    if(!UnityAds.isReady(rewardPlacementId)){
                        UnityAds.initialize(currentActivity, rewardGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsStart(String placementId) { }
                            @Override
                            public void onUnityAdsReady(String placementId) {
                                // onUnityAdsReady can fire for any placement in the game, so only
                                // the one requested here is shown.
                                if (placementId.equals(rewardPlacementId)) {
                                    UnityAds.show(currentActivity, rewardPlacementId);
                                }
                            }
                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                                // COMPLETED and ERROR both increment the same click counters, and
                                // SKIPPED records nothing.
                                if (state == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String tagKey=String.join(emptyString,"downward",date
                                            .replace(dateSeparator, emptyString),rewardAdTag);
                                    editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                                    String totalKey=String.join(emptyString,"downward",
                                            date.replace(dateSeparator,emptyString),
                                            prefs.getString("nichols",emptyString));
                                    editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                                } else if (state == UnityAds.FinishState.SKIPPED) {
                                } else if (state == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String tagKey=String.join(emptyString,"downward",date
                                            .replace(dateSeparator, emptyString),rewardAdTag);
                                    editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                                    String totalKey=String.join(emptyString,"downward",
                                            date.replace(dateSeparator,emptyString),
                                            prefs.getString("nichols",emptyString));
                                    editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                                }
                            }
                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                System.out.println(message);
                                if(prefs.getBoolean("chakrapani",false)) {
                                    Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        },prefs.getBoolean("chakrapani",false));
                    }
                    else{
                        UnityAds.show(currentActivity, rewardPlacementId);
                    }
                }
                else{
                    // Reached only when adIds does not split into exactly two parts; in this
                    // method an unmatched network name does nothing at all.
                    if(prefs.getBoolean("chakrapani",false)) {
                        Toast.makeText(toastContext, prefs.getString("target",emptyString), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Starts loading a plain ad without showing it; the ad is shown later through isAdReady and
     * showAd. Listeners count clicks under adTag, which the next loadAd call overwrites.
     */
    public static void loadAd(String adIds,Activity activity,String tag){
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        try {
            currentActivity =activity;
            toastContext=activity;
            adTag=tag;
            lastAdTag=tag;
            loadCount++;
            if(adNetwork.equals(admobType)) {
                admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd.setAdUnitId(adIds);
                admobRequest = new AdRequest.Builder().build();
                admobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("amiya",i+errorSuffix);
                        if(prefs.getBoolean("chakrapani",false)) {
                            Toast.makeText(toastContext, i+errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String tagKey=String.join(emptyString,"downward",date
                                .replace(dateSeparator, emptyString),adTag);
                        editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                        String totalKey=String.join(emptyString,"downward",
                                date.replace(dateSeparator,emptyString),
                                prefs.getString("nichols",emptyString));
                        editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                    }
                    @Override
                    public void onAdOpened() {

                    }
                    // Left empty because showing is driven by the caller polling isAdReady, which
                    // reads admobAd.isLoaded.
                    @Override
                    public void onAdLoaded() {

                    }
                });
                admobAd.loadAd(admobRequest);
            }
            else if(adNetwork.equals(facebookType)) {
                facebookAd =new InterstitialAd(activity, adIds);
                facebookAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("amiya",adError.getErrorMessage()+errorSuffix);
                        if(prefs.getBoolean("chakrapani",false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String date = new Date(System.currentTimeMillis()).toString();
                        String tagKey=String.join(emptyString,"downward",date
                                .replace(dateSeparator, emptyString),adTag);
                        editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                        String totalKey=String.join(emptyString,"downward",
                                date.replace(dateSeparator,emptyString),
                                prefs.getString("nichols",emptyString));
                        editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);

                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }
                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }
                });
                facebookAd.loadAd();
            }
            else if(adNetwork.equals(unityType)) {
                String[] strings=adIds.split("#");
                gameId=emptyString;
                unityPlacementId =emptyString;
                // If adIds does not split into exactly two parts, this method does nothing further
                // for Unity and shows no message.
                if(strings.length==2) {
                    gameId=strings[0];
                    unityPlacementId =strings[1];
                    // If the placement is already ready, nothing more happens here. Otherwise
                    // Unity is initialized with a listener whose ready callback is empty, so the
                    // ad appears only when showAd reaches showPendingAd.
                    if(!UnityAds.isReady(unityPlacementId)){
                        UnityAds.initialize(currentActivity, gameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsStart(String placementId) { }
                            @Override
                            public void onUnityAdsReady(String placementId) { }
                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                                if (state == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String tagKey=String.join(emptyString,"downward",date
                                            .replace(dateSeparator, emptyString),adTag);
                                    editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                                    String totalKey=String.join(emptyString,"downward",
                                            date.replace(dateSeparator,emptyString),
                                            prefs.getString("nichols",emptyString));
                                    editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                                } else if (state == UnityAds.FinishState.SKIPPED) {
                                } else if (state == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String date = new Date(System.currentTimeMillis()).toString();
                                    String tagKey=String.join(emptyString,"downward",date
                                            .replace(dateSeparator, emptyString),adTag);
                                    editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
                                    String totalKey=String.join(emptyString,"downward",
                                            date.replace(dateSeparator,emptyString),
                                            prefs.getString("nichols",emptyString));
                                    editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
                                }
                            }
                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                System.out.println(message);
                                if(prefs.getBoolean("chakrapani",false)) {
                                    Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        },prefs.getBoolean("chakrapani",false));
                    }
                }
            }
            else{
                if(prefs.getBoolean("chakrapani",false)) {
                    Toast.makeText(toastContext, toastContext.getSharedPreferences("guidelines",Context.MODE_PRIVATE)
                            .getString("target",emptyString), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
            Log.e("amiya",e.getMessage()+errorSuffix);
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Returns true only if a load has run, the given activity has the same class as the one passed
     * to the last load, and the chosen network reports its plain ad as loaded. A null activity or
     * no prior load returns false.
     */
    public static boolean isAdReady(Activity activity) {
        if(currentActivity ==null){
            return false;
        }
        if(activity==null){
            return false;
        }
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        // Compares class names from getLocalClassName, so a new instance of the same activity
        // class still passes.
        if(!currentActivity.getLocalClassName().equals(activity.getLocalClassName())){
            return false;
        }
        try {
            if(loadCount==0){
                return false;
            }
            if(adNetwork.equals(admobType)){
                if(admobAd==null){
                    return false;
                }
                return admobAd.isLoaded();
            }
            else if(adNetwork.equals(facebookType)) {
                if(facebookAd ==null) {
                    return false;
                }
                return facebookAd.isAdLoaded();
            }
            else if(adNetwork.equals(unityType)) {
                // Checks only the placement stored by loadAd, not the one stored by
                // loadAdWithReward.
                return UnityAds.isReady(unityPlacementId);
            }
            else{
                if(prefs.getBoolean("chakrapani",false)) {
                    // appContext is only set in showAd, so this toast uses the context from the
                    // most recent showAd call.
                    Toast.makeText(appContext, prefs.getString("target",emptyString), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }
        catch (Exception e){
            Log.e("amiya",e.getMessage()+errorSuffix);
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }
    /**
     * Counts a show for tag and today, then either shows the plain ad at once (reward 0) or first
     * starts grin. If the ad turns out not to be loaded, the count has still been raised.
     */
    public static  void showAd(Activity activity, long reward, String tag) {
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        fromLoadCallback =false;
        try {
            showActivity=activity;
            appContext =activity.getApplicationContext();
            // currentActivity comes from the last load call; if no load has run, this line throws
            // NullPointerException, which the catch handles. For a different activity class it
            // shows the "pace" message and returns before anything is counted.
            if (!currentActivity.getLocalClassName().equals(showActivity.getLocalClassName())) {
                if(prefs.getBoolean("chakrapani",false)) {
                    Toast.makeText(appContext, prefs.getString("pace",emptyString), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Stored in the public exitTag field so code outside this class can read the tag of
            // the last show.
            exitTag=tag;
            SharedPreferences.Editor editor=prefs.edit();
            String date = new Date(System.currentTimeMillis()).toString();
            String tagKey=String.join(emptyString,"minolta",date
                    .replace(dateSeparator, emptyString),tag);
            editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
            String totalKey=String.join(emptyString,"minolta",date
                    .replace(dateSeparator, emptyString),prefs.getString("nichols",emptyString));
            // The total key uses the tag held in the "nichols" preference, so every show adds to
            // both the per-tag count and that total.
            editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
            editor.apply();
            prefs = showActivity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
            // With a nonzero reward the ad is not shown here: it appears only when
            // onActivityResult receives RESULT_OK with requestCode.
            if(reward!=0){
                Intent intent=new Intent(appContext,grin.class);
                intent.putExtra("puts",reward);
                intent.putExtra("warranties",prefs.getString("warranties",emptyString));
                showActivity.startActivityForResult(intent,requestCode);
            }
            else{
                showPendingAd();
            }
        }
        catch (Exception e){
            Log.e("amiya",e.getMessage()+errorSuffix);
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Same counting and reward branching as showAd, but it sets fromLoadCallback to true so that
     * the reward ad objects are shown. It is reached from the AdMob reward listener and does not
     * check the activity class.
     */
    public static void showLoadedAd(Activity activity,long reward,String tag){
        prefs=activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
        fromLoadCallback =true;
        try {
            exitTag=tag;
            SharedPreferences.Editor editor=prefs.edit();
            String date = new Date(System.currentTimeMillis()).toString();
            String tagKey=String.join(emptyString,"minolta",date
                    .replace(dateSeparator, emptyString),tag);
            editor.putLong(tagKey,prefs.getLong(tagKey,0)+1);
            String totalKey=String.join(emptyString,"minolta",date
                    .replace(dateSeparator, emptyString),prefs.getString("nichols",emptyString));
            editor.putLong(totalKey,prefs.getLong(totalKey,0)+1);
            editor.apply();
            prefs = activity.getSharedPreferences("guidelines",Context.MODE_PRIVATE);
            if(reward!=0){
                // Writes the "destroy" value into "discretion" before grin starts; showPendingAd
                // later overwrites it with the "expand" value just before the ad shows.
                prefs.edit().putString("discretion",prefs.getString("destroy",emptyString)).apply();
                // Both toastContext and currentActivity are the activity from the most recent load
                // call, not the activity argument.
                Intent intent=new Intent(toastContext,grin.class);
                intent.putExtra("puts",reward);
                intent.putExtra("warranties",prefs.getString("warranties",emptyString));
                currentActivity.startActivityForResult(intent,requestCode);
            }
            else{
                showPendingAd();
            }
        }
        catch (Exception e){
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Releases the ad objects of the current network. If adNetwork is null it does nothing.
     */
    public static void destroyAds(Activity activity){
        try{
            if(adNetwork!=null) {
                if (adNetwork.equals(admobType)) {
                    if(admobAd!=null){
                        // The AdMob references are only cleared, so isAdReady then returns false
                        // for AdMob until the next loadAd.
                        admobAd=null;
                    }
                    if(rewardAdmobAd!=null){
                        rewardAdmobAd=null;
                    }
                }
                else if (adNetwork.equals(facebookType)) {
                    if(facebookAd!=null) {
                        // Facebook ads are destroyed but their references are kept, so a later
                        // isAdReady call still queries them.
                        facebookAd.destroy();
                    }
                    if(rewardFacebookAd !=null) {
                        rewardFacebookAd.destroy();
                    }
                }
                else if (adNetwork.equals(unityType)) { }
                else{
                    if(prefs.getBoolean("chakrapani",false)) {
                        Toast.makeText(activity, prefs.getString("target",emptyString), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (Exception e){
            Log.e("amiya",e.getMessage());
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Only the request code stored in initPreferences together with RESULT_OK leads to the pending
     * ad being shown; any other result, such as a cancel, drops the ad.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==AdManager.requestCode){
            if(resultCode==Activity.RESULT_OK){
                showPendingAd();
            }
        }
    }
    /**
     * Shows whichever ad the last show call selected: reward objects when fromLoadCallback is
     * true, plain ones otherwise. It relies on prefs, adNetwork and those ad fields having been
     * set by earlier calls.
     */
    static void showPendingAd(){
        try{
            // Read once and written into "discretion" just before each show call below.
            String expandValue=prefs.getString("expand",emptyString);
            if (adNetwork.equals(admobType)) {
                if(fromLoadCallback){
                    if(rewardAdmobAd!=null) {
                        prefs.edit().putString("discretion",expandValue).apply();
                        rewardAdmobAd.show();
                    }
                }
                else if(admobAd!=null){
                    prefs.edit().putString("discretion",expandValue).apply();
                    admobAd.show();
                }
            }
            else if (adNetwork.equals(facebookType)) {
                if(fromLoadCallback) {
                    if(rewardFacebookAd !=null){
                        prefs.edit().putString("discretion",expandValue).apply();
                        rewardFacebookAd.show();
                    }
                }
                else if(facebookAd!=null){
                    prefs.edit().putString("discretion",expandValue).apply();
                    facebookAd.show();
                }
            }
            else if (adNetwork.equals(unityType)) {
                // Unity is asked to show without a readiness check; if the placement is not ready,
                // any error comes through the listener passed at initialization.
                if(fromLoadCallback) {
                    prefs.edit().putString("discretion",expandValue).apply();
                    UnityAds.show(currentActivity, rewardPlacementId);
                }
                else {
                    prefs.edit().putString("discretion",expandValue).apply();
                    UnityAds.show(currentActivity, unityPlacementId);
                }
            }
            else{
                if(prefs.getBoolean("chakrapani",false)) {
                    Toast.makeText(appContext, prefs.getString("target",emptyString), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e){
            Log.e("amiya",e.getMessage());
            if(prefs.getBoolean("chakrapani",false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
