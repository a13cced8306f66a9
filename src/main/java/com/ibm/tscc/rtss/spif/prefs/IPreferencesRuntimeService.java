package com.ibm.tscc.rtss.spif.prefs;

import com.ibm.tscc.rtss.config.ComponentInfo;
import com.ibm.tscc.rtss.config.intf.ConfigurationException;
import com.ibm.tscc.rtss.spif.IRuntimeService;

import java.util.Properties;

/**
 * The runtime service of the preferences security service, which other services call to read and
 * change the security services configuration.
 */
public interface IPreferencesRuntimeService extends IRuntimeService {

    /**
     * @return The full path of the configuration file.
     */
    public String getConfigurationPath();

    /**
     * @return The file name of the configuration.
     */
    public String getPreferencesPath();

    /**
     * @return The directory the configuration file is in.
     */
    public String getPreferencesDir();

    public Properties getProperties(ComponentInfo component);

    public Object getPropertiesValue(ComponentInfo component, String key);

    public void setPropertiesValue(ComponentInfo component, String key, Object value);

    public ComponentInfo[] listSubComponents(ComponentInfo compNameInfo);

    public void loadConfiguration(String configString) throws ConfigurationException;

    public void writeConfiguration() throws ConfigurationException;

    public void setProperties(ComponentInfo component, Properties properties);

    public void deleteConfigComponent(ComponentInfo component) throws ConfigurationException;

    public void reloadConfiguration();
}
