/*
 * Lists the thermostat schedules held in Globals.chronothermostats and lets the user add, open or
 * delete them. Each schedule is a pair of a scene and the Timing_pnp slot that runs it. Adding
 * builds a scene whose single device is the chosen thermostat, appends it to Globals.l_scenes and
 * claims the first free slot among slots 0 to 63 of Globals.l_timings_pnp. Deleting undoes both
 * and renumbers what follows. Opening a row stores the pair in the static chronothermostat field
 * and the slot index in Globals.sel_chronothermostat, which ChronothermostatPnpEditionActivity
 * reads before editing. Every add and delete sets Globals.need_sync_files.
 */
package com.landelia.ingeniumasc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.landelia.objects.IngObject;
import com.landelia.support.ChronothermostatPnpAdapter;
import com.landelia.support.Globals;
import com.landelia.support.Order;
import com.landelia.support.Scene;
import com.landelia.support.SceneDevice;
import com.landelia.support.Timing_pnp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChronothermostatPnpActivity extends BaseCompatActivity {

    /**
     * Renders data; it is notified after every add, every delete and every return to this screen.
     */
    public ChronothermostatPnpAdapter adapter;
    private ListView listView1;
    /**
     * Pair handed to ChronothermostatPnpEditionActivity, which dereferences it in onCreate, so it
     * must be set before that screen starts; onResume sets it back to null.
     */
    public static Pair<Scene, Timing_pnp> chronothermostat;
    /**
     * Rows shown by the adapter, filled from Globals.chronothermostats in onCreate; add and delete
     * change both lists at the same position, so the two must keep the same order.
     */
    public ArrayList<Pair<Scene, Timing_pnp>> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With build type 1 the screen runs full screen without a title bar; requestWindowFeature
        // has to come before setContentView.
        if (Globals.type_of_compilation == 1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow));
        ab.setDisplayShowHomeEnabled(false);
        setTitle("Cronotermostatos");
        setContentView(R.layout.activity_chronothermostat);

        data = new ArrayList<>();
        data.addAll(Globals.chronothermostats);
        adapter = new ChronothermostatPnpAdapter(this, R.layout.listview_item_chronothermostat, data);
        listView1 = findViewById(R.id.listViewChronothermostat);
        listView1.setAdapter(adapter);

        listView1.setItemsCanFocus(false);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Globals.sel_chronothermostat must hold the slot index in Globals.l_timings_pnp
                // rather than the row position, so the row's timing is looked up by reference; if
                // no slot holds it, index stays 0.
                int index = 0;
                for (int i = 0; i < Globals.l_timings_pnp.length; i++) {
                    if (Globals.l_timings_pnp[i] ==  Globals.chronothermostats.get(position).second) {
                        index = i;
                        break;
                    }
                }

                Globals.sel_chronothermostat = index;
                chronothermostat = Globals.chronothermostats.get(position);
                Intent intent = new Intent(ChronothermostatPnpActivity.this, ChronothermostatPnpEditionActivity.class);
                intent.putExtra("sel_timing", Globals.sel_chronothermostat);
                startActivity(intent);
            }
        });

        listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Here Globals.sel_chronothermostat holds the row position, used to index data and
                // Globals.chronothermostats, unlike the slot index a plain click stores.
                Globals.sel_chronothermostat = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(ChronothermostatPnpActivity.this);
                builder.setMessage("¿Quieres eliminar este cronotermostato?");
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Globals.need_sync_files = true;

                        // Scene and timing are read before the removals below shift both lists.
                        Scene sc = data.get(Globals.sel_chronothermostat).first;
                        Timing_pnp tim = data.get(Globals.sel_chronothermostat).second;

                        boolean found = false;
                        data.remove(Globals.sel_chronothermostat);
                        Globals.chronothermostats.remove(Globals.sel_chronothermostat);
                        // The scene's index is taken before removal so the renumbering knows where
                        // the gap opened.
                        int n = Globals.l_scenes.indexOf(sc);
                        if (Globals.l_scenes.remove(sc)) {
                            // Later scenes move down one index, and so do the timings that point to them.
                            for (int s = n; s < Globals.l_scenes.size(); s++)
                                Globals.l_scenes.get(s).n_scene--;
                            // Timings store the scene index plus the project scene count. Example:
                            // with 3 project scenes, deleting scene 2 frees value 5, and a timing
                            // at 6 becomes 5; the deleted timing keeps 5, as its slot is removed
                            // next.
                            for (Timing_pnp t : Globals.l_timings_pnp)
                                if (t != null && t.n_scene > n + Globals.l_scenes_project.size())
                                    t.n_scene--;
                        }
                        // A null timing, or one no longer in the table, leaves the table as it is;
                        // the row and scene are already gone, so only the list is refreshed.
                        if (tim != null) {
                            int i;
                            for (i = 0; i < Globals.l_timings_pnp.length; i++) {
                                if (Globals.l_timings_pnp[i] == tim) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            // Shift the following timings down and leave an empty slot at the end
                            while (i < 63) {
                                Globals.l_timings_pnp[i] = Globals.l_timings_pnp[i + 1];
                                i++;
                            }
                            // Slot 63 gets the empty marker, with n_scene, days, hour and min at
                            // -1, which the add code's n_scene < 0 test treats as free.
                            Globals.l_timings_pnp[63] = new Timing_pnp();
                            Globals.l_timings_pnp[63].days = -1;
                            Globals.l_timings_pnp[63].enabled = true;
                            Globals.l_timings_pnp[63].n_scene = -1;
                            Globals.l_timings_pnp[63].hour = -1;
                            Globals.l_timings_pnp[63].min = -1;
                        } else {
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
                // No only closes the dialog; nothing is removed unless Yes is pressed.
                builder.setNeutralButton(R.string.No, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog buttons can be fetched only after show(), so their colors are set
                // afterwards.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
                // Returning true consumes the long press, so the plain click handler does not also
                // run.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on first display and on each return from the edition screen; the add area is hidden
        // and the list fills the screen.
        findViewById(R.id.add_layout).setVisibility(View.INVISIBLE);
        listView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Cleared so a later edition screen only sees a pair set by the click or add handlers.
        chronothermostat = null;
        super.onResume();
        // Rows hold the same Scene and Timing_pnp objects the edition screen changed, so a refresh
        // shows its edits.
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:

                // Only objects of type Globals.TIPO_TERMOSTATO are offered, each listed by the
                // label of its first component; the dialog's which index points into this same
                // list.
                final List<IngObject> thermostats = Globals.arrayObjects.stream().filter(x -> x.tipo == Globals.TIPO_TERMOSTATO).collect(Collectors.toList());
                CharSequence[] items = new CharSequence[thermostats.size()];
                for (int i = 0; i < thermostats.size(); i++) {
                    items[i] = thermostats.get(i).componentes.get(0).label;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecciona un termostato");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Globals.need_sync_files = true;

                        Scene scene = new Scene();
                        // Numbered after the last scene in Globals.l_scenes, which matches its
                        // list index once it is appended below.
                        scene.n_scene = Globals.l_scenes.size();
                        scene.hidden = false;
                        // The scene name is "_ChR" followed by the label, in the platform default
                        // charset, cut to 32 bytes.
                        byte[] name_bytes = ("_ChR" + thermostats.get(which).componentes.get(0).label).getBytes();
                        for (int i = 0; i < Math.min(name_bytes.length, 32); i++) {
                            scene.name[i] = name_bytes[i];
                        }
                        scene.devices = new ArrayList<>();
                        SceneDevice sd = new SceneDevice();
                        // The device name skips the 4 bytes of "_ChR", leaving only the label's
                        // bytes, with no 32-byte cut.
                        for (int x = 0; x < name_bytes.length - 4; x++)
                            sd.name[x] = name_bytes[x+4];
                        sd.address = thermostats.get(which).direccion;
                        sd.icon = thermostats.get(which).componentes.get(0).icon;
                        sd.type = thermostats.get(which).tipo;
                        sd.orders = new ArrayList<>();
                        {
                            // Default orders, in the order the edition screen expects: on/off at
                            // index 0, off here, and the set point at index 1.
                            Order o = new Order();
                            o.address = thermostats.get(which).direccion;
                            o.com = 4;
                            o.d1 = 10;    // Turn on / off
                            o.d2 = 0;    // 0 off / 1 on
                            sd.orders.add(o);
                        }
                        {
                            Order o = new Order();
                            o.address = thermostats.get(which).direccion;
                            o.com = 4;
                            o.d1 = 1;    // Set point
                            o.d2 = 20 * 5;    // 20 ºC in steps of 0.2 ºC
                            sd.orders.add(o);
                        }
                        scene.devices.add(sd);
                        Globals.l_scenes.add(scene);
                        int i;
                        // Finds the first free slot, where n_scene < 0. If all 64 are taken, no
                        // timing or row is added, and the scene is taken out of Globals.l_scenes.
                        for (i = 0; i < 64; i++) {
                            try {
                                // A null slot throws here, and the catch below creates it; a
                                // non-null slot with a negative n_scene is reused in place.
                                if (Globals.l_timings_pnp[i].n_scene < 0) {
                                    // The new timing starts disabled, with no days and at 00:00;
                                    // n_scene is offset by the project scene count.
                                    Globals.l_timings_pnp[i].days = 0;
                                    Globals.l_timings_pnp[i].enabled = false;
                                    Globals.l_timings_pnp[i].n_scene = scene.n_scene + Globals.l_scenes_project.size();
                                    Globals.l_timings_pnp[i].hour = 0;
                                    Globals.l_timings_pnp[i].min = 0;
                                    data.add(new Pair<>(scene, Globals.l_timings_pnp[i]));
                                    // Stored in the static field as a row click would store it,
                                    // though no edition screen is started here.
                                    chronothermostat = new Pair<>(scene, Globals.l_timings_pnp[i]);
                                    Globals.chronothermostats.add(chronothermostat);
                                    break;
                                }
                            }
                            catch (Exception ex) {
                                // Reached when slot i is null: the timing is created there, and
                                // slots i+1 to 63 get the empty marker so later searches can read
                                // them.
                                Globals.l_timings_pnp[i] = new Timing_pnp();
                                Globals.l_timings_pnp[i].days = 0;
                                Globals.l_timings_pnp[i].enabled = false;
                                Globals.l_timings_pnp[i].n_scene = scene.n_scene + Globals.l_scenes_project.size();
                                Globals.l_timings_pnp[i].hour = 0;
                                Globals.l_timings_pnp[i].min = 0;
                                data.add(new Pair<>(scene, Globals.l_timings_pnp[i]));
                                chronothermostat = new Pair<>(scene, Globals.l_timings_pnp[i]);
                                Globals.chronothermostats.add(chronothermostat);
                                for (int x = i+1; x < 64; x++) {
                                    Globals.l_timings_pnp[x] = new Timing_pnp();
                                    Globals.l_timings_pnp[x].days = -1;
                                    Globals.l_timings_pnp[x].enabled = true;
                                    Globals.l_timings_pnp[x].n_scene = -1;
                                    Globals.l_timings_pnp[x].hour = -1;
                                    Globals.l_timings_pnp[x].min = -1;
                                }
                                break;
                            }
                        }
                        // i ends at 64 only when no free slot was found; the scene is then taken
                        // out again, so Globals.l_scenes gains no scene without a timing.
                        if (i == 64)
                            Globals.l_scenes.remove(scene);
                        adapter.notifyDataSetChanged();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same flow as the menu's add action, with these differences: the scene and device names take
     * the full label bytes with no 32-byte cut, the device gets no orders, and the new timing
     * starts enabled. The edition screen shows an empty order list as on, with a blank set point.
     */
    public void add_chronothermostat(View v) {
        final List<IngObject> thermostats = Globals.arrayObjects.stream().filter(x -> x.tipo == Globals.TIPO_TERMOSTATO).collect(Collectors.toList());
        CharSequence[] items = new CharSequence[thermostats.size()];
        for (int i = 0; i < thermostats.size(); i++) {
            items[i] = thermostats.get(i).componentes.get(0).label;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_scene);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Globals.need_sync_files = true;

                Scene scene = new Scene();
                scene.n_scene = Globals.l_scenes.size();
                scene.hidden = false;
                scene.name = ("_ChR" + items[which]).getBytes();
                scene.devices = new ArrayList<>();
                SceneDevice sd = new SceneDevice();
                sd.name = thermostats.get(which).componentes.get(0).label.getBytes();
                sd.address = thermostats.get(which).direccion;
                sd.icon = thermostats.get(which).componentes.get(0).icon;
                sd.type = thermostats.get(which).tipo;
                sd.orders = new ArrayList<>();
                scene.devices.add(sd);
                Globals.l_scenes.add(scene);
                int i;
                // Same first-free-slot search as the menu's add action, with the same handling of
                // null slots and the same rollback when all 64 slots are taken.
                for (i = 0; i < 64; i++) {
                    try {
                        if (Globals.l_timings_pnp[i].n_scene < 0) {
                            Globals.l_timings_pnp[i].days = 0;
                            Globals.l_timings_pnp[i].enabled = true;
                            Globals.l_timings_pnp[i].n_scene = scene.n_scene + Globals.l_scenes_project.size();
                            Globals.l_timings_pnp[i].hour = 0;
                            Globals.l_timings_pnp[i].min = 0;
                            data.add(new Pair<>(scene, Globals.l_timings_pnp[i]));
                            chronothermostat = new Pair<>(scene, Globals.l_timings_pnp[i]);
                            Globals.chronothermostats.add(chronothermostat);
                            break;
                        }
                    }
                    catch (Exception ex) {
                        Globals.l_timings_pnp[i] = new Timing_pnp();
                        Globals.l_timings_pnp[i].days = 0;
                        Globals.l_timings_pnp[i].enabled = true;
                        Globals.l_timings_pnp[i].n_scene = scene.n_scene + Globals.l_scenes_project.size();
                        Globals.l_timings_pnp[i].hour = 0;
                        Globals.l_timings_pnp[i].min = 0;
                        data.add(new Pair<>(scene, Globals.l_timings_pnp[i]));
                        chronothermostat = new Pair<>(scene, Globals.l_timings_pnp[i]);
                        Globals.chronothermostats.add(chronothermostat);
                        for (int x = i+1; x < 64; x++) {
                            Globals.l_timings_pnp[x] = new Timing_pnp();
                            Globals.l_timings_pnp[x].days = -1;
                            Globals.l_timings_pnp[x].enabled = true;
                            Globals.l_timings_pnp[x].n_scene = -1;
                            Globals.l_timings_pnp[x].hour = -1;
                            Globals.l_timings_pnp[x].min = -1;
                        }
                        break;
                    }
                }
                if (i == 64)
                    Globals.l_scenes.remove(scene);
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
