package com.galdaria.xinhuo.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.VpnProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the OpenVPN engine for a profile: writes its config, starts the engine program named by
 * the setting {@code xinhuo.engine}, drives it over OpenVPN's management interface, passes its
 * states and byte counts to {@link VpnStatus} and opens the tunnel when it assigns an address.
 */
public class OpenVPNService extends VpnService implements Runnable {
    public static final String START_SERVICE = "com.galdaria.xinhuo.START_SERVICE";
    public static final String EXTRA_PROFILE = "com.galdaria.xinhuo.profileUUID";

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };
    private VpnProfile profile;
    private volatile Process engine;
    private volatile PrintWriter management;
    private ParcelFileDescriptor tun;

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE));
        if (profile == null) {
            return START_NOT_STICKY;
        }
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPN(profile.getUUID().toString());
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START);
        new Thread(this, "OpenVPNManagement").start();
        return START_NOT_STICKY;
    }

    /** Starts the engine and serves its management connection until it ends. */
    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            File config = new File(getCacheDir(), "android.conf");
            try (FileWriter out = new FileWriter(config)) {
                out.write(profile.getConfigFile(server.getLocalPort()));
            }
            List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("xinhuo.engine", "openvpn").split(" ")));
            command.addAll(Arrays.asList("--config", config.getPath()));
            engine = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(getCacheDir(), "engine.log")).start();
            server.setSoTimeout(10_000);
            try (Socket socket = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
                management = new PrintWriter(socket.getOutputStream(), true);
                for (String line; (line = in.readLine()) != null; ) {
                    processLine(line);
                }
            }
        } catch (IOException e) {
            VpnStatus.logException(e);
        } finally {
            management = null;
            if (engine != null) {
                engine.destroy();
            }
            closeTun();
            VpnStatus.updateStateString("DISCONNECTED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    private void processLine(String line) {
        if (line.startsWith(">HOLD:")) {
            send("state on");
            send("bytecount 2");
            send("hold release");
        } else if (line.startsWith(">STATE:")) {
            String[] parts = line.substring(7).split(",", -1);
            String state = parts[1];
            if (state.equals("ASSIGN_IP")) {
                openTun(parts[3]);
            }
            VpnStatus.updateStateString(state, parts[2], level(state));
        } else if (line.startsWith(">BYTECOUNT:")) {
            String[] parts = line.substring(11).split(",");
            VpnStatus.updateByteCount(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
        } else if (line.startsWith(">PASSWORD:Need 'Auth'")) {
            send("username 'Auth' " + quote(profile.mUsername));
            send("password 'Auth' " + quote(profile.mPassword));
        } else if (line.startsWith(">PASSWORD:Need 'Private Key'")) {
            send("password 'Private Key' " + quote(profile.mKeyPassword));
        } else if (line.startsWith(">PASSWORD:Verification Failed")) {
            VpnStatus.updateStateString("AUTH_FAILED", line.substring(10), ConnectionStatus.LEVEL_AUTH_FAILED);
        }
    }

    static ConnectionStatus level(String state) {
        switch (state) {
            case "CONNECTED":
                return ConnectionStatus.LEVEL_CONNECTED;
            case "AUTH_FAILED":
                return ConnectionStatus.LEVEL_AUTH_FAILED;
            case "GET_CONFIG":
            case "ASSIGN_IP":
            case "ADD_ROUTES":
            case "AUTH":
            case "AUTH_PENDING":
                return ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
            default:
                return ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
        }
    }

    private void openTun(String address) {
        Builder builder = new Builder();
        try {
            builder.addAddress(InetAddress.getByName(address), 24);
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            for (String app : profile.mAllowedAppsVpn) {
                if (profile.mAllowedAppsVpnAreDisallowed) {
                    builder.addDisallowedApplication(app);
                } else {
                    builder.addAllowedApplication(app);
                }
            }
            if (profile.mAllowAppVpnBypass) {
                builder.allowBypass();
            }
            builder.setSession(profile.mName);
            closeTun();
            tun = builder.establish();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            VpnStatus.logException(e);
        }
    }

    private void closeTun() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
        tun = null;
    }

    private static String quote(String value) {
        return "\"" + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private void send(String command) {
        PrintWriter out = management;
        if (out != null) {
            out.println(command);
        }
    }

    /** Asks the engine to stop, or ends it when it isn't talking yet. */
    public boolean stopVPN() {
        if (management != null) {
            send("signal SIGTERM");
        } else if (engine != null) {
            engine.destroy();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        if (speed) {
            bytes *= 8;
        }
        int unit = speed ? 1000 : 1024;
        int exp = bytes < unit ? 0 : Math.min((int) (Math.log(bytes) / Math.log(unit)), 3);
        int[] ids = speed
                ? new int[]{R.string.bits_per_second, R.string.kbits_per_second, R.string.mbits_per_second, R.string.gbits_per_second}
                : new int[]{R.string.volume_byte, R.string.volume_kbyte, R.string.volume_mbyte, R.string.volume_gbyte};
        return res.getString(ids[exp], bytes / Math.pow(unit, exp));
    }
}
