/*
 * Adds the same four fields as IngTermostatoLG to an IngObject, as data only.
 */
package com.landelia.objects;

public class IngUnidadAucore extends IngObject {
    public int unidad;
    public int estado;
    public int consigna;
    public int modoFuncionamiento;
}
