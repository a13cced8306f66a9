/*
 * Starts the preferences security service under the service name given as the first argument and
 * feeds it admin commands read from standard input, one a line. Each line is parsed into a
 * ServiceCommand and run with a fresh context; the status and then the value are printed, an XML
 * element value as indented XML without a declaration. A command that throws prints only its
 * message, and the loop goes on to the next line.
 */
package com.ibm.tscc.rtss.spif.admin;

import com.ibm.tscc.rtss.prefs.spif.PreferencesSecurityServiceImpl;
import com.ibm.tscc.rtss.spif.SecurityServiceFactory;
import com.ibm.tscc.rtss.spif.ServiceCommand;
import com.ibm.tscc.rtss.spif.ServiceCommandParameter;
import com.ibm.tscc.rtss.spif.ServiceCommandProperty;
import com.ibm.tscc.rtss.spif.ServiceCommandResult;
import com.ibm.tscc.rtss.spif.ServicesInfo;
import com.ibm.tscc.rtss.spif.exception.ServiceCommandException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Loads the preferences security service as the runtime does and sends it the admin commands read
 * from standard input, one a line: COMPONENT COMMAND [Name=value]... [ITEM/KEY=value]...
 */
public class AdminTool {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: AdminTool SERVICE_NAME < commands");
            return;
        }
        PreferencesSecurityServiceImpl service = new PreferencesSecurityServiceImpl();
        // The service is initialized once, before the loop, and every command line then goes to
        // this same instance.
        service.initialize(new ServicesInfo(args[0]));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            ServiceCommand sc = parseCommand(line);
            // Blank lines and lines of a single word give null and are skipped.
            if (sc == null)
                continue;
            try {
                ServiceCommandResult result = service.handleComand(SecurityServiceFactory.createSecurityServiceContext(), sc);
                System.out.println(result.getStatus());
                System.out.println(result.getValue() instanceof Element ? toXml((Element) result.getValue()) : result.getValue());
            } catch (ServiceCommandException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * @return The command a line holds, COMPONENT COMMAND [Name=value]... [ITEM/KEY=value]...,
     *         or null when it holds fewer than two words.
     */
    public static ServiceCommand parseCommand(String line) {
        // Trimming first keeps leading spaces from giving an empty first word; for example "
        // prefs list Name=a" splits to prefs, list and Name=a.
        String[] words = line.trim().split("\\s+");
        if (words.length < 2)
            return null;
        ServiceCommand sc = new ServiceCommand(words[0], words[1]);
        Map<String, Properties> commandProperties = new LinkedHashMap<String, Properties>();
        for (int i = 2; i < words.length; i++) {
            int equals = words[i].indexOf('=');
            String name = equals < 0 ? words[i] : words[i].substring(0, equals);
            // A word without '=' becomes a name with an empty value; only the first '=' splits, so
            // A=b=c gives name A and value b=c.
            String value = equals < 0 ? "" : words[i].substring(equals + 1);
            int slash = name.indexOf('/');
            // A name with a slash is ITEM/KEY: for example db/user=x and db/port=1 become one
            // property set named db holding user=x and port=1, and a later duplicate key
            // overwrites the earlier one.
            if (slash < 0)
                sc.getParameters().add(new ServiceCommandParameter(name, value));
            else
                commandProperties.computeIfAbsent(name.substring(0, slash), item -> new Properties())
                        .setProperty(name.substring(slash + 1), value);
        }
        for (Map.Entry<String, Properties> entry : commandProperties.entrySet())
            sc.getCommandProperties().add(new ServiceCommandProperty(entry.getKey(), entry.getValue()));
        return sc;
    }

    private static String toXml(Element element) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }
}
