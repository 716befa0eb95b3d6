/*
 * Reads one user's settings file once, in the constructor, and then answers whether NFC execution
 * is allowed.
 */
package com.landelia.support;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A slave user of a connection, read from the file user_&lt;user&gt; in the connection's folder
 * (getDir(nombre)): lines key=value, of which nfc_execution=true lets the user run orders by NFC.
 */
public class SlaveUser {

    private final Properties settings = new Properties();

    public SlaveUser(String user, int connection) {
        // connection is an index into Globals.arrayConexiones, so that list must already be loaded
        // and Globals.appContext must already be set.
        File dir = Globals.getAppContext().getDir(Globals.arrayConexiones.get(connection).nombre, Context.MODE_PRIVATE);
        try (InputStream in = new FileInputStream(new File(dir, "user_" + user))) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isNfcExecution() {
        // parseBoolean ignores case and gives false for null.
        return Boolean.parseBoolean(settings.getProperty("nfc_execution"));
    }
}
