/*
 * Builds the face list from a text asset, one face per accepted line. For each face it also
 * records the tip text against the drawable name in the shared faceMap. A caller sets up the list
 * with loadConfigFile before reading getFaceInfos.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.content.Context;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情列表, read from an asset of lines "fileName,tip" (e.g. "f_smile,[微笑]"; '#' starts a
 * comment). fileName names the face's drawable; tip is the text put into a message, and
 * ApplicationContext.faceMap maps it back to the file name.
 */
public class FaceList {

    private static final String TAG = "FaceList";

    private int delBtnPicResId;

    private List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();

    public void setDelBtnPicResId(int resId) {
        this.delBtnPicResId = resId;
    }

    public List<FaceInfo> getFaceInfos() {
        return faceInfos;
    }

    public boolean loadConfigFile(Context context, String assetName) {
        // Clears only this list. Entries already put in ApplicationContext.faceMap by an earlier
        // load are not removed.
        faceInfos.clear();
        BufferedReader reader = null;
        try {
            // Reads the asset as UTF-8 so that the non-ASCII tip text decodes correctly.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int comma = line.indexOf(',');
                // Skips blank lines, '#' lines and lines with no comma before their text. For
                // example, "f_smile" has comma -1 and ",x" has comma 0, so both are dropped.
                if (line.length() == 0 || line.startsWith("#") || comma <= 0) {
                    continue;
                }
                FaceInfo faceInfo = new FaceInfo();
                faceInfo.m_strFileName = line.substring(0, comma).trim();
                // Takes everything after the first comma, so a tip may itself contain commas, as
                // in "a,b,c" giving the tip "b,c".
                faceInfo.m_strTip = line.substring(comma + 1).trim();
                // getIdentifier returns 0 when no drawable has that name, so a face with a
                // misspelt file name is still added, with resource id 0.
                faceInfo.m_nResId = context.getResources().getIdentifier(faceInfo.m_strFileName,
                        "drawable", context.getPackageName());
                faceInfos.add(faceInfo);
                ApplicationContext.faceMap.put(faceInfo.m_strTip, faceInfo.m_strFileName);
            }
            // Returns true when the asset was read, even if every line was skipped and the list is
            // empty.
            return true;
        } catch (IOException e) {
            // Faces read before the error stay in the list and in faceMap, so a false result can
            // still leave partial data.
            Logger.e(TAG, "loadConfigFile " + assetName + ": " + e);
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
