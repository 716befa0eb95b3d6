/*
 * Handles an NFC tag that opens this activity with a URI whose path is /send, and turns its query
 * into a remote order. An AES-GCM payload after "q=" yields an id and password, and a background
 * thread picks the first stored connection with that id before sending. A plain query supplies
 * user, id and password directly. Sending is two chained Volley requests: a GET that locates the
 * device, then a POST of the order. The activity finishes right after starting the thread, while
 * the network work carries on.
 */
package com.landelia.ingeniumasc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.landelia.database.SQLiteManager;
import com.landelia.support.Conexion;
import com.landelia.support.Globals;
import com.landelia.support.InputStreamVolleyRequest;
import com.landelia.support.SlaveUser;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shows a layout only to process its launching intent; it does not handle intents that arrive
 * after creation.
 */
public class NFCTransparentActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfctransparent);
        handleIntent(getIntent());
    }

    /**
     * Acts only when the action is NDEF_DISCOVERED and the URI is present; any other intent leaves
     * the activity open.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        if (data != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            if (data.getPath().equals("/send")) {
                String query = data.getQuery();
                if (query.startsWith("q=")) {
                    // Encrypted payload: "id&password"
                    try {
                        // Decryption needs the whole text after "q=" in the layout made by
                        // encrypt; a wrong key or altered data throws and ends up in the catch
                        // below.
                        String queryDecode = decrypt(getKeyFromPassword("PASSWORD_PLACEHOLDER", "SALT_PLACEHOLDER"), query.substring(2));
                        String[] params = queryDecode.split("&");
                        String id = params[0];
                        String password = params[1];
                        Log.e("id", id);
                        new Thread(() -> {
                            // Connections are loaded from SQLite only when the shared list is
                            // empty, so a process that already loaded them reuses the list.
                            if (Globals.arrayConexiones.isEmpty()) {
                                Globals.sqliteManager = new SQLiteManager(getApplicationContext());
                                Globals.sqliteManager.init_database();
                                Globals.sqliteManager.obtenerDatos(true);
                            }
                            for (Conexion c : Globals.arrayConexiones) {
                                if (!c.id_ethbus.equals(id)) {
                                    Log.e("No envio", "a " + c.nombre);
                                    continue;
                                }
                                // The slave user for the connection's own user is looked up in
                                // files in that connection's private directory.
                                SlaveUser su = getSlaveUsers(c).get(c.user);
                                // An absent slave user or one allowing NFC execution sends and
                                // stops the loop; otherwise the search goes on to later
                                // connections with the same id.
                                if (su == null || su.isNfcExecution()) {
                                    sendHttpOrder(c.user, id, password);
                                    break;
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Plain payload: user, id and password as query parameters
                    String[] params = data.getEncodedQuery().split("&");
                    // Parameters are taken by position, so the tag must list user, id and password
                    // in that order; each value is the text after its first "=".
                    String user = params[0].split("=")[1];
                    String id = params[1].split("=")[1];
                    String password = params[2].split("=")[1];
                    new Thread(() -> {
                        sendHttpOrder(user, id, password);
                    }).start();
                }
                // Runs as soon as the worker thread starts, so the thread outlives the finished
                // activity.
                finish();
            }
        }
    }

    /**
     * Builds one SlaveUser per distinct name found in files starting with "user_", keyed by the
     * name after that prefix.
     */
    private HashMap<String, SlaveUser> getSlaveUsers(Conexion c) {
        HashMap<String, SlaveUser> slaveUsers = new HashMap<>();
        String path = Globals.getAppContext().getDir(c.nombre, MODE_PRIVATE) + "";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        for (String file : directory.list()) {
            if (file.startsWith("user_")) {
                // The name is split on a backslash and the first piece is kept, so a name with no
                // backslash is used whole, minus "user_".
                String userFile = (file.split("\\\\"))[0].replace("user_", "");
                if (!slaveUsers.containsKey(userFile)) {
                    slaveUsers.put(userFile, new SlaveUser(userFile, Globals.arrayConexiones.indexOf(c)));
                }
            }
        }
        return slaveUsers;
    }

    /**
     * The result is the 12-byte IV followed by the ciphertext and its 16-byte tag, in URL-safe
     * Base64 without line breaks; a 10-byte input gives 12+10+16=38 bytes, 52 Base64 characters.
     */
    public static String encrypt(Key key, String input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        GCMParameterSpec gcmIv = generateIv();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, gcmIv);
        byte[] cipherText = cipher.doFinal(input.getBytes());
        byte[] encrypted = new byte[gcmIv.getIV().length + cipherText.length];
        System.arraycopy(gcmIv.getIV(), 0, encrypted, 0, gcmIv.getIV().length);
        System.arraycopy(cipherText, 0, encrypted, gcmIv.getIV().length, cipherText.length);
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * A fresh random 12-byte IV with a 128-bit tag length; a GCM key must never reuse an IV.
     */
    public static GCMParameterSpec generateIv() {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        return new GCMParameterSpec(128, iv);
    }

    /**
     * Reverses encrypt: the first 12 decoded bytes are the IV and the rest is ciphertext plus tag,
     * which doFinal checks before returning text.
     */
    public static String decrypt(Key key, String input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] inputBytes = Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
        byte[] iv = Arrays.copyOfRange(inputBytes, 0, 12);
        GCMParameterSpec ps = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ps);
        byte[] cipherText = Arrays.copyOfRange(inputBytes, 12, inputBytes.length);
        byte[] decrypted = cipher.doFinal(cipherText);
        return new String(decrypted);
    }

    public static SecretKey getKeyFromPassword(String password, String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 65536 PBKDF2 iterations yield 256 bits, used as an AES-256 key.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 65536, 256);
        return new SecretKeySpec(factory.generateSecret(spec)
                .getEncoded(), "AES");
    }


    /**
     * First asks the server where the device with this id is; only a non-empty reply leads to
     * sendRequest.
     */
    private void sendHttpOrder(String user, String id, String password) {
        String url = Globals.server_url + "/api/locate_ethbus?id=" + id;
        try {
            RequestQueue queue = Volley.newRequestQueue(Globals.getAppContext(), new HurlStack());
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, response -> {
                queue.stop();
                // An empty body means the central screen is not connected, and the user is told
                // so.
                if (response.data.length == 0) {
                    Toast.makeText(this, "Pantalla central desconectada", Toast.LENGTH_SHORT).show();
                } else {
                    String ip = Globals.get_string_from_bytes(response.data, response.data.length);
                    sendRequest(ip, user, id, password);
                }
            }, errorResponse -> {
                // Each call builds its own queue, so both the success and error paths stop it.
                queue.stop();
            }, null, "", "", null);

            // Initial timeout 0 ms, one retry, backoff multiplier 1.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(String ip, String user, String id, String password) {
        // The user, id and password all go as query parameters on a POST with no body given here.
        String url = Globals.server_url + "/api/send?u=" + user + "&i=" + id + "&p=" + password;
        // The log line leaves out the password.
        Log.e("NFC URL", "enviando petición: u=" + user + "&i=" + id);
        RequestQueue queue = Volley.newRequestQueue(Globals.getAppContext(), new HurlStack());
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, url, response -> {
            queue.stop();
            Log.i("NFC URL", "éxito");

            Toast.makeText(this, "Acción ejecutada con éxito", Toast.LENGTH_SHORT).show();
        }, error -> {
            // Failures are only logged; the user sees no message.
            queue.stop();
            Log.e("NFC URL", "error", error);
        }, null, "", "", "0");

        // Same retry policy as the locate request.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(request);
    }

}
