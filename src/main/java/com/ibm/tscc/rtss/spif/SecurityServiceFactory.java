package com.ibm.tscc.rtss.spif;

/**
 * Creates the objects security services share.
 */
public class SecurityServiceFactory {

    /**
     * @return A new security service context.
     */
    public static ISecurityServiceContext createSecurityServiceContext() {
        return new ISecurityServiceContext() {
        };
    }
}
