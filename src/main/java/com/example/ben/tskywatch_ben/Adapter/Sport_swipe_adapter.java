/*
 * Shows the sports list, one row per TSKYSportData, in a RecyclerView whose rows can be swiped
 * open. onBindViewHolder fills a row from data: the sport label comes from sportName, the date is
 * split out of the packed order number, and golf rows also show their name. The click listeners
 * are attached once, when a holder is created, and look up the row's current position only when
 * the tap happens. A tap on a row passes the item to openSport, which reads the stored activity
 * from SQLite through MainActivity's helper and starts OtherPage with those values. The Delete
 * button passes the position to MainActivity.delSport.
 */
package com.example.ben.tskywatch_ben.Adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.Adapter.swipe.interfaces.SwipeAdapterInterface;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.TSKYSportData;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.Watch_Data.Act_Data_List;
import com.example.ben.tskywatch_ben.MainActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.OtherPage;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.ArrayList;

/**
 * Rows of the sports list: sport, date (from order = yyyymmdd) and, for golf, the round's name.
 * A tap on an activity row opens its summary; the row's Delete button asks MainActivity to delete
 * it on the watch and the phone. Positions are those of TSKYSportData.sportDatas.
 */
public class Sport_swipe_adapter extends RecyclerView.Adapter<Sport_swipe_adapter.SportViewHolder>
        implements SwipeAdapterInterface {

    /**
     * The host activity supplies strings, the database helper and delSport, and it starts
     * OtherPage.
     */
    private MainActivity ctx;
    /**
     * The adapter keeps the caller's list rather than a copy, so the caller must call
     * notifyDatasetChanged after it changes the list.
     */
    private ArrayList<TSKYSportData> data;

    public Sport_swipe_adapter(MainActivity ctx, ArrayList<TSKYSportData> data) {
        this.ctx = ctx;
        this.data = data;
    }

    static class SportViewHolder extends RecyclerView.ViewHolder {
        TextView text_type;
        TextView text_date;
        TextView text_name;
        Button button_delete;

        SportViewHolder(View itemView) {
            super(itemView);
            text_type = (TextView) itemView.findViewById(R.id.item_sport_type);
            text_date = (TextView) itemView.findViewById(R.id.item_sport_date);
            text_name = (TextView) itemView.findViewById(R.id.item_sport_name);
            button_delete = (Button) itemView.findViewById(R.id.item_sport_delete);
        }
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_sport, parent, false);
        final SportViewHolder holder = new SportViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at creation, because the holder is
                // recycled and rows move. NO_POSITION is returned when the row has been removed or
                // is waiting for a layout, and the tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openSport(data.get(position));
                }
            }
        });

        holder.button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Only the index goes to delSport, so it must still match the position in the
                    // list this adapter shows.
                    ctx.delSport(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SportViewHolder holder, int position) {
        TSKYSportData item = data.get(position);

        holder.text_type.setText(sportName(item.sport_type));
        // Splits the packed number: order 12340506 gives 12340506 / 10000 = 1234, 12340506 / 100 %
        // 100 = 5 and 12340506 % 100 = 6, which prints as 1234/05/06.
        holder.text_date.setText(String.format("%04d/%02d/%02d",
                item.order / 10000, item.order / 100 % 100, item.order % 100));

        // Golf rows are type 10 and above. GONE must be set on every other row because a recycled
        // holder may still have a golf row's name visible.
        if (item.sport_type >= 10) {
            holder.text_name.setText(item.file_src);
            holder.text_name.setVisibility(View.VISIBLE);
        } else {
            holder.text_name.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each row uses the same swipe layout id, whatever its position.
        return R.id.item_sport_swipe;
    }

    @Override
    public void notifyDatasetChanged() {
        // Makes the swipe interface's method call RecyclerView's full refresh.
        notifyDataSetChanged();
    }

    /**
     * Types 0 to 4 each get their own label. Every other value, golf's 10 included, falls to the
     * default and shows the golf label.
     */
    private String sportName(int sport_type) {
        switch (sport_type) {
            case 0:
                return ctx.getString(R.string.sport_running);
            case 1:
                return ctx.getString(R.string.sport_cycling);
            case 2:
                return ctx.getString(R.string.sport_swimming);
            case 3:
                return ctx.getString(R.string.sport_jogging);
            case 4:
                return ctx.getString(R.string.sport_triathlon);
            default:
                return ctx.getString(R.string.sport_golf);
        }
    }

    /** Golf rounds have no summary page; activities open OtherPage with their stored values. */
    private void openSport(TSKYSportData item) {
        if (item.sport_type >= 10) {
            return;
        }

        // The record is found by the current user's index and the row's file name.
        Act_Data_List act = ctx.sql_table_function.Get_Act_Info(ctx.helper,
                String.valueOf(cla_user.User_Index), item.file_src);

        // The stored year, month and day are text, so each must hold digits or Integer.valueOf
        // throws NumberFormatException.
        String day = String.format("%04d/%02d/%02d", Integer.valueOf(act.getDb_data_y()),
                Integer.valueOf(act.getDb_data_m()), Integer.valueOf(act.getDb_data_d()));

        Intent intent = new Intent();
        intent.setClass(ctx, OtherPage.class);
        intent.putExtra("file", act.getFile_name());
        intent.putExtra("type", act.getAct_type());
        intent.putExtra("cal", act.getTotal_calories());
        intent.putExtra("km", act.getTotal_distance());
        intent.putExtra("time", act.getTotal_time());
        intent.putExtra("day", day);
        ctx.startActivity(intent);
    }
}
