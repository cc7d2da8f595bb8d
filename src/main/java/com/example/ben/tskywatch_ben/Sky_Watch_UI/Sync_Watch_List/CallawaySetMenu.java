/*
 * Builds a five-row settings menu and sends each tap to a SyncPage method. onCreateView refills
 * settingList through addRow and gives it to an anonymous BaseAdapter that inflates or reuses row
 * views. An item click listener then maps the row position to onUser, onBike, onSystem, onAbout or
 * onSports on the hosting activity. The switch depends on the rows being added in that same order.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.Adapter.ListData.Setting_List;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;

import java.util.ArrayList;

/**
 * Settings menu: rows 0..4 User, Bike, System, About, Sports open the matching SyncPage page.
 */
public class CallawaySetMenu extends Fragment {

    /**
     * Kept as a field that the adapter reads live through getCount and getItem; it is cleared at
     * the start of each onCreateView.
     */
    private final ArrayList<Setting_List> settingList = new ArrayList<Setting_List>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_menu, container, false);

        // Without this clear, coming back to the fragment would append a second set of five rows.
        settingList.clear();
        addRow(R.string.set_menu_user, R.drawable.set_icon_user);
        addRow(R.string.set_menu_bike, R.drawable.set_icon_bike);
        addRow(R.string.set_menu_system, R.drawable.set_icon_system);
        addRow(R.string.set_menu_about, R.drawable.set_icon_about);
        addRow(R.string.set_menu_sports, R.drawable.set_icon_sports);

        ListView listView = (ListView) rootView.findViewById(R.id.set_menu_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return settingList.size();
            }

            @Override
            public Setting_List getItem(int position) {
                return settingList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id; the click listener uses only the position.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is reused when the list recycles a row, and both title and icon are
                // set every time, so a recycled row never keeps old content.
                View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_set_menu_item, parent, false);
                ((TextView) view.findViewById(R.id.set_menu_title)).setText(getItem(position).get_title());
                ((ImageView) view.findViewById(R.id.set_menu_icon)).setImageResource(getItem(position).get_image_icon());
                return view;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast needs SyncPage as the host activity.
                SyncPage syncPage = (SyncPage) getActivity();
                // Positions follow the addRow order above; any position outside 0..4 matches no
                // case and does nothing.
                switch (position) {
                    case 0:
                        syncPage.onUser();
                        break;
                    case 1:
                        syncPage.onBike();
                        break;
                    case 2:
                        syncPage.onSystem();
                        break;
                    case 3:
                        syncPage.onAbout();
                        break;
                    case 4:
                        syncPage.onSports();
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * getString needs the fragment to be attached, which holds while onCreateView runs.
     */
    private void addRow(int titleId, int iconId) {
        Setting_List row = new Setting_List();
        row.set_title(getString(titleId));
        row.set_image_icon(iconId);
        settingList.add(row);
    }
}
