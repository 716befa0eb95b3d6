/*
 * Holds one device's padded name, address, icon, type and orders.
 */
package com.landelia.support;

import java.util.ArrayList;

/** A device of a scene and the orders that the scene sends to it. */
public class SceneDevice {
    public byte[] name = new byte[32];
    public int address;
    public int icon;
    public int type;
    public ArrayList<Order> orders = new ArrayList<>();

    public SceneDevice() {
    }

    /**
     * The copy gets a new name array and a new orders list, so editing those leaves other
     * unchanged. The Order objects inside the list are still shared.
     */
    public SceneDevice(SceneDevice other) {
        name = other.name.clone();
        address = other.address;
        icon = other.icon;
        type = other.type;
        orders = new ArrayList<>(other.orders);
    }
}
