/*
 * Keeps VPN profiles in a map keyed by UUID string, filled from storage on the first getInstance
 * call. Storage has two parts: the set of ids under "vpnlist" in the private VPNList preferences,
 * and one serialized file per profile named after its id. addProfile changes only memory.
 * saveProfile writes the profile's file and saveProfileList writes the id set, and a profile
 * missing from either is not loaded on the next start. The last-connected id lives in the same
 * preferences.
 */
package com.galdaria.xinhuo.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdaria.xinhuo.VpnProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The saved profiles, kept across starts: the list of their ids in preferences, each profile in
 * a file of its own.
 */
public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String LAST_CONNECTED = "lastConnectedProfile";
    /**
     * Created and loaded only once, so only the context from the first getInstance call is used to
     * read the profiles.
     */
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadProfiles(context);
        }
        return instance;
    }

    private void loadProfiles(Context context) {
        // An id whose file is missing or cannot be deserialized is logged and skipped, so the
        // remaining profiles still load.
        for (String uuid : prefs(context).getStringSet("vpnlist", new HashSet<>())) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, uuid)))) {
                VpnProfile profile = (VpnProfile) in.readObject();
                profiles.put(uuid, profile);
            } catch (IOException | ClassNotFoundException e) {
                VpnStatus.logException(e);
            }
        }
    }

    public void addProfile(VpnProfile profile) {
        // A profile whose id is already present replaces the earlier entry.
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfileList(Context context) {
        // Stores a copy of the current ids, not the live key set, and apply writes it
        // asynchronously.
        prefs(context).edit().putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, profile.getUUID().toString())))) {
            out.writeObject(profile);
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
    }

    public static VpnProfile get(Context context, String uuid) {
        // Returns null when no loaded profile has this id.
        return getInstance(context).profiles.get(uuid);
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(LAST_CONNECTED, profile.getUUID().toString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(LAST_CONNECTED).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static File file(Context context, String uuid) {
        // For example, the id "abc" maps to abc.vp in the app's files directory.
        return new File(context.getFilesDir(), uuid + ".vp");
    }
}
