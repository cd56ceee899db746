/*
 * Shows a gallery of bundled wallpaper thumbnails, decodes the selected full-size picture on a
 * worker thread into a preview, and lets the user set it as the wallpaper, save it to Downloads or
 * share it through a FileProvider. At creation it fills the "guidelines" preferences from an
 * XOR-encoded raw resource and copies string settings into fields. It then keeps a JSON config
 * under "capita", versioned by "traits", and compares that version with a Firebase node,
 * downloading the remote config when they differ. Once a config is applied, applyConfig, getView
 * and onResume read placement rule strings from it and ask AdManager to load or show ads for a
 * start placement and an exit placement.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own gallery selection listener and button click listener, so onItemSelected
 * and onClick both run on the UI thread and share the fields below.
 */
public class divyendu extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    // Member variables
    private WallpaperTask loader;
    /**
     * Parallel lists filled by loadResourceIds; a gallery position indexes both, so the thumbnail
     * at position p is shown for the full picture at wallpaperIds[p].
     */
    private ArrayList<Integer> thumbIds, wallpaperIds;
    private Gallery gallery;
    private ImageView wallpaperView;
    /**
     * The bitmap currently shown in wallpaperView; onPostExecute recycles it before showing the
     * next one, so at most one decoded full-size picture stays referenced here.
     */
    private Bitmap previousBitmap;

    /**
     * These static setters let the inner WallpaperTask update private fields of the activity
     * instance it holds.
     */
    static void setPreviousBitmap(divyendu instance, Bitmap bitmap) {
        instance.previousBitmap = bitmap;
    }

    static void setLoader(divyendu instance, WallpaperTask loader) {
        instance.loader = loader;
    }

    /**
     * Collects the wallpaper and thumbnail resource ids named in the given string arrays
     */
    private void loadResourceIds(Resources res, String pkg, int wallpapersId, int thumbnailsId) {
        // Initialize the full picture resource IDs from the array
        String[] resourceNames = res.getStringArray(wallpapersId);

        // getIdentifier returns 0 when the package has no resource of type resourceType with that
        // name, and such names are dropped; resourceType is read from preferences in onCreate, so
        // this must run after those reads.
        for (String name : resourceNames) {
            int resourceID = res.getIdentifier(name, resourceType, pkg);
            if (resourceID != 0) {
                wallpaperIds.add(resourceID);
            }
        }
        // Initialize the thumbnail resource IDs from the array
        resourceNames = res.getStringArray(thumbnailsId);
        // Thumbnail names go through the same lookup; the two lists stay in step only as long as
        // both arrays resolve fully.
        for (String name : resourceNames) {
            int resourceID = res.getIdentifier(name, resourceType, pkg);
            if (resourceID != 0) {
                thumbIds.add(resourceID);
            }
        }
    }

    /**
     * A capacity of 24 is only the starting size; both lists grow if the arrays name more
     * pictures.
     */
    private void initResourceLists() {
        thumbIds = new ArrayList<>(24);
        wallpaperIds = new ArrayList<>(24);
        // R.array.banning holds the full-size names and R.array.lifted the thumbnail names;
        // saveWallpaperToDownloads indexes banning again by gallery position.
        loadResourceIds(getResources(), getApplication().getPackageName(), R.array.banning, R.array.lifted);
    }

    /**
     * BitmapFactory.Options-based task loading a wallpaper
     */
    class WallpaperTask extends AsyncTask<Integer, Void, Bitmap> {
        divyendu owner;
        /**
         * The same Options object is reached by cancelDecode from the UI thread, so a cancel
         * request can stop decodeResource while it runs on the worker thread.
         */
        BitmapFactory.Options options;

        WallpaperTask(divyendu owner) {
            this.owner = owner;
            options = new BitmapFactory.Options();
            // ARGB_8888 keeps 32-bit color at decode; dithering is turned on later on the drawable
            // instead.
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * Stops a running decode early through the shared options, then cancels the task with
         * thread interruption.
         */
        void cancelDecode() {
            options.requestCancelDecode();
            super.cancel(true);
        }

        /**
         * Runs on the worker thread; params[0] is the gallery position passed by onItemSelected
         * and indexes wallpaperIds.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Do not decode the bitmap if the task was cancelled
            if (isCancelled()) return null;

            // An OutOfMemoryError from a large picture becomes a null result, which onPostExecute
            // ignores, so the preview keeps its current image.
            try {
                // Open the requested wallpaper
                return BitmapFactory.decodeResource(owner.getResources(),
                        owner.wallpaperIds.get(params[0]), options);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Runs on the UI thread after the decode finishes.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed or skipped decode leaves the view and previousBitmap untouched.
            if (bitmap == null) return;

            // Do not assign the bitmap to the view if the task was cancelled
            if (!isCancelled() && !options.mCancel) {
                // Make sure we get rid of any strong reference to avoid memory leaks
                if (owner.previousBitmap != null) owner.previousBitmap.recycle();
                // previousBitmap was recycled just above, so the view takes the new bitmap and the
                // field is replaced right away to avoid pointing at a recycled one.
                ImageView view = owner.wallpaperView;
                view.setImageBitmap(bitmap);
                owner.setPreviousBitmap(owner, bitmap);

                // Update the view
                Drawable drawable = view.getDrawable();
                // Filtering smooths the scaling of the full-size picture into the view, and
                // dithering reduces banding.
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                view.postInvalidate();
                // Clearing loader marks that no decode is pending, so the next selection has
                // nothing to cancel.
                owner.setLoader(owner, null);
            } else {
                // Recycle the bitmap if it was not used
                bitmap.recycle();
            }
        }
    }

    /**
     * Applies the selected wallpaper and opens the follow-up screen
     */
    private void applyWallpaper(int position) {
        // The stream is the raw resource for the position chosen in onClick from
        // gallery.getSelectedItemPosition; setWallpaper reads it to the end.
        try {
            setWallpaper(getResources().openRawResource(
                    wallpaperIds.get(position)) );
            // RESULT_OK and the follow-up screen happen only after setWallpaper succeeds; an
            // IOException is just logged and the activity stays open.
            setResult(RESULT_OK);
            finishWallpaperSet();
        } catch (IOException e) {
            Log.e("itish", e.getMessage());
        }
    }

    private class ImageAdapter extends BaseAdapter {
        divyendu owner;
        private LayoutInflater inflater;

        ImageAdapter(divyendu owner) {
            this.owner = owner;
            inflater = owner.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The gallery size follows thumbIds, so every position it reports is a valid thumbnail
            // index.
            return owner.thumbIds.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are the position itself; callers map positions to resources through
            // thumbIds and wallpaperIds.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each bind of a thumbnail counts once in the activity's viewCounter, which the
            // thresholds below compare against.
            viewCounter++;
            // The config JSON is parsed again on every bind, so a config saved later by
            // loadRemoteConfig takes effect without a restart; with nothing stored, fromJson
            // yields null and the ad check is skipped.
            cachedConfig = new Gson().fromJson(prefs.getString("capita", empty), checksum.class);
            if (cachedConfig != null) {
                // Before the first show the threshold is faiz plus 5, later it is good. Example:
                // with faiz 10, the 16th bind passes 16 - 5 > 10, an ad may show, the counter
                // resets and shownCount becomes 1; with good 20 the next attempt comes on the 21st
                // bind.
                if (shownCount == 0) {
                    if (owner.viewCounter - 5 > cachedConfig.faiz) {
                        owner.showAdIfReady();
                        owner.viewCounter = 0;
                        shownCount++;
                    }
                } else if (owner.viewCounter > cachedConfig.good) {
                    owner.showAdIfReady();
                    owner.viewCounter = 0;
                    shownCount++;
                }
            }
            // Recycled views are reused so scrolling does not inflate a new view for each
            // thumbnail.
            ImageView thumbnail;
            // If the view is not recycled, inflate it
            if (convertView == null) {
                // Passing the parent with attachToRoot false gives the layout its gallery layout
                // parameters while the gallery adds the view itself.
                thumbnail = (ImageView) inflater.inflate(R.layout.virtue, parent, false);
            } else {
                // Reuse the view
                thumbnail = (ImageView) convertView;
            }

            // The thumbnail id comes from thumbIds at the same position getCount allowed.
            int picRef = owner.thumbIds.get(position);
            thumbnail.setImageResource(picRef);
            Drawable drawable = thumbnail.getDrawable();
            // A missing drawable is only logged, and the empty view is still returned.
            if ( drawable != null ) drawable.setDither(true);
            else Log.e("creatine", String.format("azhar", picRef, position));
            return thumbnail;
        }
    }

    /**
     * Runs the exit placement when the cached rules allow it
     */
    private void showAdIfReady() {
        // Exit rules are parsed from the config's radisson22 string; a null string is turned into
        // an empty one before friend reads it.
        cachedConfig = new Gson().fromJson(prefs.getString("capita", empty), checksum.class);
        if ( cachedConfig.radisson22 == null) cachedConfig.radisson22 = "";
        friend rules = new friend(cachedConfig.radisson22);
        // Every condition must hold: counted impressions and clicks for the exit placement below
        // the rule limits, "giovanni" below 1, "rotary" still true, and AdManager's pacing check
        // with the rule's minimum loads, periodicity and maximum impressions.
        if ( AdManager.getImpressions(this, exitPlacement) < rules.dailyImpressions && AdManager.getClicks(this, exitPlacement) < rules.dailyClicks && prefs.getLong("giovanni", 0) < 1 && prefs.getBoolean("rotary", false) && AdManager.shouldShowInterstitial(this, exitPlacement, rules.minLoads, rules.periodicity, rules.maxImpressions) )
        {
            // Only an ad that is already loaded is shown; nothing is loaded here, as loading
            // happens in applyConfig and onResume.
            if ( AdManager.isAdReady(this) ) AdManager.showAd( this, rules.reward, exitPlacement );
        }
    }

    /**
     * When set, selecting an item no longer loads a wallpaper
     */
    private boolean paused;
    /**
     * Thumbnail binds since the last ad attempt; setupViews, onCreate and each attempt from
     * getView reset it.
     */
    private int viewCounter = 0;
    /**
     * Handle on the "guidelines" preferences file; it is fetched again after each apply so later
     * reads use the same file.
     */
    SharedPreferences prefs;
    /**
     * String settings copied from preferences in onCreate; empty is assigned first and used as the
     * default for each of the other reads.
     */
    String empty, resetValue, foldingValue, firstLaunchTag, compassionValue, picturedValue, expandValue, resumeTag, debugMarker, defaultMarker, errorSuffix, rupertValue, namePrefix, extensionSeparator, saveExtension, pathSeparator, dataColumnSuffix, dateColumn, mimeTypeColumn, regulationValue;
    /**
     * Number of ad attempts made from getView in this activity instance; it selects which
     * threshold getView applies.
     */
    long shownCount;
    /**
     * Counts onResume calls since onCreate; the first one, which follows creation, does not run
     * the exit check.
     */
    long resumeCount;
    SharedPreferences.Editor editor;
    /**
     * initResourceLists must run before the adapter is attached, because getCount and getView read
     * thumbIds.
     */
    private void setupViews()
    {
        viewCounter = 0;
        // Set the content view
        super.setContentView(R.layout.headset);

        // Collect the resource ids
        initResourceLists();

        // Set the content view
        setContentView(R.layout.headset);

        // Get a reference to the gallery, set its properties and add the adapter
        gallery = findViewById(R.id.edinburgh);
        // The adapter holds the activity to read thumbIds and the ad counters.
        gallery.setAdapter( new ImageAdapter(this) );

        // Selections are reported through onItemSelected once a fling has settled
        gallery.setOnItemSelectedListener(this);
        // With callbacks during fling turned off, onItemSelected fires once when the gallery
        // settles, so a fast fling starts one decode instead of one per item passed.
        gallery.setCallbackDuringFling(false);

        // The activity handles the clicks of all three buttons
        findViewById(R.id.monaco).setOnClickListener(this);
        findViewById(R.id.strap).setOnClickListener(this);
        findViewById(R.id.layup).setOnClickListener(this);

        // Get a reference to the main view that will display the wallpaper
        wallpaperView = findViewById(R.id.operation);
    }

    /**
     * Order matters here: preferences are filled from the raw resource, settings are read,
     * per-launch values are written, the UI is built and only then is the config version resolved
     * locally or against Firebase.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        resumeCount = 0;
        shownCount = 0;
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        editor = prefs.edit();
        // Fills preferences from the bundled resource before any of the reads below, all of which
        // depend on its keys.
        loadPrefsFromRaw();
        empty = "";
        resetValue = prefs.getString("reset", empty);
        foldingValue = prefs.getString("folding", empty);
        firstLaunchTag = prefs.getString("places", empty);
        placement1 = prefs.getString("threats", empty);
        placement2 = prefs.getString("insurer", empty);
        launchTag = prefs.getString("bansilal", empty);
        startPlacement = prefs.getString("privileged", empty);
        exitPlacement = prefs.getString("causal", empty);
        compassionValue = prefs.getString("compassion", empty);
        placement3 = prefs.getString("bone", empty);
        placement4 = prefs.getString("flavors", empty);
        picturedValue = prefs.getString("pictured", empty);
        placement5 = prefs.getString("nudists", empty);
        placement6 = prefs.getString("latina", empty);
        databasePath = prefs.getString("reflector", empty);
        expandValue = prefs.getString("expand", empty);
        resumeTag = prefs.getString("destroy", empty);
        debugMarker = prefs.getString("learnt", empty);
        defaultMarker = prefs.getString("irish", empty);
        errorSuffix = prefs.getString("kanishta", empty);
        mediaType = prefs.getString("brijesh", empty);
        shareFolder = prefs.getString("secular", empty);
        extensionSeparator = prefs.getString("eventual", empty);
        namePrefix = prefs.getString("dates", empty);
        rupertValue = prefs.getString("rupert", empty);
        pathSeparator = prefs.getString("plaster", empty);
        shareExtension = prefs.getString("dashboard", empty);
        saveExtension = prefs.getString("dividend", empty);
        dataColumnSuffix = prefs.getString("hertz", empty);
        dateColumn = prefs.getString("forums", empty);
        mimeTypeColumn = prefs.getString("seasoned", empty);
        regulationValue = prefs.getString("regulation", empty);
        resourceType = prefs.getString("kamat", empty);
        chooserTitle = prefs.getString("precedent", empty);
        // Long.parseLong and Integer.parseInt throw NumberFormatException on text that is not a
        // number, so these keys must hold digits; defaultVersion is the version written when no
        // config is stored and quality bounds the random draws below.
        defaultVersion = Long.parseLong( prefs.getString("senthamarai", resetValue) );
        raymondValue = Long.parseLong( prefs.getString("raymond", resetValue) );
        quality = Integer.parseInt( prefs.getString("senthamarai", resetValue) );
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        viewCounter = 0;
        AdManager.initPreferences(this);

        // Each draw lies in 1..quality. roll is compared with the config's uptime in applyConfig:
        // with quality 100 and uptime 30, a roll of 31 or more clears "rotary" and the ad checks
        // that test it fail for this launch.
        Random r = new Random();
        int randomNumber = r.nextInt( quality ) + 1;
        roll = randomNumber;
        editor = prefs.edit();
        // "starters" counts launches, while "worked", "secure" and "silently" restart from zero at
        // each launch.
        editor.putString("discretion", launchTag );
        editor.putLong("starters", 1 + prefs.getLong("starters", 0) );
        editor.putLong("worked", 0 );
        editor.putLong("secure", 0 );
        editor.putLong("silently", 0 );
        randomNumber = r.nextInt( quality ) + 1;
        // Each placement gets its own draw, stored under "authorizes" followed by the placement
        // name.
        editor.putLong("authorizes" + placement1, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + placement2, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + startPlacement, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + exitPlacement, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + placement3, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + placement4, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + placement5, randomNumber);
        randomNumber = r.nextInt( quality ) + 1;
        editor.putLong("authorizes" + placement6, randomNumber);

        // "rotary" starts true and "chakrapani" false on each launch; applyConfig may flip them
        // once the config is known.
        editor.putBoolean( "rotary", true );
        editor.putBoolean( "chakrapani", false );
        editor.putString( "warranties", prefs.getString("contrib", ""));
        editor.apply();

        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);

        // The UI is built before the config is resolved, so thumbnails can bind before any config
        // exists; getView checks for a null config.
        setupViews();

        Gson gson = new Gson();
        String remoteConfigStr = prefs.getString("capita", empty);
        // localData holds the stored version and config together.
        localData = new chinese();
        storedVersion = 0L;

        // When a config is stored, its version in "traits" becomes storedVersion.
        if ( remoteConfigStr.equals(empty) == false ) {
            localData.reproduced = gson.fromJson(remoteConfigStr, checksum.class);
            storedVersion = prefs.getLong("traits", 0);
            localData.denis = storedVersion;
        }

        // A version of 0 means no config was stored; storeConfigLocally writes the built-in config
        // under defaultVersion and storedVersion follows it.
        if ( storedVersion.longValue() == 0 ) {
            storeConfigLocally();
            storedVersion = defaultVersion;
        }

        // The remote version decides only when online with Play services present; in each fallback
        // the cached config is applied only if storedVersion is at least defaultVersion.
        if ( isNetworkConnected() ) {
            try {
                if ( isPlayServicesAvailable(this) ) {
                    remoteVersion = null;
                    database = FirebaseDatabase.getInstance();
                    // The node path is databasePath plus the "executive" preference; only its
                    // child "denis", the version number, is read here, and loadRemoteConfig
                    // fetches the full node when versions differ.
                    versionRef = database.getReference(databasePath + prefs.getString("executive", empty)).child("denis");
                    remoteChecked = false;

                    versionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            remoteChecked = true;
                            // A missing version means the node does not exist: uploadConfig writes
                            // the built-in config with defaultVersion, and the comparison
                            // continues as if that version had been read.
                            remoteVersion = dataSnapshot.getValue(Long.class);
                            if (remoteVersion == null) {
                                uploadConfig();
                                remoteVersion = defaultVersion;
                            }
                            // Equal versions keep the local copy. A remote version of 999 also
                            // keeps it when storedVersion is at least defaultVersion, e.g. stored
                            // 5, default 3. Any other mismatch downloads the remote config, which
                            // is applied once saved.
                            if (remoteVersion.longValue() == storedVersion.longValue()) {
                                applyConfig();
                            } else if (remoteVersion == 999 && storedVersion >= defaultVersion) {
                                applyConfig();
                            } else {
                                loadRemoteConfig();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A failed read still counts as checked; the error text is shown only
                            // in debug mode, set by applyConfig.
                            remoteChecked = true;
                            boolean debugMode = getSharedPreferences("guidelines", MODE_PRIVATE).getBoolean("chakrapani", false);
                            if ( debugMode ) Toast.makeText(divyendu.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            if ( storedVersion >= defaultVersion ) applyConfig();
                        }
                    });
                } else {
                    // Without Play services the Firebase lookup is skipped and the local config
                    // decides.
                    boolean debugMode = getSharedPreferences("guidelines", MODE_PRIVATE).getBoolean("chakrapani", false);
                    if ( debugMode ) Toast.makeText(this, "villages", Toast.LENGTH_LONG).show();
                    if ( storedVersion >= defaultVersion ) applyConfig();
                }
            } catch ( Exception e ) {
                // Any exception while setting up the Firebase lookup falls back to the local
                // config the same way.
                boolean debugMode = getSharedPreferences("guidelines", MODE_PRIVATE).getBoolean("chakrapani", false);
                if ( debugMode ) Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                if ( storedVersion >= defaultVersion ) applyConfig();
            }
        } else {
            // Offline, only the local config is used.
            if ( storedVersion >= defaultVersion ) applyConfig();
        }
    }

    /**
     * Random draw in 1..quality made in onCreate and compared with the config's uptime.
     */
    long roll;
    @Override
    protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);

        resumeCount++;
        if ( resumeCount > 1 ) {
            boolean play = false;
            if ( resumeCount == 2 ) {
                play = true;
            }
            if ( resumeCount > 2 ) {
                play = true;
            }
            if ( play ) {
                // EXIT CHECK

                if ( cachedConfig.radisson22 == null) cachedConfig.radisson22 = "";
                // cachedConfig must have been set by applyConfig or getView before a second
                // resume, since it is read without a null check.
                friend rules = new friend(cachedConfig.radisson22);
                // Same limits as showAdIfReady without the pacing test, which showAdIfReady
                // applies before showing.
                if ( AdManager.getImpressions(this, exitPlacement) < rules.dailyImpressions && AdManager.getClicks(this, exitPlacement) < rules.dailyClicks && prefs.getLong("giovanni", 0) < 1 && prefs.getBoolean("rotary", false) )
                {
                    if ( AdManager.isAdReady(this) )
                    {
                        // A loaded ad for another placement is destroyed and replaced by one for
                        // the exit placement; a loaded exit ad is kept.
                        if ( AdManager.lastAdTag.equals( exitPlacement ) == false )
                        {
                            AdManager.destroyAds(this);
                            AdManager.setAdNetwork( rules.network );
                            AdManager.loadAd( rules.adIds, this, exitPlacement );
                        }
                    }
                    else
                    {
                        // With nothing loaded, an exit ad is requested.
                        AdManager.setAdNetwork( rules.network );
                        AdManager.loadAd( rules.adIds, this, exitPlacement );
                    }
                }
                // END EXIT CHECK
            }
            if (!play) {
                finish();
            }
        }
    }

    /**
     * Ads are released first; a decode still pending is cancelled so its result is not delivered
     * to the destroyed views.
     */
    @Override
    protected void onDestroy() {
        // Release the helper and cancel the loading task
        AdManager.destroyAds(this);
        super.onDestroy();
        if ( loader != null && loader.getStatus() != AsyncTask.Status.FINISHED ) {
            loader.cancel(true);
            loader = null;
        }
    }

    /**
     * A running decode is cancelled before a new one starts, so loader tracks at most one task and
     * a late result from an older selection is dropped.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long ignoredID)
    {
        if ( loader != null && loader.getStatus() != AsyncTask.Status.FINISHED )
            loader.cancelDecode();
        if ( !paused ) loader = (WallpaperTask) new WallpaperTask(this).execute(pos);
    }

    @Override
    public void onNothingSelected(AdapterView parent){ /* Do nothing */ }

    /**
     * Versions of the config: storedVersion belongs to the local copy and remoteVersion to the
     * Firebase node; the boxed Longs let a missing database value arrive as null.
     */
    private long
            defaultVersion,
            raymondValue;
    private Long
            remoteVersion,
            storedVersion;
    /**
     * Set true once the Firebase version read has returned or failed.
     */
    boolean remoteChecked;
    /**
     * Upper bound for the random draws in onCreate, also passed as the compression quality in
     * shareWallpaper.
     */
    int quality;
    private DatabaseReference versionRef;
    /**
     * Placement names, the database path and file-related strings, all read from preferences in
     * onCreate.
     */
    private String
            placement1, placement2, launchTag, startPlacement, exitPlacement,
            placement3, placement4, placement5, placement6,
            databasePath,
            mediaType,
            shareFolder,
            shareExtension,
            chooserTitle,
            resourceType;
    private FirebaseDatabase database;
    /**
     * chinese pairs a version (denis) with a config (reproduced), the shape written to and read
     * from the Firebase node.
     */
    chinese localData, remoteData;
    /**
     * builtConfig is assembled from preferences by storeConfigLocally and uploadConfig;
     * cachedConfig is parsed from "capita".
     */
    checksum builtConfig, cachedConfig;

    /**
     * Set by saveWallpaperToDownloads and read by finishSave, so a save must precede finishSave.
     */
    String selectedName;
    /**
     * Records the saved file name under "ripped", built from the "edits" and "lilies" prefixes
     * plus the same parts as the saved file, counts the save in per-launch "secure" and in
     * "monies", which onCreate does not reset, then opens pixels.
     */
    public void finishSave() {
        editor = prefs.edit();
        String edits =  prefs.getString("edits", empty);
        String lilies = prefs.getString("lilies", empty);

        editor.putString("ripped", edits + lilies + namePrefix + selectedName + extensionSeparator + saveExtension );
        editor.putLong("secure", 1 + prefs.getLong("secure", 0) );
        editor.putLong("monies", 1 + prefs.getLong("monies", 0) );
        editor.apply();
        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        Intent intent = new Intent(this, pixels.class );
        startActivity(intent);
    }

    /**
     * Copies "west" into "ripped", counts the set in per-launch "worked" and in "harvey", which
     * onCreate does not reset, then opens pixels.
     */
    public void finishWallpaperSet() {
        editor = prefs.edit();
        String ripped = prefs.getString("west", empty);
        editor.putString("ripped", ripped );
        editor.putLong("worked", 1 + prefs.getLong("worked", 0) );
        editor.putLong("harvey", 1 + prefs.getLong("harvey", 0) );
        editor.apply();
        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        Intent intent = new Intent(this, pixels.class );
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each action works on the gallery's current selection.
        switch (view.getId()) {
            case R.id.monaco: {
                applyWallpaper( gallery.getSelectedItemPosition() );
                break;
            }
            case R.id.strap: {
                // On Android 6.0 (API 23) and later the storage permission is checked at run time;
                // without it, permissionAction remembers the action (1 save, 2 share) so
                // onRequestPermissionsResult can run it once granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                        finishSave();
                    }
                    else {
                        permissionAction = 1;
                        requestStoragePermission();
                    }
                }
                else {
                    saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                    finishSave();
                }
                break;
            }
            case R.id.layup: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        shareWallpaper(gallery.getSelectedItemPosition());
                    }
                    else {
                        permissionAction = 2;
                        requestStoragePermission();
                    }
                }
                else {
                    shareWallpaper(gallery.getSelectedItemPosition());
                }
                break;
            }
            default:break;
        }
    }

    /**
     * Decodes the full picture, writes it as PNG into the cache subfolder shareFolder, and offers
     * it to other apps through a content URI.
     */
    private void shareWallpaper(int position) {
        Bitmap b = BitmapFactory.decodeStream( getResources().openRawResource(
                wallpaperIds.get(position)) );

        try {
            File mydir = new File( getCacheDir(), shareFolder );
            mydir.mkdirs();

            // The path is the directory plus pathSeparator and the file name; sharedFile below
            // must name the same file, so both use mediaType, extensionSeparator and
            // shareExtension.
            FileOutputStream fOut = new FileOutputStream( mydir + pathSeparator + mediaType + extensionSeparator + shareExtension );
            b.compress(Bitmap.CompressFormat.PNG, quality, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The folder is rebuilt from the same parts because the try block's variable is out of
        // scope here.
        File mydir = new File( getCacheDir(), shareFolder );
        File sharedFile = new File(mydir, mediaType + extensionSeparator + shareExtension);

        // expose it through the FileProvider
        Uri imageUri =
                FileProvider.getUriForFile(

                        this, "com.lorbetor.wallpaper.hdwallpaper", sharedFile);

        if (imageUri != null) {
            // create the share intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND); // action is send
            // let the receiver read the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setting data type
            intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
            // attaching the image
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // start activity
            startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    // Variables for storage request
    private int permissionAction;
    /**
     * Request code sent with the permission request.
     */
    int storageRequestCode;
    // Request the storage runtime permissions
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request order;
        // on denial the remembered action is dropped.
        if ((grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Permission has been granted, perform the action
            if (permissionAction == 1) {
                saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                finishSave();
            }
            if (permissionAction == 2) {
                shareWallpaper(gallery.getSelectedItemPosition());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to AdManager.
        AdManager.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, the permission the save and share paths test before
     * acting.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void saveWallpaperToDownloads( int position ) {
        BitmapFactory.decodeStream( getResources().openRawResource( wallpaperIds.get(position) ) );
        // The name comes from R.array.banning at the gallery position, so that array must list
        // pictures in the same order as wallpaperIds.
        selectedName = getResources().getStringArray( R.array.banning )[position];
        // Target is the public Downloads folder plus the "lilies" prefix, namePrefix, the picture
        // name and saveExtension.
        String filename = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + pathSeparator + prefs.getString("lilies", empty) + namePrefix + selectedName + extensionSeparator + saveExtension;
        File file = new File( filename );
        // The resource is found again by name, and its bytes are copied unchanged, so the file
        // keeps the resource's own encoding.
        InputStream inputStream = getResources().openRawResource( getResources().getIdentifier( selectedName, resourceType, getPackageName() ) );

        try {
            copyStream( inputStream, file );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an InputStream to a file and registers the file with the media store.
     */
    public void copyStream(InputStream inputStream, File out) throws IOException {
        // Parent directories are created first; for an existing file createNewFile just returns
        // false, and the stream then overwrites it since append is false.
        out.getParentFile().mkdirs();
        out.createNewFile();
        OutputStream fileOutputStream = new FileOutputStream( out, false);
        byte[] buffer = new byte[1024];
        int read;

        // read returns -1 at the end of the stream, which ends the loop; the 1024-byte buffer
        // keeps memory use flat whatever the picture size.
        while ((read = inputStream.read(buffer)) > 0) {
            fileOutputStream.write(buffer, 0, read);
        }
        inputStream.close();
        fileOutputStream.close();

        // The file is registered only after it is fully written and closed.
        registerMediaFile( out );
    }

    private void registerMediaFile( File file ) {
        ContentValues values = new ContentValues();
        values.put(namePrefix + dataColumnSuffix, file.getAbsolutePath());
        values.put(mimeTypeColumn, mediaType + "/*");
        values.put(dateColumn, System.currentTimeMillis());
        getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns true when the directory exists or is created, and false, after logging, only when
     * mkdirs fails.
     */
    public static boolean ensureDirectory(String path) {
        File dirPath = new File(path);
        if (!dirPath.exists()) {
            if (!dirPath.mkdirs()) {
                Log.e("pensions :: ", "confront");
                return false;
            }
        }
        return true;
    }

    public boolean isPlayServicesAvailable( Context activity ) {
        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( activity );
        // Anything other than SUCCESS, such as missing or outdated Play services, counts as
        // unavailable.
        return ret == ConnectionResult.SUCCESS;
    }

    /**
     * Reads the resource in one read sized by available(), decodes it and stores each line's
     * quoted key and value in preferences. Example: a line "a": "b" splits on quotes into "", a,
     * ": ", b, so a is stored with value b; lines with fewer than four pieces are skipped.
     */
    private String loadPrefsFromRaw() {
        BufferedReader reader = null;
        try {
            InputStream ins = getResources().openRawResource( R.raw.emphasizes );
            reader = new BufferedReader(new InputStreamReader(ins));
            char[] buffer = new char[ ins.available() ];
            reader.read(buffer);
            reader.close();
            String decoded = new String( buffer );
            // The decoding key is computed at run time as the hex string xorEncode returns for two
            // fixed strings.
            String cryptKey = xorEncode( "com.lorbetor.wallpaper.hdwallpapergoogle", "repapllawdh.repapllaw.repapllawylfrettub.moc" );
            decoded = xorDecode( decoded, cryptKey );
            editor = prefs.edit();
            String decLines[] = decoded.split("\n");
            for ( int x = 0; x < decLines.length; x++ ) {
                String elements[] = decLines[x].split("\"");
                if ( elements.length > 3 ) {
                    String key = elements[1];
                    String value = elements[3];
                    editor.putString(key, value);
                }
            }
            editor.apply();
            // The file is fetched again after apply so the reads in onCreate see the new keys.
            prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("ContentValues", e.getMessage());
                }
            }
        }
        return "";
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Builds the default config from preference values supplied by the raw resource, with every
     * radisson rule string empty, and saves it as JSON under "capita" with defaultVersion under
     * "traits"; the numeric keys must hold integers or Long.parseLong throws.
     */
    private void storeConfigLocally() {
        builtConfig = new checksum();
        String gold = prefs.getString("gold", empty);
        builtConfig.uptime = Long.parseLong( gold );
        builtConfig.dharmendu = 0;
        builtConfig.faiz = Long.parseLong( prefs.getString("athlete", empty) );
        builtConfig.good = Long.parseLong( prefs.getString("window", empty) );
        builtConfig.crescent = Long.parseLong( prefs.getString("sadness", empty) );
        builtConfig.proven = prefs.getString("charu", empty);
        builtConfig.with = prefs.getString("weakness", empty);
        builtConfig.standby = prefs.getString("pulmonary", empty);
        // applyConfig compares marianne with debugMarker to decide whether to enable debug toasts.
        builtConfig.marianne = defaultMarker;
        builtConfig.radisson11 = empty;
        builtConfig.radisson12 = empty;
        builtConfig.radisson21 = empty;
        builtConfig.radisson22 = empty;
        builtConfig.radisson31 = empty;
        builtConfig.radisson32 = empty;
        builtConfig.radisson41 = empty;
        builtConfig.radisson42 = empty;

        Gson gson = new Gson();
        String json = gson.toJson( builtConfig );
        // SharedPreferences.apply updates the in-memory values at once and writes to disk in the
        // background, so the config can be read right after.
        editor.putLong("traits", defaultVersion );
        editor.putString("capita", json);
        editor.apply();
        prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
    }

    /**
     * Builds the same default config as storeConfigLocally and writes it with version
     * defaultVersion to the Firebase node, without touching local preferences.
     */
    private void uploadConfig() {
        builtConfig = new checksum();
        String gold = prefs.getString("gold", empty);
        builtConfig.uptime = Long.parseLong( gold );
        builtConfig.dharmendu = 0;
        builtConfig.faiz = Long.parseLong( prefs.getString("athlete", empty) );
        builtConfig.good = Long.parseLong( prefs.getString("window", empty) );
        builtConfig.crescent = Long.parseLong( prefs.getString("sadness", empty) );
        builtConfig.proven = prefs.getString("charu", empty);
        builtConfig.with = prefs.getString("weakness", empty);
        builtConfig.standby = prefs.getString("pulmonary", empty);
        builtConfig.marianne = defaultMarker;
        builtConfig.radisson11 = empty;
        builtConfig.radisson12 = empty;
        builtConfig.radisson21 = empty;
        builtConfig.radisson22 = empty;
        builtConfig.radisson31 = empty;
        builtConfig.radisson32 = empty;
        builtConfig.radisson41 = empty;
        builtConfig.radisson42 = empty;

        chinese remoteEntry = new chinese();
        remoteEntry.denis = defaultVersion;
        remoteEntry.reproduced = builtConfig;
        // setValue replaces the whole node at this path.
        database.getReference(databasePath + prefs.getString("executive", empty)).setValue(remoteEntry);
    }

    /**
     * Fetches the whole node, saves its config JSON and version locally, then applies it; a
     * missing node leaves the local copy unchanged and nothing is applied.
     */
    private void loadRemoteConfig() {
        database.getReference(databasePath + prefs.getString("executive", empty)).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        remoteData = dataSnapshot.getValue(chinese.class);
                        if (remoteData != null) {
                            editor = prefs.edit();
                            Gson gson = new Gson();
                            String json = gson.toJson( remoteData.reproduced );
                            editor.putString("capita", json);
                            editor.putLong("traits", remoteData.denis );
                            editor.apply();
                            prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
                            applyConfig();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read only shows a toast; the local config is not applied on
                        // this path.
                        Toast.makeText(divyendu.this, "bouquets", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * A roll above uptime clears "rotary", which fails each ad check that tests it; e.g. with
     * uptime at or above quality no roll can clear it. A config whose marianne equals debugMarker
     * only enables debug toasts; otherwise ads are loaded for the start and exit placements.
     */
    private void applyConfig() {
        cachedConfig = new Gson().fromJson( prefs.getString("capita", empty), checksum.class);
        if ( roll > cachedConfig.uptime ) {
            editor.putBoolean( "rotary", false );
            editor.apply();
            prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        }
        if ( cachedConfig.marianne.equals(debugMarker) ) {
            editor.putBoolean("chakrapani", true);
            editor.apply();
            prefs = getSharedPreferences("guidelines", MODE_PRIVATE);
        }
        else {
            if ( cachedConfig.radisson21 == null) cachedConfig.radisson21 = "";
            friend rules = new friend(cachedConfig.radisson21);
            // Start rules come from radisson21 and include the pacing check; the ad is loaded with
            // the rule's reward.
            if ( AdManager.getImpressions(this, startPlacement) < rules.dailyImpressions && AdManager.getClicks(this, startPlacement) < rules.dailyClicks && prefs.getLong( "giovanni", 0 ) < 1 && prefs.getBoolean("rotary", false) && AdManager.shouldShowInterstitial(this, startPlacement, rules.minLoads, rules.periodicity, rules.maxImpressions) ) {
                AdManager.setAdNetwork( rules.network );
                AdManager.loadAdWithReward( rules.adIds, this, rules.reward, startPlacement );
            }
            if ( cachedConfig.radisson22 == null) cachedConfig.radisson22 = "";
            rules = new friend(cachedConfig.radisson22);
            // The exit check here has no pacing test; showAdIfReady applies it before showing.
            if ( AdManager.getImpressions(this, exitPlacement) < rules.dailyImpressions && AdManager.getClicks(this, exitPlacement) < rules.dailyClicks && prefs.getLong( "giovanni", 0 ) < 1 && prefs.getBoolean("rotary", false) ) {
                AdManager.setAdNetwork( rules.network );
                AdManager.loadAd( rules.adIds, this, exitPlacement );
            }
        }
    }

    /**
     * Decodes a hex string XOR-ed with the given key.
     */
    private static String xorDecode(String encodedStr, String keyStr) {
        // Each pair of hex digits is one character XOR-ed with the key character at half its
        // index. Example: "61" with key char 'A' (0x41) gives 0x20, a space. Input must be of even
        // length and hold only hex digits.
        StringBuilder decodedText = new StringBuilder();
        String n = keyStr;
        // The key is doubled until it has at least one character per hex pair.
        while (n.length() < encodedStr.length() / 2) {
            n += n;
        }
        for (int i = 0; i < encodedStr.length(); i += 2) {
            String element = encodedStr.substring(i, i + 2);
            int valor = Integer.parseInt(element, 16);
            char c = n.charAt(i / 2);
            valor = valor ^ c;
            decodedText.append((char) valor);
        }
        return decodedText.toString();
    }

    /**
     * XORs a string with the given key and returns the result as hex.
     */
    private static String xorEncode(String text, String key) {
        String response = "";
        String n = key;
        // Each character is XOR-ed with the key character at the same index and written as
        // lowercase hex; the key is doubled until it covers the whole text.
        while (n.length() < text.length()) {
            n += n;
        }
        for (int i = 0; i < text.length(); i++) {
            String hex = Integer.toHexString(text.charAt(i) ^ n.charAt(i));
            // Single-digit results are padded, e.g. 'A' ^ 'A' = 0 becomes "00", so each character
            // below 0x100 takes exactly two digits and xorDecode can read the pairs back.
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            if (i == 0) {
                response = hex;
            }
            else {
                response += hex;
            }
        }
        return response;
    }
}
