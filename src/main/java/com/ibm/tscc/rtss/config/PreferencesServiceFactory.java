package com.ibm.tscc.rtss.config;

import com.ibm.tscc.rtss.config.intf.ConfigurationException;
import com.ibm.tscc.rtss.config.intf.IPreferencesService;

import java.io.File;

/**
 * Creates the preferences service of a product.
 */
public class PreferencesServiceFactory {

    /**
     * The system property naming the security services home directory; the current directory
     * when it is unset.
     */
    public static final String RTSSHOME_PROP = "com.ibm.tscc.rtss.dir";

    /**
     * @return A preferences service over the file fileName in the directory productId under the
     *         home directory, with that file loaded.
     */
    public static IPreferencesService getPreferencesService(String productId, String fileName)
            throws ConfigurationException {
        File dir = new File(System.getProperty(RTSSHOME_PROP, System.getProperty("user.dir")), productId);
        PreferencesServiceImpl prefs = new PreferencesServiceImpl(dir.getPath(), fileName);
        prefs.loadConfiguration();
        return prefs;
    }
}
