package com.ibm.tscc.rtss.spif.admin;

/**
 * The data an update notification carries.
 */
public class UpdateData {
}
