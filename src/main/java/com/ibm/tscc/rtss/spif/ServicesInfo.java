package com.ibm.tscc.rtss.spif;

/**
 * What the runtime knows of a loaded service: its name.
 */
public class ServicesInfo {

    private final String _name;

    public ServicesInfo(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
