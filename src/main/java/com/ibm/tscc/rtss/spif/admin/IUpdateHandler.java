package com.ibm.tscc.rtss.spif.admin;

import com.ibm.tscc.rtss.spif.ISecurityServiceContext;

/**
 * A service that takes update notifications.
 */
public interface IUpdateHandler {

    public void update(ISecurityServiceContext ssContext, UpdateInfo inInfo, UpdateData updateData);
}
