/*
 * Tests TimingsPnpActivity against the 64-slot Globals.l_timings_pnp. setUp fills slots 0 to 2 and
 * pairs slot 1 with _ChRSalon as a chronothermostat, so the list shows only slots 0 and 2. Scene
 * numbers count project scenes first and then user scenes: 0 Luces, 1 Riego, 2 Noche, 3 _ChRSalon.
 * Editing goes through the intent that a list click starts, which is built here into
 * TimingsPnpEditionActivity, and deleting goes through the long-press dialog.
 */
package com.landelia.ingeniumasc;

import static com.landelia.ingeniumasc.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landelia.support.Globals;
import com.landelia.support.Timing_pnp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimingsPnpActivityTest {

    private TimingsPnpActivity activity;
    private ListView list;

    /** Project scenes Luces, Riego; user scenes Noche and a chronothermostat's _ChRSalon. */
    @Before
    public void setUp() {
        reset();
        Globals.l_scenes_project.add(scene(0, "Luces", 0xFF));
        Globals.l_scenes_project.add(scene(1, "Riego", 0xFF));
        Globals.l_scenes.add(scene(0, "Noche", 0));
        Globals.l_scenes.add(scene(1, "_ChRSalon", 0));
        // days is a bit mask from bit 0 Sunday to bit 6 Saturday, as the asserts trace. 62 sets
        // bits 1 to 5 and shows "L M X J V", 127 is every day, and 2 is Monday only.
        timings(timing(0, 8, 5, 62, true), timing(3, 6, 0, 127, true), timing(2, 6, 15, 2, false));
        Globals.chronothermostats.add(new Pair<>(Globals.l_scenes.get(1), Globals.l_timings_pnp[1]));
        activity = Robolectric.buildActivity(TimingsPnpActivity.class).setup().get();
        list = activity.findViewById(R.id.listViewTimings);
    }

    @Test
    public void listsUsedSlotsLessChronothermostatTimings() {
        assertNotNull(activity.getSupportActionBar());
        // There are two rows because the free slots (n_scene -1) and the chronothermostat's slot 1
        // are left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Luces", rowText(list, 0, R.id.txtName));
        assertEquals("08:05", rowText(list, 0, R.id.txtTime));
        assertEquals("L M X J V", rowText(list, 0, R.id.txtDays));
        assertEquals("Noche", rowText(list, 1, R.id.txtName));
    }

    @Test
    public void listStopsAtANullSlot() {
        // A null at slot 1 ends the list, so only slot 0 shows; its n_scene 1 resolves to the
        // project scene Riego.
        Globals.l_timings_pnp = new Timing_pnp[64];
        Globals.l_timings_pnp[0] = timing(1, 9, 0, 0, true);
        activity = Robolectric.buildActivity(TimingsPnpActivity.class).setup().get();
        list = activity.findViewById(R.id.listViewTimings);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Riego", rowText(list, 0, R.id.txtName));
    }

    @Test
    public void menuAddListsScenesLessChronothermostatsAndFillsFirstFreeSlot() {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // _ChRSalon is left out because it is paired in chronothermostats.
        assertEquals(Arrays.asList("Luces", "Riego", "Noche"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 2 is Noche, so the new timing gets n_scene 2 and lands in slot 3, the first free
        // one. It starts disabled with days 0 and hour 0, and need_sync_files is set.
        shadowOf(dialog).clickOnItem(2);
        idle();
        Timing_pnp t = Globals.l_timings_pnp[3];
        assertEquals(2, t.n_scene);
        assertFalse(t.enabled);
        assertEquals(0, t.days);
        assertEquals(0, t.hour);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Globals.need_sync_files);
    }

    @Test
    public void menuAddNamesAProjectSceneWithAnEmptyNameBlank() {
        Globals.l_scenes_project.add(scene(2, "", 0xFF));
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The 0xFF padding does not show up as text, so the empty name gives "".
        assertEquals(Arrays.asList("Luces", "Riego", "", "Noche"), Arrays.asList(shadowOf(dialog).getItems()));
    }

    @Test
    public void menuAddIntoANullSlotMarksTheRestFree() {
        Globals.l_timings_pnp[3] = null;
        shadowOf(activity).clickMenuItem(R.id.action_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // After the null slot 3 is filled, slot 63 is still expected to be free with n_scene -1.
        assertEquals(1, Globals.l_timings_pnp[3].n_scene);
        assertEquals(-1, Globals.l_timings_pnp[63].n_scene);
    }

    @Test
    public void layoutAddListsEveryScene() {
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the menu, the layout button also lists chronothermostat scenes.
        assertEquals(Arrays.asList("Luces", "Riego", "Noche", "_ChRSalon"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, Globals.l_timings_pnp[3].n_scene);
        // Unlike the menu path, this path creates the timing enabled.
        assertTrue(Globals.l_timings_pnp[3].enabled);
        assertEquals(3, list.getAdapter().getCount());
    }

    private TimingsPnpEditionActivity openEditor(int position) {
        // Row 1 is slot 2 because slot 1 is hidden, hence sel_timing 2. The started intent is only
        // recorded, so the editor is built from it by hand.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimingsPnpEditionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TimingsPnpEditionActivity.class, intent).setup().get();
    }

    @Test
    public void editSavesTimeAndDaysAndEnables() {
        TimingsPnpEditionActivity editor = openEditor(1);
        assertEquals(2, Globals.sel_timing);
        TimePicker picker = editor.findViewById(R.id.timePicker1);
        assertEquals(6, (int) picker.getCurrentHour());
        assertEquals(15, (int) picker.getCurrentMinute());
        TextView mon = editor.findViewById(R.id.textMon);
        // Monday is in days 2, and its label starts black.
        assertEquals(Color.BLACK, mon.getCurrentTextColor());
        mon.performClick();
        editor.findViewById(R.id.textSun).performClick();
        editor.findViewById(R.id.textSat).performClick();
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        editor.findViewById(R.id.btnSave).performClick();
        Timing_pnp t = Globals.l_timings_pnp[2];
        assertEquals(7, t.hour);
        assertEquals(30, t.min);
        // Monday is toggled off and Sunday (1) and Saturday (64) on, so 2 becomes 1 | 64 = 65.
        assertEquals(1 | 64, t.days);
        // Saving enables the timing even though slot 2 started disabled.
        assertTrue(t.enabled);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editCancelLeavesTheSlot() {
        TimingsPnpEditionActivity editor = openEditor(1);
        editor.findViewById(R.id.textSun).performClick();
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentHour(23);
        editor.findViewById(R.id.btnCancel).performClick();
        Timing_pnp t = Globals.l_timings_pnp[2];
        assertEquals(6, t.hour);
        assertEquals(2, t.days);
        assertFalse(t.enabled);
        assertTrue(editor.isFinishing());
    }

    private AlertDialog longPress(int position) {
        // The listener is called directly with a null view, so the position alone picks the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deleteShiftsLaterSlotsDownAndFreesTheLast() {
        Timing_pnp chrono = Globals.l_timings_pnp[1];
        Timing_pnp noche = Globals.l_timings_pnp[2];
        longPress(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 0 is slot 0. The same objects move down one slot, and slot 63 gets a new free timing
        // distinct from the one now at 62; with the chronothermostat hidden, one row is left.
        assertSame(chrono, Globals.l_timings_pnp[0]);
        assertSame(noche, Globals.l_timings_pnp[1]);
        assertEquals(-1, Globals.l_timings_pnp[63].n_scene);
        assertNotSame(Globals.l_timings_pnp[62], Globals.l_timings_pnp[63]);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noche", rowText(list, 0, R.id.txtName));
    }

    @Test
    public void deleteNoKeepsTheSlot() {
        Timing_pnp noche = Globals.l_timings_pnp[2];
        // The neutral button declines, leaving the slot and both rows as they were.
        longPress(1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertSame(noche, Globals.l_timings_pnp[2]);
        assertEquals(2, list.getAdapter().getCount());
    }
}
