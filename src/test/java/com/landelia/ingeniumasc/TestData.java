/*
 * Shared by both activity test classes. reset replaces every Global they read, and scene, timing
 * and timings build their input. idle flushes queued main-looper work, while rowText and orders
 * turn rendered rows and order lists into strings for assertEquals.
 */
package com.landelia.ingeniumasc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.support.Globals;
import com.landelia.support.Order;
import com.landelia.support.Scene;
import com.landelia.support.Timing_pnp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Globals as the rest of the app leaves them, and small readers of what the screens show. */
final class TestData {

    static void reset() {
        // These are sixty-four null slots; the list stops at a null slot, so tests that need free
        // slots call timings.
        Globals.l_timings_pnp = new Timing_pnp[64];
        Globals.chronothermostats = new ArrayList<>();
        Globals.l_scenes_project = new ArrayList<>();
        Globals.l_scenes = new ArrayList<>();
        Globals.arrayObjects = new ArrayList<>();
        Globals.arrayConexiones = new ArrayList<>();
        Globals.sqliteManager = null;
        Globals.isKNX = false;
        Globals.need_sync_files = false;
        Globals.sel_scene = 0;
    }

    /** A scene whose 32-byte name is padded with pad (0x00 or 0xFF). */
    static Scene scene(int n, String name, int pad) {
        Scene s = new Scene();
        s.n_scene = n;
        // The pad is written first and the UTF-8 bytes over its start, so "Noche" fills five
        // bytes. A name longer than s.name makes System.arraycopy throw IndexOutOfBoundsException.
        java.util.Arrays.fill(s.name, (byte) pad);
        byte[] b = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, s.name, 0, b.length);
        return s;
    }

    static Timing_pnp timing(int n_scene, int hour, int min, int days, boolean enabled) {
        Timing_pnp t = new Timing_pnp();
        t.n_scene = n_scene;
        t.hour = hour;
        t.min = min;
        t.days = days;
        t.enabled = enabled;
        return t;
    }

    /** Puts the timings in the first slots and marks the rest free, as the central unit sends them. */
    static void timings(Timing_pnp... used) {
        for (int i = 0; i < 64; i++)
            Globals.l_timings_pnp[i] = i < used.length ? used[i] : timing(-1, -1, -1, -1, true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in the adapter's row at position. */
    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the text reflects its current
        // data rather than an old view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> orders(List<Order> orders) {
        // For example, address 3, com 4, d1 1 and d2 70 give "3/4/1/70".
        return orders.stream().map(o -> o.address + "/" + o.com + "/" + o.d1 + "/" + o.d2).collect(Collectors.toList());
    }
}
