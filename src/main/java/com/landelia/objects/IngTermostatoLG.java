/*
 * Adds unidad, estado, consigna and modoFuncionamiento to an IngObject, as data only.
 */
package com.landelia.objects;

public class IngTermostatoLG extends IngObject {
    public int unidad;
    public int estado;
    public int consigna;
    public int modoFuncionamiento;
}
