package com.ibm.tscc.rtss.spif.admin;

/**
 * What an update notification is about.
 */
public class UpdateInfo {
}
