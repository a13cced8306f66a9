package com.ibm.tscc.rtss.spif;

/**
 * Helpers for answering admin commands.
 */
public class AdminCommandHelper {

    /**
     * @return A result with the given status, value, value class and dialect.
     */
    public static ServiceCommandResult setResult(String status, Object value, Class<?> valueClass,
            String dialect) {
        ServiceCommandResult result = new ServiceCommandResult();
        result.setStatus(status);
        result.setValue(value);
        result.setValueClass(valueClass);
        result.setDialect(dialect);
        return result;
    }
}
