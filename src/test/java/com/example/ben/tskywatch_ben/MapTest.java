/*
 * Checks the activity summary page and its map. A run is either put on the watch and downloaded,
 * or saved straight to the phone. Tapping the Running row of the sports list then opens OtherPage.
 * The test reads the summary texts, taps through to the map fragment, and inspects its track and
 * the AMap it drew on, reached through reflection. polylines searches the AMap object's fields for
 * the drawn segments.
 */
package com.example.ben.tskywatch_ben;

import android.view.View;

import com.amap.api.interfaces.IPolyline;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.OtherPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An activity's summary and its track on the map. */
public class MapTest extends SportsBase {

    /**
     * Four points, so the map must draw three segments between neighbouring points.
     */
    private static final double[][] POINTS = {{48.85, 2.35}, {48.851, 2.352}, {48.853, 2.351}, {48.854, 2.355}};

    private static View content(OtherPage page) {
        pass(200);
        return page.findViewById(R.id.other_content_frame);
    }

    private static OtherPage open(MainActivity main, String row) {
        assertTrue(row(main, row).performClick());
        return follow(main, OtherPage.class);
    }

    @Test
    public void aDownloadedActivityShowsItsSummaryAndItsTrackOnTheMap() throws Exception {
        ann();
        final String run = Y + "0314_0730.GPX";
        watch.addActivity(run, 0, YEAR, 3, 14, 7, 30, 60, 3723, 5200f, 512.5f, Watch.gpx(POINTS, Y + "-03-14T07:30:00Z"));
        final MainActivity main = openSports();
        ok(syncPrompt(main));
        // The download counts as done once the GPX file exists on the phone in the Running folder.
        await(60, "the downloaded run", () -> gpxFile("Running", run).exists());

        OtherPage page = open(main, "Running");
        View summary = content(page);
        // The record's numbers come out as: 3723 s = 1 h 2 min 3 s gives "1:02:03", 5200 gives
        // "5.20 km", and 512.5 gives "512.5 kcal".
        assertEquals(Arrays.asList("Running", Y + "/03/14", "512.5 kcal", "5.20 km", "1:02:03"), Arrays.asList(
                text(summary, R.id.summary_type), text(summary, R.id.summary_day), text(summary, R.id.summary_cal),
                text(summary, R.id.summary_km), text(summary, R.id.summary_time)));

        click(page, R.id.summary_button_map);
        pass(300);
        Act_map_info map = (Act_map_info) page.getSupportFragmentManager().findFragmentById(R.id.other_content_frame);
        List<LatLng> track = ReflectionHelpers.getField(map, "location");
        AMap aMap = ReflectionHelpers.getField(map, "aMap");
        assertEquals(POINTS.length, track.size());
        for (int i = 0; i < POINTS.length; i++) {   // outside China the converter keeps GPS values
            assertEquals(POINTS[i][0], track.get(i).latitude, 1e-6);
            assertEquals(POINTS[i][1], track.get(i).longitude, 1e-6);
        }
        // one segment per pair of points (the map keeps them to about a micro-degree)
        List<IPolyline> lines = polylines(aMap);
        // n points give n-1 segments, here 4 points and 3 lines, and line i joins points i and
        // i+1.
        assertEquals(track.size() - 1, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            List<LatLng> ends = lines.get(i).getPoints();
            assertEquals(2, ends.size());
            for (int k = 0; k < 2; k++) {
                assertEquals(track.get(i + k).latitude, ends.get(k).latitude, 1e-5);
                assertEquals(track.get(i + k).longitude, ends.get(k).longitude, 1e-5);
            }
        }
        // The camera centres on the first track point, to within 1e-4 degrees.
        assertEquals(track.get(0).latitude, aMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(track.get(0).longitude, aMap.getCameraPosition().target.longitude, 1e-4);

        click(page, R.id.button_map_back);
        // Back returns to the summary, which shows the same distance again.
        assertEquals("5.20 km", text(content(page), R.id.summary_km));
    }

    @Test
    public void aBrokenAndAMissingTrackFileEachShowTheirMessage() {
        ann();
        String run = Y + "0314_0730.GPX";
        // The stored GPX text stops in the middle of an attribute, so reading it fails and the
        // page shows file_broken.
        keep(Watch.activityRecord(run, 0, YEAR, 3, 14, 7, 30, 0, 600, 1000f, 50f), "<gpx><trk><trkpt lat=\"48");
        MainActivity main = openSports();
        OtherPage page = open(main, "Running");
        content(page);

        click(page, R.id.summary_button_map);
        pass(300);
        assertEquals(page.getString(R.string.file_broken), ShadowToast.getTextOfLatestToast());

        click(page, R.id.button_map_back);
        content(page);
        // Deleting the file then gives the missing-track case, which must show no_trace.
        assertTrue(gpxFile("Running", run).delete());
        click(page, R.id.summary_button_map);
        pass(300);
        assertEquals(page.getString(R.string.no_trace), ShadowToast.getTextOfLatestToast());
    }

    /** The polylines on the map. AMap keeps its overlays inside, so look for the collection holding them. */
    private static List<IPolyline> polylines(Object from) throws IllegalAccessException {
        // Breadth-first search over object fields, one depth level at a time, at most six levels
        // down from the map.
        List<Object> level = Collections.singletonList(from);
        // Compared by identity, so every object is visited once, even when equals would match two;
        // reference cycles also end here.
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        for (int depth = 0; depth < 6 && !level.isEmpty(); depth++) {
            List<Object> next = new ArrayList<>();
            for (Object object : level) {
                if (object == null || seen.put(object, true) != null) {
                    continue;
                }
                // A collection holding any polyline ends the search with all of its polylines;
                // otherwise its items join the next level.
                if (object instanceof Collection) {
                    Collection<?> items = (Collection<?>) object;
                    List<IPolyline> lines = new ArrayList<>();
                    for (Object item : items) {
                        if (item instanceof IPolyline) {
                            lines.add((IPolyline) item);
                        }
                    }
                    if (!lines.isEmpty()) {
                        return lines;
                    }
                    next.addAll(items);
                    continue;
                }
                // Only com.amap objects are opened, so the walk stays inside the map library
                // rather than spreading through platform and JDK objects.
                if (!object.getClass().getName().startsWith("com.amap.")) {
                    continue;
                }
                // Climbs the class chain while classes stay in com.amap, taking every non-static
                // reference field; primitive fields cannot hold a polyline.
                for (Class<?> c = object.getClass(); c.getName().startsWith("com.amap."); c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                            field.setAccessible(true);
                            next.add(field.get(object));
                        }
                    }
                }
            }
            level = next;
        }
        // Nothing found within six levels gives an empty list, which then fails the test's segment
        // count.
        return Collections.emptyList();
    }
}
