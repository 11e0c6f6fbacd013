/*
 * Checked exception that MapBillingProvider methods throw when the billing service connection
 * fails.
 */
package com.mirator.fona.service.mymaps.state;

public class BillingServiceConnectionFailedException extends Exception{

	private static final long serialVersionUID = 8405118636471728751L;

}
