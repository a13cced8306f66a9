package com.ibm.tscc.rtss.prefs.spif;

import com.ibm.tscc.rtss.config.ComponentInfo;
import com.ibm.tscc.rtss.config.intf.ConfigurationException;
import com.ibm.tscc.rtss.i18n.msgs.SecurityPrefsMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.AdminCommandHelper;
import com.ibm.tscc.rtss.spif.ISecurityServiceContext;
import com.ibm.tscc.rtss.spif.ServiceCommand;
import com.ibm.tscc.rtss.spif.ServiceCommandProperty;
import com.ibm.tscc.rtss.spif.ServiceCommandResult;
import com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles admin tool commands to modify or delete a component in the runtime configuration.
 * 
 */
public class AdminModifyConfigComponent {

final String AdminModifyConfigComponent_java_sourceCodeID =
"$Id: %Z%%M%  %I% %W% %E% %U% %Z% $";

  public static final String AdminModifyConfigComponent_java_copyright =
  	
		"Licensed Materials - Property of IBM\n" + "5724-S24\n"
		+ "(C) Copyright IBM Corporation 2008. All Rights Reserved.\n"
		+ "U.S. Government Users Restricted Rights - Use, duplication or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final Logger _logger = Logger.getLogger(AdminModifyConfigComponent.class.getName());

  /**
   * The single instance is created when the class loads. The class keeps no per-command state, so
   * one instance serves every command.
   */
  private static AdminModifyConfigComponent _instance = new AdminModifyConfigComponent();

  private static final String MODIFICATION_DIALECT = "http://command.admin.rtss.tscc.ibm.com";

  private static final String CMD_DELETE = "DELETE_COMMAND";
  
  private static final String CMD_MODIFY = "MODIFY_COMMAND";

  /**
   * <p>
   * Method to obtain the single instance of AdminModifyConfigComponent.
   * </p>
   * 
   * @return The single instance of AdminModifyConfigComponent.
   */

  public static AdminModifyConfigComponent getInstance() {
    return _instance;
  }

  /**
   * <p>
   * This method receives an admin tool command to modify a component in the runtime configuration.
   * </p>
   * 
   * @param rtService A configuration service useful to modify the configuration component.
   * @param ssContext A security context service useful to accomplish the action.
   * @param sc The command received from admin tool.
   * @return The result of the requested action.
   */
  public ServiceCommandResult handleModifyConfigComp(IPreferencesRuntimeService rtService,
      ISecurityServiceContext ssContext, ServiceCommand sc) {

    // Set only for CompType OTHER without CompName. Then each command property name is taken as a
    // component name instead of an item name.
    boolean isModComp = false; // true - modify config component,  false - modify config comp item
    
    // Validate parameter with in service command.
    if (!validateParameters(sc, CMD_MODIFY)) {
      // validateParameters logs the specific reason only at FINE. The admin tool sees just this
      // generic message naming the command.
      String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
          "CMD_PARAMETER_INVALID", new Object[] {
            sc.getCommand()
          });
      _logger.logp(Level.SEVERE, getClass().getName(), "handleModifyConfigComps()", error);
      return AdminCommandHelper.setResult("FAIL", error, String.class,
          MODIFICATION_DIALECT);
    }
    
    // Obtain command parameter
    ComponentInfo compInfo = null;

    String compType = null;
    // Only the first value of a multi-valued parameter is used.
    Object[] obj = sc.getParameterValue("CompType");
    if (obj != null) {
      compType = (String) obj[0];
    }
    // validateParameters has already required CompType to be PIP, ERULE or OTHER in any case, so
    // compInfo is set by one of the branches below.
    if (compType == null) {
      String message = "Incomplete component address for modification :"
          + " compType = " + compType;
      _logger.fine(message);
      String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
          "CMD_GET_COMP_FAILED", new Object[] {
            compType
          });
      _logger.logp(Level.SEVERE, getClass().getName(), "handleModifyConfigComps()", error);
      return AdminCommandHelper.setResult("FAIL", error, String.class,
          MODIFICATION_DIALECT);
    } else if (compType.equalsIgnoreCase("PIP")) {
      // PIP and ERULE map to fixed component and subcomponent names. Each command property name
      // then selects the item within it.
      compInfo = new ComponentInfo("Authz", "AttributeRetrievalServices");
    } else if (compType.equalsIgnoreCase("ERULE")) {
      compInfo = new ComponentInfo("Authz", "ExternalRules");
    } else if (compType.equalsIgnoreCase("OTHER")) {
        Object[] cObj = sc.getParameterValue("CompName");
        if (cObj != null) {
          // Validation requires a non-empty SubCompName whenever CompName is non-empty.
          compInfo = new ComponentInfo((String) (sc.getParameterValue("CompName"))[0], (String) (sc
                .getParameterValue("SubCompName"))[0]);  
        } else {
          // The address has no name yet; the loop below fills in the component name from each
          // command property.
          compInfo = new ComponentInfo(null);
          // Modify config component.
          isModComp = true;    
        }
    }

    // Get command property
    for (ServiceCommandProperty scp : sc.getCommandProperties()) {
      Properties modProps = scp.getValue();
      String modComp = scp.getName();

      // Every entry needs a name and at least one property, otherwise the whole command fails.
      if (modComp == null || modProps.isEmpty()) {
        String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
            "CMD_PARAMETER_INVALID", new Object[] {
              sc.getCommand()
            });
        _logger.logp(Level.SEVERE, getClass().getName(), "handleModifyConfigComps()", error);
        _logger.logp(Level.FINEST, getClass().getName(), "handleModifyConfigComps()",
            "Command Properties doesn't contain key or properties value.");
        return AdminCommandHelper.setResult("FAIL", error, String.class,
            MODIFICATION_DIALECT);
      }        
        
      // compInfo is reused across entries, so each pass overwrites the name set by the previous
      // one before calling setProperties.
      if (isModComp) {
        compInfo.setCompName(modComp);
      } else {
        compInfo.setItemName(modComp);
      }


      // Modify component
      rtService.setProperties(compInfo, modProps);
      
    }

    // Changes are made through setProperties only. writeConfiguration is not called here, so
    // SUCCESS does not mean they were written to the configuration file.
    String messageInfo = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
        "CMD_ADMIN_CMD_SUCCESS_INFO", new Object[] {
          sc.getCommand()
        });
    _logger.logp(Level.INFO, getClass().getName(), "handleModifyConfigComps()", messageInfo);
    return AdminCommandHelper.setResult("SUCCESS", messageInfo,
        String.class, MODIFICATION_DIALECT);
  }

  /**
   * This method receives an admin tool command to delete a component in the runtime configuration.
   *  
   * @param rtService A configuration service useful to modify the configuration component.
   * @param ssContext A security context service useful to accomplish the action.
   * @param sc The command received from admin tool.
   * @return The result of the requested action.
   */
  public ServiceCommandResult handleDeleteConfigComp(IPreferencesRuntimeService rtService,
      ISecurityServiceContext ssContext, ServiceCommand sc) {
    
    // Validate parameters within service command.
    if (!validateParameters(sc, CMD_DELETE)) {
      String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
          "CMD_PARAMETER_INVALID", new Object[] {
            sc.getCommand()
          });
      _logger.logp(Level.SEVERE, getClass().getName(), "handleDeleteConfigComps()", error);
      return AdminCommandHelper.setResult("FAIL", error, String.class,
          MODIFICATION_DIALECT);
    }

    // Resolve the component to delete
    ComponentInfo compInfo = null;

    String compType = null;
    String compItem = null;
    // This is a readable address used only in the failure message. For example, ERULE with
    // CompItem r1 gives Authz:ExternalRules:r1.
    String deleteComp = "";
    
    // Get service command parameter values
    Object[] obj = sc.getParameterValue("CompType");
    if (obj != null) {
      compType = (String) obj[0];
    }
    // CompItem is optional here. Validation requires it, non-empty, for PIP and ERULE, and for
    // OTHER when CompName is absent.
    obj = sc.getParameterValue("CompItem");
    if (obj != null) {
      compItem = (String) obj[0];
    }
    
    if (compType == null) {
      String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
          "CMD_GET_COMP_FAILED", new Object[] {
            compItem
          });
      _logger.logp(Level.SEVERE, getClass().getName(), "handleDeleteConfigComps()", error);
      String message = "Incomplete component address for deletion :"
          + " compType = " + compType + " compItem  = " + compItem;
      _logger.logp(Level.FINE, getClass().getName(), "handleDeleteConfigComps()", message);
      return AdminCommandHelper.setResult("FAIL", error, String.class,
          MODIFICATION_DIALECT);
    } else if (compType.equalsIgnoreCase("PIP")) {
      // Deleting under PIP or ERULE always targets a single item inside the fixed subcomponent.
      compInfo = new ComponentInfo("Authz", "AttributeRetrievalServices", compItem);
      deleteComp = "Authz:AttributeRetrievalServices:" + compItem;
    } else if (compType.equalsIgnoreCase("ERULE")) {
      compInfo = new ComponentInfo("Authz", "ExternalRules", compItem);
      deleteComp = "Authz:ExternalRules:" + compItem;
    } else if (compType.equalsIgnoreCase("OTHER")) {
        Object[] cObj = sc.getParameterValue("CompName");
        if (cObj != null) {
          // Without CompItem the whole subcomponent CompName:SubCompName is deleted; with it, only
          // that item is deleted.
          if (compItem == null) {
            compInfo = new ComponentInfo((String) (sc.getParameterValue("CompName"))[0],
                (String) (sc.getParameterValue("SubCompName"))[0]);
            deleteComp = sc.getParameterValue("CompName")[0] + ":" + sc
                .getParameterValue("SubCompName")[0];
          } else {
            compInfo = new ComponentInfo((String) (sc.getParameterValue("CompName"))[0],
                (String) (sc.getParameterValue("SubCompName"))[0], compItem);
            deleteComp = sc.getParameterValue("CompName")[0] + ":" + sc
                .getParameterValue("SubCompName")[0] + ":" + compItem;
          }
        } else {
          // Delete config component.
          compInfo = new ComponentInfo(compItem);
          // Only the top-level component named by CompItem is addressed; for example, CompItem Foo
          // deletes Foo.
          deleteComp = compItem;
        }
    }

    // Delete component
    try {
      // Only ConfigurationException is turned into a FAIL result; runtime exceptions from the
      // service reach the caller.
      rtService.deleteConfigComponent(compInfo);
    } catch (ConfigurationException e) {
      // Deletion of the component failed.
      String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
          "CMD_DELETE_COMP_FAILED", new Object[] {
            deleteComp
          });
      _logger.logp(Level.SEVERE, getClass().getName(), "handleDeleteConfigComps()", error);
      return AdminCommandHelper.setResult("FAIL", error, String.class,
          MODIFICATION_DIALECT);
    }

    String messageInfo = MsgUtil.getString(SecurityPrefsMessages.class.getName(),
        "CMD_ADMIN_CMD_SUCCESS_INFO", new Object[] {
          sc.getCommand()
        });
    _logger.logp(Level.INFO, getClass().getName(), "handleDeleteConfigComps()", messageInfo);
    return AdminCommandHelper.setResult("SUCCESS", messageInfo,
        String.class, MODIFICATION_DIALECT);

  }

  /**
   * Checks the command parameters and returns false at the first violation, logging the reason
   * only at FINE. The rules are: command properties are required unless deleting; CompType must be
   * PIP, ERULE or OTHER in any case; a CompName must be non-empty and needs a non-empty
   * SubCompName; and a delete needs a non-empty CompItem for PIP and ERULE, and for OTHER when
   * CompName is absent.
   */
  private boolean validateParameters(ServiceCommand sc, String command) {
    String methodName = "validateParameter()";

    /**
     * Command Properties is required for Modify Configuration Component command. If Command
     * Properties is missing, return false.
     */
    if (sc.getCommandProperties().isEmpty() && !command.equals(CMD_DELETE)) {
      _logger.logp(Level.FINE, getClass().getName(), methodName,
          "Command Properties is missing. Command Properties is a required parameter for command "
              + sc.getCommand());
      return false;
    }

    /**
     * Check CompType parameter. CompType is required. Return false if CompType is missing or
     * invalid. CompType must be either "PIP", "ERULE", or "OTHER".
     */
    String compType = null;
    Object[] obj = sc.getParameterValue("CompType");
    if (obj != null) {
      // Only the first value counts, as in the handlers, so validation and handling see the same
      // CompType.
      compType = (String) obj[0];
    }
    if (compType == null) {
      _logger.logp(Level.FINE, getClass().getName(), methodName,
          "CompType is missing. CompType is a required parameter for command " + sc.getCommand());
      return false;
    } else if (!compType.equalsIgnoreCase("PIP") && !compType.equalsIgnoreCase("ERULE")
        && !compType.equalsIgnoreCase("OTHER")) {
      _logger.logp(Level.FINE, getClass().getName(), methodName, compType
          + " is an invalid CompType.");
      return false;
    }

    /**
     * Check CompItem parameter. If CompItem is not presented (null value) or is an empty string
     * when executing Delete Configuration Component command and CompType is not "OTHER",
     * return false.
     */
    String compItem = null;
    obj = sc.getParameterValue("CompItem");
    if (obj != null)
      compItem = (String) obj[0];
    if (command.equals(CMD_DELETE) && !compType.equalsIgnoreCase("OTHER")) {
      if (compItem == null) {
        _logger
            .logp(Level.FINE, getClass().getName(), methodName,
                "CompItem is is required for this command "
                    + sc.getCommand());
        return false;
      } else if (compItem.equals("")) {
        _logger.logp(Level.FINE, getClass().getName(), methodName, compItem
            + " is an invalid CompItem.");
        return false;
      }
    }

    // Check if CompName is presented. 
    obj = sc.getParameterValue("CompName");
    // CompName is presented
    if (obj != null) {
      String compName = (String) obj[0];
      if (!compName.equals("")) {
        // If CompName is presented, SubCompName must be presented too. 
        // Return false if SubCompName is withheld.
        obj = sc.getParameterValue("SubCompName");
        if (obj == null) {
          _logger.logp(Level.FINE, getClass().getName(), methodName,
              "SubCompName is missing.  SubCompName is required if CompName is specified.");
          return false;
        }
        String subCompName = (String) obj[0];
        if (subCompName.equals("")) {
          _logger.logp(Level.FINE, getClass().getName(), methodName, "\"\" is an invalid SubCompName.");
          return false;
        }
      } else {
        _logger.logp(Level.FINE, getClass().getName(), methodName, "\"\" is an invalid CompName.");
        return false;
      }
    }
    // CompName is not presented  
    else {
      /** 
       * For a delete config component command without CompName,
       * CompItem must be present and not empty. Otherwise return false.
       */
      if (command.equals(CMD_DELETE)) {
        if (compItem == null) {
          _logger.logp(Level.FINE, getClass().getName(), methodName,
              "Either CompName or CompItem must be specified.");
          return false;
        } else if (compItem.equals("")) {
          _logger.logp(Level.FINE, getClass().getName(), methodName, "CompItem can not be an empty string.");
          return false;
        }
      }
    }
    return true;
  }
}
