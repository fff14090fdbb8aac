package com.galdaria.xinhuo.cache;

import java.util.HashSet;

/**
 * The chosen server and the apps chosen to go through the tunnel.
 */
public class CacheServer {
    /** This app's own package, never routed through its tunnel. */
    public static String packageName = "com.galdaria.xinhuo";
    public static int id;
    public static String title = "";
    public static String serverHost = "";
    public static int shareGroupId;
    public static int isRadius;
    public static int serverStatus;
    public static HashSet<String> selectedAppNames = new HashSet<>();
    public static HashSet<String> selectedPackages = new HashSet<>();
}
