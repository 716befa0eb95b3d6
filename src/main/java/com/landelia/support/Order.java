/*
 * Plain data. The chronothermostat rows read d2 of a device's first two orders.
 */
package com.landelia.support;

/** An order for the bus: a command with two data values for an address. */
public class Order {
    public int address;
    public int com;
    public int d1;
    public int d2;
}
