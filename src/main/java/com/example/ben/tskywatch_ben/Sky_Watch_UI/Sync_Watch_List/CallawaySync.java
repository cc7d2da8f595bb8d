/*
 * Offers two choices after a watch is bound: Sync calls SyncPage.onSync and Skip calls
 * SyncPage.onSkip on the hosting activity. The fragment holds no state of its own.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;

/**
 * Shown by SyncPage "Sync" right after binding: sync the watch now or skip to the menu.
 */
public class CallawaySync extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync, container, false);

        // The cast runs at click time, so the host must be a SyncPage at that moment.
        rootView.findViewById(R.id.sync_button_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SyncPage) getActivity()).onSync();
            }
        });

        rootView.findViewById(R.id.sync_button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SyncPage) getActivity()).onSkip();
            }
        });

        return rootView;
    }
}
