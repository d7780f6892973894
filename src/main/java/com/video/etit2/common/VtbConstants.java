/*
 * URLs of the AI-effects server. The base comes from the system property "vtb.server" so that a
 * local server can stand in for it.
 */
package com.video.etit2.common;

public class VtbConstants {
    public static String BASE_URL = System.getProperty("vtb.server", "http://127.0.0.1:8765");
    public static String VideoBg = BASE_URL + "/videoBg";
    public static String VideoBgResult = BASE_URL + "/videoBgResult";
    public static String Bianhuo = BASE_URL + "/bianhuo";
    public static String BianhuoResult = BASE_URL + "/bianhuoResult";
}
