/*
 * Adds a control mode, a set point and an operating mode to an IngObject.
 */
package com.landelia.objects;

public class IngTermostato extends IngObject {
    public int modoControl;
    public int consigna;
    public int modoFuncionamiento;
}
