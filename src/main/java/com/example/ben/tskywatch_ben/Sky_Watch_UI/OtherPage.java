/*
 * Shows one sports activity in a single content frame. onCreate reads six string extras from the
 * launching intent and passes them to call_sport_detail with showMap false, so the summary
 * fragment appears first. The summary's Map button calls call_sport_detail again with the same six
 * values and showMap true, which puts an Act_map_info fragment into the same frame. The toolbar's
 * up arrow closes the activity.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.ben.tskywatch_ben.Act_map_info;
import com.example.ben.tskywatch_ben.R;

/**
 * One activity of the sports list: its summary, or its GPX track on the map. The extras "file",
 * "type", "cal", "km", "time" and "day" come from Sport_swipe_adapter.
 */
public class OtherPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the toolbar and other_content_frame are looked up
        // inside it.
        setContentView(R.layout.activity_other_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.other_toolbar);
        toolbar.setTitle(getString(R.string.Callaway_back));
        // The toolbar becomes the action bar here, so the up-arrow setting on the next line
        // applies to it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // getStringExtra gives null for a missing extra, and that null goes unchanged into the
        // fragment.
        call_sport_detail(intent.getStringExtra("file"), intent.getStringExtra("type"),
                intent.getStringExtra("cal"), intent.getStringExtra("km"),
                intent.getStringExtra("time"), intent.getStringExtra("day"), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports; finish pops this activity off the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** showMap false: the summary; true: the track on the map (Act_map_info). */
    public void call_sport_detail(String file, String type, String cal, String km, String time,
                                  String day, boolean showMap) {
        Fragment fragment;
        if (showMap) {
            // Act_map_info takes its values and this activity through a setter, not through an
            // argument Bundle.
            Act_map_info act_map_info = new Act_map_info();
            act_map_info.setAct_map_info(file, type, this, cal, km, time, day);
            fragment = act_map_info;
        } else {
            fragment = Sport_summary.newInstance(file, type, cal, km, time, day);
        }

        // replace drops whatever fragment is in the frame, and there is no addToBackStack, so
        // after the switch Back leaves the activity instead of going back to the summary.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.other_content_frame, fragment);
        fragmentTransaction.commit();
    }
}
