package com.zendavo.nulle.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The addresses of the gateway link and the cloud, read from the setting assets/server.properties. */
public class Constants {
    /** the gateway relay, "host:port" */
    public static String TCP_URL = "";
    /** the cloud's REST base URL */
    public static String BASE_URL = "";

    public static void load(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/server.properties missing", e);
        }
        TCP_URL = properties.getProperty("tcp_url");
        BASE_URL = properties.getProperty("api_url");
    }
}
