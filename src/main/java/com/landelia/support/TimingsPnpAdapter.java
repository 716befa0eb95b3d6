/*
 * Builds one row per timing slot and provides the time and day formatting that
 * ChronothermostatPnpAdapter also uses.
 */
package com.landelia.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landelia.ingeniumasc.R;

import java.util.ArrayList;
import java.util.Locale;

/** Rows of the timings list: the scene's name, the time and the days. */
public class TimingsPnpAdapter extends ArrayAdapter<Timing_pnp> {

    /**
     * Indexed by day bit: index 0 is Sunday (D), and 1 to 6 are Monday to Saturday.
     */
    private static final String[] DAY_NAMES = {"D", "L", "M", "X", "J", "V", "S"};
    private final int layoutResourceId;

    public TimingsPnpAdapter(Context context, int layoutResourceId, ArrayList<Timing_pnp> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        Timing_pnp t = getItem(position);
        int n_project = Globals.l_scenes_project.size();
        // n_scene runs over the project scenes and then over l_scenes. With one project scene, 0
        // is that scene and 2 is l_scenes.get(1).
        Scene scene = t.n_scene < n_project ? Globals.l_scenes_project.get(t.n_scene)
                : Globals.l_scenes.get(t.n_scene - n_project);
        ((TextView) row.findViewById(R.id.txtName)).setText(Globals.get_string_from_utf8_bytes(scene.name, scene.name.length));
        ((TextView) row.findViewById(R.id.txtTime)).setText(time_text(t));
        ((TextView) row.findViewById(R.id.txtDays)).setText(days_text(t.days));
        return row;
    }

    /** HH:MM */
    static String time_text(Timing_pnp t) {
        // Locale.ROOT keeps ASCII digits whatever the device locale is, so hour 7 and minute 5
        // give 07:05.
        return String.format(Locale.ROOT, "%02d:%02d", t.hour, t.min);
    }

    /** The initials of the set days, Monday first (bit 0 Sunday, bits 1 to 6 Monday to Saturday). */
    static String days_text(int days) {
        StringBuilder sb = new StringBuilder();
        // i % 7 maps 1 to 6 onto Monday to Saturday and 7 onto bit 0, so Sunday comes last. 62
        // gives L M X J V, and 61 gives M X J V D.
        for (int i = 1; i <= 7; i++) {
            if ((days & (1 << (i % 7))) != 0)
                sb.append(sb.length() > 0 ? " " : "").append(DAY_NAMES[i % 7]);
        }
        return sb.toString();
    }
}
