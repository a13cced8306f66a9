package com.ibm.tscc.rtss.spif;

/**
 * The context a security service runs a call in.
 */
public interface ISecurityServiceContext {
}
