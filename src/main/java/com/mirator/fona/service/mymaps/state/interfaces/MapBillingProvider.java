/*
 * Billing side used by MapStateProvider: it maps a SKU to a state from its purchase status and to
 * a price string. Both calls throw when the billing service cannot be reached.
 */
package com.mirator.fona.service.mymaps.state.interfaces;

import com.mirator.fona.service.mymaps.state.BillingServiceConnectionFailedException;
import com.mirator.fona.service.mymaps.state.MapState;

public interface MapBillingProvider
{
    MapState getMapStateDependingOnBillingState(String sku) throws BillingServiceConnectionFailedException;
    String getPriceBySKU(String sku) throws BillingServiceConnectionFailedException;
}
