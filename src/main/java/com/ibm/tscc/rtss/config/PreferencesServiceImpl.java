package com.ibm.tscc.rtss.config;

import com.ibm.tscc.rtss.config.intf.ConfigurationException;
import com.ibm.tscc.rtss.config.intf.IPreferencesService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A preferences service that keeps the configuration file as a DOM document. Under the root
 * element there is a Service element for each component, a Component element for each
 * subcomponent in it and an Item element for each item in that, each named by its name
 * attribute; a node's properties are its Property children, with a name and a value attribute.
 */
public class PreferencesServiceImpl implements IPreferencesService {

    private static final Logger _logger = Logger.getLogger(PreferencesServiceImpl.class.getName());

    /**
     * The namespace of the configuration file's elements.
     */
    public static final String CONFIG_NAMESPACE = "urn:ibm:names:TSPM:1.0:BaseConfiguration";

    private static final String ROOT_ELEMENT = "Configuration";

    /**
     * The elements that a component name, a subcomponent name and an item name address, in turn.
     */
    private static final String[] LEVEL_ELEMENTS = { "Service", "Component", "Item" };

    private static final String PROPERTY_ELEMENT = "Property";

    /**
     * Marks a value that is obfuscated already.
     */
    private static final String OBFUSCATED_PREFIX = "{obf}";

    private final String _dir;

    private final String _path;

    private Document _document;

    /**
     * @param dir
     *            The directory the configuration file is in.
     * @param path
     *            The file name of the configuration.
     */
    public PreferencesServiceImpl(String dir, String path) {
        _dir = dir;
        _path = path;
    }

    public String getPreferencesDir() {
        return _dir;
    }

    public String getPreferencesPath() {
        return _path;
    }

    /**
     * Reads the configuration file; a file that does not exist gives an empty configuration.
     */
    public void loadConfiguration() throws ConfigurationException {
        File file = new File(_dir, _path);
        if (!file.exists()) {
            _logger.logp(Level.FINE, getClass().getName(), "loadConfiguration()", file + " does not exist.");
            _document = newDocumentBuilder().newDocument();
            _document.appendChild(_document.createElementNS(CONFIG_NAMESPACE, ROOT_ELEMENT));
            return;
        }
        try {
            _document = newDocumentBuilder().parse(file);
        } catch (SAXException | IOException e) {
            throw new ConfigurationException("Unable to parse " + file, e);
        }
    }

    public void loadConfiguration(String configString) throws ConfigurationException {
        try {
            _document = newDocumentBuilder().parse(new InputSource(new StringReader(configString)));
        } catch (SAXException | IOException e) {
            throw new ConfigurationException("Unable to parse the configuration text.", e);
        }
    }

    private static DocumentBuilder newDocumentBuilder() throws ConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            return dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /**
     * Writes the configuration to its file, creating the directory.
     */
    public void writeConfiguration() throws ConfigurationException {
        File file = new File(_dir, _path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Not indented: the file keeps the layout it was read with.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(_document), new StreamResult(out));
        } catch (IOException | TransformerException e) {
            throw new ConfigurationException("Unable to write " + file, e);
        }
    }

    public Properties getProperties(ComponentInfo component) {
        Properties props = new Properties();
        Element node = findNode(component, false);
        if (node != null) {
            for (Element property : childElements(node, PROPERTY_ELEMENT))
                props.setProperty(property.getAttribute("name"), property.getAttribute("value"));
        }
        return props;
    }

    public Object getPropertiesValue(ComponentInfo component, String key) {
        return getProperties(component).getProperty(key);
    }

    /**
     * The node's properties become the given ones; missing nodes on the way are created.
     */
    public void setProperties(ComponentInfo component, Properties properties) {
        Element node = findNode(component, true);
        for (Element property : childElements(node, PROPERTY_ELEMENT))
            node.removeChild(property);
        for (String key : properties.stringPropertyNames())
            setProperty(node, key, properties.getProperty(key));
    }

    public void setPropertiesValue(ComponentInfo component, String key, Object value) {
        setProperty(findNode(component, true), key, String.valueOf(value));
    }

    private void setProperty(Element node, String key, String value) {
        Element property = findChild(node, PROPERTY_ELEMENT, key);
        if (property == null) {
            property = _document.createElementNS(CONFIG_NAMESPACE, PROPERTY_ELEMENT);
            property.setAttribute("name", key);
            node.appendChild(property);
        }
        property.setAttribute("value", value);
    }

    /**
     * @return An address for each node one level below the given one; empty when the node does
     *         not exist.
     */
    public ComponentInfo[] listSubComponents(ComponentInfo component) {
        String[] names = names(component);
        int level = depth(names);
        Element node = findNode(component, false);
        if (node == null || level == LEVEL_ELEMENTS.length)
            return new ComponentInfo[0];
        List<Element> subNodes = childElements(node, LEVEL_ELEMENTS[level]);
        ComponentInfo[] result = new ComponentInfo[subNodes.size()];
        for (int i = 0; i < result.length; i++) {
            names[level] = subNodes.get(i).getAttribute("name");
            result[i] = new ComponentInfo(names[0], names[1], names[2]);
        }
        return result;
    }

    /**
     * Removes the node and all below it.
     */
    public void deleteConfigComponent(ComponentInfo component) throws ConfigurationException {
        Element node = findNode(component, false);
        if (node == null)
            throw new ConfigurationException("No configuration component " + Arrays.toString(names(component)));
        node.getParentNode().removeChild(node);
    }

    /**
     * Gives every property whose name contains "password" and whose value is not obfuscated yet an
     * obfuscated value.
     */
    public void scanConfigAndObfuscate(boolean write) throws ConfigurationException {
        boolean changed = false;
        NodeList properties = _document.getElementsByTagNameNS("*", PROPERTY_ELEMENT);
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            String value = property.getAttribute("value");
            if (property.getAttribute("name").toLowerCase(Locale.ROOT).contains("password")
                    && !value.startsWith(OBFUSCATED_PREFIX)) {
                property.setAttribute("value", obfuscate(value));
                changed = true;
            }
        }
        if (write && changed)
            writeConfiguration();
    }

    private static String obfuscate(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
            bytes[i] ^= 0x5F;
        return OBFUSCATED_PREFIX + Base64.getEncoder().encodeToString(bytes);
    }

    private static String[] names(ComponentInfo component) {
        return new String[] { component.getCompName(), component.getSubComponentName(), component.getItemName() };
    }

    /**
     * @return How many levels the names address, up to the first missing one.
     */
    private static int depth(String[] names) {
        int level = 0;
        while (level < names.length && names[level] != null)
            level++;
        return level;
    }

    /**
     * @return The node that the address names as far as its names go, or null when it does not
     *         exist and create is false.
     */
    private Element findNode(ComponentInfo component, boolean create) {
        String[] names = names(component);
        Element node = _document.getDocumentElement();
        for (int level = 0; level < depth(names) && node != null; level++) {
            Element child = findChild(node, LEVEL_ELEMENTS[level], names[level]);
            if (child == null && create) {
                child = _document.createElementNS(CONFIG_NAMESPACE, LEVEL_ELEMENTS[level]);
                child.setAttribute("name", names[level]);
                node.appendChild(child);
            }
            node = child;
        }
        return node;
    }

    private static Element findChild(Element parent, String elementName, String name) {
        for (Element child : childElements(parent, elementName)) {
            if (child.getAttribute("name").equals(name))
                return child;
        }
        return null;
    }

    private static List<Element> childElements(Element parent, String elementName) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && elementName.equals(node.getLocalName()))
                result.add((Element) node);
        }
        return result;
    }
}
