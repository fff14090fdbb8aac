package com.galdaria.xinhuo.cache;

/**
 * The signed-in account, as the last sign-in answer gave it.
 */
public class CacheUser {
    public static int userId;
    public static String username = "";
    public static String password = "";
    public static int guestId;
    public static int userType;
    public static int businessId = -1;
    public static int userState;
    public static String expire = "";
    public static String userBusiness = "";
    public static int level;
    public static String levelName = "";
    public static double levelDiscount;
    public static int maxConnect;
    public static String token = "";
}
