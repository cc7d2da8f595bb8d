/*
 * Shows one recorded activity's GPS track on an AMap 2D map inside OtherPage. setAct_map_info must
 * run before the view is built. onCreateView then has Get_user_GPX_File parse the track and shows
 * a toast when there are no points or the file is broken. Otherwise load_amap converts each point,
 * centres the camera on the first one and draws red segments between neighbours. The fragment's
 * lifecycle is forwarded to the MapView, and the back button returns the stored values to
 * OtherPage.
 */
package com.example.ben.tskywatch_ben;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;
import com.example.ben.tskywatch_ben.Resolve_GPX.Get_user_GPX_File;
import com.example.ben.tskywatch_ben.Resolve_GPX.gpx_file_info;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.OtherPage;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Act_map_info extends Fragment {

    Context context ;
    String file_name;
    String act_type;
    String act_total_cal;
    String act_total_km;
    String act_total_time;
    String act_day;
    /**
     * Parsed track points in file order, replaced wholesale by load_gpx_file; a list of exactly
     * one entry with fileBroken set means an unreadable file, not a one-point track.
     */
    ArrayList<gpx_file_info> gpx_file_info = new ArrayList<gpx_file_info>();

    private OtherPage mActivity;
    private AMap aMap;
    private MapView mapView;
    private ArrayList<LatLng> location = new ArrayList<LatLng>();



    /**
     * Only file_name and act_type are used to load the track; the other values are passed back
     * unchanged by onBackClick.
     */
    public void setAct_map_info(String file_name_txt, String act_type_txt, Context context, String act_cal,
            String act_km, String act_time, String actday){
        this.file_name = file_name_txt;
        this.act_type = act_type_txt;
        this.context = context;
        this.act_total_cal = act_cal;
        this.act_total_km = act_km;
        this.act_total_time = act_time;
        this.act_day = actday;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_act_map_info_amap, container, false);
        // The cast ties this fragment to an OtherPage host; any other activity throws
        // ClassCastException here.
        mActivity = (OtherPage) getActivity();

        //load map
        mapView = (MapView) rootView.findViewById(R.id.amap);
        rootView.findViewById(R.id.button_map_back).setOnClickListener(onBackClick);
        // The saved state must reach the MapView through onCreate before getMap is used; the
        // lifecycle overrides below keep forwarding to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();


        // Loading comes before the checks and load_amap because both read the list it fills;
        // file_name and act_type come from setAct_map_info.
        load_gpx_file(file_name,act_type);

        if(gpx_file_info.size()==0){

            Toast.makeText(getActivity(), getString(R.string.no_trace), Toast.LENGTH_LONG).show();
        }else if(gpx_file_info.size()==1 && gpx_file_info.get(0).fileBroken){

            Toast.makeText(getActivity(), getString(R.string.file_broken), Toast.LENGTH_LONG).show();
        }else{

            // The first point's time is split at T, then at Z: for yyyy-MM-ddTHH:mm:ssZ,
            // get_start1[0] holds HH:mm:ss; a time without T throws
            // ArrayIndexOutOfBoundsException.
            String start_time =gpx_file_info.get(0).gettime();
            String[] get_start = start_time.split("T");
            String[] get_start1 = get_start[1].split("Z");
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        }




        load_amap();
        return rootView;
    }

    // The MapView gets the fragment's life, so the map pauses, keeps its state and frees itself.
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }



    private void load_amap() {

        // Nothing to draw when there is no track or the only entry is a broken file
        if(gpx_file_info.size()==0){
            return;
        }else {

            if(gpx_file_info.size()==1){
                if(gpx_file_info.get(0).fileBroken){
                    return;
                }
            }
        }



        // Every point is converted from GPS coordinates before drawing; the raw value is only
        // logged. A view made again draws the track anew.
        location.clear();
        for(int i=0;i<gpx_file_info.size();i++) {
            Log.e("ben_test_location", String.valueOf(new LatLng(gpx_file_info.get(i).getLat(), gpx_file_info.get(i).getLot())));
            location.add(chang_location(gpx_file_info.get(i).getLat(), gpx_file_info.get(i).getLot()));
        }


        aMap.moveCamera(CameraUpdateFactory.newLatLng(location.get(0)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));


        // One segment per pair of neighbouring points: 4 points give 3 polylines (0-1, 1-2, 2-3);
        // a single point gives none, though the camera has already moved to it.
        int draw_amount = location.size() -1;
        for(int ii=0;ii<draw_amount;ii++){

            aMap.addPolyline(new PolylineOptions().
                    add(location.get(ii), location.get(ii+1)).
                    color(Color.RED));
        }




    }

    private void load_gpx_file(String file_name, String act_type) {


        Get_user_GPX_File get_user_gpx_file = new Get_user_GPX_File();

        // The user name comes from the static cla_user.User_Name, not from setAct_map_info.
        gpx_file_info=get_user_gpx_file.Resolve_user_gpx(getActivity(),cla_user.User_Name, act_type,file_name);

    }

    /**
     * A new converter is made for each point; it reads the point as GPS coordinates and returns it
     * in the map's own coordinate system.
     */
    private LatLng chang_location(double lat, double lot) {
        CoordinateConverter converter  = new CoordinateConverter();
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        LatLng sourceLatLng = new LatLng(lat,lot);
        converter.coord(sourceLatLng);
// 执行转换操作
        return converter.convert();
    }




    private View.OnClickListener onBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Goes back to the detail view through the host activity with the same file and
            // summary values; this screen always passes false as the last argument.
            mActivity.call_sport_detail(file_name, act_type, act_total_cal, act_total_km, act_total_time,
                    act_day, false);

        }
    };





}
