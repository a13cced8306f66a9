package com.ibm.tscc.rtss.spif;

import java.io.File;
import java.util.Properties;

/**
 * The runtime part of a security service, which other services call.
 */
public interface IRuntimeService {

    public void startup();

    public void shutdown();

    public void refresh(ISecurityServiceContext ssContext);

    public Properties getProperties();

    public File getHomeDir();
}
