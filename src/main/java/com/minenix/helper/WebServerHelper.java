package com.minenix.helper;

import fi.iki.elonen.SimpleWebServer;
import fi.iki.elonen.util.ServerRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebServerHelper {
    public static void startServer() {
        List<File> rootDirs = new ArrayList<File>();
        rootDirs.add(new File(FilePathHelper.getRootPath() + "/v1/").getAbsoluteFile());
        ServerRunner.executeInstance(new SimpleWebServer("127.0.0.1", 48080, rootDirs, false, null));
    }
}
