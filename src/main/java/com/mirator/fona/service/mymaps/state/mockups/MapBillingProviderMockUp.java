package com.mirator.fona.service.mymaps.state.mockups;

import com.mirator.fona.service.mymaps.state.BillingServiceConnectionFailedException;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.service.mymaps.state.interfaces.MapBillingProvider;

/**
 * This class represent the implementation of MapBillingProvider interface.
 */
public class MapBillingProviderMockUp implements MapBillingProvider {
    /**
     * Each SKU is a final String set from a literal, which makes it a constant that the switch
     * statements below can use as a case label.
     */
    private final String NORTH_GERMANY = "NORTH_GERMANY";
    private final String EAST_GERMANY = "EAST_GERMANY";
    private final String SOUTH_GERMANY = "SOUTH_GERMANY";
    private final String WEST_GERMANY = "WEST_GERMANY";
    private final String FRANCE = "FRANCE";
    private final String NORTH_FRANCE = "NORTH_FRANCE";
    private final String SOUTH_FRANCE = "SOUTH_FRANCE";
    private final String NORTH_BELGIUM = "NORTH_BELGIUM";
    private final String SOUTH_BELGIUM = "SOUTH_BELGIUM";
    private final String AUSTRIA = "AUSTRIA";

    public MapBillingProviderMockUp(){
    }
    /**
     * Retrieves map status depending on map name.
     *
     *
     * @param mapSKU - name(SKU) of the map.
     * @return - status of the map.
     */
    @Override
    public MapState getMapStateDependingOnBillingState(String mapSKU) throws BillingServiceConnectionFailedException {
        // A null SKU makes this switch throw NullPointerException. Any SKU not listed here is
        // reported as NOT_BOUGHT, and no branch throws BillingServiceConnectionFailedException.
        switch (mapSKU) {
            case NORTH_GERMANY:
            case EAST_GERMANY:
            case SOUTH_GERMANY:
            case WEST_GERMANY:
            case FRANCE:
            case NORTH_FRANCE:
            case SOUTH_FRANCE:
            case AUSTRIA:
                return MapState.BOUGHT;
            // The Belgium cases fall into the default branch, so removing them would not change
            // the result.
            case NORTH_BELGIUM:
            case SOUTH_BELGIUM:
            default:
                return MapState.NOT_BOUGHT;
        }
    }

    /**
     * Retrieves the price for a map included in the SKU list.
     *
     * @param mapSKU SKU of the map
     * @return price of the map.
     */
    @Override
    public String getPriceBySKU(String mapSKU) {
        // The price is a display string that includes the currency, not a number. A null SKU
        // throws NullPointerException, and an unknown SKU gets the highest price, "5.99 EUR".
        switch (mapSKU) {
            case WEST_GERMANY:
            case SOUTH_GERMANY:
                return "2.99 EUR";
            case EAST_GERMANY:
            case NORTH_GERMANY:
                return "3.99 EUR";
            // The France group returns the same string as North and East Germany, but from its own
            // branch.
            case FRANCE:
            case NORTH_FRANCE:
            case SOUTH_FRANCE:
                return "3.99 EUR";
            case NORTH_BELGIUM:
            case SOUTH_BELGIUM:
            case AUSTRIA:
                return "4.99 EUR";
            default:
                return "5.99 EUR";
        }
    }
}
