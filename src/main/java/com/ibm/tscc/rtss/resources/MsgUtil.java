package com.ibm.tscc.rtss.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads messages from the resource bundles.
 */
public class MsgUtil {

    /**
     * @return The bundle's text for the key.
     */
    public static String getString(String bundleName, String key) {
        return ResourceBundle.getBundle(bundleName).getString(key);
    }

    /**
     * @return The bundle's text for the key, with the arguments put in its {n} places.
     */
    public static String getString(String bundleName, String key, Object[] args) {
        return MessageFormat.format(getString(bundleName, key), args);
    }
}
