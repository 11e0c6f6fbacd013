/*
 * States a map can be in, each with a fixed priority from 0 to 8 in declaration order.
 * MapStateProvider compares a state's priority with INSTALLED (3), so every constant from
 * INSTALLED onward counts as present on the device.
 */
package com.mirator.fona.service.mymaps.state;

public enum MapState
{
    NOT_BOUGHT
    {
        @Override
        public int getPrio() {return 0;}

    },
    BOUGHT {
        @Override
        public int getPrio() {return 1;}

    },
    DOWNLOADED {
        @Override
        public int getPrio() {return 2;}

    },
    INSTALLED {
        @Override
        public int getPrio() {return 3;}

    },
    UPGRADE_AVAILABLE {
        @Override
        public int getPrio() {return 4;}

    },
    MARKED_AS_DELETED
    {
        @Override
        public int getPrio() {return 5;}

    },
    MARKED_AS_DELETED_AUTO
    {
        @Override
        public int getPrio() {return 6;}

    },
    DOWNLOADING
    {
        @Override
        public int getPrio() {return 7;}
    },
    UPGRADING
    {
        @Override
        public int getPrio() {return 8;}
    };

    /**
     * Priorities equal each constant's position, so inserting or reordering constants changes how
     * they compare unless the numbers are updated too.
     */
    public abstract int getPrio();
}
