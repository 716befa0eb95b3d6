/*
 * Keeps the saved connections in one SQLite table and loads them into the shared list
 * Globals.arrayConexiones. init_database must run before obtenerDatos, because the query goes
 * through the db field and only init_database sets it. The schema is made by onCreate the first
 * time the database is opened.
 */
package com.landelia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landelia.support.Conexion;
import com.landelia.support.Globals;

/** The app's database: the saved connections. */
public class SQLiteManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ingenium.db";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;

    public SQLiteManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so a connection stored twice is also loaded
        // twice.
        db.execSQL("CREATE TABLE conexiones (nombre TEXT, id_ethbus TEXT, user TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating its schema the first time. */
    public void init_database() {
        db = getWritableDatabase();
    }

    /** Loads the connections into Globals.arrayConexiones, first emptying it when limpiar is set. */
    public void obtenerDatos(boolean limpiar) {
        if (limpiar)
            Globals.arrayConexiones.clear();
        // The column order in the SELECT fixes the indexes 0 to 2 read below. Try-with-resources
        // closes the cursor even when a read throws.
        try (Cursor c = db.rawQuery("SELECT nombre, id_ethbus, user FROM conexiones", null)) {
            while (c.moveToNext()) {
                Conexion con = new Conexion();
                con.nombre = c.getString(0);
                con.id_ethbus = c.getString(1);
                con.user = c.getString(2);
                Globals.arrayConexiones.add(con);
            }
        }
    }
}
