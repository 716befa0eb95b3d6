/*
 * Lets the user edit the scene chosen by Globals.sel_scene, whose device list lives in the shared
 * Globals.l_scenes and is edited in place. onCreate builds a palette of scene devices from
 * Globals.arrayObjects, each carrying the orders that would reproduce the current state of that
 * device, and shows it beside the scene's own devices. A long press on a palette entry appends it
 * to the scene, and a long press on a scene entry removes it. The menu can clear the whole scene
 * after a confirmation, but only once the draw-over-apps permission is held on API 26 and later.
 * Every change sets Globals.need_sync_files so the edited scenes are later written out elsewhere.
 */
package com.landelia.ingeniumasc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.landelia.objects.IngActuador;
import com.landelia.objects.IngColorPicker;
import com.landelia.objects.IngObject;
import com.landelia.objects.IngRegulador;
import com.landelia.objects.IngTermostato;
import com.landelia.objects.IngTermostatoLG;
import com.landelia.objects.IngUnidadAucore;
import com.landelia.objects.knx.IngKNXPulsador;
import com.landelia.objects.knx.IngKNXTermostato;
import com.landelia.support.Componente;
import com.landelia.support.Globals;
import com.landelia.support.Order;
import com.landelia.support.SceneDevice;
import com.landelia.support.ScenesEditionAdapter;

import java.util.ArrayList;

public class ScenesEditionActivity extends BaseCompatActivity {

    /**
     * Container around the scene list; only a string tag is attached to it here.
     */
    LinearLayout targetLayout;
    ListView listSource, listTarget;
    /**
     * Palette shown in the source list, rebuilt from scratch by initialize_all_icons_list each
     * time it runs.
     */
    ArrayList<SceneDevice> dragList;
    /**
     * Holds the last palette entry appended to the scene by a long press.
     */
    SceneDevice drag_device;
    /**
     * Wraps the selected scene's device list directly, so every change made to that Globals list
     * must be followed by notifyDataSetChanged on this adapter to show up.
     */
    ScenesEditionAdapter droppedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Globals.sel_scene must already index an existing scene in Globals.l_scenes, since both
        // the title text and the target adapter read it without a bounds check.
        super.onCreate(savedInstanceState);
        // Configuración de la ventana
        if (Globals.type_of_compilation == 1) {

            // Window features have to be requested before setContentView further down, which is
            // why the full-screen setup comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Set up action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow));
        actionBar.setDisplayShowHomeEnabled(false);
        setTitle(getResources().getString(R.string.Edit));

        setContentView(R.layout.activity_scenes_edition);
        targetLayout = findViewById(R.id.targetlayout);
        listSource = findViewById(R.id.sourcelist);
        listTarget = findViewById(R.id.targetlist);
        listSource.setTag("listSource");
        listTarget.setTag("listTarget");
        targetLayout.setTag("targetLayout");
        TextView tv1 = findViewById(R.id.tvSceneName);
        // The scene name is stored as a byte array and is decoded here with a length of 32.
        tv1.setText(Globals.get_string_from_utf8_bytes(Globals.l_scenes.get(Globals.sel_scene).name,32));

        // Must run before the source adapter is built, because it creates the dragList that
        // adapter is given.
        initialize_all_icons_list();
        ListAdapter adapter1 = new ScenesEditionAdapter(this, R.layout.listview_item_scene_icon, dragList);
        listSource.setAdapter(adapter1);
        listSource.setOnItemLongClickListener(listSourceItemLongClickListener);
        // The target adapter gets the scene's own list rather than a copy, so long-press edits
        // change the shared scene data directly.
        droppedAdapter = new ScenesEditionAdapter(this, R.layout.listview_item_scene_icon, Globals.l_scenes.get(Globals.sel_scene).devices);
        listTarget.setAdapter(droppedAdapter);
        listTarget.setOnItemLongClickListener(listDestinationItemLongClickListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the add and clear actions; the base class result is returned so the superclass
        // can still add its items.
        getMenuInflater().inflate(R.menu.menu_scenes_edition, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                //Salir del control
                finish();
                return true;
            case R.id.action_add:
                // Stays false below API 26, so older devices go straight to the confirmation
                // dialog.
                boolean mostrarDialogoPermiso = false;
                // From API 26 the draw-over-apps permission is asked for. Older versions have no
                // runtime check here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mostrarDialogoPermiso = !Settings.canDrawOverlays(getApplicationContext());
                }

                // Without the overlay permission the confirmation is not shown at all; the user is
                // sent to the permission prompt and must pick the action again afterwards.
                if(mostrarDialogoPermiso){
                    askForPermissionDialog(getResources().getString(R.string.permission_request_message_for_ACTION_MANAGE_OVERLAY_PERMISSION));
                    return super.onOptionsItemSelected(item);
                }else{
                    // Despite the action id, this branch builds a confirmation that empties the
                    // current scene.
                    AlertDialog.Builder dialogConfirmRemove = new AlertDialog.Builder(this);
                    dialogConfirmRemove.setTitle(R.string.Clear);
                    dialogConfirmRemove.setMessage(R.string.clear_all_confirmation);
                    dialogConfirmRemove.setPositiveButton(R.string.Clear, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the shared scene list in place, then refreshes the adapter
                            // that wraps it and marks the files for syncing.
                            Globals.l_scenes.get(Globals.sel_scene).devices.clear();
                            droppedAdapter.notifyDataSetChanged();
                            Globals.need_sync_files = true;
                        }
                    });
                    dialogConfirmRemove.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = dialogConfirmRemove.create();
                    dialog.show();
                    // The dialog buttons only exist once the dialog has been shown, so the text
                    // colour is set after show().
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Solicita mediante un diálogo al usuario los permisos necesarios
     * @param message mensaje a mostrar al usuario
     */
    private void askForPermissionDialog(String message){

        AlertDialog.Builder dialogPermission = new AlertDialog.Builder(this);
        dialogPermission.setTitle(getResources().getString(R.string.permission_request_header));
        dialogPermission.setMessage(message);
        dialogPermission.setPositiveButton(getResources().getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The screen is started from the application context rather than the activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is added.
                getApplicationContext().startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // Cancelling, including a touch outside allowed below, leads to the same settings screen
        // as accepting.
        dialogPermission.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getApplicationContext().startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        AlertDialog dialog = dialogPermission.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Appends the long-pressed palette entry to the end of the selected scene and returns true so
     * the press is consumed.
     */
    AdapterView.OnItemLongClickListener listSourceItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

            drag_device = new SceneDevice(dragList.get(position));
            // The object appended is the palette instance at that position, so repeated long
            // presses on one entry add that same instance again each time.
            drag_device = dragList.get(position);
            Globals.l_scenes.get(Globals.sel_scene).devices.add(drag_device);
            droppedAdapter.notifyDataSetChanged();
            // scrollbar
            listTarget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listTarget.setSelection(listTarget.getCount());
                }
            }, 500);
            Globals.need_sync_files = true;
            return true;
        }
    };

    /**
     * Removes the long-pressed row from the scene and consumes the press; a position outside the
     * current list returns false and leaves the press unhandled.
     */
    AdapterView.OnItemLongClickListener listDestinationItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Elemento a eliminar
            if(position>=0 && position < Globals.l_scenes.get(Globals.sel_scene).devices.size()){

                // Removal is by index in the shared scene list, so the following rows shift up by
                // one.
                Globals.l_scenes.get(Globals.sel_scene).devices.remove(position);
                droppedAdapter.notifyDataSetChanged();
                Globals.need_sync_files = true;
                return true;
            }
            return false;
        }
    };

    // Desplaza la lista de destino hasta el último elemento
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls smoothly to the last index; on an empty list this asks for position -1.
            listTarget.smoothScrollToPosition(listTarget.getCount() - 1);
        }
    };

    /**
     * Builds dragList from Globals.arrayObjects, choosing the non-KNX or the KNX layout by
     * Globals.isKNX. Non-KNX objects give one entry per component, KNX objects one entry from
     * their first component. An entry is added only when its type matches one of the tested kinds,
     * and for KNX objects only when the needed group addresses are non-zero. Every order uses the
     * object's current fields, so the palette reflects the live state when this runs.
     */
    public void initialize_all_icons_list() {
        dragList = new ArrayList<>();

        if (!Globals.isKNX) {
            for (IngObject obj : Globals.arrayObjects) {
                for (Componente c : obj.componentes) {
                    SceneDevice sd = new SceneDevice();
                    sd.address = obj.direccion;
                    sd.type = obj.tipo;
                    sd.icon = c.icon;
                    // The label is copied as bytes into the fixed-size name array, cut to the
                    // array's length when it is longer; for example a 40-byte label fills a
                    // 32-byte name with its first 32 bytes.
                    if (c.label.getBytes().length > sd.name.length) {
                        System.arraycopy(c.label.getBytes(), 0, sd.name, 0, sd.name.length);
                    } else {
                        System.arraycopy(c.label.getBytes(), 0, sd.name, 0, c.label.getBytes().length);
                    }
                    // recuperar el estado real...
                    sd.orders = new ArrayList<>();
                    // Every branch below sends command 4 to the object's own address; d1 chooses
                    // what is set and d2 carries the value.
                    if (Globals.esActuador(sd.type)) {
                        // Comprobar el modo
                        IngActuador ing_act = (IngActuador) obj;
                        // Mode 0 treats the outputs as blinds, two outputs per blind.
                        if (ing_act.modo == 0) {
                            // modo persiana
                            Order o1 = new Order();
                            o1.address = obj.direccion;
                            o1.com = 4;
                            // Outputs 0-1 map to d1 4 with blind 1, 2-3 to d1 5 with blind 2, 4-5
                            // to d1 6 and 6-7 to d1 7. Output 8 or higher matches no branch, so d1
                            // and d2 keep the values a new Order starts with.
                            if(c.outPut<2){
                                o1.d1 = 4;
                                // Obtener el valor d2
                                o1.d2 = ing_act.persiana1;
                            }else if(c.outPut<4){
                                o1.d1 = 5;
                                // Obtener el valor d2
                                o1.d2 = ing_act.persiana2;
                            }else if(c.outPut<6){
                                o1.d1 = 6;
                                // Obtener el valor d2
                                o1.d2 = ing_act.persiana3;
                            }else if(c.outPut<8){
                                o1.d1 = 7;
                                // Obtener el valor d2
                                o1.d2 = ing_act.persiana4;
                            }
                            sd.orders.add(o1);
                            dragList.add(sd);
                        }else{
                            // modo actuador
                            Order o1 = new Order();
                            o1.address = obj.direccion;
                            o1.com = 4;
                            o1.d1 = 2;

                            // canal is the output's bit in estadoSalidas. For output 3 it is 8:
                            // with that bit set d2 becomes 3, otherwise d2 becomes 11, the output
                            // number plus 8.
                            int canal =(int) Math.pow(2,c.outPut);
                            if ((ing_act.estadoSalidas & canal) == canal) {
                                o1.d2 = c.outPut;
                            }else{
                                o1.d2 = c.outPut+8;
                            }

                            sd.orders.add(o1);
                            dragList.add(sd);
                        }
                    } else if (Globals.esRegulador(obj.tipo)) {
                        // A dimmer component gives a single order with its output number in d1 and
                        // its dato2 value in d2.
                        Order o1 = new Order();
                        o1.address = obj.direccion;
                        o1.com = 4;
                        o1.d1 = c.outPut;
                        // Obtener el regulador
                        o1.d2 = c.dato2;
                        sd.orders.add(o1);
                        dragList.add(sd);
                    } else if (Globals.esTermostato(obj.tipo)) {
                        // A thermostat gives three orders in this sequence: control mode with d1
                        // 10, setpoint with d1 1 and operating mode with d1 14.
                        Order o1 = new Order();
                        o1.address = obj.direccion;
                        o1.com = 4;
                        o1.d1 = 10;
                        o1.d2 = ((IngTermostato)obj).modoControl;
                        sd.orders.add(o1);
                        Order o2 = new Order();
                        o2.address = obj.direccion;
                        o2.com = 4;
                        o2.d1 = 1;
                        o2.d2 = ((IngTermostato)obj).consigna;
                        sd.orders.add(o2);
                        Order o3 = new Order();
                        o3.address = obj.direccion;
                        o3.com = 4;
                        o3.d1 = 14;
                        o3.d2 = ((IngTermostato)obj).modoFuncionamiento;
                        sd.orders.add(o3);
                        dragList.add(sd);
                    }else if(Globals.esRGB(sd.type)){
                        // A colour picker gives one order per channel, d1 0 for red, 1 for green
                        // and 2 for blue, each with its current value in d2.
                        Order o1 = new Order();
                        o1.address = obj.direccion;
                        o1.com = 4;
                        o1.d1 = 0;
                        // Obtener el color
                        o1.d2 = ((IngColorPicker)obj).R;
                        sd.orders.add(o1);
                        Order o2 = new Order();
                        o2.address = obj.direccion;
                        o2.com = 4;
                        o2.d1 = 1;
                        // Obtener el color
                        o2.d2 = ((IngColorPicker)obj).G;
                        sd.orders.add(o2);
                        Order o3 = new Order();
                        o3.address = obj.direccion;
                        o3.com = 4;
                        o3.d1 = 2;
                        // Obtener el color
                        o3.d2 = ((IngColorPicker)obj).B;
                        sd.orders.add(o3);
                        dragList.add(sd);
                    }else if(Globals.esUnidadAucore(sd.type)){
                        Order o1 = new Order();
                        o1.address = obj.direccion;
                        o1.com = 4;
                        // Each unit takes a block of four d1 values starting at unidad*4. For unit
                        // 2 the state goes to d1 8, the setpoint to d1 10 and the operating mode
                        // to d1 9, in that sequence.
                        o1.d1 = (((IngUnidadAucore)obj).unidad*4)+ 0;

                        o1.d2 = ((IngUnidadAucore)obj).estado;
                        sd.orders.add(o1);
                        Order o2 = new Order();
                        o2.address = obj.direccion;
                        o2.com = 4;
                        o2.d1 = (((IngUnidadAucore)obj).unidad*4)+ 2;
                        o2.d2 = ((IngUnidadAucore)obj).consigna;
                        sd.orders.add(o2);
                        Order o3 = new Order();
                        o3.address = obj.direccion;
                        o3.com = 4;
                        o3.d1 = (((IngUnidadAucore)obj).unidad*4)+ 1;
                        o3.d2 = ((IngUnidadAucore)obj).modoFuncionamiento;
                        sd.orders.add(o3);
                        dragList.add(sd);
                    }else if(Globals.esTermostatoLG(sd.type)){
                        Order o1 = new Order();
                        o1.address = obj.direccion;
                        o1.com = 4;
                        // Uses the same four-per-unit d1 layout as the unit above: state at offset
                        // 0, setpoint at offset 2, operating mode at offset 1.
                        o1.d1 = (((IngTermostatoLG)obj).unidad*4)+ 0;

                        o1.d2 = ((IngTermostatoLG)obj).estado;
                        sd.orders.add(o1);
                        Order o2 = new Order();
                        o2.address = obj.direccion;
                        o2.com = 4;
                        o2.d1 = (((IngTermostatoLG)obj).unidad*4)+ 2;
                        // The setpoint is sent with 15 taken off, so a setpoint of 22 goes out as
                        // 7.
                        o2.d2 = ((IngTermostatoLG)obj).consigna - 15;
                        sd.orders.add(o2);
                        Order o3 = new Order();
                        o3.address = obj.direccion;
                        o3.com = 4;
                        o3.d1 = (((IngTermostatoLG)obj).unidad*4)+ 1;
                        o3.d2 = ((IngTermostatoLG)obj).modoFuncionamiento;
                        sd.orders.add(o3);
                        dragList.add(sd);
                    }
                }
            }
        } else {

            // KNX layout: one entry per object, with name and icon from its first component, so an
            // object with no components would fail at get(0).
            for (IngObject obj : Globals.arrayObjects) {
                SceneDevice sd = new SceneDevice();
                sd.address = obj.direccion;
                sd.type = obj.tipo;
                sd.icon = obj.componentes.get(0).icon;
                // The label bytes are copied up to the shorter of the two lengths, the same cut as
                // in the non-KNX branch.
                System.arraycopy(obj.componentes.get(0).label.getBytes(), 0, sd.name, 0, Math.min(obj.componentes.get(0).label.getBytes().length, sd.name.length));

                // recuperar el estado real...
                sd.orders = new ArrayList<>();
                if (Globals.esActuador(sd.type)) {

                    IngActuador obj_actuador = (IngActuador) obj;
                    // Los actuadores no pintados siguen con el resto de comprobaciones
                    if(!obj_actuador.no_paint) {

                        // Actuators with neither acc1 nor acc2 set give no entry, yet still reach
                        // the continue below.
                        if (obj.acc1 != 0 || obj.acc2 != 0) {
                            Order o1 = new Order();
                            int dir_enviar = obj.acc1;
                            int valor_enviar = obj_actuador.estadoSalidas;
                            short com = 33;

                            // For a non-zero clase, the command is picked from the release data
                            // type when the current output state equals valor_release, and from
                            // the press data type otherwise. Types 0, 1 and 2 give commands 33, 34
                            // and 35; any other type leaves 33.
                            if (obj_actuador.clase != 0) {
                                // Especial
                                if (obj_actuador.valor_release == obj_actuador.estadoSalidas) {
                                    dir_enviar = obj.acc2;

                                    switch (obj_actuador.tipo_dato_release) {
                                        case 0:
                                            com = 33;
                                            break;
                                        case 1:
                                            com = 34;
                                            break;
                                        case 2:
                                            com = 35;
                                            break;
                                    }
                                } else {
                                    switch (obj_actuador.tipo_dato_press) {
                                        case 0:
                                            com = 33;
                                            break;
                                        case 1:
                                            com = 34;
                                            break;
                                        case 2:
                                            com = 35;
                                            break;
                                    }
                                }
                            }


                            o1.address = dir_enviar;
                            o1.com = com;
                            o1.d1 = valor_enviar;
                            o1.d2 = 0;
                            // For command 35 the value is split into two bytes, so 0x1234 gives d1
                            // 0x12 and d2 0x34.
                            if (com == 35) {
                                o1.d1 = valor_enviar >> 8;
                                o1.d2 = valor_enviar & 0xFF;
                            }


                            // Enviar todas las ordenes con la dirección 1
                            o1.address = obj.acc1;
                            // These assignments replace whatever address, command and data were
                            // set above. The stored order always goes to acc1 with command 33, the
                            // output state in d1 and 0 in d2.
                            o1.com = 33;
                            o1.d1 = (short) obj_actuador.estadoSalidas;
                            o1.d2 = 0;

                            sd.orders.add(o1);
                            dragList.add(sd);
                        }
                        // Skips the type checks below for every actuator that is painted, whether
                        // or not an entry was added.
                        continue;
                    }
                }
                // Blinds need acc2 set. They give one order to acc2 with canal2 in d1, then a
                // second order with zero data to acc3, and the object is read as a regulator for
                // canal2.
                if (Globals.esPersiana(sd.type)) {

                    if (obj.acc2 != 0) {
                        Order o1 = new Order();
                        o1.address = obj.acc2;
                        o1.com = 34;
                        o1.d1 = (short) ((IngRegulador) obj).canal2;
                        o1.d2 = 0;
                        sd.orders.add(o1);

                        Order o2 = new Order();
                        o2.address = obj.acc3;
                        o2.com = 34;
                        o2.d1 = 0;
                        o2.d2 = 0;
                        sd.orders.add(o2);

                        dragList.add(sd);
                    }
                } else if (Globals.esRegulador(sd.type)) {
                    // The test accepts acc1 or acc2, but the single order always targets acc2 with
                    // canal2 in d1.
                    if (obj.acc1 != 0 || obj.acc2 != 0) {
                        Order o1 = new Order();
                        o1.address = obj.acc2;
                        o1.com = 34;
                        o1.d1 = (short) ((IngRegulador) obj).canal2;
                        o1.d2 = 0;
                        sd.orders.add(o1);

                        dragList.add(sd);
                    }
                } else if (Globals.esTermostatoKNX(sd.type)) {
                    if (obj.acc1 != 0 || obj.acc2 != 0) {
                        Order o11 = new Order();
                        o11.address = obj.acc1;
                        o11.com = 33;
                        // The first order sends the thermostat state to acc1 with command 33.
                        o11.d1 = (short) ((IngKNXTermostato) obj).estado;
                        o11.d2 = 0;
                        sd.orders.add(o11);

                        float consigna = ((IngKNXTermostato) obj).consigna;
                        // The setpoint is scaled by 50 and truncated before conversion, so 21.5
                        // becomes 1075. The resulting short is split into its upper part in d1 and
                        // its low byte in d2.
                        char tempx50 = (char) (consigna * 50.0F);
                        // The scaled value is turned into a two-byte KNX temperature by
                        // Globals.Temperatura_A_DPT9000.
                        short dpt9000 = Globals.Temperatura_A_DPT9000(tempx50);

                        Order o1 = new Order();
                        o1.address = obj.acc2;
                        o1.com = 35;
                        // The shift is done on a signed short, so a value with its top bit set
                        // gives a negative d1.
                        o1.d1 = dpt9000 >> 8;
                        o1.d2 = dpt9000 & 0x00FF;
                        sd.orders.add(o1);

                        // A second order is added to acc2 with the same command and bytes as the
                        // one before it.
                        Order o2 = new Order();
                        o2.address = obj.acc2;
                        o2.com = 35;
                        o2.d1 = dpt9000 >> 8;
                        o2.d2 = dpt9000 & 0x00FF;
                        sd.orders.add(o2);

                        // Añadir los acc
                        for(int x=0; x<((IngKNXTermostato) obj).botones.size(); x++) {
                            // A slot holding -1 is empty and adds no order.
                            if (((IngKNXTermostato) obj).botones.get(x) != -1) {

                                Order o3 = new Order();
                                o3.address = ((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).acc1;

                                // Slots 0 to 4 follow row_control_1 and later slots follow
                                // row_control_2.
                                if (x < 5) {
                                    // A row control of 0 always adds command 33 with the
                                    // actuator's output state to its acc1.
                                    if (((IngKNXTermostato) obj).row_control_1 == 0) {
                                        o3.com = 33;
                                        o3.d1 = (short) ((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).estadoSalidas;
                                        sd.orders.add(o3);
                                    } else {
                                        // Any other row control uses command 34 with the
                                        // actuator's valor_release, added only while that
                                        // actuator's output state is non-zero.
                                        o3.com = 34;
                                        o3.d1 = (short) ((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).valor_release;
                                        if (((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).estadoSalidas != 0) {
                                            sd.orders.add(o3);
                                        }
                                    }
                                } else {
                                    if (((IngKNXTermostato) obj).row_control_2 == 0) {
                                        o3.com = 33;
                                        o3.d1 = (short) ((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).estadoSalidas;
                                        sd.orders.add(o3);
                                    } else {
                                        o3.com = 34;
                                        o3.d1 = (short) ((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).valor_release;
                                        if (((IngActuador) Globals.arrayObjects.get(((IngKNXTermostato) obj).botones.get(x))).estadoSalidas != 0) {
                                            sd.orders.add(o3);
                                        }
                                    }
                                }
                            }
                        }
                        // The thermostat entry is added even if every button slot was empty.
                        dragList.add(sd);
                    }
                }else if(Globals.esPulsador(sd.type)) {

                        // A push button needs acc1; its data type picks the command, 0 giving 33,
                        // 1 giving 34 and any other value 35.
                        if (obj.acc1 != 0) {

                            Order o1 = new Order();
                            o1.address = obj.acc1;
                            switch (((IngKNXPulsador) obj).tipo_dato) {
                                case 0:
                                    o1.com = 33;
                                    break;
                                case 1:
                                    o1.com = 34;
                                    break;
                                default:
                                    o1.com = 35;
                                    break;
                            }
                            // Valor de corrección
                            int indice = ((IngKNXPulsador) obj).valor_dato - 1;

                            // For data type 2, d1 takes the index shifted right by 8, while d2
                            // takes the whole index rather than only its low byte; valor_dato 301
                            // gives index 300, d1 1 and d2 300. The order is added to the list
                            // twice.
                            if (((IngKNXPulsador) obj).tipo_dato == 2) {
                                o1.d1 = (short) (indice >> 8);
                                o1.d2 = (short) indice;
                                sd.orders.add(o1);
                                sd.orders.add(o1);
                            }else{
                                // For the other data types the index goes in d1 alone and d2 stays
                                // 0.
                                o1.d1 = (short) indice;
                                o1.d2 = 0;
                                sd.orders.add(o1);
                            }

                            dragList.add(sd);
                        }
                }else if(Globals.esRGB(sd.type)){
                    // An RGB object needs at least one of its three addresses set. It gives one
                    // command-34 order per channel, red to acc1, green to acc2 and blue to acc3,
                    // even when one of those addresses is 0.
                    if(obj.acc1 != 0 || obj.acc2 != 0 || obj.acc3 != 0) {
                        Order o1 = new Order();
                        o1.address = obj.acc1;
                        o1.com = 34;
                        o1.d1 = ((IngColorPicker)obj).R;
                        o1.d2 = 0;
                        sd.orders.add(o1);

                        Order o2 = new Order();
                        o2.address = obj.acc2;
                        o2.com = 34;
                        o2.d1 = ((IngColorPicker)obj).G;
                        o2.d2 = 0;
                        sd.orders.add(o2);

                        Order o3 = new Order();
                        o3.address = obj.acc3;
                        o3.com = 34;
                        o3.d1 = ((IngColorPicker)obj).B;
                        o3.d2 = 0;
                        sd.orders.add(o3);

                        dragList.add(sd);
                    }
                }
            }
        }
    }

}
