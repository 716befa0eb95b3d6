/*
 * Turns each (scene, timing) pair of the chronothermostat list into one row, reusing the recycled
 * view when the list passes one. The name comes from the scene, and the time and days come from
 * TimingsPnpAdapter's helpers. On or off and the set point come from the first two orders of the
 * scene's first device.
 */
package com.landelia.support;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landelia.ingeniumasc.R;

import java.util.ArrayList;

/**
 * Rows of the chronothermostats list: the thermostat's name, time, days and, from its device's
 * orders (0 on/off, 1 set point in steps of 0.2 ºC), on or off and the set point.
 */
public class ChronothermostatPnpAdapter extends ArrayAdapter<Pair<Scene, Timing_pnp>> {

    private final int layoutResourceId;

    public ChronothermostatPnpAdapter(Context context, int layoutResourceId, ArrayList<Pair<Scene, Timing_pnp>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        Pair<Scene, Timing_pnp> item = getItem(position);
        // Scene names are padded byte arrays, so the text stops at the first 0x00 or 0xFF byte.
        // The leading _ChR is then cut, so _ChRDormitorio shows as Dormitorio.
        String name = Globals.get_string_from_utf8_bytes(item.first.name, item.first.name.length);
        ((TextView) row.findViewById(R.id.txtName)).setText(name.replaceFirst("^_ChR", ""));
        // A pair without a timing, which the delete handles too, shows no time or days.
        ((TextView) row.findViewById(R.id.txtTime)).setText(item.second == null ? "" : TimingsPnpAdapter.time_text(item.second));
        ((TextView) row.findViewById(R.id.txtDays)).setText(item.second == null ? "" : TimingsPnpAdapter.days_text(item.second.days));
        // The scene must have at least one device, and only the first one is read.
        ArrayList<Order> orders = item.first.devices.get(0).orders;
        String state = "";
        String setpoint = "";
        // An empty order list shows both fields blank. Otherwise at least two orders are needed,
        // and a second d2 of 100 shows 100 / 5.0 = 20.0 ºC.
        if (!orders.isEmpty()) {
            state = getContext().getString(orders.get(0).d2 == 1 ? R.string.on : R.string.off);
            setpoint = (orders.get(1).d2 / 5.0) + " ºC";
        }
        ((TextView) row.findViewById(R.id.txtState)).setText(state);
        ((TextView) row.findViewById(R.id.txtSetpoint)).setText(setpoint);
        return row;
    }
}
