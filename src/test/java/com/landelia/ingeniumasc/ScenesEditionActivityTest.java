/*
 * Drives ScenesEditionActivity under Robolectric from the static Globals it reads. setUp resets
 * them, adds two user scenes and selects the second, and each test registers devices through add
 * before open() builds the activity. Results come back from dragList, which entries flattens into
 * a name plus "address/com/d1/d2" strings. Other results come from list listeners, menu shadows
 * and dialogs that the tests drive directly.
 */
package com.landelia.ingeniumasc;

import static com.landelia.ingeniumasc.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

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
import com.landelia.support.SceneDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScenesEditionActivityTest {

    @Before
    public void setUp() {
        // Globals are static and outlive a test in the same JVM, so without this reset the objects
        // and scenes of an earlier test would show in this test's lists.
        reset();
        Globals.l_scenes.add(scene(0, "Cena", 0));
        Globals.l_scenes.add(scene(1, "Noche", 0));
        // Index 1 is "Noche", which the title check expects; the long-press test expects scene 0
        // to stay empty, so only this selected scene may change.
        Globals.sel_scene = 1;
    }

    /**
     * Each output number becomes a Componente labelled "C<direccion>.<out>" with dato2 70, and the
     * object is registered before it is returned, so fields set afterwards still count as long as
     * open() comes later. For example, add(new IngRegulador(), TIPO_REGULADOR, 3, 1) gives "C3.1",
     * whose expected order "3/4/1/70" carries output 1 and dato2 70 as d1 and d2.
     */
    private static <T extends IngObject> T add(T o, int tipo, int direccion, int... outputs) {
        o.tipo = tipo;
        o.direccion = direccion;
        for (int out : outputs) {
            Componente c = new Componente();
            c.label = "C" + direccion + "." + out;
            c.outPut = out;
            c.dato2 = 70;
            o.componentes.add(c);
        }
        Globals.arrayObjects.add(o);
        return o;
    }

    private ScenesEditionActivity open() {
        // setup() runs create, start and resume, so the lists and the title are already filled
        // when the test reads them.
        return Robolectric.buildActivity(ScenesEditionActivity.class).setup().get();
    }

    private static List<List<String>> entries(ArrayList<SceneDevice> list) {
        List<List<String>> all = new ArrayList<>();
        for (SceneDevice sd : list) {
            List<String> e = new ArrayList<>();
            e.add(Globals.get_string_from_utf8_bytes(sd.name, 32));
            e.addAll(orders(sd.orders));
            all.add(e);
        }
        return all;
    }

    @Test
    public void sourceListWithoutKnxHasAnEntryPerComponent() {
        // persiana2 40 is expected as d2 of "1/4/5/40", the only order of component C1.2.
        add(new IngActuador(), Globals.TIPO_ACTUADOR, 1, 2).persiana2 = 40;
        IngActuador out = add(new IngActuador(), Globals.TIPO_ACTUADOR, 2, 1, 3);
        out.modo = 1;
        // With modo 1 and only bit 1 set, both outputs expect d1 2, but d2 is 1 for output 1 and
        // 11 for output 3, so the output number also shapes the order.
        out.estadoSalidas = 0b0010;
        add(new IngRegulador(), Globals.TIPO_REGULADOR, 3, 1);
        IngTermostato th = add(new IngTermostato(), Globals.TIPO_TERMOSTATO, 4, 0);
        th.modoControl = 1;
        th.consigna = 105;
        th.modoFuncionamiento = 2;
        IngColorPicker rgb = add(new IngColorPicker(), Globals.TIPO_RGB, 5, 0);
        rgb.R = 255;
        rgb.G = 128;
        rgb.B = 7;
        IngUnidadAucore au = add(new IngUnidadAucore(), Globals.TIPO_UNIDAD_AUCORE, 6, 0);
        au.unidad = 2;
        au.estado = 1;
        au.consigna = 24;
        au.modoFuncionamiento = 3;
        IngTermostatoLG lg = add(new IngTermostatoLG(), Globals.TIPO_TERMOSTATO_LG, 7, 0);
        lg.unidad = 1;
        lg.estado = 1;
        lg.consigna = 22;

        ScenesEditionActivity activity = open();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Noche", ((TextView) activity.findViewById(R.id.tvSceneName)).getText().toString());
        // There is one inner list per component, in the order the objects were added. Thermostat,
        // RGB, Aucore and LG objects each expand into three orders; for example, C5.0 carries R
        // 255, G 128 and B 7 as d2, with d1 0, 1 and 2.
        assertEquals(Arrays.asList(
                Arrays.asList("C1.2", "1/4/5/40"),
                Arrays.asList("C2.1", "2/4/2/1"),
                Arrays.asList("C2.3", "2/4/2/11"),
                Arrays.asList("C3.1", "3/4/1/70"),
                Arrays.asList("C4.0", "4/4/10/1", "4/4/1/105", "4/4/14/2"),
                Arrays.asList("C5.0", "5/4/0/255", "5/4/1/128", "5/4/2/7"),
                Arrays.asList("C6.0", "6/4/8/1", "6/4/10/24", "6/4/9/3"),
                Arrays.asList("C7.0", "7/4/4/1", "7/4/6/7", "7/4/5/0")), entries(activity.dragList));
        ListView source = activity.findViewById(R.id.sourcelist);
        // Adapter rows follow dragList, so row 2 is the second output of the object at direccion
        // 2.
        assertEquals("C2.3", rowText(source, 2, R.id.txtName));
    }

    @Test
    public void sourceListWithKnxHasAnEntryPerObject() {
        // With KNX there is one entry per object, addressed through the acc fields rather than
        // direccion; reset sets the flag back to false for the other tests.
        Globals.isKNX = true;
        IngKNXTermostato th = add(new IngKNXTermostato(), Globals.TIPO_TERMOSTATO_KNX, 1, 0);
        th.acc1 = 100;
        th.acc2 = 101;
        th.estado = 1;
        th.consigna = 21.5F;
        // C1.0 expects acc2's temperature order twice and ends with "300/33/1/0", which is the
        // order expected for act, the object at index 2 of Globals.arrayObjects.
        th.botones.addAll(Arrays.asList(-1, 2));
        IngKNXPulsador push = add(new IngKNXPulsador(), Globals.TIPO_PULSADOR, 2, 0);
        push.acc1 = 200;
        push.tipo_dato = 2;
        push.valor_dato = 300;
        IngActuador act = add(new IngActuador(), Globals.TIPO_ACTUADOR, 3, 0);
        act.acc1 = 300;
        act.estadoSalidas = 1;
        // An object flagged no_paint gets no entry, so C4.0 is absent from the expected list.
        add(new IngActuador(), Globals.TIPO_ACTUADOR, 4, 0).no_paint = true;
        IngRegulador blind = add(new IngRegulador(), Globals.TIPO_PERSIANA, 5, 0);
        blind.acc2 = 400;
        blind.acc3 = 401;
        blind.canal2 = 50;
        IngColorPicker rgb = add(new IngColorPicker(), Globals.TIPO_RGB, 6, 0);
        rgb.acc1 = 500;
        rgb.acc2 = 501;
        rgb.acc3 = 502;
        rgb.R = 1;
        rgb.G = 2;
        rgb.B = 3;

        ScenesEditionActivity activity = open();
        assertEquals(Arrays.asList(
                // 21.5 ºC in DPT 9.001 is 0x0C33: 12, 51
                Arrays.asList("C1.0", "100/33/1/0", "101/35/12/51", "101/35/12/51", "300/33/1/0"),
                Arrays.asList("C2.0", "200/35/1/299", "200/35/1/299"),
                Arrays.asList("C3.0", "300/33/1/0"),
                Arrays.asList("C5.0", "400/34/50/0", "401/34/0/0"),
                Arrays.asList("C6.0", "500/34/1/0", "501/34/2/0", "502/34/3/0")), entries(activity.dragList));
    }

    /**
     * Temperatura_A_DPT9000 takes a char; the expected (2 << 11) | 1250 is 4096 + 1250 = 5346,
     * with the exponent from bit 11 up and the mantissa under 2048.
     */
    @Test
    public void dptKeepsTheMantissaInElevenBits() {
        // 50 ºC x50 = 2500 needs exponent 2: 1250 * 0.01 * 4 = 50
        assertEquals((2 << 11) | 1250, Globals.Temperatura_A_DPT9000((char) 2500));
    }

    @Test
    public void longPressesAddAndRemoveSceneDevices() {
        add(new IngRegulador(), Globals.TIPO_REGULADOR, 3, 1, 2);
        ScenesEditionActivity activity = open();
        ListView source = activity.findViewById(R.id.sourcelist);
        ListView target = activity.findViewById(R.id.targetlist);
        // The listener gets a null view, so the position alone must pick the device. Pressing 1
        // before 0 puts C3.2 at target row 0, so entries keep press order.
        source.getOnItemLongClickListener().onItemLongClick(source, null, 1, 1);
        source.getOnItemLongClickListener().onItemLongClick(source, null, 0, 0);
        List<SceneDevice> devices = Globals.l_scenes.get(1).devices;
        assertEquals(2, devices.size());
        assertEquals(2, target.getAdapter().getCount());
        assertEquals("C3.2", rowText(target, 0, R.id.txtName));
        assertTrue(Globals.l_scenes.get(0).devices.isEmpty());

        assertTrue(target.getOnItemLongClickListener().onItemLongClick(target, null, 0, 0));
        assertEquals(1, target.getAdapter().getCount());
        assertEquals("C3.1", rowText(target, 0, R.id.txtName));
        // A position past the one remaining entry returns false rather than throwing.
        assertFalse(target.getOnItemLongClickListener().onItemLongClick(target, null, 5, 5));
    }

    @Test
    public void clearAllWithOverlayPermissionEmptiesTheScene() {
        Globals.l_scenes.get(1).devices.add(new SceneDevice());
        // This is set before open(); after the confirmation, it decides between emptying the scene
        // and opening the overlay settings.
        ShadowSettings.setCanDrawOverlays(true);
        ScenesEditionActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button queued on the main looper before the asserts read
        // the scene.
        idle();
        assertTrue(Globals.l_scenes.get(1).devices.isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.targetlist)).getAdapter().getCount());
    }

    @Test
    public void clearAllWithoutOverlayPermissionOpensItsSettings() {
        Globals.l_scenes.get(1).devices.add(new SceneDevice());
        ShadowSettings.setCanDrawOverlays(false);
        ScenesEditionActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:com.landelia.ingeniumasc", intent.getDataString());
        // Without the permission, the scene keeps its one device.
        assertEquals(1, Globals.l_scenes.get(1).devices.size());
    }
}
