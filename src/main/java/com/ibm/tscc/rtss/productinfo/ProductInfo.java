package com.ibm.tscc.rtss.productinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The product's name and version, read from productinfo.properties beside this class.
 */
public class ProductInfo {

    private static final Logger _logger = Logger.getLogger(ProductInfo.class.getName());

    /**
     * @return The product information; empty when it cannot be read.
     */
    public static Properties getProductInfoProperties() {
        Properties props = new Properties();
        try (InputStream in = ProductInfo.class.getResourceAsStream("productinfo.properties")) {
            if (in != null)
                props.load(in);
        } catch (IOException e) {
            _logger.logp(Level.FINEST, ProductInfo.class.getName(), "getProductInfoProperties()",
                    "Unable to read productinfo.properties.", e);
        }
        return props;
    }
}
