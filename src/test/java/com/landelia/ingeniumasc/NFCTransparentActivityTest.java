/*
 * Checks that an NFC tag intent reaches NFCTransparentActivity through the manifest, and that the
 * activity sends the tag's order to a central-server stub. Plain query tags and encrypted q tags
 * are both covered; the encrypted ones take the user from the saved connections. Volley answers
 * arrive asynchronously, so each test waits with await before checking the stub's orders or the
 * last toast.
 */
package com.landelia.ingeniumasc;

import static com.landelia.ingeniumasc.TestData.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.util.Base64;

import com.landelia.database.SQLiteManager;
import com.landelia.support.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.SecretKey;

import stubs.CentralServerStub;

@RunWith(RobolectricTestRunner.class)
public class NFCTransparentActivityTest {

    private CentralServerStub server;

    @Before
    public void setUp() throws Exception {
        reset();
        // Only ETH1 is known to the stub, so the test expects any other unit id to count as
        // disconnected.
        server = new CentralServerStub(0, Map.of("ETH1", "127.0.0.1"));
        // The URL is built from server.port(), so requests reach the stub whatever port it took.
        Globals.server_url = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() {
        // Stopping the stub here frees its port even when a test fails.
        server.stop();
    }

    private static void tag(String query) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://localhost/send?" + query));
        // Android picks the screen through the manifest's intent filter.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(NFCTransparentActivity.class.getName(), found.activityInfo.name);
        // setup() drives the activity through create, start and resume with this intent.
        Robolectric.buildActivity(NFCTransparentActivity.class, intent).setup();
    }

    /** Lets the main looper deliver Volley's answers until done holds, for 10 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each turn sleeps before idle(), giving Volley's threads time to post their answers to
        // the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private List<String> sent() {
        // Lists each order the stub received as user/id/password.
        return server.orders().stream().map(o -> o.user() + "/" + o.id() + "/" + o.password()).toList();
    }

    @Test
    public void plainTagSendsTheOrder() throws Exception {
        tag("user=ana&id=ETH1&password=1234");
        // The toast marks completion, and the stub must have recorded exactly one order built from
        // the query's fields.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Acción ejecutada con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("ana/ETH1/1234"), sent());
    }

    @Test
    public void plainTagOfAnUnknownUnitSaysItIsDisconnected() throws Exception {
        tag("user=ana&id=ETH9&password=1234");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pantalla central desconectada", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());
    }

    private static SecretKey tagKey() throws GeneralSecurityException {
        // The test expects the activity to decrypt q with the key derived from these same values;
        // otherwise no order would be sent.
        return NFCTransparentActivity.getKeyFromPassword("PASSWORD_PLACEHOLDER", "SALT_PLACEHOLDER");
    }

    private static void connection(SQLiteManager db, String nombre, String user, String slaveFile) throws Exception {
        // Bind arguments keep the values out of the SQL text, and every row points at unit ETH1.
        db.getWritableDatabase().execSQL("INSERT INTO conexiones (nombre, id_ethbus, user) VALUES (?, ?, ?)",
                new Object[]{nombre, "ETH1", user});
        if (slaveFile != null) {
            File dir = RuntimeEnvironment.getApplication().getDir(nombre, Context.MODE_PRIVATE);
            // Written where SlaveUser reads it: in the folder getDir(nombre), as the file user_
            // followed by the user name.
            Files.write(new File(dir, "user_" + user).toPath(), slaveFile.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void encryptedTagSendsAsTheStoredConnectionsUser() throws Exception {
        SQLiteManager db = new SQLiteManager(RuntimeEnvironment.getApplication());
        connection(db, "Casa", "ana", null);
        db.close();
        tag("q=" + NFCTransparentActivity.encrypt(tagKey(), "ETH1&1234"));
        await(() -> !server.orders().isEmpty());
        // The q payload carries only the unit and the password; the user comes from the stored
        // connection. Loading the connections leaves exactly one entry.
        assertEquals(List.of("ana/ETH1/1234"), sent());
        assertEquals(1, Globals.arrayConexiones.size());
    }

    @Test
    public void encryptedTagSkipsAUserWhoseFileDeniesNfc() throws Exception {
        SQLiteManager db = new SQLiteManager(RuntimeEnvironment.getApplication());
        connection(db, "Casa", "pepe", "nfc_execution=false\n");
        connection(db, "Oficina", "ana", "nfc_execution=true\n");
        db.close();
        tag("q=" + NFCTransparentActivity.encrypt(tagKey(), "ETH1&1234"));
        await(() -> !server.orders().isEmpty());
        // pepe's file turns NFC off, so the order goes out as ana from the second connection.
        assertEquals(List.of("ana/ETH1/1234"), sent());
    }

    @Test
    public void decryptReturnsWhatEncryptGaveAndRejectsAChangedPayload() throws Exception {
        SecretKey key = NFCTransparentActivity.getKeyFromPassword("secret", "salt");
        String payload = NFCTransparentActivity.encrypt(key, "ETH1&1234");
        assertEquals("ETH1&1234", NFCTransparentActivity.decrypt(key, payload));
        byte[] bytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP);
        // Flipping one bit of the last byte must make decrypt throw instead of returning other
        // text.
        bytes[bytes.length - 1] ^= 1;
        String changed = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        assertThrows(GeneralSecurityException.class, () -> NFCTransparentActivity.decrypt(key, changed));
    }
}
