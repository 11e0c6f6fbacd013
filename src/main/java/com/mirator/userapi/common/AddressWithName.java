package com.mirator.userapi.common;

/**
 * An address that carries a display name, e.g. a hit of the online search. Its fields are plain,
 * so Gson stores the name with the address fields.
 */
public class AddressWithName extends Address {
    private String mName;

    /**
     * Starts as an empty address at the default position, without a name.
     */
    public AddressWithName() {
        super();
    }

    public String getName() {
        return mName;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.mName = name;
    }
}
