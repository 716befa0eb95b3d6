/*
 * Edits one chronothermostat: the on/off state and set point kept as the two orders of its scene's
 * first device, and the time and weekdays of its timing slot. It reads the pair from
 * ChronothermostatPnpActivity.chronothermostat and the slot from Globals.sel_chronothermostat,
 * both of which must be set before it starts. The day choices live only in the label colors, black
 * for on and gray for off. changeDays toggles those colors and onSave reads them back. onSave then
 * writes the orders and the slot, sets Globals.need_sync_files and closes the screen.
 */
package com.landelia.ingeniumasc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.landelia.support.Globals;
import com.landelia.support.Order;

import java.util.ArrayList;

public class ChronothermostatPnpEditionActivity extends BaseCompatActivity {

    public TimePicker time_picker;
    private CheckBox isOn;
    private TextView setpoint;
    public TextView textview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Globals.type_of_compilation == 1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow));
        ab.setDisplayShowHomeEnabled(false);
        setTitle(R.string.timings);
        setContentView(R.layout.activity_chronothermostat_pnp_edition);

        time_picker = findViewById(R.id.timePicker1);
        time_picker.setIs24HourView(true);
        isOn = findViewById(R.id.onOffThermostat);
        setpoint = findViewById(R.id.editTextNumberDecimal);
        // A schedule with no orders yet shows as on, with the set point field left blank.
        if (ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders.isEmpty()) {
            isOn.setChecked(true);
        }
        else {
            // Otherwise order 0 is on/off, where d2 1 means on, and order 1 is the set point in
            // steps of 0.2 ºC; for example d2 100 shows as 20.0.
            if (ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders.get(0).d2 == 1)
                isOn.setChecked(true);
            else
                isOn.setChecked(false);

            setpoint.setText((ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders.get(1).d2 / 5.0) + "");
        }

        // The slot's time and days are loaded only for an index from 0 to 63.
        if (Globals.sel_chronothermostat >= 0 && Globals.sel_chronothermostat < 64) {

            time_picker.setCurrentHour(Globals.l_timings_pnp[Globals.sel_chronothermostat].hour);
            time_picker.setCurrentMinute(Globals.l_timings_pnp[Globals.sel_chronothermostat].min);

            // days is a bit mask: 1 is Sunday, and 2 up to 0x40 are Monday to Saturday; each label
            // is black when its bit is set.
            int days = Globals.l_timings_pnp[Globals.sel_chronothermostat].days;

            textview = findViewById(R.id.textMon);
            if ((days & 2) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textTue);
            if ((days & 4) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textWed);
            if ((days & 8) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textThu);
            if ((days & 0x10) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textFri);
            if ((days & 0x20) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textSat);
            if ((days & 0x40) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);

            textview = findViewById(R.id.textSun);
            if ((days & 1) != 0)
                textview.setTextColor(Color.BLACK);
            else
                textview.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Flips a day label between black and gray; the color is the only record of the choice until
     * onSave reads it.
     */
    public void changeDays(View v) {
        textview = (TextView) v;
        if (textview.getCurrentTextColor() == Color.BLACK) {
            textview.setTextColor(Color.GRAY);
        }
        else {
            textview.setTextColor(Color.BLACK);
        }
    }


    public void onCancel(View v) {
        finish();
    }

    public void onSave(View v) {

        // Orders are rebuilt on every save in the fixed order: on/off first, then the set point.
        // They replace the device's orders only once the set point is accepted.
        ArrayList<Order> orders = new ArrayList<>();
        {
            Order o = new Order();
            o.address = ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).address;
            o.com = 4;
            o.d1 = 10;    // Turn on / off
            o.d2 = (isOn.isChecked()) ? 1 : 0;    // 0 off / 1 on
            orders.add(o);
        }
        {
            Order o = new Order();
            o.address = ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).address;
            o.com = 4;
            o.d1 = 1;    // Set point
            // An empty field stops the save and refills the field with 20.0, so nothing is written
            // and the screen stays open.
            if (setpoint.getText().toString().equals("")) {
                Toast.makeText(this, "Debe introducir un valor válido entre 0º y 51 ºC", Toast.LENGTH_LONG).show();
                setpoint.setText("20.0");
                return;
            }
            int val;
            try {
                // The input is scaled to steps of 0.2 ºC and truncated by the int cast: 21.5 ºC
                // gives 107.
                val = (int) (5.0F * ((setpoint.getText().toString().equals("")) ? 18 : Float.parseFloat(setpoint.getText().toString())));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Debe introducir un valor válido entre 0º y 51 ºC", Toast.LENGTH_LONG).show();
                return;
            }
            // 255 steps is 51 ºC, the highest value accepted; anything above stops the save before
            // any change.
            if (val > 255) {
                Toast.makeText(this, "La temperatura no puede ser superior a 51 ºC", Toast.LENGTH_LONG).show();
                return;
            }
            o.d2 = Math.min(val, 255);
            orders.add(o);
        }
        ChronothermostatPnpActivity.chronothermostat.first.devices.get(0).orders = orders;
        // Saving always enables the slot, whatever state it was in before.
        Globals.l_timings_pnp[Globals.sel_chronothermostat].enabled = true;
        Globals.l_timings_pnp[Globals.sel_chronothermostat].hour = time_picker.getCurrentHour();
        Globals.l_timings_pnp[Globals.sel_chronothermostat].min = time_picker.getCurrentMinute();

        // Bit 0 is Sunday, bits 1 to 6 are Monday to Saturday
        int days = 0;
        // Each bit is set only for a black label and days starts at 0; for example Monday, Friday
        // and Sunday give 2 | 0x20 | 1 = 35.
        textview = findViewById(R.id.textMon);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 2;
        textview = findViewById(R.id.textTue);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 4;
        else
            days &= 251;
        textview = findViewById(R.id.textWed);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 8;
        else
            days &= 247;
        textview = findViewById(R.id.textThu);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 0x10;
        else
            days &= 239;
        textview = findViewById(R.id.textFri);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 0x20;
        else
            days &= 223;
        textview = findViewById(R.id.textSat);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 0x40;
        else
            days &= 191;
        textview = findViewById(R.id.textSun);
        if (textview.getCurrentTextColor() == Color.BLACK)
            days |= 1;
        else
            days &= 254;
        Globals.l_timings_pnp[Globals.sel_chronothermostat].days = days;

        // Marks the change for syncing; the list screen refreshes its rows in onResume after this
        // screen finishes.
        Globals.need_sync_files = true;

        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
