package com.ibm.tscc.rtss.config.intf;

import com.ibm.tscc.rtss.config.ComponentInfo;

import java.util.Properties;

/**
 * A store of configuration properties, kept in a file and addressed by {@link ComponentInfo}.
 */
public interface IPreferencesService {

    public String getPreferencesDir();

    public String getPreferencesPath();

    /**
     * Reads the configuration file again.
     */
    public void loadConfiguration() throws ConfigurationException;

    /**
     * Replaces the configuration with the given XML text.
     */
    public void loadConfiguration(String configString) throws ConfigurationException;

    public void writeConfiguration() throws ConfigurationException;

    /**
     * @return The node's properties; empty when the node does not exist.
     */
    public Properties getProperties(ComponentInfo component);

    public Object getPropertiesValue(ComponentInfo component, String key);

    public void setProperties(ComponentInfo component, Properties properties);

    public void setPropertiesValue(ComponentInfo component, String key, Object value);

    /**
     * @return An address for each node one level below the given one.
     */
    public ComponentInfo[] listSubComponents(ComponentInfo component);

    public void deleteConfigComponent(ComponentInfo component) throws ConfigurationException;

    /**
     * Obfuscates every password property that is not obfuscated yet.
     * 
     * @param write
     *            Whether to write the file when anything changed.
     */
    public void scanConfigAndObfuscate(boolean write) throws ConfigurationException;
}
