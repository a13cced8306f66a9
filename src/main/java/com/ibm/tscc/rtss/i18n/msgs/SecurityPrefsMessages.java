/*
 * Maps the preferences service's admin-command message keys to English texts, served by
 * ListResourceBundle through getContents.
 */
package com.ibm.tscc.rtss.i18n.msgs;

import java.util.ListResourceBundle;

/**
 * Messages of the preferences security service.
 */
public class SecurityPrefsMessages extends ListResourceBundle {

    /**
     * Keys are the lookup names callers pass with this bundle's name; texts with a {0} place
     * expect one argument, such as a command or component name, filled by MessageFormat.
     */
    private static final Object[][] CONTENTS = {
        { "CMD_PARAMETER_INVALID", "The parameters of the command {0} are not valid." },
        { "CMD_GET_COMP_FAILED", "The configuration component {0} cannot be retrieved." },
        { "CMD_PRODUCT_INFO_NOT_AVAILABLE", "The product information is not available." },
        { "CMD_NO_COMP_CONFIGURED_INFO", "No component is configured under {0}." },
        { "CMD_LIST_COMP_FAILED", "The components of type {0} cannot be listed." },
        { "CMD_ADMIN_CMD_SUCCESS_INFO", "The command {0} completed successfully." },
        { "CMD_DELETE_COMP_FAILED", "The configuration component {0} cannot be deleted." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
