/*
 * Base record of every project object. tipo is compared with the TIPO_ constants in Globals, and
 * the subclasses add fields for each type.
 */
package com.landelia.objects;

import com.landelia.support.Componente;

import java.util.ArrayList;

/** An object of the project: its type code (see Globals), bus address, components and KNX group addresses. */
public class IngObject {
    public int tipo;
    public int direccion;
    public ArrayList<Componente> componentes = new ArrayList<>();
    public int acc1;
    public int acc2;
    public int acc3;
}
