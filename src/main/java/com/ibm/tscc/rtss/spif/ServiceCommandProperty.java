package com.ibm.tscc.rtss.spif;

import java.util.Properties;

/**
 * A named set of properties carried by a service command or its result.
 */
public class ServiceCommandProperty {

    private final String _name;

    private final Properties _value;

    public ServiceCommandProperty(String name, Properties value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public Properties getValue() {
        return _value;
    }
}
