/*
 * Answers three read-only admin commands: listing configured sub-components, fetching one
 * component item's properties, and fetching product information. Each returns a
 * ServiceCommandResult marked "SUCCESS" or "FAIL" in one fixed result dialect. The list and get
 * handlers validate the command's parameters first, then map CompType (PIP, ERULE or OTHER) onto a
 * ComponentInfo. Properties are read from the preferences runtime service and serialized by
 * ServiceCommandPropertyToElement into a DOM tree of key and values elements. A null element from
 * that serializer is always reported as failure, and the class keeps no per-call state.
 */
package com.ibm.tscc.rtss.prefs.spif;

import com.ibm.tscc.rtss.config.ComponentInfo;
import com.ibm.tscc.rtss.i18n.msgs.SecurityPrefsMessages;
import com.ibm.tscc.rtss.productinfo.ProductInfo;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.AdminCommandHelper;
import com.ibm.tscc.rtss.spif.ISecurityServiceContext;
import com.ibm.tscc.rtss.spif.ServiceCommand;
import com.ibm.tscc.rtss.spif.ServiceCommandProperty;
import com.ibm.tscc.rtss.spif.ServiceCommandResult;
import com.ibm.tscc.rtss.spif.exception.ServiceCommandException;
import com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the listConfigComps/getConfigComp/getProductInfo admin
 * command logic.
 */
public class AdminListConfigComponent {

    final String AdminListConfigComponent_java_sourceCodeID = "$Id: %Z%%M%  %I% %W% %E% %U% %Z% $";
    static public final String AdminListConfigComponent_java_copyright = "Licensed Materials - Property of Acme Systems\n" + "5724-S24\n"
            + "(C) Copyright Acme Systems 2008. All Rights Reserved.\n"
            + "U.S. Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Acme Systems.\n";

    public static final Logger _logger = Logger.getLogger(AdminListConfigComponent.class.getName());
    /**
     * Created eagerly when the class loads and handed out by getInstance; the class has no mutable
     * fields, so this one instance serves every call.
     */
    private static AdminListConfigComponent _instance = new AdminListConfigComponent();

    // dialect of the command results
    private static final String READ_CMD_DIALECT = "http://command.admin.rtss.tscc.ibm.com/AdminCommandPropertiesType";

    public static AdminListConfigComponent getInstance() {
        return _instance;
    }

    /**
     * Processes the listConfigComps admin command.
     * 
     * @param rtService
     *            Preferences runtime service.
     * @param ssContext
     *            Security service runtime context.
     * @param sc
     *            listConfigComps service command.
     * @return The service command result.
     * @throws ServiceCommandException
     */
    public ServiceCommandResult handleListConfigComps(IPreferencesRuntimeService rtService, ISecurityServiceContext ssContext, ServiceCommand sc) throws ServiceCommandException {
        ServiceCommandResult result = null;
        String compType = null;
        // getParameterValue yields an array or null, and only element 0 is read; a null array
        // leaves compType null and routes to the missing-parameter branch below.
        Object[] obj = sc.getParameterValue("CompType");
        if (obj != null)
            compType = (String) obj[0];

        if (compType != null) {
            // validateListParameters compares CompType case-sensitively, so only the exact
            // upper-case spellings get past here, even though the mapping below uses
            // equalsIgnoreCase.
            if (!validateListParameters(compType, sc)) {
                String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_PARAMETER_INVALID", new Object[]{sc.getCommand()});
                _logger.logp(Level.SEVERE, this.getClass().getName(), "handleListConfigComps()", error);
                return AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
            } else {
                ComponentInfo comp = null;
                // PIP and ERULE map to fixed sub-components under "Authz", while OTHER takes both
                // names from the command; no item name is set, because the whole sub-component is
                // listed.
                if (compType.equalsIgnoreCase("PIP"))
                    comp = new ComponentInfo("Authz", "AttributeRetrievalServices");
                else if (compType.equalsIgnoreCase("ERULE"))
                    comp = new ComponentInfo("Authz", "ExternalRules");
                else if (compType.equalsIgnoreCase("OTHER")) {
                    // Reading element 0 directly relies on validateListParameters having confirmed
                    // that both CompName and SubCompName are present and non-empty for OTHER.
                    String cName = (String) (sc.getParameterValue("CompName"))[0];
                    String scName = (String) (sc.getParameterValue("SubCompName"))[0];
                    comp = new ComponentInfo(cName, scName);
                }

                // handleListComps reads the Type, CompType and AttributeFilter parameters from sc
                // itself; comp only selects which sub-components are listed.
                result = handleListComps(rtService, ssContext, sc, comp);
            }
        } else {
            // A missing CompType is logged at SEVERE with the user-facing message, plus a FINEST
            // line naming the absent parameter.
            String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_PARAMETER_INVALID", new Object[]{sc.getCommand()});
            _logger.logp(Level.SEVERE, this.getClass().getName(), "handleListConfigComps()", error);
            _logger.logp(Level.FINEST, this.getClass().getName(), "handleListConfigComps()",
                    "CompType is missing from the parameter list.  CompType is required for this command.");
            result = AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
        }
        return result;
    }

    /**
     * Processes the getConfigComps admin command.
     * 
     * @param rtService
     *            Preferences runtime service.
     * @param ssContext
     *            Security service runtime context.
     * @param sc
     *            getConfigComps service command.
     * @return The service command result.
     * @throws ServiceCommandException
     */
    public ServiceCommandResult handleGetConfigComps(IPreferencesRuntimeService rtService, ISecurityServiceContext ssContext, ServiceCommand sc) throws ServiceCommandException {
        ServiceCommandResult result = null;
        // check the parameters
        if (!validateParameters(sc)) {
            String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_PARAMETER_INVALID", new Object[]{sc.getCommand()});
            _logger.logp(Level.SEVERE, this.getClass().getName(), "handleGetConfigComps()", error);
            return AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
        }

        // After validateParameters succeeds, CompType and CompItem are both present, and CompItem
        // is non-empty, so the index-0 reads here hold.
        ComponentInfo compInfo = null;
        Object[] obj = sc.getParameterValue("CompType");
        String compType = (String) obj[0];
        obj = sc.getParameterValue("CompItem");
        String compItem = (String) obj[0];

        if (compType.equalsIgnoreCase("PIP"))
            compInfo = new ComponentInfo("Authz", "AttributeRetrievalServices", compItem);
        else if (compType.equalsIgnoreCase("ERULE"))
            compInfo = new ComponentInfo("Authz", "ExternalRules", compItem);
        else if (compType.equalsIgnoreCase("OTHER")) {
            Object[] cObj = sc.getParameterValue("CompName");
            Object[] scObj = sc.getParameterValue("SubCompName");

            // Validation only demands SubCompName when CompName is non-empty. So an empty CompName
            // with no SubCompName gives a null array and the item-only ComponentInfo, while an
            // empty CompName with a SubCompName reaches the three-argument form with an empty
            // component name.
            if (cObj == null || scObj == null)
                compInfo = new ComponentInfo(compItem);
            else
                compInfo = new ComponentInfo((String) sc.getParameterValue("CompName")[0], (String) sc.getParameterValue("SubCompName")[0], compItem);
        }

        // retrieve the component properties
        Properties props = rtService.getProperties(compInfo);

        // serialize it into the result
        List<ServiceCommandProperty> listCmdProps = new ArrayList<ServiceCommandProperty>(10);
        // An empty property set fails with CMD_GET_COMP_FAILED, the same message used when
        // serialization fails.
        if (!props.isEmpty()) {
            // The result holds a single key entry named after the requested item, with one values
            // child per property.
            listCmdProps.add(new ServiceCommandProperty(compItem, props));
            Element resultElement = ServiceCommandPropertyToElement(listCmdProps);

            if (resultElement == null) {
                // serialization failed
                String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_GET_COMP_FAILED", new Object[]{compItem});
                _logger.logp(Level.SEVERE, getClass().getName(), "handleGetConfigComps()", error);
                result = AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
            } else {
                // Get the command message and set the message result
                result = AdminCommandHelper.setResult("SUCCESS", resultElement, Element.class, READ_CMD_DIALECT);
            }
        } else {
            // if there are no proper values, set the result to return to client
            String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_GET_COMP_FAILED", new Object[]{compItem});
            _logger.logp(Level.SEVERE, getClass().getName(), "handleGetConfigComps()", error);
            return AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
        }
        return result;
    }

    /**
     * Processes the getProductInfo admin command.
     * 
     * @param rtService
     *            Preferences runtime service.
     * @param ssContext
     *            Security service runtime context.
     * @param sc
     *            getProductInfo service command.
     * @return The service command result.
     * @throws ServiceCommandException
     */
    public ServiceCommandResult handleGetProductInfo(IPreferencesRuntimeService rtService, ISecurityServiceContext ssContext, ServiceCommand sc) throws ServiceCommandException {
        ServiceCommandResult result = null;

        // retrieve the component properties
        Properties productProps = ProductInfo.getProductInfoProperties();

        // The product properties come from a static lookup and not from rtService, so this command
        // needs no component parameters and none are validated.
        if (productProps.isEmpty()) {
            // if there are no proper values, set the result to return to client
            String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_PRODUCT_INFO_NOT_AVAILABLE");
            _logger.logp(Level.SEVERE, this.getClass().getName(), "handleGetProductInfo()", error);
            result = AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
        } else {
            // serialize it into the result
            List<ServiceCommandProperty> listCmdProps = new ArrayList<ServiceCommandProperty>(2);
            // The fixed key "ProductInfo" becomes the name attribute of the one key element in the
            // result.
            listCmdProps.add(new ServiceCommandProperty("ProductInfo", productProps));
            Element resultElement = ServiceCommandPropertyToElement(listCmdProps);

            if (resultElement == null) {
                // serialization failed
                String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_PRODUCT_INFO_NOT_AVAILABLE");
                _logger.logp(Level.SEVERE, getClass().getName(), "handleGetProductInfo()", error);
                result = AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
            } else {
                // Get the command message and set the message result
                result = AdminCommandHelper.setResult("SUCCESS", resultElement, Element.class, READ_CMD_DIALECT);
            }
        }
        return result;
    }

    /**
     * Validates the get command parameters.
     * 
     * @param sc
     *            The ServiceCommand including the command to process.
     * @return True if the parameters are valid.
     */
    private boolean validateParameters(ServiceCommand sc) {

        // Used only by the get command; unlike validateListParameters, it accepts CompType in any
        // letter case.
        String compType = null;
        Object[] obj = sc.getParameterValue("CompType");
        if (obj != null)
            compType = (String) obj[0];

        if (compType == null) {
            _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()", "CompType is missing. " + "CompType is a required parameter for command "
                    + sc.getCommand());
            return false;
        }

        // Example: "erule" passes here and then maps to ExternalRules via equalsIgnoreCase,
        // whereas "ERULES" is rejected and logged at FINEST.
        if (!compType.equalsIgnoreCase("PIP") && !compType.equalsIgnoreCase("ERULE") && !compType.equalsIgnoreCase("OTHER")) {
            _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()", compType + " is an invalid CompType.");
            return false;
        }

        // see if the sub component is configured
        obj = sc.getParameterValue("CompName");
        // A CompName that is absent or empty counts as not given, and then SubCompName is not
        // checked at all.
        if (obj != null) {
            String compName = (String) obj[0];
            if (!compName.equals("")) {
                obj = sc.getParameterValue("SubCompName");
                if (obj == null) {
                    _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()",
                            "SubCompName is missing.  SubCompName is required if CompName is specified.");
                    return false;
                }
                String subCompName = (String) obj[0];
                if (subCompName.equals("")) {
                    _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()", "SubCompName can not be an empty string.");
                    return false;
                }
            }
        }

        // see if the item to return is configured
        obj = sc.getParameterValue("CompItem");
        // CompItem is required for every CompType, because the get command always targets one
        // named item.
        if (obj == null) {
            _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()", "CompItem is missing. " + "CompItem is a required parameter for command "
                    + sc.getCommand());
            return false;
        }

        String compItem = (String) obj[0];
        if (compItem.equals("")) {
            _logger.logp(Level.FINEST, this.getClass().getName(), "validateParameters()", "CompItem can not be an empty string.");
            return false;
        }
        return true;
    }

    /**
     * Lists the configured sub components.
     * 
     * @param rtService
     *            The preferences runtime service that is delegated to for the
     *            action.
     * @param ssContext
     *            The security service context.
     * @param sc
     *            The ServiceCommand value object with the data for the action.
     * @param compInfo
     *            The component info for which to retrieve the sub components.
     * @return The result value object of the action.
     */
    private ServiceCommandResult handleListComps(IPreferencesRuntimeService rtService, ISecurityServiceContext ssContext, ServiceCommand sc, ComponentInfo compInfo) {
        // List the sub components
        ServiceCommandResult result = null;
        // The sub-components are fetched first; the optional Type and AttributeFilter parameters
        // then decide which ones are kept and how many properties each carries.
        ComponentInfo[] allComps = rtService.listSubComponents(compInfo);

        // filter the returned list using the parameter passed in
        String pipType = null;
        Object[] obj = sc.getParameterValue("Type");
        if (obj != null)
            pipType = (String) obj[0];
        obj = sc.getParameterValue("CompType");
        String compType = null;
        if (obj != null)
            compType = (String) obj[0];
        Object[] attributeFilter = sc.getParameterValue("AttributeFilter");

        List<ServiceCommandProperty> retCmdProps = new ArrayList<ServiceCommandProperty>(10);
        // Each kept component becomes one entry named by getItemName; its property set depends on
        // the filters.
        for (ComponentInfo comp : allComps) {
            // With neither filter given, only names are returned with empty Properties, and no
            // component's configuration is read.
            if (pipType == null && attributeFilter == null)
                retCmdProps.add(new ServiceCommandProperty(comp.getItemName(), new Properties()));
            else {
                Properties configProps = rtService.getProperties(comp);
                // A null Type or "PIPs" keeps every component. Otherwise each clause passes unless
                // its Type matches and the component's "type" property differs (JDBC needs "jdbc",
                // JNDI needs "ldap", IDAS needs "idas"). Example: Type "PIPs:JNDI" with type
                // "jdbc" fails the second clause and the component is skipped. Any other Type
                // value passes all three clauses.
                if (pipType == null || pipType.equalsIgnoreCase("PIPs") || (!pipType.equalsIgnoreCase("PIPs:JDBC") || "jdbc".equalsIgnoreCase(configProps.getProperty("type")))
                        && (!pipType.equalsIgnoreCase("PIPs:JNDI") || "ldap".equalsIgnoreCase(configProps.getProperty("type")))
                        && (!pipType.equalsIgnoreCase("PIPs:IDAS") || "idas".equalsIgnoreCase(configProps.getProperty("type")))) {
                    // Without an AttributeFilter, a matching component is returned by name only.
                    // An empty first filter value returns every configured property. Otherwise
                    // only the listed attributes are returned.
                    if (attributeFilter == null)
                        retCmdProps.add(new ServiceCommandProperty(comp.getItemName(), new Properties()));
                    else if (((String) attributeFilter[0]).equals("")) {
                        // return all the properties
                        retCmdProps.add(new ServiceCommandProperty(comp.getItemName(), configProps));
                    } else {
                        // Each filter attribute is always emitted, with "" when unset. Example:
                        // filter {"host","port"} against a config holding only host=h yields
                        // host=h and port="".
                        Properties props = new Properties();
                        for (Object filterValue : attributeFilter) {
                            String attr = (String) filterValue;
                            String value = configProps.getProperty(attr);
                            if (value == null)
                                value = "";
                            props.setProperty(attr, value);

                        }
                        retCmdProps.add(new ServiceCommandProperty(comp.getItemName(), props));
                    }
                }
            }
        }

        // An empty result is only logged at INFO. It is still serialized into an empty
        // componentProperties element and returned as SUCCESS.
        if (retCmdProps.isEmpty()) {
            String info = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_NO_COMP_CONFIGURED_INFO", new Object[]{compInfo
                    .getSubComponentName()});
            _logger.logp(Level.INFO, getClass().getName(), "handleListCompPIP()", info);
        }
        Element resultElement = ServiceCommandPropertyToElement(retCmdProps);

        if (resultElement == null) {
            // serialization failed
            String error = MsgUtil.getString(SecurityPrefsMessages.class.getName(), "CMD_LIST_COMP_FAILED", new Object[]{compType});
            _logger.logp(Level.SEVERE, getClass().getName(), "handleListCompPIP()", error);
            result = AdminCommandHelper.setResult("FAIL", error, String.class, READ_CMD_DIALECT);
        } else {
            // Get the command message and set the message result
            result = AdminCommandHelper.setResult("SUCCESS", resultElement, Element.class, READ_CMD_DIALECT);
        }
        return result;
    }

    /**
     * Validates the list command parameters.
     * 
     * @param compType
     *            The component type to list.
     * @param sc
     *            The ServiceCommand including the command to process.
     * @return True if the parameters are valid.
     */
    private boolean validateListParameters(String compType, ServiceCommand sc) {
        // Starts false, so null arguments, and an OTHER type without both names, return false
        // without any log line.
        boolean retVal = false;
        if (compType != null && sc != null) {
            // These comparisons are case-sensitive, unlike the mapping in handleListConfigComps.
            if (compType.equals("PIP")) {
                Object[] obj = sc.getParameterValue("Type");
                // A PIP list with no Type is valid and means no type filtering in handleListComps.
                if (obj == null)
                    return true;
                String type = (String) obj[0];

                // Only these four exact strings are accepted; they match the cases tested by the
                // filter in handleListComps.
                if (type.equals("PIPs") || type.equals("PIPs:JDBC") || type.equals("PIPs:JNDI") || type.equals("PIPs:IDAS"))
                    retVal = true;
                else {
                    // The type is not one of the expected values
                    _logger.logp(Level.FINEST, this.getClass().getName(), "validateListParameters()", type + " is an invalid Type.");
                    return false;
                }
            } else if (compType.equals("ERULE"))
                retVal = true;
            else if (compType.equals("OTHER")) {
                // OTHER needs both CompName and SubCompName present and non-empty. This is what
                // lets handleListConfigComps index them without checks.
                Object[] obj = sc.getParameterValue("CompName");
                if (obj != null) {
                    String compName = (String) obj[0];
                    if (!compName.equals("")) {
                        obj = sc.getParameterValue("SubCompName");
                        if (obj != null) {
                            String scName = (String) obj[0];
                            if (!scName.equals("")) {
                                retVal = true;
                            }
                        }
                    }
                }
            } else {
                // The CompType is not one of the expected values
                _logger.logp(Level.FINEST, this.getClass().getName(), "validateListParameters()", compType + " is an invalid CompType.");
                return false;
            }
        }
        return retVal;
    }

    /**
     * This method is used to transform ServiceCommandProperty into a Document
     * element that is used in ServiceCommandResult.
     * 
     * @param cmdProps
     *            The ServiceCommandProperty list that is set in the
     *            ServiceCommandResult
     * @return org.w3c.dom.Element
     */
    private Element ServiceCommandPropertyToElement(List<ServiceCommandProperty> cmdProps) {
        Element retVal = null;
        _logger.log(Level.FINEST, "Serialize the ServiceCommandProperty to Element");
        try {
            // A new factory and document are built per call, so nothing is shared between
            // concurrent commands.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document d = db.newDocument();

            // The root element is never attached to d; callers receive it as a standalone node
            // that is still owned by that document.
            retVal = d.createElementNS(null, "componentProperties");

            // Each ServiceCommandProperty becomes one key element whose name attribute is the
            // entry name. Each of its properties becomes a values child with key and value
            // attributes.
            for (ServiceCommandProperty scProp : cmdProps) {
                Element keyElement = d.createElementNS("", "key");
                keyElement.setAttribute("name", scProp.getName());
                Properties valProps = scProp.getValue();
                // Properties is a Hashtable, so the order of the values children follows its key
                // set and is not guaranteed to match insertion order.
                for (Object obj : valProps.keySet()) {
                    Element valueElement = d.createElementNS("", "values");
                    valueElement.setAttribute("key", (String) obj);
                    valueElement.setAttribute("value", valProps.getProperty((String) obj));
                    keyElement.appendChild(valueElement);
                }
                retVal.appendChild(keyElement);
            }
        } catch (Exception e) {
            String error = "Unable to serialize the ServiceCommandProperty to Element.";
            _logger.logp(Level.FINEST, getClass().getName(), "ServiceCommandPropertyToElement()", error, e);
            return null;
        }
        _logger.logp(Level.FINEST, getClass().getName(), "ServiceCommandPropertyToElement()", "Serialization for the ServiceCommandProperty to Element is completed");
        return retVal;
    }
}
