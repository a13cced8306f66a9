package com.ibm.tscc.rtss.spif;

/**
 * Marks the class of service a security service belongs to.
 */
public interface IServiceClass {
}
