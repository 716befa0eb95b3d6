/*
 * Holds KNX thermostat data: its state, a float set point, a list of buttons that point into
 * Globals.arrayObjects, and two row values.
 */
package com.landelia.objects.knx;

import com.landelia.objects.IngObject;

import java.util.ArrayList;

public class IngKNXTermostato extends IngObject {
    public int estado;
    /** Set point in ºC. */
    public float consigna;
    /** Indexes into Globals.arrayObjects, -1 for an empty button. */
    public ArrayList<Integer> botones = new ArrayList<>();
    public int row_control_1;
    public int row_control_2;
}
