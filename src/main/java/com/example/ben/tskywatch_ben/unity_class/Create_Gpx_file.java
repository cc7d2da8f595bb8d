package com.example.ben.tskywatch_ben.unity_class;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The phone's GPX files: one app folder per user and sport, <filesDir>/<user>/<actType>/<file>,
 * where actType is the Act_Type word ("Running", "Cycling", ...).
 */
public class Create_Gpx_file {

    public static File getFile(Context ctx, String user, String actType, String file) {
        return new File(new File(new File(ctx.getFilesDir(), user), actType), file);
    }

    public static boolean fileExist(Context ctx, String file, String actType, String user) {
        return getFile(ctx, user, actType, file).isFile();
    }

    /** Writes the GPX text (UTF-8), replacing a file of the same name. */
    public void create_act_gpx_file(Context ctx, String file, String text, String actType, String user) {
        File gpx = getFile(ctx, user, actType, file);
        gpx.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(gpx)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            // a part-written file would pass fileExist
            gpx.delete();
        }
    }

    public void deleteExist(Context ctx, String user, String file, String actType) {
        File gpx = getFile(ctx, user, actType, file);
        if (gpx.exists() && !gpx.delete()) {
            Log.e("Create_Gpx_file", "cannot delete " + gpx.getPath());
        }
    }
}
