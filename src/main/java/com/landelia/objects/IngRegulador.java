/*
 * Adds a second channel value, canal2, to an IngObject, as data only.
 */
package com.landelia.objects;

public class IngRegulador extends IngObject {
    public int canal2;
}
