package com.lorbetor.wallpaper.hdwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as the launcher does, with the remote config entry and Play services set up first
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
    static final String ENTRY = "configs/hdwallpaper";

    @Before
    public void clearRemote() throws Exception {
        // The database tree lives for the whole process, so each case starts with the entry
        // removed.
        FirebaseDatabase.getInstance().getReference(ENTRY).setValue(null);
        // AsyncTasks run on the calling thread, so their work is done before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Unity keeps its listeners and readiness for the whole process: each case starts a new one
        for (String name : new String[] {"askedPlacements", "listeners", "initialized"}) {
            Field field = UnityAds.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only initialized is a boolean; the other two names are sets.
            if (field.getType() == boolean.class) field.setBoolean(null, false);
            else ((Set<?>) field.get(null)).clear();
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("guidelines", Context.MODE_PRIVATE);
    }

    static void playServices() {
        // Counts as Play services only because the availability check looks for this package.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /** A remote config whose start and exit placements follow the given rules */
    static checksum config(String startRules, String exitRules) {
        checksum config = new checksum();
        // Uptime 0 turns ads off (AdRulesTest), so 100 keeps them on.
        config.uptime = 100;
        config.faiz = 3;
        config.good = 10;
        // "remote" tells this config apart from the app's own, which reads "local".
        config.marianne = "remote";
        config.radisson21 = startRules;
        config.radisson22 = exitRules;
        return config;
    }

    static void publish(long denis, checksum config) {
        chinese entry = new chinese();
        entry.denis = denis;
        entry.reproduced = config;
        FirebaseDatabase.getInstance().getReference(ENTRY).setValue(entry);
    }

    /** Finds the launcher activity through the package manager and brings it up as the launcher does */
    static divyendu launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // Resolving through the package manager fails here unless the manifest declares divyendu
        // as the launcher.
        intent.setComponent(app().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        assertEquals(divyendu.class.getName(), intent.getComponent().getClassName());
        divyendu activity = Robolectric.buildActivity(divyendu.class, intent).setup().get();
        // Runs posted work, such as Unity readiness, before the case checks anything.
        idle();
        return activity;
    }

    /** Reads the remote config entry as the database holds it now */
    static chinese remoteEntry() {
        chinese[] entry = new chinese[1];
        FirebaseDatabase.getInstance().getReference(ENTRY).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                entry[0] = dataSnapshot.getValue(chinese.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Nothing waits here, so a value arrives only if the listener ran before
        // addListenerForSingleValueEvent returned; otherwise this is null.
        return entry[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour of a wallpaper as its resource decodes */
    static int colour(int drawable) {
        // Compares a single pixel at (0, 0); this is enough only while each wallpaper has a
        // distinct colour there.
        return BitmapFactory.decodeResource(app().getResources(), drawable).getPixel(0, 0);
    }
}
