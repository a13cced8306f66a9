/*
 * Maps message keys to English texts shared across the security services; a {0} place in a text is
 * filled by MessageFormat when a caller gives arguments.
 */
package com.ibm.tscc.rtss.i18n.msgs;

import java.util.ListResourceBundle;

/**
 * Messages shared by the security services.
 */
public class SecurityCommonMessages extends ListResourceBundle {

    private static final Object[][] CONTENTS = {
        { "HANDLE_CMD_FAILED", "The command was sent to {0}, which is not this service." },
        { "PREFS_ERROR_GETCONFIG", "The requested configuration element was not found." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
