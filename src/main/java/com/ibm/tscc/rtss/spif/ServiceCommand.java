package com.ibm.tscc.rtss.spif;

import java.util.ArrayList;
import java.util.List;

/**
 * An admin command sent to a security service: the component it is for, the command, its
 * parameters in the order given and its command properties.
 */
public class ServiceCommand {

    private final String _component;

    private final String _command;

    private final List<ServiceCommandParameter> _parameters = new ArrayList<ServiceCommandParameter>();

    private final List<ServiceCommandProperty> _commandProperties = new ArrayList<ServiceCommandProperty>();

    public ServiceCommand(String component, String command) {
        _component = component;
        _command = command;
    }

    public String getComponent() {
        return _component;
    }

    public String getCommand() {
        return _command;
    }

    /**
     * @return The parameters in the order given; add to it to give one.
     */
    public List<ServiceCommandParameter> getParameters() {
        return _parameters;
    }

    /**
     * @return The command properties; add to it to give one.
     */
    public List<ServiceCommandProperty> getCommandProperties() {
        return _commandProperties;
    }

    /**
     * A parameter given more than once is how a multi-valued parameter arrives.
     * 
     * @param name
     *            The parameter name.
     * @return The values of every parameter of that name, in order, or null when there is none.
     */
    public Object[] getParameterValue(String name) {
        List<Object> values = new ArrayList<Object>();
        for (ServiceCommandParameter parameter : _parameters) {
            if (parameter.getName().equals(name))
                values.add(parameter.getValue());
        }
        return values.isEmpty() ? null : values.toArray();
    }
}
