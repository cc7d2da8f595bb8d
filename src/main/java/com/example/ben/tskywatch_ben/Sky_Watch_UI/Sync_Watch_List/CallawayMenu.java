/*
 * A main-menu fragment whose four buttons each pass a fixed action code to
 * MainActivity.menuPageAction on the hosting activity. One MenuClick class carries the code, so a
 * new button needs only a view id and a code.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ben.tskywatch_ben.MainActivity;
import com.example.ben.tskywatch_ben.R;

/**
 * The main menu of MainActivity "menu_page". Each button passes its action to
 * MainActivity.menuPageAction: 4 sports list, 1 steps, 2 settings, 3 bind a watch.
 */
public class CallawayMenu extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // The codes do not follow button order (sports 4, steps 1, settings 2, bind 3), and they
        // must match what menuPageAction expects.
        rootView.findViewById(R.id.menu_button_sports).setOnClickListener(new MenuClick(4));
        rootView.findViewById(R.id.menu_button_steps).setOnClickListener(new MenuClick(1));
        rootView.findViewById(R.id.menu_button_settings).setOnClickListener(new MenuClick(2));
        rootView.findViewById(R.id.menu_button_bind).setOnClickListener(new MenuClick(3));

        return rootView;
    }

    /**
     * This is an inner class so onClick can call the fragment's getActivity when the click
     * happens, not when the listener is created.
     */
    private class MenuClick implements View.OnClickListener {

        private final int action;

        MenuClick(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).menuPageAction(action);
        }
    }
}
