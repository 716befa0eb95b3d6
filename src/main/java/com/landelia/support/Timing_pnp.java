/*
 * Slots of this type live in Globals.l_timings_pnp. Their n_scene counts the project scenes first,
 * then Globals.l_scenes.
 */
package com.landelia.support;

/** One slot of the timing table: a scene run at hour:min on the days of a bitmask (bit 0 Sunday, bits 1 to 6 Monday to Saturday). */
public class Timing_pnp {
    public int days;
    public boolean enabled;
    public int n_scene;
    public int hour;
    public int min;
}
