/*
 * Downloads a file over HTTP GET into a folder, can unzip it, and reports progress as one percent
 * value through a listener. Progress is mapped into a range given by a starting percent and a
 * span, so a caller can chain several downloads into one progress bar. readSummary turns a
 * template settings script into a TempletInfo by removing comments, outer parentheses and trailing
 * commas, then reading the "template" object with Gson.
 */
package com.minenix.helper;

import com.google.gson.Gson;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.TempletInfo;
import com.minenix.utils.common.FileUtils;
import com.minenix.utils.common.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Progress is percent plus this download's share of percentSpan. With percent 10 and
     * percentSpan 80, half the bytes gives 50. -1 reports failure, and only then are the tempZip
     * paths deleted.
     */
    public static boolean download(String url, String folderName, String fileName, boolean zipFlag, String dstPath, int percent, int percentSpan,
                                   OnDownloadChangeListener onDownloadChangeListener, String... tempZip) {

        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            URL templateUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) templateUrl.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();
            // Any status other than 200 reports -1 and deletes the tempZip paths before any file
            // is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onDownloadChangeListener.onChangeDownLoad(-1);
                deleteFile(tempZip);
                return false;
            }
            // getContentLength returns -1 when the server sends no length; then only the final
            // progress value is reported.
            int totalLength = conn.getContentLength();
            File floder = new File(folderName);
            floder.mkdirs();

            File file = new File(folderName, fileName);
            file.createNewFile();

            // 2.2 down load
            inputStream = new BufferedInputStream(conn.getInputStream());

            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] data = new byte[8192];
            int count;
            int nowLength = 0;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
                outputStream.flush();
                nowLength += count;
                // The long cast keeps nowLength * percentSpan from overflowing int on large
                // files.
                if (totalLength > 0) {
                    int per = (int) ((long) nowLength * percentSpan / totalLength) + percent;
                    onDownloadChangeListener.onChangeDownLoad(per);
                }
            }
            // The archive is unpacked into dstPath and then deleted; with percent 10 and
            // percentSpan 80 the final report becomes 91 instead of 90, marking that unpacking has
            // finished.
            if (zipFlag) {
                ZipUtils zipUtils = new ZipUtils();
                zipUtils.unZip(file.getAbsolutePath(), dstPath);
                FileUtils.delete(file);
                percentSpan++;
            }
            onDownloadChangeListener.onChangeDownLoad(percentSpan + percent);

        } catch (Exception e) {
            e.printStackTrace();
            onDownloadChangeListener.onChangeDownLoad(-1);
            deleteFile(tempZip);
            return false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static TempletInfo readSummary(DownLoadThemeItem downLoadTemplateItem) {
        return readSummary(downLoadTemplateItem.getSettings());

    }

    public static TempletInfo readSummary(String example) {
        // Removes // and what follows it up to a quote, space, caret, slash or closing brace, so
        // line comments in the settings do not break JSON parsing.
        Pattern pattern = Pattern.compile("//[^'^ ^/}]*");
        example = example.replaceAll(pattern.pattern(), "");
        TempletInfo templateItem = null;
        // A body wrapped as (...) loses its first and last characters.
        if (example.startsWith("("))
            example = example.substring(1, example.length() - 1);
        // Commas before a closing brace are removed, so {a:1,} parses.
        example = example.replaceAll(",\\s*\\}", "}");
        if ("".equals(example)) {
            return null;
        }
        // If the "template" key is missing, templateObj is null, the exception is caught and null
        // is returned.
        try {
            JSONObject exampleObj = new JSONObject(example);

            JSONObject templateObj = exampleObj.optJSONObject("template");
            Gson gson = new Gson();
            templateItem = gson.fromJson(templateObj.toString(),
                    TempletInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateItem;
    }

    private static void deleteFile(String... delPath) {
        for (int i = 0; i < delPath.length; i++) {
            // A varargs call with no paths passes an empty array, so nothing is deleted.
            FileUtils.delete(delPath[i]);
        }
    }

    public interface OnDownloadChangeListener {
        void onChangeDownLoad(int percent);
    }
}
