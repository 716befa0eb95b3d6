/*
 * Adds R, G and B int values to an IngObject, as data only.
 */
package com.landelia.objects;

public class IngColorPicker extends IngObject {
    public int R;
    public int G;
    public int B;
}
