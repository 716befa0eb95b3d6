/*
 * Drives the chronothermostat list and its edit screen under Robolectric, using data placed in the
 * static Globals. setUp builds one thermostat pair. Each test then adds, edits or deletes through
 * real clicks and dialogs, and checks both the shown rows and the shared Globals lists, timing
 * slots and scene numbers. Delete shifts slots and renumbers scenes, so the tests compare both
 * object identity and n_scene values.
 */
package com.landelia.ingeniumasc;

import static com.landelia.ingeniumasc.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landelia.objects.IngObject;
import com.landelia.support.Componente;
import com.landelia.support.Globals;
import com.landelia.support.Order;
import com.landelia.support.Scene;
import com.landelia.support.SceneDevice;
import com.landelia.support.Timing_pnp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChronothermostatPnpActivityTest {

    private ChronothermostatPnpActivity activity;
    private ListView list;

    /**
     * Builds an object with one labelled component. The add dialog lists the label of each object
     * of tipo 6, and the new scene device takes this object's direccion and tipo.
     */
    private static IngObject object(int tipo, int direccion, String label) {
        IngObject o = new IngObject();
        o.tipo = tipo;
        o.direccion = direccion;
        Componente c = new Componente();
        c.label = label;
        c.icon = 3;
        o.componentes.add(c);
        return o;
    }

    /**
     * Every order here goes to address 10, which is the Salon thermostat, with com 4. In the
     * assertions, orders print as address/com/d1/d2.
     */
    private static Order order(int d1, int d2) {
        Order o = new Order();
        o.address = 10;
        o.com = 4;
        o.d1 = d1;
        o.d2 = d2;
        return o;
    }

    /** Thermostats Salon and Cocina beside a light; one chronothermostat, Dormitorio, off at 20 ºC in slot 1. */
    @Before
    public void setUp() {
        // Globals is static and outlives each test, so reset() comes before anything is added.
        reset();
        Globals.arrayObjects.add(object(6, 10, "Salon"));
        Globals.arrayObjects.add(object(1, 11, "Luz"));
        Globals.arrayObjects.add(object(6, 12, "Cocina"));
        // With one project scene, l_scenes index i is scene number i + 1 in timings. Dormitorio,
        // at index 1, is therefore scene 2.
        Globals.l_scenes_project.add(scene(0, "Luces", 0xFF));
        Globals.l_scenes.add(scene(0, "Noche", 0));
        Scene dorm = scene(1, "_ChRDormitorio", 0);
        SceneDevice sd = new SceneDevice();
        sd.address = 10;
        // The first order carries on or off in d2 (0, off). The second carries the set point in
        // fifths of a degree (100, 20 ºC).
        sd.orders.addAll(Arrays.asList(order(10, 0), order(1, 100)));
        dorm.devices.add(sd);
        Globals.l_scenes.add(dorm);
        // Slots 0 to 2 are taken, so the first free slot is 3. Slot 1 is Dormitorio's: 07:05 on
        // days 62, and disabled.
        timings(timing(1, 8, 0, 0, true), timing(2, 7, 5, 62, false), timing(0, 9, 0, 0, true));
        // The pair holds the very slot object, so a change made through either one is seen by
        // both.
        Globals.chronothermostats.add(new Pair<>(dorm, Globals.l_timings_pnp[1]));
        activity = Robolectric.buildActivity(ChronothermostatPnpActivity.class).setup().get();
        list = activity.findViewById(R.id.listViewChronothermostat);
    }

    @Test
    public void listsEachPair() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(1, list.getAdapter().getCount());
        // _ChR is cut from the name. Days 62 sets bits 1 to 5, Monday to Friday. d2 0 gives the
        // off text, and 100 / 5.0 gives 20.0.
        assertEquals("Dormitorio", rowText(list, 0, R.id.txtName));
        assertEquals("07:05", rowText(list, 0, R.id.txtTime));
        assertEquals("L M X J V", rowText(list, 0, R.id.txtDays));
        assertEquals("Apagado", rowText(list, 0, R.id.txtState));
        assertEquals("20.0 ºC", rowText(list, 0, R.id.txtSetpoint));
    }

    @Test
    public void menuAddOffersThermostatsAndMakesTheChRSceneWithTwoOrders() {
        // Luz, of tipo 1, is left out of the choices.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Salon", "Cocina"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        // The new scene is appended at index 2 with n_scene 2. Its timing takes free slot 3 with
        // scene number 3, which is one project scene plus 2. From the menu, the slot starts
        // disabled with the off and 20 ºC orders.
        Scene scene = Globals.l_scenes.get(2);
        assertEquals("_ChRCocina", Globals.get_string_from_utf8_bytes(scene.name, 32));
        assertEquals(2, scene.n_scene);
        SceneDevice sd = scene.devices.get(0);
        assertEquals("Cocina", Globals.get_string_from_utf8_bytes(sd.name, 32));
        assertEquals(12, sd.address);
        assertEquals(6, sd.type);
        assertEquals(Arrays.asList("12/4/10/0", "12/4/1/100"), orders(sd.orders));
        Timing_pnp t = Globals.l_timings_pnp[3];
        assertEquals(3, t.n_scene);
        assertFalse(t.enabled);
        assertSame(t, Globals.chronothermostats.get(1).second);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cocina", rowText(list, 1, R.id.txtName));
        assertEquals("Apagado", rowText(list, 1, R.id.txtState));
    }

    @Test
    public void layoutAddMakesTheSceneWithoutOrders() {
        // The layout button differs from the menu: the scene gets no orders, so the row's set
        // point is blank, and the new slot starts enabled.
        activity.findViewById(R.id.add_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Scene scene = Globals.l_scenes.get(2);
        assertEquals("_ChRSalon", Globals.get_string_from_utf8_bytes(scene.name, 32));
        assertTrue(scene.devices.get(0).orders.isEmpty());
        assertTrue(Globals.l_timings_pnp[3].enabled);
        assertEquals(3, Globals.l_timings_pnp[3].n_scene);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("", rowText(list, 1, R.id.txtSetpoint));
    }

    private ChronothermostatPnpEditionActivity openEditor() {
        // Clicking row 0 stores 1 in sel_chronothermostat and starts the edit screen. The started
        // intent is then used to build that screen.
        list.performItemClick(null, 0, 0);
        assertEquals(1, Globals.sel_chronothermostat);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ChronothermostatPnpEditionActivity.class, intent).setup().get();
    }

    @Test
    public void editRebuildsTheOrdersAndEnablesTheSlot() {
        ChronothermostatPnpEditionActivity editor = openEditor();
        CheckBox on = editor.findViewById(R.id.onOffThermostat);
        TextView setpoint = editor.findViewById(R.id.editTextNumberDecimal);
        // The editor starts from the stored orders: d2 0 shows unchecked, and 100 shows as 20.0.
        assertFalse(on.isChecked());
        assertEquals("20.0", setpoint.getText().toString());
        on.setChecked(true);
        setpoint.setText("21.3");
        TimePicker picker = editor.findViewById(R.id.timePicker1);
        picker.setCurrentHour(22);
        picker.setCurrentMinute(45);
        // Each day view toggles its bit. Monday clears bit 1 from 62, leaving 60, and Sunday sets
        // bit 0, giving 61.
        editor.findViewById(R.id.textMon).performClick();
        editor.findViewById(R.id.textSun).performClick();
        editor.findViewById(R.id.btnSave).performClick();
        // On and 21.3 ºC are saved as d2 values 1 and 106, and saving enables slot 1.
        assertEquals(Arrays.asList("10/4/10/1", "10/4/1/106"), orders(ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders));
        Timing_pnp t = Globals.l_timings_pnp[1];
        assertTrue(t.enabled);
        assertEquals(22, t.hour);
        assertEquals(45, t.min);
        assertEquals(60 | 1, t.days);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void refusedSetPointsSaveNothing() {
        ChronothermostatPnpEditionActivity editor = openEditor();
        List<Order> before = ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders;
        TextView setpoint = editor.findViewById(R.id.editTextNumberDecimal);
        ((CheckBox) editor.findViewById(R.id.onOffThermostat)).setChecked(true);

        // An empty field is refused and reset to the stored 20.0.
        setpoint.setText("");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Debe introducir un valor válido entre 0º y 51 ºC", ShadowToast.getTextOfLatestToast());
        assertEquals("20.0", setpoint.getText().toString());

        // 51 ºC is the top limit, so 52 gets its own message.
        setpoint.setText("52");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("La temperatura no puede ser superior a 51 ºC", ShadowToast.getTextOfLatestToast());

        setpoint.setText(".");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Debe introducir un valor válido entre 0º y 51 ºC", ShadowToast.getTextOfLatestToast());

        // A refused save keeps the editor open and leaves the same order list object with
        // unchanged values. The slot also stays disabled.
        assertFalse(editor.isFinishing());
        assertSame(before, ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders);
        assertEquals(Arrays.asList("10/4/10/0", "10/4/1/100"), orders(before));
        assertFalse(Globals.l_timings_pnp[1].enabled);
        editor.findViewById(R.id.btnCancel).performClick();
        // After cancelling, both the row and a reopened editor still show 20 ºC.
        assertEquals("20.0 ºC", rowText(list, 0, R.id.txtSetpoint));
        assertEquals("20.0", ((TextView) openEditor().findViewById(R.id.editTextNumberDecimal)).getText().toString());
    }

    private AlertDialog longPress() {
        return longPress(0);
    }

    private AlertDialog longPress(int position) {
        // Calls the long-click listener directly, with no row view, passing the position as the id
        // too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deleteRemovesSceneAndPairAndShiftsSlots() {
        Timing_pnp next = Globals.l_timings_pnp[2];
        longPress().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs whatever the click left queued on the main looper before the checks.
        idle();
        assertEquals(1, Globals.l_scenes.size());
        assertTrue(Globals.chronothermostats.isEmpty());
        // Later slots move down one place, so the old slot 2 object is now slot 1. The freed last
        // slot, 63, holds n_scene -1.
        assertSame(next, Globals.l_timings_pnp[1]);
        assertEquals(-1, Globals.l_timings_pnp[63].n_scene);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deleteRenumbersTheLaterScenesAndTheirTimings() {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Cocina gets index 2 in l_scenes and slot 3, with scene number 3.
        Scene cocina = Globals.l_scenes.get(2);
        Timing_pnp cocinaTiming = Globals.l_timings_pnp[3];
        longPress(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Removing scene 2 (Dormitorio) moves later scenes down by one. Cocina's n_scene goes from
        // 2 to 1, and its timing's scene number from 3 to 2. Numbers below 2 stay as they are, so
        // the slots read 1, 0, 2, -1.
        assertEquals(1, cocina.n_scene);
        assertEquals(2, cocinaTiming.n_scene);
        assertEquals(Arrays.asList(1, 0, 2, -1), Arrays.asList(Globals.l_timings_pnp[0].n_scene,
                Globals.l_timings_pnp[1].n_scene, Globals.l_timings_pnp[2].n_scene, Globals.l_timings_pnp[3].n_scene));
        // The next add reuses the freed numbers: index 2, n_scene 2, slot 3, scene number 3.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, Globals.l_scenes.get(2).n_scene);
        assertEquals(3, Globals.l_timings_pnp[3].n_scene);
    }

    @Test
    public void deleteOfAPairWithoutItsSlotDropsOnlyThePair() {
        Scene dorm = Globals.chronothermostats.get(0).first;
        // One pair has no timing, and the other's timing is not in the slot table. activity.data
        // is changed together with Globals.chronothermostats so the shown list matches.
        Pair<Scene, Timing_pnp> none = new Pair<>(dorm, null);
        Pair<Scene, Timing_pnp> stray = new Pair<>(dorm, timing(2, 6, 0, 0, true));
        Globals.chronothermostats.set(0, none);
        Globals.chronothermostats.add(stray);
        activity.data.set(0, none);
        activity.data.add(stray);
        // assertArrayEquals compares with equals, which Timing_pnp doesn't override, so neither
        // delete may move or replace any slot object.
        Timing_pnp[] slots = Globals.l_timings_pnp.clone();
        longPress(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(none), Globals.chronothermostats);
        longPress(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Globals.chronothermostats.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertArrayEquals(slots, Globals.l_timings_pnp);
    }

    @Test
    public void deleteNoKeepsIt() {
        // The neutral button refuses the delete, so nothing is removed.
        longPress().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(2, Globals.l_scenes.size());
        assertEquals(1, Globals.chronothermostats.size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
