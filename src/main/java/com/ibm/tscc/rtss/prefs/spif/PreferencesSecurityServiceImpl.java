/*
 * Exposes a preferences security service that routes administrative commands by name to handlers
 * and answers the configuration query itself. initialize creates the runtime service that every
 * command handler and reloadConfiguration rely on, so it must run before them. For the
 * configuration query, the file at the path the runtime service supplies is parsed into a DOM. The
 * root element is then narrowed by successive 'Element' parameters, each naming a child element
 * and optionally one attribute value, and the element found is returned. Failures come back as a
 * FAIL result with a localized message, except read and parse errors, which are thrown as
 * ServiceCommandException.
 */
package com.ibm.tscc.rtss.prefs.spif;

import com.ibm.tscc.rtss.i18n.msgs.SecurityCommonMessages;
import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.AbstractSecurityService;
import com.ibm.tscc.rtss.spif.AdminCommandHelper;
import com.ibm.tscc.rtss.spif.IRuntimeService;
import com.ibm.tscc.rtss.spif.ISecurityServiceContext;
import com.ibm.tscc.rtss.spif.IServiceClass;
import com.ibm.tscc.rtss.spif.ServiceCommand;
import com.ibm.tscc.rtss.spif.ServiceCommandParameter;
import com.ibm.tscc.rtss.spif.ServiceCommandResult;
import com.ibm.tscc.rtss.spif.ServicesInfo;
import com.ibm.tscc.rtss.spif.admin.IUpdateHandler;
import com.ibm.tscc.rtss.spif.admin.UpdateData;
import com.ibm.tscc.rtss.spif.admin.UpdateInfo;
import com.ibm.tscc.rtss.spif.exception.ServiceCommandException;
import com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService;
import com.ibm.tscc.rtss.spif.prefs.PreferencesServiceClass;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PreferencesSecurityServiceImpl
    extends AbstractSecurityService
    implements IUpdateHandler
{   
    private final String PreferencesSecurityServiceImpl_java_sourceCodeID = "$Id: %Z%%M%  %I% %W% %E% %U% %Z% $";

    public final static String PreferencesSecurityServiceImpl_java_copyright = "Licensed Materials - Property of Example Vendor\n5724-S24\n(C) Copyright Example Vendor Inc. 2008. All Rights Reserved.\nU.S. Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n";

    private static final Logger _logger = Logger.getLogger(PreferencesSecurityServiceImpl.class.getName());

    /**
     * Command names are compared with equalsIgnoreCase in handleComand, so "getconfig" selects the
     * same branch as "GETCONFIG".
     */
    private static final String PREFS_COMMAND_GETCONFIG             = "GETCONFIG";
    private static final String PREFS_COMMAND_LISTCONFIGCOMPS       = "LISTCONFIGCOMPS";
    private static final String PREFS_COMMAND_ADDCONFIGCOMPS        = "ADDCONFIGCOMPS";
    private static final String PREFS_COMMAND_MODCONFIGCOMPS        = "MODCONFIGCOMPS";
    private static final String PREFS_COMMAND_DELETECONFIGCOMP      = "DELETECONFIGCOMP";
    private static final String PREFS_COMMAND_GETCONFIGCOMP         = "GETCONFIGCOMP";
    private static final String PREFS_COMMAND_GETPRODUCTINFO        = "GETPRODUCTINFO";

    /**
     * Set as the dialect of a successful configuration result so callers know which schema the
     * returned Element follows.
     */
    private static final String RTSS_CONFIG_NAMESPACE = "urn:ibm:names:TSPM:1.0:BaseConfiguration";

    /**
     * Stays null until initialize runs; getRuntimeService, the command handlers and
     * reloadConfiguration all read it from here.
     */
    private IPreferencesRuntimeService _rtService;


    /**
     *  Initialize the Preferences Runtime Service 
     */
    public void initialize(ServicesInfo servicesInfo){
        // Replaces any earlier runtime service, so calling initialize again discards the previous
        // instance and its state.
        _rtService = new PreferencesRuntimeServiceImpl(servicesInfo.getName());
    }


    /**
     * @return The Preferences Runtime Service
     */
    public IRuntimeService getRuntimeService(){
        return _rtService;
    }


    public IServiceClass getServiceClass() {
        // Each call builds a fresh instance rather than returning a shared one.
        return new PreferencesServiceClass();
    }


    public String getServiceID(){
        // handleComand compares the command's component against this exact string with
        // case-sensitive equals, unlike the command names themselves.
        return "com.ibm.tscc.rtss.prefs.Prefs";
    }

    public void update(ISecurityServiceContext ssContext, UpdateInfo inInfo,
            UpdateData updateData){
    }

    public ServiceCommandResult handleComand(ISecurityServiceContext ssContext,
            ServiceCommand sc) throws ServiceCommandException {
        ServiceCommandResult result = null;
        String serviceName = sc.getComponent();

        // Fail if the service name isn't prefs
        if (!serviceName.equals(getServiceID())){
            String msg = MsgUtil.getString(SecurityCommonMessages.class.getName(), "HANDLE_CMD_FAILED", 
                    new Object[]{ serviceName });

            _logger.logp(Level.SEVERE, getClass().getName(), "handleComand()", msg);
            return AdminCommandHelper.setResult("FAIL", 
                    msg, String.class, "http://command.admin.rtss.tscc.ibm.com");
        }

        // Get the Prefs command to be run
        String command = sc.getCommand();

        // The first matching branch wins; each branch hands the runtime service and context to a
        // handler singleton, except GETCONFIG, which is served in this class.
        if (command.equalsIgnoreCase(PREFS_COMMAND_GETCONFIG)) {
            result = commandGetConfig(ssContext, sc); 
        }
        else if (command.equalsIgnoreCase(PREFS_COMMAND_GETPRODUCTINFO)) {
            result = AdminListConfigComponent.getInstance().handleGetProductInfo(_rtService, ssContext, sc);
        }
        else if (command.equalsIgnoreCase(PREFS_COMMAND_LISTCONFIGCOMPS)) {
            result = AdminListConfigComponent.getInstance().handleListConfigComps(_rtService, ssContext, sc);
        }
        else if (command.equalsIgnoreCase(PREFS_COMMAND_GETCONFIGCOMP)) {
            result = AdminListConfigComponent.getInstance().handleGetConfigComps(_rtService, ssContext, sc);
        }
        else if (command.equalsIgnoreCase(PREFS_COMMAND_ADDCONFIGCOMPS) ||
                command.equalsIgnoreCase(PREFS_COMMAND_MODCONFIGCOMPS)){
            result = AdminModifyConfigComponent.getInstance().handleModifyConfigComp(_rtService, ssContext, sc);
        }
        else if (command.equalsIgnoreCase(PREFS_COMMAND_DELETECONFIGCOMP)) {
            result = AdminModifyConfigComponent.getInstance().handleDeleteConfigComp(_rtService, ssContext, sc);
        }
        else {
            // Command not found in Prefs.
            String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(), 
                    "CMD_DOES_NOT_EXIST", new Object[] { command });	
            _logger.logp(Level.SEVERE, getClass().getName(), "handleComand()", msg);
            return AdminCommandHelper.setResult("FAIL", 
                    msg, String.class, "http://command.admin.rtss.tscc.ibm.com");
        }
        return result;
    }

    public ServiceCommandResult commandGetConfig(ISecurityServiceContext ssContext, ServiceCommand sc)
    throws ServiceCommandException {
        if (_logger.isLoggable(Level.FINEST)){
            _logger.log(Level.FINEST, "Preferences service retrieved 'get config' command.");
        }
        ServiceCommandResult result = new ServiceCommandResult();
        // The path is fetched on each call, so a changed configuration path is used on the next
        // request without reinitializing.
        String configPath = _rtService.getConfigurationPath();

        File configFile = new File(configPath);
        
        // A missing file is reported as a FAIL result, while a file that exists but cannot be read
        // or parsed makes getSubComponent throw.
        if(!configFile.exists()){
            String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
                    "CONFIG_FILE_PATH_ERR", 
                    new Object[] { configFile.getPath() });

            _logger.logp(Level.SEVERE, getClass().getName(), "commandGetConfig()",msg);
            result.setStatus("FAIL");
            result.setValue(msg);
            result.setValueClass(String.class);
            return result;
        }
        result = getSubComponent(ssContext, sc, configFile);
        return result;
    }

    private ServiceCommandResult getSubComponent(ISecurityServiceContext ssContext,
            ServiceCommand sc, File configFile) throws ServiceCommandException {
        ServiceCommandResult result = new ServiceCommandResult();

        // Parse the config file
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // With namespace awareness on, getNodeName still returns the qualified name, so
        // findElement only matches a prefixed element when the requested name carries the same
        // prefix.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
        try {
            // Do not resolve external entities or external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This is an Apache parser feature rather than a standard one; a parser that does not
            // support it throws ParserConfigurationException, which is caught below.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException e){
            result.setValue(e.getLocalizedMessage());
            return result;
        }

        Document document = null;
        try{
            if (_logger.isLoggable(Level.FINEST)){
                _logger.log(Level.FINEST, "Parsing config file in order to extract desired section(s).");
            }

            // The file is read and parsed again on every request; nothing is cached between calls.
            document = db.parse(configFile);

            if (_logger.isLoggable(Level.FINEST)){
                _logger.log(Level.FINEST, "Parse complete.");
            }
        }
        catch (SAXException origEx){
            String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(), 
                    "CONFIG_FILE_PARSE_ERR", 
                    new Object[] { configFile });
            _logger.logp(Level.SEVERE, getClass().getName(), "getSubComponent", msg, origEx);
            throw new ServiceCommandException(msg,origEx);
        }
        catch (IOException origEx){
            String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(), 
                    "CONFIG_FILE_PARSE_ERR", 
                    new Object[]{ configFile });
            _logger.logp(Level.SEVERE, getClass().getName(), "getSubComponent", msg, origEx);
            throw new ServiceCommandException(msg,origEx);
        }

        Element rootElement = document.getDocumentElement();
        // Any 'Element' command parameters narrow the search for the desired sub-tree
        Element resultElement = rootElement;
        List<ServiceCommandParameter> parameters = sc.getParameters();

        // Parameters are applied in list order, each searching only the direct children of the
        // element the previous one found. For example, Element=Server then Element=Port:id=1 finds
        // the root's Server child, then that Server's Port child whose id attribute is exactly
        // "1".
        for (ServiceCommandParameter parameter : parameters) {
            String name = parameter.getName();

            // The parameter name is matched case-insensitively, so "element" also narrows the
            // search.
            if(!(name.equalsIgnoreCase("Element"))){
                // Not an element parameter, ignore it
                continue;
            }

            // Parse the parameter to get the element to retrieve
            String value = "";
            Object objectValue = parameter.getValue();

            // A non-String value leaves value empty, which yields an empty element name that no
            // element matches, so the request ends as a failure.
            if (objectValue instanceof String){
                value = (String)objectValue;
            }

            String elementName = "";
            String attributeName = "";
            String attributeValue = "";
            // Both ':' and '=' act as delimiters and empty tokens are skipped, so
            // "Server:name=main" gives element "Server", attribute "name", value "main". "Server"
            // alone gives only an element name, and any fourth token is ignored.
            StringTokenizer tokenizer = new StringTokenizer(value, ":=");

            if (tokenizer.hasMoreTokens()){
                elementName = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreTokens()){
                attributeName = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreTokens()){
                attributeValue = tokenizer.nextToken();
            }

            if (_logger.isLoggable(Level.FINEST)){
                _logger.log(Level.FINEST, 
                        "Narrowing to requested configuration element '" +
                        elementName + "', with attribute '" +
                        attributeName + "'='" + attributeValue + "'");
            }
            // Feeding the result back in as the next start point is what makes each parameter
            // narrow the previous match.
            resultElement = findElement(resultElement, elementName, attributeName, attributeValue);
            if (resultElement == null){
                if (_logger.isLoggable(Level.FINEST)){
                    _logger.log(Level.FINEST, "Couldn't find element '" +
                            elementName +"' with attribute '" +
                            attributeName + "' = '" +
                            attributeValue + "'");
                }
                // Stopping here keeps the null result, so later parameters cannot run against a
                // missing element and the FAIL branch below is taken.
                break;
            }
        }

        if (resultElement != null){
            result.setStatus("SUCCESS");
            // The DOM element itself is returned, still attached to the parsed document, rather
            // than a serialized copy.
            result.setValue(resultElement);
            result.setValueClass(Element.class);
            result.setDialect(RTSS_CONFIG_NAMESPACE);
        }
        else{
            String msg = MsgUtil.getString(SecurityCommonMessages.class.getName(),
                    "PREFS_ERROR_GETCONFIG");  

            _logger.log(Level.SEVERE, msg);
            result.setStatus("FAIL");
            result.setValue(msg);
            result.setValueClass(String.class);
        }
        return result;
    }

    /**
     * Searches only the direct children of startElement, not deeper descendants, and returns the
     * first match in document order or null. Element and attribute names are compared
     * case-insensitively, but the attribute value must match exactly.
     */
    private Element findElement(Element startElement, String elementName, String attributeName, String attributeValue){
        Element result = null;

        NodeList childNodes = startElement.getChildNodes();
        for(int i=0;i<childNodes.getLength();i++){
            Node node = childNodes.item(i);
            // Text, comment and other non-element children are skipped so only elements are
            // considered.
            if (node.getNodeType() == Node.ELEMENT_NODE){
                String nodeName = node.getNodeName();
                if(_logger.isLoggable(Level.FINEST)){
                    _logger.logp(Level.FINEST, getClass().getName(), "findElement",
                            "Parsing " + nodeName);
                }
                if (nodeName.equalsIgnoreCase(elementName)){
                    // If an attribute was specified, check its value
                    if(attributeName.length() != 0){
                        NamedNodeMap nodeAttrs = node.getAttributes();

                        if (nodeAttrs != null){
                            for (int attrIndex =0; attrIndex < nodeAttrs.getLength(); attrIndex++){
                                Node attr = nodeAttrs.item(attrIndex);
                                String attrName = attr.getNodeName();

                                if (_logger.isLoggable(Level.FINEST)){
                                    _logger.logp(Level.FINEST, getClass().getName(), 
                                            "findElement", "Parsing attr" + attrName);
                                }

                                if (attrName.equalsIgnoreCase(attributeName)){
                                    String attrValue = attr.getNodeValue();
                                    // Case-sensitive: "Main" does not match a requested value of
                                    // "main".
                                    if (attrValue.equals(attributeValue)){
                                        if (_logger.isLoggable(Level.FINEST)){
                                            _logger.logp(Level.FINEST, getClass().getName(), 
                                                    "findElement", "Found " + attrValue);
                                        }
                                        result = (Element)node;
                                    }
                                    // The search stops at the first attribute with the requested
                                    // name even when its value differs, leaving result null so the
                                    // loop moves on to the next sibling.
                                    break;
                                }
                            }
                        }
                    } else {
                        result = (Element)node;
                    }
                    // Leaving the child loop at the first match means a later sibling with the
                    // same name and attribute is never returned.
                    if (result != null){
                        break;
                    }
                }
            }
        }
        return result;
    }

	public void reloadConfiguration() {
		_logger.finest("Starting preferences service configuration refresh");
		// Delegates entirely to the runtime service, so initialize must have run first for the
		// field to be set.
		_rtService.reloadConfiguration();
		_logger.finest("Finished preferences service configuration refresh");
	}
}
