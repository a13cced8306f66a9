/*
 * Holds a configuration address of up to three names: a component, a subcomponent in it and an
 * item in that; a null name marks a level that is not given.
 */
package com.ibm.tscc.rtss.config;

/**
 * The address of a configuration node: a component, a subcomponent in it and an item in that.
 */
public class ComponentInfo {

    private String _compName;

    /**
     * Has no setter, so only a constructor gives it.
     */
    private String _subComponentName;

    private String _itemName;

    /**
     * Addresses the component itself: the subcomponent and item names stay null.
     */
    public ComponentInfo(String compName) {
        this(compName, null, null);
    }

    public ComponentInfo(String compName, String subComponentName) {
        this(compName, subComponentName, null);
    }

    public ComponentInfo(String compName, String subComponentName, String itemName) {
        _compName = compName;
        _subComponentName = subComponentName;
        _itemName = itemName;
    }

    public String getCompName() {
        return _compName;
    }

    public void setCompName(String compName) {
        _compName = compName;
    }

    public String getSubComponentName() {
        return _subComponentName;
    }

    public String getItemName() {
        return _itemName;
    }

    public void setItemName(String itemName) {
        _itemName = itemName;
    }
}
