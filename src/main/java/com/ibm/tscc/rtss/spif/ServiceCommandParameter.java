/*
 * Holds one unchangeable name and value pair of an admin command; a name repeated on a command
 * carries a multi-valued parameter.
 */
package com.ibm.tscc.rtss.spif;

/**
 * One named parameter of a service command.
 */
public class ServiceCommandParameter {

    private final String _name;

    private final Object _value;

    public ServiceCommandParameter(String name, Object value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }
}
