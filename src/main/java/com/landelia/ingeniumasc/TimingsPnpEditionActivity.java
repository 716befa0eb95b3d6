/*
 * Edits the time and weekdays of the timing at Globals.sel_timing in the shared
 * Globals.l_timings_pnp table. The weekday labels' text colour is the only selection state: black
 * means selected and gray means not. onCreate sets the labels from the days bitmask, changeDays
 * toggles them, and onSave reads them back into the bitmask. Saving writes hour, minute and days,
 * enables the timing and sets Globals.need_sync_files; cancel and the home arrow close the screen
 * without writing.
 */
package com.landelia.ingeniumasc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.landelia.support.Globals;

public class TimingsPnpEditionActivity extends BaseCompatActivity {
	public TimePicker time_picker;
	public TextView textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Globals.type_of_compilation == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow));
		actionBar.setDisplayShowHomeEnabled(false);
        setTitle(R.string.timings);
        
        setContentView(R.layout.activity_timings_pnp_edition);
        
        time_picker = findViewById(R.id.timePicker1);
        time_picker.setIs24HourView(true);
        
        
        
        // Only a slot inside the 64-entry table is loaded; otherwise the picker and the labels
        // keep their layout defaults.
        if(Globals.sel_timing >=0 && Globals.sel_timing < 64) {
        	time_picker.setCurrentHour(Globals.l_timings_pnp[Globals.sel_timing].hour);
        	time_picker.setCurrentMinute(Globals.l_timings_pnp[Globals.sel_timing].min);
        	// Bitmask with Sunday in bit 0 and Monday to Saturday in bits 1 to 6; for example, 3
        	// shows Sunday and Monday in black.
        	int days = Globals.l_timings_pnp[Globals.sel_timing].days;
        	textview = findViewById(R.id.textMon);
        	if((days & 2)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textTue);
        	if((days & 4)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textWed);
        	if((days & 8)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textThu);
        	if((days & 16)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textFri);
        	if((days & 32)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textSat);
        	if((days & 64)!=0)
        		textview.setTextColor(Color.BLACK);
        	else
        		textview.setTextColor(Color.GRAY);
        	textview = findViewById(R.id.textSun);
        	if((days & 1)!=0)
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
	 * Toggles one label; the test is an exact match on Color.BLACK, so a label in any other colour
	 * turns black.
	 */
	public void changeDays(View v) {
		textview = (TextView) v;
		if(textview.getCurrentTextColor()==Color.BLACK)
			textview.setTextColor(Color.GRAY);
		else
			textview.setTextColor(Color.BLACK);
	}
	
	
	public void onCancel(View v) {
		finish();
	}
	
	public void onSave(View v) {
		// Saving always enables the timing, including one that the add menu created disabled.
		Globals.l_timings_pnp[Globals.sel_timing].enabled = true;
		Globals.l_timings_pnp[Globals.sel_timing].hour = time_picker.getCurrentHour();
		Globals.l_timings_pnp[Globals.sel_timing].min = time_picker.getCurrentMinute();
		textview = findViewById(R.id.textMon);
		// days starts at 0, so the &= branches leave it unchanged and it ends up with exactly
		// the black labels. For example, Monday and Sunday give 3.
		int days = 0;
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 2;
		else
			days &= 253;
		textview = findViewById(R.id.textTue);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 4;
		else
			days &= 251;
		textview = findViewById(R.id.textWed);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 8;
		else
			days &= 247;
		textview = findViewById(R.id.textThu);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 16;
		else
			days &= 239;
		textview = findViewById(R.id.textFri);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 32;
		else
			days &= 223;
		textview = findViewById(R.id.textSat);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 64;
		else
			days &= 191;
		textview = findViewById(R.id.textSun);
		if(textview.getCurrentTextColor()==Color.BLACK)
			days |= 1;
		else
			days &= 254;
		Globals.l_timings_pnp[Globals.sel_timing].days = days;
		Globals.need_sync_files = true;
		// The list screen shows the change when it resumes, because its row holds this same
		// Timing_pnp object.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home arrow closes the screen without saving, like onCancel.
			case android.R.id.home:
				finish();
				return true;default:
				return super.onOptionsItemSelected(item);
		}
	}
	
    
    
}
