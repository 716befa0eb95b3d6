/*
 * Shows each SceneDevice of a list as one row holding its name, reusing the recycled row view when
 * one is given.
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

/** Rows of the scene edition lists: the device's name. */
public class ScenesEditionAdapter extends ArrayAdapter<SceneDevice> {

    private final int layoutResourceId;

    public ScenesEditionAdapter(Context context, int layoutResourceId, ArrayList<SceneDevice> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false keeps the list's layout params without
        // adding the view to the parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        // The whole 32-byte name is passed, and decoding stops at the first 0x00 or 0xFF padding
        // byte.
        SceneDevice sd = getItem(position);
        ((TextView) row.findViewById(R.id.txtName)).setText(Globals.get_string_from_utf8_bytes(sd.name, sd.name.length));
        return row;
    }
}
