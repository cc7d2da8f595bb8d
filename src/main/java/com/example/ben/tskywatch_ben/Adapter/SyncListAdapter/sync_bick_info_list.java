/*
 * Turns a list of title entries plus a parallel array of value strings into list rows. Each row
 * shows the entry's title beside the value at the same position, and rows 0, 5 and 10 get header
 * colors. The row count and the items come from the list, so the value array must be at least as
 * long as the list.
 */
package com.example.ben.tskywatch_ben.Adapter.SyncListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.Adapter.ListData.sync_watch_info;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Setting_File_User;
import com.example.ben.tskywatch_ben.R;

import java.util.ArrayList;

public class sync_bick_info_list extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<sync_watch_info> myList = new ArrayList<sync_watch_info>();
    Context context;

    String[] txt_value;

    Setting_File_User setting_file_user;

    /**
     * Keeps a reference to the caller's list rather than a copy, replacing the empty initial list,
     * so later edits to that list appear after notifyDataSetChanged.
     */
    public sync_bick_info_list(Context c, ArrayList<sync_watch_info> title, String[] value) {
        myList = title;
        this.context = c;
        txt_value = value;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public sync_watch_info getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_sync_info, parent, false);

        sync_bick_info_list.MyViewHolder mViewHolder = new sync_bick_info_list.MyViewHolder(view);
        sync_watch_info currentListData = getItem(position);
        mViewHolder.tvTitle.setText(currentListData.getUser_title());
        // Indexes the value array by row position; if the array is shorter than the list this
        // throws ArrayIndexOutOfBoundsException, e.g. 12 titles with 11 values fails at row 11.
        mViewHolder.tvValue.setText(txt_value[position]);
        // Section header rows
        if(position==0|| position==5 || position==10 ){
            // Each call inflates a fresh view, so these colors reach only rows 0, 5 and 10, and
            // every other row keeps the layout's default colors.
            view.setBackgroundColor(Color.parseColor("#3D91C6"));
            mViewHolder.tvTitle.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.tvValue.setTextColor(Color.parseColor("#ffffff"));
        }

        return view;
    }

    private class MyViewHolder {
        TextView tvTitle, tvValue;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.list_title);
            tvValue = (TextView) item.findViewById(R.id.list_value);
        }
    }
}
