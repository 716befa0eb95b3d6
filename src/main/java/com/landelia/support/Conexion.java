/*
 * Plain data matching one row of the conexiones table.
 */
package com.landelia.support;

/** A saved connection to a central unit. */
public class Conexion {
    public String nombre;
    public String id_ethbus;
    public String user;
}
