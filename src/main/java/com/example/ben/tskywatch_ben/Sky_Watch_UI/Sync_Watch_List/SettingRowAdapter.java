/*
 * Supplies a ListView with title/value rows. The row count comes from titles, and each row shows
 * the entries at the same index in both arrays. getItem returns the value, so a tap handler can
 * look up what the row shows. Both arrays are held as passed in, not copied, so a caller's later
 * changes to values show on the next redraw.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.R;

/**
 * Plain title/value rows (item_sync_info) for the User and System pages. values needs at least
 * as many entries as titles.
 */
class SettingRowAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] titles;
    private final String[] values;

    SettingRowAdapter(Context context, String[] titles, String[] values) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Only titles sets the count. Example: 5 titles with 4 values make getView and getItem
        // throw ArrayIndexOutOfBoundsException for row 4.
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one; otherwise item_sync_info is inflated
        // with attach false, because the ListView adds the row to itself.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_sync_info, parent, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.list_value)).setText(values[position]);
        return view;
    }
}
