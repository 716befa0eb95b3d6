/*
 * Adds actuator fields to IngObject and holds no behaviour. estadoSalidas keeps one bit per
 * output, so outputs 0 and 2 on give 5.
 */
package com.landelia.objects;

public class IngActuador extends IngObject {
    /** 0 blind mode, otherwise output mode. */
    public int modo;
    public int persiana1;
    public int persiana2;
    public int persiana3;
    public int persiana4;
    /** Output n is bit n. */
    public int estadoSalidas;
    public boolean no_paint;
    public int clase;
    public int valor_release;
    public int tipo_dato_press;
    public int tipo_dato_release;
}
