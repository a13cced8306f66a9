package com.ibm.tscc.rtss.spif;

/**
 * The result of a service command: its status, its value, the value's class and the dialect the
 * value is written in.
 */
public class ServiceCommandResult {

    private String _status;

    private Object _value;

    private Class<?> _valueClass;

    private String _dialect;

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    public void setValueClass(Class<?> valueClass) {
        _valueClass = valueClass;
    }

    public void setDialect(String dialect) {
        _dialect = dialect;
    }
}
