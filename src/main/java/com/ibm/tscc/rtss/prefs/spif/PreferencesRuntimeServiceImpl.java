package com.ibm.tscc.rtss.prefs.spif;

import com.ibm.tscc.rtss.config.ComponentInfo;
import com.ibm.tscc.rtss.config.PreferencesServiceFactory;
import com.ibm.tscc.rtss.config.intf.ConfigurationException;
import com.ibm.tscc.rtss.config.intf.IPreferencesService;
import com.ibm.tscc.rtss.i18n.msgs.SecurityConfigMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.ISecurityServiceContext;
import com.ibm.tscc.rtss.spif.SecurityServiceFactory;
import com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A preferences runtime service for the security services framework.
 * This service provides methods to manage security services preferences and settings,
 * guarding access to the underlying preferences service with a read/write lock.
 */
public class PreferencesRuntimeServiceImpl implements IPreferencesRuntimeService {
  
 final String PreferencesRuntimeServiceImpl_java_sourceCodeID =
 "$Id: %Z%%M%    %I%  %W%  %G%  %U% $"
 ;

  public static final String PreferencesRuntimeServiceImpl_java_copyright =
 	"Licensed Materials - Property of IBM\n"
  		+ "5724-S24\n"
  		+ "(C) Copyright IBM Corporation 2008. All Rights Reserved.\n"
  		+ "U.S. Government Users Restricted Rights - Use, duplication or disclosure\n"
  		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final Logger _logger = Logger.getLogger(PreferencesRuntimeServiceImpl.class
      .getName());
  
  /**
   * System property naming the home directory; refresh falls back to the user.dir property when it
   * is unset.
   */
  protected static final String RTSSHOME_PROP = "com.ibm.tscc.rtss.dir";

  String propsLocation = null;

  private Properties _props = null;

  /**
   * Set only by refresh and returned by getHomeDir, outside the read/write lock.
   */
  private File _homeDir;

  private ISecurityServiceContext _ssContext;
  
  /**
   * Each instance holds its own service, guarded by its own lock.
   */
  private IPreferencesService _prefs = null;

  /**
   * Queries take the read lock. setPropertiesValue, loadConfiguration, setProperties,
   * deleteConfigComponent, writeConfiguration and reloadConfiguration take the write lock, so they
   * never overlap a reader of this instance.
   */
  private final ReadWriteLock rwl = new ReentrantReadWriteLock();
  
  /**
   * Basic constructor.
   * 
   */
  public PreferencesRuntimeServiceImpl(String productId) {
    // The context is created before the load and passed to refresh, which ignores it and reads
    // only system properties.
    _ssContext = SecurityServiceFactory.createSecurityServiceContext();
    try {
      _prefs = PreferencesServiceFactory.getPreferencesService(productId, "security-services.xmi");
      // This runs before refresh, so the home directory is set only after the service has loaded
      // without error.
      _prefs.scanConfigAndObfuscate(true);
      refresh(_ssContext);
    } catch (ConfigurationException e) {
      String error = MsgUtil.getString(SecurityConfigMessages.class.getName(),
          "CONFIG_CANT_LOAD_CONFIG_FILE");
      _logger.logp(Level.SEVERE, this.getClass().getName(),
          "PreferencesRuntimeServiceImpl()", error);
      _logger.logp(Level.FINEST, this.getClass().getName(),
          "PreferencesRuntimeServiceImpl()", error, e);
      // A constructor cannot return a failure, so the error is logged at SEVERE (and with its
      // cause at FINEST) and then rethrown unchecked.
      throw new IllegalStateException(error, e);
    }
  }

  public void startup() {
  }

  public void shutdown() {
  }

  public String getConfigurationPath() {
    // The lock is taken before the try: if lock() itself failed, the finally block would otherwise
    // unlock a lock this thread does not hold.
    Lock locker = rwl.readLock();
    locker.lock();
   
    String result = null;
    try {
      // Both parts are read under one read lock, so no writer can change either in between. For
      // example, dir "/a" and path "b.xmi" give "/a/b.xmi" where the separator is "/".
      result = _prefs.getPreferencesDir() + File.separator + _prefs.getPreferencesPath();
    } finally {
      locker.unlock();
    }
      
    return result;
  }

  public Properties getProperties() {
    return _props;
  }

  public File getHomeDir() {
    return _homeDir;
  }

  public void refresh(ISecurityServiceContext ssContext) {
    // Re-evaluated on every call, so a change to com.ibm.tscc.rtss.dir takes effect on the next
    // refresh. For example, with the property unset and user.dir "/home/x", the result is
    // "/home/x".
    _homeDir = new File(System.getProperty(RTSSHOME_PROP, System.getProperty("user.dir")));
  }

  /**
   * @see com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService#getPreferencesPath()
   */
  public String getPreferencesPath() {

    Lock locker = rwl.readLock();
    locker.lock();
    
    try {
      return _prefs.getPreferencesPath();
    } finally {
      locker.unlock();
    }
  }

  /**
   * @see com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService#getPreferencesDir()
   */
  public String getPreferencesDir() {
    
    Lock locker = rwl.readLock();
    locker.lock();
    
    try {
      return _prefs.getPreferencesDir();
    } finally {
      locker.unlock();
    }
  }
    
  public Properties getProperties(ComponentInfo component) {
    Lock locker = rwl.readLock();
    locker.lock();
    
    try {
      // The lock covers only this call. The caller then uses the returned Properties without the
      // lock.
      return _prefs.getProperties(component);
    } finally {
      locker.unlock();
    }
  }

  public Object getPropertiesValue(ComponentInfo component, String key) {
    Lock locker = rwl.readLock();
    locker.lock();
    
    try {
      return _prefs.getPropertiesValue(component, key);
    } finally {
      locker.unlock();
    }
  }

  public void setPropertiesValue(ComponentInfo component, String key, Object value) {
    
    // The write lock waits for every reader and writer of this instance to finish, so no query
    // sees a half-applied change.
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      _prefs.setPropertiesValue(component, key, value);
    } finally {
      locker.unlock();
    }
  }
  
  public ComponentInfo[] listSubComponents(ComponentInfo compNameInfo) {
   
    Lock locker = rwl.readLock();
    locker.lock();
    
    try {
      return _prefs.listSubComponents(compNameInfo);
    } finally {
      locker.unlock();
    }
  }

  public void loadConfiguration(String configString) throws ConfigurationException {
   
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      // A ConfigurationException passes through to the caller, and finally still releases the
      // write lock.
      _prefs.loadConfiguration(configString);
    } finally {
      locker.unlock();
    }
  }
  
  public void writeConfiguration() throws ConfigurationException {
    
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      _prefs.writeConfiguration();
    } finally {
      locker.unlock();
    }
  }
  
  public void setProperties(ComponentInfo component, Properties properties) {
   
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      _prefs.setProperties(component, properties);
    } finally {
      locker.unlock();
    }
  }
  
  public void deleteConfigComponent(ComponentInfo component) throws ConfigurationException {
    
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      // Used by the admin delete command. Its ConfigurationException propagates after the lock is
      // released, and the caller reports the failure.
      _prefs.deleteConfigComponent(component);
    } finally {
      locker.unlock();
    }
  }
    
  public void reloadConfiguration() {
    
    Lock locker = rwl.writeLock();
    locker.lock();
    
    try {
      // Unlike loadConfiguration(String), a failure here is only logged and not thrown, so callers
      // cannot tell from the call whether the reload succeeded.
      _prefs.loadConfiguration();
    } catch (ConfigurationException e) {
      String error = MsgUtil.getString(SecurityConfigMessages.class.getName(),
          "CONFIG_CANT_LOAD_CONFIG_FILE");
      _logger.logp(Level.SEVERE, this.getClass().getName(),
          "PreferencesRuntimeServiceImpl()", error);
      _logger.logp(Level.FINEST, this.getClass().getName(),
          "PreferencesRuntimeServiceImpl()", error, e);
    } finally {
      locker.unlock();
    }
  }
  
 
 
}
