/*
 * Adds a data type and a data value to an IngObject, as data only.
 */
package com.landelia.objects.knx;

import com.landelia.objects.IngObject;

public class IngKNXPulsador extends IngObject {
    public int tipo_dato;
    public int valor_dato;
}
