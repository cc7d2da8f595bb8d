/*
 * Shows one activity's summary inside OtherPage and lets the user switch to its map. newInstance
 * packs the six strings into the argument Bundle. onCreateView reads them back to fill five text
 * views, with the distance divided by 1000, and wires the Map button to
 * OtherPage.call_sport_detail with showMap true. Because the values live in the fragment
 * arguments, the framework keeps them when it recreates the fragment.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.R;

/**
 * OtherPage's summary of one activity: sport, day, calories, distance (stored in metres, shown in
 * km) and time, with a Map button that shows the track.
 */
public class Sport_summary extends Fragment {

    public static Sport_summary newInstance(String file, String type, String cal, String km,
                                            String time, String day) {
        // These keys match the extras OtherPage reads, so the same names run through the intent,
        // the arguments and back into call_sport_detail.
        Bundle args = new Bundle();
        args.putString("file", file);
        args.putString("type", type);
        args.putString("cal", cal);
        args.putString("km", km);
        args.putString("time", time);
        args.putString("day", day);

        Sport_summary fragment = new Sport_summary();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sport_summary, container, false);

        // final so the click listener below can still read it after onCreateView returns. For km
        // "5230", the summary format receives 5230 / 1000 = 5.23f.
        final Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.summary_type)).setText(args.getString("type"));
        ((TextView) rootView.findViewById(R.id.summary_day)).setText(args.getString("day"));
        ((TextView) rootView.findViewById(R.id.summary_cal)).setText(
                getString(R.string.summary_cal_value, args.getString("cal")));
        ((TextView) rootView.findViewById(R.id.summary_km)).setText(
                getString(R.string.summary_km_value, Float.parseFloat(args.getString("km")) / 1000f));
        ((TextView) rootView.findViewById(R.id.summary_time)).setText(args.getString("time"));

        // The cast needs OtherPage as the host activity. The map fragment then replaces this one
        // in the same frame.
        rootView.findViewById(R.id.summary_button_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OtherPage) getActivity()).call_sport_detail(args.getString("file"), args.getString("type"),
                        args.getString("cal"), args.getString("km"), args.getString("time"),
                        args.getString("day"), true);
            }
        });

        return rootView;
    }
}
