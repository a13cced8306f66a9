package com.ibm.tscc.rtss.spif.prefs;

import com.ibm.tscc.rtss.spif.IServiceClass;

/**
 * The service class of the preferences security service.
 */
public class PreferencesServiceClass implements IServiceClass {
}
