package com.galdaria.xinhuo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

/**
 * One OpenVPN connection: the server, its keys and credentials, and which apps it routes.
 */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Marks key material held in the profile rather than named by a file path. */
    public static final String INLINE_TAG = "[[INLINE]]";

    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mServerName = "";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mTLSAuthDirection;
    public boolean mAuthUserPass;
    public String mUsername;
    public String mPassword;
    public String mKeyPassword;
    public String mConnectRetryMax = "5";
    public String mConnectRetryMaxTime = "300";
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public boolean mAllowAppVpnBypass;
    /** Options of the imported config that the profile passes on as they were. */
    public String mCustomConfigOptions = "";

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    /** The engine's config, driven over the management interface on the given local port. */
    public String getConfigFile(int managementPort) {
        StringBuilder cfg = new StringBuilder("client\ndev tun\n");
        cfg.append("remote ").append(mServerName).append(' ').append(mServerPort).append('\n');
        cfg.append("proto ").append(mUseUdp ? "udp" : "tcp-client").append('\n');
        cfg.append("connect-retry-max ").append(mConnectRetryMax).append('\n');
        cfg.append("connect-retry 2 ").append(mConnectRetryMaxTime).append('\n');
        cfg.append("management 127.0.0.1 ").append(managementPort).append('\n');
        cfg.append("management-client\nmanagement-query-passwords\nmanagement-hold\n");
        if (mAuthUserPass) {
            cfg.append("auth-user-pass\n");
        }
        appendFile(cfg, "ca", mCaFilename);
        appendFile(cfg, "cert", mClientCertFilename);
        appendFile(cfg, "key", mClientKeyFilename);
        appendFile(cfg, "tls-auth", mTLSAuthFilename);
        if (mTLSAuthDirection != null) {
            cfg.append("key-direction ").append(mTLSAuthDirection).append('\n');
        }
        return cfg.append(mCustomConfigOptions).toString();
    }

    public static void appendFile(StringBuilder cfg, String option, String data) {
        if (data == null) {
            return;
        }
        if (data.startsWith(INLINE_TAG)) {
            cfg.append('<').append(option).append(">\n").append(data.substring(INLINE_TAG.length()))
                    .append("</").append(option).append(">\n");
        } else {
            cfg.append(option).append(' ').append(data).append('\n');
        }
    }
}
