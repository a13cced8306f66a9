/*
 * Maps the runtime's message keys to English texts; the {0} place in each takes a command name or
 * a configuration file path when MessageFormat fills it.
 */
package com.ibm.tscc.rtss.i18n.msgs;

import java.util.ListResourceBundle;

/**
 * Messages of the security services runtime.
 */
public class SecurityCoreMessages extends ListResourceBundle {

    private static final Object[][] CONTENTS = {
        { "CMD_DOES_NOT_EXIST", "The command {0} does not exist." },
        { "CONFIG_FILE_PATH_ERR", "The configuration file {0} does not exist." },
        { "CONFIG_FILE_PARSE_ERR", "The configuration file {0} cannot be parsed." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
