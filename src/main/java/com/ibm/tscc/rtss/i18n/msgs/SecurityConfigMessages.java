/*
 * Gives the English text for the configuration store's single message key, served by
 * ListResourceBundle from the CONTENTS table.
 */
package com.ibm.tscc.rtss.i18n.msgs;

import java.util.ListResourceBundle;

/**
 * Messages of the configuration store.
 */
public class SecurityConfigMessages extends ListResourceBundle {

    private static final Object[][] CONTENTS = {
        { "CONFIG_CANT_LOAD_CONFIG_FILE", "The security services configuration file cannot be loaded." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
