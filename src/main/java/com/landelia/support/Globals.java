/*
 * Holds the app's shared state as static fields that screens read and write directly. This covers
 * the objects, the scenes, the 64-slot timing table, the chronothermostat pairs, the saved
 * connections and the current selections. It also decodes padded names from bytes and packs
 * temperatures into KNX two-byte floats. No access is synchronised.
 */
package com.landelia.support;

import android.content.Context;
import android.util.Pair;

import com.landelia.database.SQLiteManager;
import com.landelia.objects.IngObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * State shared by the screens: the project and its scenes from the central unit, the timing table
 * and the connections loaded from the database.
 */
public class Globals {

    // Object type codes (IngObject.tipo)
    public static final int TIPO_ACTUADOR = 1;
    public static final int TIPO_REGULADOR = 2;
    public static final int TIPO_PERSIANA = 3;
    public static final int TIPO_RGB = 4;
    public static final int TIPO_PULSADOR = 5;
    public static final int TIPO_TERMOSTATO = 6;
    public static final int TIPO_UNIDAD_AUCORE = 7;
    public static final int TIPO_TERMOSTATO_LG = 8;
    public static final int TIPO_TERMOSTATO_KNX = 9;

    /** The server that locates the central units and relays orders to them. */
    public static String server_url = "http://203.0.113.10:8876";

    /** 1 builds the full-screen variant. */
    public static int type_of_compilation = 0;
    public static boolean need_sync_files = false;
    public static boolean isKNX = false;

    /**
     * Slots start null until they are filled. Each timing names its scene by n_scene, and a
     * chronothermostat pair holds the very slot object, not a copy.
     */
    public static Timing_pnp[] l_timings_pnp = new Timing_pnp[64];
    public static ArrayList<Pair<Scene, Timing_pnp>> chronothermostats = new ArrayList<>();
    /**
     * Timings number the scenes with l_scenes_project first, then l_scenes.
     */
    public static ArrayList<Scene> l_scenes_project = new ArrayList<>();
    public static ArrayList<Scene> l_scenes = new ArrayList<>();
    public static ArrayList<IngObject> arrayObjects = new ArrayList<>();
    public static ArrayList<Conexion> arrayConexiones = new ArrayList<>();
    public static SQLiteManager sqliteManager;

    /**
     * Both start at -1, before any timing or chronothermostat is chosen.
     */
    public static int sel_timing = -1;
    public static int sel_chronothermostat = -1;
    public static int sel_scene = 0;

    /**
     * Set by IngeniumApplication.onCreate and null before that.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /** The text of the first n bytes, ending at the first 0x00 or 0xFF byte (names are padded with either). */
    public static String get_string_from_utf8_bytes(byte[] bytes, int n) {
        int len = 0;
        // The loop is bounded by both n and the array length, so an n past the array never reads
        // beyond it. The bytes A, b, 0 give Ab.
        while (len < Math.min(n, bytes.length) && bytes[len] != 0 && bytes[len] != (byte) 0xFF)
            len++;
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    public static String get_string_from_bytes(byte[] bytes, int n) {
        // Each byte becomes one char with no search for a terminator, so padding bytes stay in the
        // text. n must not exceed bytes.length.
        return new String(bytes, 0, n, StandardCharsets.ISO_8859_1);
    }

    public static boolean esActuador(int tipo) { return tipo == TIPO_ACTUADOR; }
    public static boolean esRegulador(int tipo) { return tipo == TIPO_REGULADOR; }
    public static boolean esPersiana(int tipo) { return tipo == TIPO_PERSIANA; }
    public static boolean esRGB(int tipo) { return tipo == TIPO_RGB; }
    public static boolean esPulsador(int tipo) { return tipo == TIPO_PULSADOR; }
    public static boolean esTermostato(int tipo) { return tipo == TIPO_TERMOSTATO; }
    public static boolean esUnidadAucore(int tipo) { return tipo == TIPO_UNIDAD_AUCORE; }
    public static boolean esTermostatoLG(int tipo) { return tipo == TIPO_TERMOSTATO_LG; }
    public static boolean esTermostatoKNX(int tipo) { return tipo == TIPO_TERMOSTATO_KNX; }

    /**
     * KNX DPT 9.001 two-byte float of a temperature given x50: value = 0.01 * M * 2^E with a sign
     * bit, a 4-bit exponent E and an 11-bit mantissa M. x50 is 100 * value / 2, the mantissa at
     * E = 1, so 21.5 ºC (1075) gives 0x0C33.
     */
    public static short Temperatura_A_DPT9000(char tempx50) {
        int mantissa = tempx50;
        int exponent = 1;
        // Each shift halves the mantissa, dropping its lowest bit, and doubles its weight. 3000
        // (60 ºC) becomes 1500 at E = 2, which gives 0x15DC.
        while (mantissa > 2047) {
            mantissa >>= 1;
            exponent++;
        }
        // char is unsigned, so the sign bit always stays 0. The largest input, 65535, ends at E =
        // 6.
        return (short) ((exponent << 11) | mantissa);
    }
}
