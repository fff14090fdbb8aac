package com.galdaria.xinhuo;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.galdaria.xinhuo.core.OpenVPNService;
import com.galdaria.xinhuo.core.ProfileManager;
import com.galdaria.xinhuo.core.VpnStatus;

/**
 * Starts the profile named by the intent: asks the user's consent to a VPN when it is still
 * needed, then starts the VPN service with it.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "com.galdaria.xinhuo.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;
    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            VpnStatus.logException(new IllegalArgumentException("no profile " + getIntent().getStringExtra(EXTRA_KEY)));
            finish();
            return;
        }
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE && resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(OpenVPNService.EXTRA_PROFILE, profile.getUUID().toString()));
        }
        finish();
    }
}
