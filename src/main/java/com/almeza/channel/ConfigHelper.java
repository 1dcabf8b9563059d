/*
 * Loads channel.properties from assets as UTF-8 on the first lookup and answers every later lookup
 * from that cached Properties. The first call needs ActivityManager's activity to be set already.
 */
package com.almeza.channel;

import android.util.Log;

import com.almeza.android.ActivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the channel's settings from assets/channel.properties, once. An absent key reads as "".
 */
public class ConfigHelper {

    private static Properties config;

    public static String getChannelID() {
        return getConfig("channel_id");
    }

    public static String getChannelInitUrl() {
        return getConfig("channel_init_url");
    }

    public static String getConfig(String key) {
        if (config == null) {
            config = new Properties();
            try (InputStream in = ActivityManager.getActivity().getAssets().open("channel.properties")) {
                config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // config was assigned before the load, so after a failed read it stays empty.
                // Every key then reads as "" and the file is not tried again.
                Log.e("ConfigHelper", "channel.properties not read", e);
            }
        }
        return config.getProperty(key, "");
    }
}
