/*
 * Reads and writes the on-disk records of downloaded themes and music. getTemplate walks each
 * numbered folder under the themes directory, cleans the JavaScript-like summary.js inside and
 * maps its template object to a TempletInfo; saveSummary writes that same parenthesised literal,
 * so the two must agree on format. The music methods only look at folder names and marker files,
 * taking each folder name as the numeric id.
 */
package com.minenix.helper;

import android.util.Log;

import com.google.gson.Gson;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.TabInfo;
import com.minenix.model.TempletInfo;
import com.minenix.utils.common.CloseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class LocalTemplateHelper {

    /**
     * Returns null, never an empty list, when the themes directory is missing or empty or when no
     * folder yields a template, so callers must check for null. A folder whose summary.js fails to
     * parse, lacks a template object or has a non-numeric name is skipped by the inner catch.
     */
    public static List<TempletInfo> getTemplate() {
        File file = new File(FilePathHelper.getPath4Themes());
        List<TempletInfo> list = new ArrayList<TempletInfo>();
        if (!file.exists() || !file.isDirectory() || !(file.listFiles().length > 0)) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null)
            return null;
        InputStream fis =null;
        BufferedReader br = null;
        try {

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    File fileData = new File(file.getAbsoluteFile() + "/" + files[i].getName() + "/summary.js");
                    if (!fileData.exists()) {
                        continue;
                    }
                    // Closes the previous folder's reader and stream before opening the next one;
                    // the finally block only closes the last pair.
                    CloseUtils.close(br);
                    CloseUtils.close(fis);
                    fis = new FileInputStream(fileData);
                    br = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer sb = new StringBuffer();
                    String str = null;
                    // Lines are joined with no separator, so the text of a comment runs straight
                    // into the next line's code.
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                    }
                    String content = sb.toString();
                    Log.i("LocalTemplateUtils", "content : " + content);
                    // Drops each '//' and the run of characters after it up to a quote, caret,
                    // space, slash or closing brace; with the lines joined, that stop character is
                    // what ends a removed comment.
                    Pattern pattern = Pattern.compile("//[^'^ ^/}]*");
                    Matcher matcher = pattern.matcher(content);
                    content = matcher.replaceAll("");//remove single line annotation
                    Log.i("LocalTemplateUtils", "content2 : " + content);
                    // Strips the first and last characters, the parentheses that saveSummary wraps
                    // around the object; the text is assumed to end with ')'.
                    if (content.startsWith("(")) {
                        content = content.substring(1, content.length() - 1);
                    }
                    // Removes a trailing comma before a closing brace, e.g. "{a:1, }" becomes
                    // "{a:1}".
                    content = content.replaceAll(",\\s*\\}", "}");
                    Log.i("LocalTemplateUtils", "content3 : " + content);
                    try {
                        JSONObject result = new JSONObject(content);
                        JSONObject jTemplet = result.optJSONObject("template");
                        Gson gson = new Gson();
                        TempletInfo theme = gson.fromJson(jTemplet.toString(), TempletInfo.class);
                        theme.setId(Integer.parseInt(files[i].getName()));
                        list.add(theme);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(br);
            CloseUtils.close(fis);
        }
        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Writes a summary.js that getTemplate can read back: the template object wrapped in
     * parentheses, with unquoted keys, single-quoted ver and title, photo limits fixed at 8,
     * edit_type 1, no dynamic elements and the item's music id. Write failures are only printed,
     * so the file may be missing or partial.
     */
    public static void saveSummary(File file, DownLoadThemeItem item){
        String templetStr = "({template : {" +
                "ver : '" + item.getVer() + "'," +
                "title : '" + item.getName() + "'," +
                "max_photos_num : 8," +
                "min_photos_num: 8," +
                "edit_type:1," +
                "dynamic_elements : []," +
                "audio_id:" + item.getMusicId() +
                "}})";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            String data = EncodingUtils.getString(templetStr.getBytes(), "UTF-8");
            fos.write(data.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fos);
        }
    }

    /**
     * Adds an entry only for folders that hold both music.config and logo.png, with the folder
     * name as id; a non-numeric name throws NumberFormatException out of this method. Returns an
     * empty list, not null, when the directory is absent.
     */
    public static List<TabInfo> getDownloadedMusicInfo() {
        List<TabInfo> list = new ArrayList<TabInfo>();
        String musicPath = FilePathHelper.getPath4Musics();
        File fileDir = new File(musicPath);
        String[] filelist = null;
        if (fileDir.isDirectory()) {
            filelist = fileDir.list();
            for (int i = 0; i < filelist.length; i++) {
                File musicConfig = new File(fileDir.getAbsolutePath() + File.separator + filelist[i], "music.config");
                if (musicConfig.exists()) {
                    File logo = new File(fileDir.getAbsolutePath() + File.separator + filelist[i], "logo.png");
                    if (logo.exists()) {
                        TabInfo item = new TabInfo();
                        item.setId(Integer.parseInt(filelist[i]));
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unlike getDownloadedMusicInfo, this counts every subdirectory whether or not its files are
     * present.
     */
    public static List<Integer> getDownloadedMusicId() {
        List<Integer> list = new ArrayList<Integer>();
        File file = new File(FilePathHelper.getPath4Musics());
        if (!file.exists() || !file.isDirectory() || !(file.listFiles().length > 0)) {
            return list;
        }
        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                list.add(Integer.parseInt(files[i].getName()));
            }
        }
        return list;
    }
}
