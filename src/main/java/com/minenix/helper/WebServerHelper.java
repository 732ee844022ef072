package com.minenix.helper;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebServerHelper {
    public static void startServer() {
        List<File> rootDirs = new ArrayList<File>();
        rootDirs.add(new File(FilePathHelper.getRootPath() + "/v1/").getAbsoluteFile());
        // Started directly: ServerRunner waits on System.in on the calling (UI) thread, and exits
        // the process when the port is taken.
        try {
            new SimpleWebServer("127.0.0.1", 48080, rootDirs, false, null).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
