/*
 * Plain data: a label, an icon and two int values.
 */
package com.landelia.support;

/** A component of an object: one output or control, with its label and icon. */
public class Componente {
    public String label;
    public int icon;
    public int outPut;
    public int dato2;
}
