/*
 * Shows the scene timings kept in the shared Globals.l_timings_pnp table and leaves out those that
 * belong to chronothermostats. The user can add a timing, delete one, or open one for editing. The
 * table is packed: used entries sit at the front, and the first entry whose n_scene is negative
 * ends them. Adding fills the first free slot, and deleting shifts later entries left and resets
 * slot 63 to the empty marker. The list shows the same Timing_pnp objects the table holds, so
 * edits made on the edit screen appear after notifyDataSetChanged, and every change sets
 * Globals.need_sync_files.
 */
package com.landelia.ingeniumasc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.landelia.support.Globals;
import com.landelia.support.Timing_pnp;
import com.landelia.support.TimingsPnpAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TimingsPnpActivity extends BaseCompatActivity {

	/**
	 * Adapter over data; each change to data or to the objects in it must be followed by
	 * notifyDataSetChanged.
	 */
	public TimingsPnpAdapter adapter;
	/**
	 * Rows in table order, holding the same objects as Globals.l_timings_pnp, so a list position
	 * differs from its table index whenever chronothermostat timings are skipped before it.
	 */
	public ArrayList<Timing_pnp> data;
	private ListView listView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs further down.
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

        setContentView(R.layout.activity_timings);

		data = new ArrayList<Timing_pnp>();
		// Timings owned by chronothermostats; filtering with contains relies on Timing_pnp
		// equality, and the click handlers below capture this list as it is at creation.
		ArrayList<Timing_pnp> timingsChronothermostat = Globals.chronothermostats.stream().map(x->x.second).collect(Collectors.toCollection(ArrayList::new));

		try {
			// The scan stops at the first empty slot; an entry that is missing throws, and the
			// catch ends the scan keeping the rows found so far.
			for (int i = 0; i < 64; i++) {
				if (Globals.l_timings_pnp[i].n_scene < 0)
					break;
				if (!timingsChronothermostat.contains(Globals.l_timings_pnp[i]))
					data.add(Globals.l_timings_pnp[i]);
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		adapter = new TimingsPnpAdapter(this,
				R.layout.listview_item_timing,
				data);

		listView1 = findViewById(R.id.listViewTimings);

		listView1.setAdapter(adapter);
		listView1.setItemsCanFocus(false);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
			                        View view, final int position, long id) {
				// Translate the list position into the index in l_timings_pnp, skipping chronothermostat timings
				int filtered_position=0;
				for(int i=0; i<Globals.l_timings_pnp.length; i++) {
					if(timingsChronothermostat.contains(Globals.l_timings_pnp[i]))
						continue;
					// Worked example: if table entry 1 is a chronothermostat timing, list position
					// 1 skips i=1, matches at i=2, and sel_timing becomes 2.
					if(filtered_position==position) {
						filtered_position = i;
						break;
					}
					filtered_position++;
				}
				// The edit screen reads the table index from Globals.sel_timing, and the extra
				// carries the same value.
				Globals.sel_timing = filtered_position;

				Intent myIntent = new Intent(TimingsPnpActivity.this, TimingsPnpEditionActivity.class);
				myIntent.putExtra("sel_timing",Globals.sel_timing);
				TimingsPnpActivity.this.startActivity(myIntent);
			}
		});

		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
			                               final View view, final int position, long id) {
				// Same translation from list position to table index as in the click handler.
				int filtered_position=0;
				for(int i=0; i<Globals.l_timings_pnp.length; i++) {
					if(timingsChronothermostat.contains(Globals.l_timings_pnp[i]))
						continue;
					if(filtered_position==position) {
						filtered_position = i;
						break;
					}
					filtered_position++;
				}
				// finalIndex is the table slot to remove, while sel_timing keeps the list position
				// used to remove the row from data.
				final int finalIndex = filtered_position;
				Globals.sel_timing = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(TimingsPnpActivity.this);
				builder.setMessage(TimingsPnpActivity.this.getResources().getString(R.string.delete_timing));
				builder.setPositiveButton(R.string.Yes, new OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Globals.need_sync_files = true;
						data.remove(Globals.sel_timing);
						// Shifting left keeps used entries packed at the front, so the scan in
						// onCreate and the search for the first free slot keep working. Slot 63
						// then gets the empty marker, with n_scene and the times set to -1.
						for(int i=finalIndex; i<63; i++)
							Globals.l_timings_pnp[i] = Globals.l_timings_pnp[i+1];
						Globals.l_timings_pnp[63] = new Timing_pnp();
						Globals.l_timings_pnp[63].days = -1;
						Globals.l_timings_pnp[63].enabled = true;
						Globals.l_timings_pnp[63].n_scene = -1;
						Globals.l_timings_pnp[63].hour = -1;
						Globals.l_timings_pnp[63].min = -1;
						adapter.notifyDataSetChanged();
					}
				});
				builder.setNeutralButton(R.string.No, null);

				AlertDialog alert = builder.create();

				alert.show();
				// The dialog's buttons exist only after show(), so their colours are set
				// afterwards.
				Button positive_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				positive_button.setTextColor(Color.BLACK);
				Button neutral_button = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
				neutral_button.setTextColor(Color.BLACK);
				// Returning true marks the long press as handled.
				return true;
			}

		});

	}


	@Override
	public void onResume() {
		// Hides add_layout and lets the list fill the screen; the refresh at the end picks up
		// edits made on the edit screen, since the rows share their objects with the table.
		RelativeLayout relativeLayout = findViewById(R.id.add_layout);
		relativeLayout.setVisibility(View.INVISIBLE);
		listView1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_timing, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
            case R.id.action_add:
                // The array leaves out one item for each entry of Globals.chronothermostats, to
                // match the '_ChR' scenes that the second loop skips.
                CharSequence occ_scenes[] = new CharSequence[Globals.l_scenes_project.size() + Globals.l_scenes.size() - Globals.chronothermostats.size()];

                for (int i = 0; i < Globals.l_scenes_project.size(); i++) {
                    // Name ends at the first 0xff byte or after 24 bytes
                    int k = 0;
                    // k counts the name bytes up to the first 0xff, to at most 24.
                    while ((Globals.l_scenes_project.get(i).name[k] & 0xff) != 0xff && k < 24) {
                        k++;
                    }
                    String name;
                    // A trailing zero byte is dropped: the bytes 'A', 'B', 0, 0xff give k=3,
                    // name[2] is 0, so two bytes are decoded. The k==0 test avoids reading
                    // name[-1].
                    if (k == 0 || Globals.l_scenes_project.get(i).name[k - 1] != 0) {
                        name = Globals.get_string_from_utf8_bytes(Globals.l_scenes_project.get(i).name, k);
                    } else {
                        name = Globals.get_string_from_utf8_bytes(Globals.l_scenes_project.get(i).name, k - 1);
                    }

                    occ_scenes[i] = name;
                }

                // Holds the dialog-order indices (project scene count plus scene index) of the
                // skipped '_ChR' scenes.
                List<Integer> chronothermostats = new ArrayList<>();
                for(int i=0; i<Globals.l_scenes.size(); i++) {
                    String scene_name = Globals.get_string_from_utf8_bytes(Globals.l_scenes.get(i).name, 32);
                    if(scene_name.startsWith("_ChR")) {
                        chronothermostats.add(Globals.l_scenes_project.size() + i);
                        continue;
                    }
                    // Subtracting the count skipped so far closes the gaps, so each later scene
                    // moves up one item.
                    occ_scenes[Globals.l_scenes_project.size() + i - chronothermostats.size()] = scene_name;
                }

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(TimingsPnpActivity.this);
                builder.setTitle(R.string.select_scene);
                builder.setItems(occ_scenes, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Globals.need_sync_files = true;
                        // The first free slot (negative n_scene) gets the new timing, disabled, at
                        // 00:00 and with no days, until it is edited.
                        for(int i=0; i<64; i++) {
                            try {
                                if (Globals.l_timings_pnp[i].n_scene >= 0)
                                    continue;
                                Globals.l_timings_pnp[i].days = 0;
                                Globals.l_timings_pnp[i].enabled = false;
                                // n_scene uses combined numbering, with project scenes first and
                                // then l_scenes; later dialog items are mapped back past the
                                // hidden scenes.
                                Globals.l_timings_pnp[i].n_scene = which < Globals.l_scenes_project.size() ? which : getSceneFromTimingIndex(which,chronothermostats);
                                Globals.l_timings_pnp[i].hour = 0;
                                Globals.l_timings_pnp[i].min = 0;
                                if(!Globals.chronothermostats.contains(Globals.l_timings_pnp[i]))
                                    data.add(Globals.l_timings_pnp[i]);
                            } catch (Exception e) {
                                // The slot is missing, so it is created, and because the table
                                // ends here every later slot is set to the empty marker.
                                Globals.l_timings_pnp[i] = new Timing_pnp();
                                Globals.l_timings_pnp[i].days = 0;
                                Globals.l_timings_pnp[i].enabled = false;
                                Globals.l_timings_pnp[i].n_scene = which < Globals.l_scenes_project.size() ? which : getSceneFromTimingIndex(which,chronothermostats);
                                Globals.l_timings_pnp[i].hour = 0;
                                Globals.l_timings_pnp[i].min = 0;
                                if(!Globals.chronothermostats.contains(Globals.l_timings_pnp[i]))
                                    data.add(Globals.l_timings_pnp[i]);
                                for(int j=i+1; j<64; j++) {
                                    Globals.l_timings_pnp[j] = new Timing_pnp();
                                    Globals.l_timings_pnp[j].days = -1;
                                    Globals.l_timings_pnp[j].enabled = true;
                                    Globals.l_timings_pnp[j].n_scene = -1;
                                    Globals.l_timings_pnp[j].hour = -1;
                                    Globals.l_timings_pnp[j].min = -1;
                                }

                            }
                            // Reached only for the slot just filled, so exactly one timing is
                            // added; used slots take the continue above.
                            break;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Maps a dialog item index to a scene index, skipping the hidden chronothermostat scenes
                    private int getSceneFromTimingIndex(int index, List<Integer> chronothermostats) {
                        // The loop bound grows with index, so hidden scenes in a row are all
                        // skipped. Example: with two project scenes and scene 0 hidden,
                        // chronothermostats is [2]; item 2 grows index to 3 at i=2 and returns 3,
                        // the combined index of scene 1.
                        for(int i=0; i<=index; i++) {
                            if(chronothermostats.contains(i))
                                index++;
                        }
                        return index;
                    }
                });
                AlertDialog alert = builder.create();

                alert.show();

                return true;
            case android.R.id.home:
                // The home arrow closes the screen.
                finish();
                return true;default:
                    return super.onOptionsItemSelected(item);
            }
	}
	
	
	/**
	 * Lists every project scene and every scene with nothing hidden and stores the dialog index
	 * directly as n_scene; unlike the menu path, the new timing starts enabled.
	 */
	public void add_timing(View v) {
		
		
		CharSequence occ_scenes[] = new CharSequence[Globals.l_scenes_project.size() + Globals.l_scenes.size()];

        for(int i=0; i<Globals.l_scenes_project.size(); i++) {
			// Names are decoded over a fixed 32 bytes here, instead of the 0xff-terminated scan
			// used in the menu path.
			String name = Globals.get_string_from_utf8_bytes(Globals.l_scenes_project.get(i).name, 32);
			occ_scenes[i] = name;
		}

		for(int i=0; i<Globals.l_scenes.size(); i++) {
			occ_scenes[Globals.l_scenes_project.size()+i] = Globals.get_string_from_utf8_bytes(Globals.l_scenes.get(i).name,32);
		}

        AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(TimingsPnpActivity.this);
		builder.setTitle(R.string.select_scene);
		builder.setItems(occ_scenes, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    	
				Globals.need_sync_files = true;
				for(int i=0; i<64; i++) {
					try {
						if (Globals.l_timings_pnp[i].n_scene >= 0)
							continue;
						Globals.l_timings_pnp[i].days = 0;
						Globals.l_timings_pnp[i].enabled = true;
						// The plain dialog index equals the combined scene numbering because no
						// scene is hidden in this dialog.
						Globals.l_timings_pnp[i].n_scene = which;
						Globals.l_timings_pnp[i].hour = 0;
						Globals.l_timings_pnp[i].min = 0;
						if(!Globals.chronothermostats.contains(Globals.l_timings_pnp[i]))
							data.add(Globals.l_timings_pnp[i]);
					} catch (Exception e) {
						Globals.l_timings_pnp[i] = new Timing_pnp();
						Globals.l_timings_pnp[i].days = 0;
						Globals.l_timings_pnp[i].enabled = true;
						Globals.l_timings_pnp[i].n_scene = which;
						Globals.l_timings_pnp[i].hour = 0;
						Globals.l_timings_pnp[i].min = 0;
						if(!Globals.chronothermostats.contains(Globals.l_timings_pnp[i]))
							data.add(Globals.l_timings_pnp[i]);
						for(int j=i+1; j<64; j++) {
							Globals.l_timings_pnp[j] = new Timing_pnp();
							Globals.l_timings_pnp[j].days = -1;
							Globals.l_timings_pnp[j].enabled = true;
							Globals.l_timings_pnp[j].n_scene = -1;
							Globals.l_timings_pnp[j].hour = -1;
							Globals.l_timings_pnp[j].min = -1;
						}

					}
						break;
				}
				adapter.notifyDataSetChanged();		
			}    
		});
		AlertDialog alert = builder.create();
		 
		alert.show();
	}

}
