/*
 * Runs the preferences security service against a temporary configuration file and checks its
 * admin commands and runtime service. Each test writes the XML below under a fresh home directory,
 * points com.ibm.tscc.rtss.dir at it and starts a new service. Commands are built as admin command
 * lines and parsed by AdminTool, so they take the same path as typed commands. The keys helper
 * turns a SUCCESS result's DOM into sorted maps that compare equal to Map.of literals. Tests that
 * restart the service do so over the same file, so they check what the service writes to disk.
 */
package com.ibm.tscc.rtss.prefs.spif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tscc.rtss.config.ComponentInfo;
import com.ibm.tscc.rtss.spif.SecurityServiceFactory;
import com.ibm.tscc.rtss.spif.ServiceCommand;
import com.ibm.tscc.rtss.spif.ServiceCommandResult;
import com.ibm.tscc.rtss.spif.ServicesInfo;
import com.ibm.tscc.rtss.spif.admin.AdminTool;
import com.ibm.tscc.rtss.spif.prefs.IPreferencesRuntimeService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drives the preferences security service as the runtime and the admin tool do: initialized over a
 * configuration file under com.ibm.tscc.rtss.dir, then sent service commands.
 */
class PreferencesSecurityServiceImplTest {

    private static final String SERVICE_ID = "com.ibm.tscc.rtss.prefs.Prefs";

    /**
     * The listing tests rely on this content: two items under AttributeRetrievalServices (an LDAP
     * one and a jdbc one) and one item under ExternalRules.
     */
    private static final String CONFIG = """
            <Configuration xmlns="urn:ibm:names:TSPM:1.0:BaseConfiguration">
              <Service name="Authz">
                <Component name="AttributeRetrievalServices">
                  <Item name="corpDirectory">
                    <Property name="type" value="LDAP"/>
                    <Property name="url" value="ldap://localhost:389"/>
                  </Item>
                  <Item name="hrDatabase">
                    <Property name="type" value="jdbc"/>
                    <Property name="url" value="jdbc:derby:hr"/>
                  </Item>
                </Component>
                <Component name="ExternalRules">
                  <Item name="workHours"><Property name="class" value="WorkHours"/></Item>
                </Component>
              </Service>
            </Configuration>
            """;

    @TempDir
    Path home;

    private Path configFile;

    private PreferencesSecurityServiceImpl service;

    @BeforeEach
    void start() throws Exception {
        // The tests expect the file at prefs/security-services.xmi under the home directory, which
        // matches the ServicesInfo name "prefs" used at startup.
        configFile = home.resolve("prefs").resolve("security-services.xmi");
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, CONFIG);
        // Must be set before startService, because initialize finds the file through it. The
        // property is JVM-wide and is not cleared, so each test's @BeforeEach overwrites the
        // previous temp path.
        System.setProperty("com.ibm.tscc.rtss.dir", home.toString());
        service = startService();
    }

    private static PreferencesSecurityServiceImpl startService() {
        PreferencesSecurityServiceImpl started = new PreferencesSecurityServiceImpl();
        // A new instance is initialized each time, so a restart reads whatever is on disk now.
        // Tests use this to check persistence and startup failures.
        started.initialize(new ServicesInfo("prefs"));
        return started;
    }

    /**
     * @param parameters
     *            Name=value words; ITEM/KEY=value words become command properties.
     */
    private ServiceCommandResult sendTo(String component, String command, String... parameters) throws Exception {
        // With no parameters the joined line ends in a space, as in the GETCONFIG calls. Words
        // such as "item/key=value" become command properties and not named parameters.
        ServiceCommand sc = AdminTool.parseCommand(component + " " + command + " " + String.join(" ", parameters));
        return service.handleComand(SecurityServiceFactory.createSecurityServiceContext(), sc);
    }

    private ServiceCommandResult send(String command, String... parameters) throws Exception {
        return sendTo(SERVICE_ID, command, parameters);
    }

    /**
     * @return The componentProperties of a SUCCESS result: each key's name with its values.
     */
    private static Map<String, Map<String, String>> keys(ServiceCommandResult result) {
        // The failure message is the result value, so a FAIL shows the service's own reason.
        assertEquals("SUCCESS", result.getStatus(), String.valueOf(result.getValue()));
        Map<String, Map<String, String>> keys = new TreeMap<String, Map<String, String>>();
        // Each <key> becomes one entry keyed by its name attribute. Its <values> children give
        // key/value pairs. A key with no values maps to an empty map, and a repeated name keeps
        // its last occurrence.
        NodeList keyElements = ((Element) result.getValue()).getElementsByTagName("key");
        for (int i = 0; i < keyElements.getLength(); i++) {
            Element key = (Element) keyElements.item(i);
            Map<String, String> values = new TreeMap<String, String>();
            NodeList valueElements = key.getElementsByTagName("values");
            for (int j = 0; j < valueElements.getLength(); j++) {
                Element value = (Element) valueElements.item(j);
                values.put(value.getAttribute("key"), value.getAttribute("value"));
            }
            keys.put(key.getAttribute("name"), values);
        }
        return keys;
    }

    private IPreferencesRuntimeService runtime() {
        return (IPreferencesRuntimeService) service.getRuntimeService();
    }

    @Test
    void getConfigNarrowsByElementSteps() throws Exception {
        // Each Element step picks the child with the matching tag and name under the previous
        // match. The result is the last matched element, not the whole document.
        ServiceCommandResult result = send("GETCONFIG", "Element=Service:name=Authz", "Element=Component:name=ExternalRules");

        assertEquals("SUCCESS", result.getStatus());
        Element element = (Element) result.getValue();
        assertEquals("ExternalRules", element.getAttribute("name"));
        // The wildcard namespace is needed because Item sits in the configuration's default
        // namespace.
        assertEquals("workHours", ((Element) element.getElementsByTagNameNS("*", "Item").item(0)).getAttribute("name"));
    }

    @Test
    void getConfigFailsOnUnmatchedStepAndReportsMissingFile() throws Exception {
        // One step that matches nothing fails the whole command.
        assertEquals("FAIL", send("GETCONFIG", "Element=Service:name=Authz", "Element=Component:name=Nothing").getStatus());

        Files.delete(configFile);
        ServiceCommandResult result = send("GETCONFIG");
        assertEquals("FAIL", result.getStatus());
        // With the file gone, the failure text is expected to name the full path the service
        // looked for.
        assertTrue(((String) result.getValue()).contains(configFile.toString()), (String) result.getValue());
    }

    @Test
    void getProductInfo() throws Exception {
        assertEquals("Security", keys(send("GETPRODUCTINFO")).get("ProductInfo").get("name"));
    }

    @Test
    void listConfigComps() throws Exception {
        // Without Type or AttributeFilter, only item names are listed and each value map is empty.
        assertEquals(Map.of("corpDirectory", Map.of(), "hrDatabase", Map.of()), keys(send("LISTCONFIGCOMPS", "CompType=PIP")));
    }

    @Test
    void listValidatesCompTypeTypeAndOtherNames() throws Exception {
        assertEquals("FAIL", send("LISTCONFIGCOMPS").getStatus());
        // CompType is matched case-sensitively here, unlike GETCONFIGCOMP, which accepts "pip".
        assertEquals("FAIL", send("LISTCONFIGCOMPS", "CompType=pip").getStatus());
        // PIPs:LDAP is rejected. The accepted PIP types in the next test are PIPs:JNDI, PIPs:JDBC
        // and PIPs:IDAS.
        assertEquals("FAIL", send("LISTCONFIGCOMPS", "CompType=PIP", "Type=PIPs:LDAP").getStatus());
        // OTHER needs both CompName (the Service) and SubCompName (the Component) before it can
        // list Items.
        assertEquals("FAIL", send("LISTCONFIGCOMPS", "CompType=OTHER", "CompName=Authz").getStatus());
        assertEquals(Map.of("workHours", Map.of()),
                keys(send("LISTCONFIGCOMPS", "CompType=OTHER", "CompName=Authz", "SubCompName=ExternalRules")));
    }

    @Test
    void listFiltersByTypeAndAttributes() throws Exception {
        // PIPs:JNDI selects only the item whose type is LDAP. An empty AttributeFilter returns
        // every property of that item.
        assertEquals(Map.of("corpDirectory", Map.of("type", "LDAP", "url", "ldap://localhost:389")),
                keys(send("LISTCONFIGCOMPS", "CompType=PIP", "Type=PIPs:JNDI", "AttributeFilter=")));
        // Named filters return just those attributes, and an attribute the item lacks ("user")
        // comes back as an empty string.
        assertEquals(Map.of("hrDatabase", Map.of("url", "jdbc:derby:hr", "user", "")),
                keys(send("LISTCONFIGCOMPS", "CompType=PIP", "Type=PIPs:JDBC", "AttributeFilter=url", "AttributeFilter=user")));
        // No item has a type matching IDAS, so the result is SUCCESS with no keys.
        assertEquals(Map.of(), keys(send("LISTCONFIGCOMPS", "CompType=PIP", "Type=PIPs:IDAS", "AttributeFilter=")));
    }

    @Test
    void getConfigComp() throws Exception {
        assertEquals(Map.of("hrDatabase", Map.of("type", "jdbc", "url", "jdbc:derby:hr")),
                keys(send("GETCONFIGCOMP", "CompType=PIP", "CompItem=hrDatabase")));
    }

    @Test
    void addAndModifyConfigComps() throws Exception {
        assertEquals("SUCCESS", send("ADDCONFIGCOMPS", "CompType=ERULE", "officeHours/class=OfficeHours", "officeHours/zone=UTC").getStatus());
        // MODCONFIGCOMPS replaces the item's whole property set: after this, "class" is gone and
        // only zone=CET remains.
        assertEquals("SUCCESS", send("MODCONFIGCOMPS", "CompType=ERULE", "officeHours/zone=CET").getStatus());
        assertEquals(Map.of("officeHours", Map.of("zone", "CET")),
                keys(send("GETCONFIGCOMP", "CompType=ERULE", "CompItem=officeHours")));

        // OTHER without CompName addresses whole components by the command property names.
        assertEquals("SUCCESS", send("ADDCONFIGCOMPS", "CompType=OTHER", "Audit/level=high").getStatus());
        assertEquals(Map.of("Audit", Map.of("level", "high")), keys(send("GETCONFIGCOMP", "CompType=OTHER", "CompItem=Audit")));
    }

    @Test
    void deleteConfigComp() throws Exception {
        assertEquals("SUCCESS", send("DELETECONFIGCOMP", "CompType=PIP", "CompItem=hrDatabase").getStatus());
        // Only the deleted item disappears; corpDirectory is still listed.
        assertEquals(Map.of("corpDirectory", Map.of()), keys(send("LISTCONFIGCOMPS", "CompType=PIP")));
    }

    @Test
    void getModifyAndDeleteValidateTheirParameters() throws Exception {
        // Each failure case shows a rule: CompItem is required and must be non-empty; OTHER cannot
        // be read by CompItem here without naming its component; and the item must exist.
        assertEquals("FAIL", send("GETCONFIGCOMP", "CompType=PIP").getStatus());
        assertEquals("FAIL", send("GETCONFIGCOMP", "CompType=PIP", "CompItem=").getStatus());
        assertEquals("FAIL", send("GETCONFIGCOMP", "CompType=OTHER", "CompName=Authz", "CompItem=workHours").getStatus());
        assertEquals("FAIL", send("GETCONFIGCOMP", "CompType=PIP", "CompItem=nothing").getStatus());
        assertEquals("jdbc", keys(send("GETCONFIGCOMP", "CompType=pip", "CompItem=hrDatabase")).get("hrDatabase").get("type"));

        // Modify fails with no item/key properties, and RULE is not an accepted type for it.
        assertEquals("FAIL", send("MODCONFIGCOMPS", "CompType=PIP").getStatus());
        assertEquals("FAIL", send("MODCONFIGCOMPS", "CompType=RULE", "x/y=z").getStatus());

        assertEquals("FAIL", send("DELETECONFIGCOMP", "CompType=PIP").getStatus());
        // Delete needs CompItem, and OTHER alone does not identify anything to delete.
        assertEquals("FAIL", send("DELETECONFIGCOMP", "CompType=OTHER").getStatus());
        assertEquals("FAIL", send("DELETECONFIGCOMP", "CompType=ERULE", "CompItem=nothing").getStatus());
    }

    @Test
    void wrongComponentAndUnknownCommandFail() throws Exception {
        // Commands must address the service by SERVICE_ID; "prefs" is the ServicesInfo name, not
        // the command component. LISTCONFIG is not a recognized command.
        assertEquals("FAIL", sendTo("prefs", "GETCONFIG").getStatus());
        assertEquals("FAIL", send("LISTCONFIG").getStatus());
    }

    @Test
    void reloadConfigurationReadsTheChangedFile() throws Exception {
        // Renaming the jdbc item in the file and reloading makes the listing show the new name, so
        // reloadConfiguration rereads the file instead of using cached content.
        Files.writeString(configFile, CONFIG.replace("hrDatabase", "payroll"));
        service.reloadConfiguration();

        assertEquals(Map.of("corpDirectory", Map.of(), "payroll", Map.of()), keys(send("LISTCONFIGCOMPS", "CompType=PIP")));

        Files.writeString(configFile, "<Configuration");
        // Unparseable XML makes initialize throw IllegalStateException instead of starting with an
        // empty configuration.
        assertThrows(IllegalStateException.class, () -> startService());
    }

    @Test
    void runtimeServicePersistsProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("path", "audit.log");
        runtime().setProperties(new ComponentInfo("Audit", "Sinks", "file"), props);
        // writeConfiguration is what puts the new Sinks/file property on disk. The restart below
        // reads it back from the file.
        runtime().writeConfiguration();

        service = startService();
        assertEquals("audit.log", runtime().getPropertiesValue(new ComponentInfo("Audit", "Sinks", "file"), "path"));
        // A service started for another product leaves this one's configuration in place.
        new PreferencesRuntimeServiceImpl("other");
        // Items from the original file survive alongside the added properties after the rewrite.
        assertEquals("jdbc", runtime().getPropertiesValue(new ComponentInfo("Authz", "AttributeRetrievalServices", "hrDatabase"), "type"));
        // The home directory reported by the runtime is the com.ibm.tscc.rtss.dir value set in
        // start.
        assertEquals(home.toFile(), runtime().getHomeDir());
    }

    @Test
    void passwordsAreObfuscatedInTheFileOnce() throws Exception {
        Files.writeString(configFile, CONFIG.replace("<Property name=\"type\" value=\"LDAP\"/>",
                "<Property name=\"type\" value=\"LDAP\"/><Property name=\"bindPassword\" value=\"s3cret\"/>"));
        // Startup alone rewrites the file: the plain password value is gone, but the bindPassword
        // property name is kept.
        service = startService();
        String obfuscated = Files.readString(configFile);
        assertFalse(obfuscated.contains("s3cret"), obfuscated);
        assertTrue(obfuscated.contains("bindPassword"), obfuscated);

        service = startService();
        assertEquals(obfuscated, Files.readString(configFile));
    }
}
