/*
 * Scans each subdirectory of the music folder on external storage for a music.config XML file,
 * parses it with android.sax listeners into TempletInfo objects, and can write such a file back
 * for one entry. get() replaces musicInfoList, then the listeners built by getRootElement create
 * musicInfo for each entry and append it to the list. Those two fields are therefore state shared
 * between get() and the parse callbacks, and two get() calls running at once on one instance would
 * share them. set() writes the same element layout that the listeners read.
 */
package com.minenix.utils;

import android.os.Environment;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.minenix.model.TempletInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads and writes music.config files, one per subdirectory of musicpath on external storage.
 */
public class GetLocalMusic {
    private static final String SDcard = "/minenix/.nomedia/js";
    /**
     * musicpath starts with a slash but is passed as the child in new File(parent, child), which
     * joins the two, so files land under the external storage directory.
     */
    public static final String musicpath = SDcard + "/v1/musics/";

    private TempletInfo musicInfo = null;
    private List<TempletInfo> musicInfoList = new ArrayList<TempletInfo>();

    /**
     * Returns null when the music folder is missing, is not a directory, or is empty. Otherwise it
     * returns the list, which is empty if no subdirectory holds a readable config.
     */
    public List<TempletInfo> get() {

        File themeFile = new File(Environment.getExternalStorageDirectory(), musicpath);//读取本地音乐路径
        List<TempletInfo> list = null;
        musicInfoList = new ArrayList<TempletInfo>();
        //解析本地音乐包里面的配置文件
        if (themeFile.exists() && themeFile.isDirectory() && themeFile.listFiles().length > 0) {
            File[] fs = themeFile.listFiles();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    // Plain files in the music folder are skipped; only subdirectories are checked
                    // for a config.
                    if (fs[i].isDirectory()) {//如果有子目录
                        try {
                            File xml = new File(themeFile.getAbsoluteFile() + "/" + fs[i].getName() + "/music.config");//名字是固定的，解析xml
                            if (xml.exists()) {
                                InputStream inputStream = new FileInputStream(xml);
                                try {
                                    SAXParserFactory factory = SAXParserFactory.newInstance();
                                    SAXParser parser = factory.newSAXParser();
                                    XMLReader reader = parser.getXMLReader();
                                    // A fresh RootElement and set of listeners is built for each
                                    // file, but they all write into the same musicInfo and
                                    // musicInfoList fields.
                                    reader.setContentHandler(getRootElement().getContentHandler());
                                    // One file may hold several musicinfo elements, and each one
                                    // is appended, so a file with two entries adds two items.
                                    reader.parse(new InputSource(inputStream));
                                } finally {
                                    inputStream.close();
                                }
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Set only here, so a non-empty folder always yields a list, even an empty one.
                list = musicInfoList;
            }
        }
        return list;
    }

    private RootElement getRootElement() {
        RootElement rootElement = new RootElement("musicinfos");
        Element musicinfoElement = rootElement.getChild("musicinfo");
        musicinfoElement.setStartElementListener(new StartElementListener() {
                                                     @Override
                                                     public void start(Attributes attributes) {
                                                         // A new object for each musicinfo start, so every
                                                         // list entry is a separate instance.
                                                         musicInfo = new TempletInfo();
                                                     }
                                                 }
        );
        musicinfoElement.setEndElementListener(new EndElementListener() {
                                                   @Override
                                                   public void end() {
                                                       // Appended even when id or name was missing, in
                                                       // which case those fields keep their defaults.
                                                       musicInfoList.add(musicInfo);
                                                   }
                                               }
        );
        Element id = musicinfoElement.getChild("id");
        id.setEndTextElementListener(new EndTextElementListener() {
                                         @Override
                                         public void end(String body) {
                                             // parseInt accepts no surrounding whitespace, so text
                                             // such as " 5 " throws, and the catch in get() skips
                                             // the rest of that file.
                                             musicInfo.id = Integer.parseInt(body);
                                         }
                                     }
        );
        Element name = musicinfoElement.getChild("name");
        name.setEndTextElementListener(new EndTextElementListener() {
                                           @Override
                                           public void end(String body) {
                                               musicInfo.name = body;
                                           }
                                       }
        );
        return rootElement;
    }

    /**
     * Writes to musicpath/<id>/music.config. If that id folder does not exist, FileOutputStream
     * throws FileNotFoundException, which is printed, and nothing is written.
     */
    public void set(TempletInfo musicInfo) {
        File themeFile = new File(Environment.getExternalStorageDirectory(), musicpath);
        File xml = new File(themeFile.getAbsoluteFile() + "/" + musicInfo.id + "/music.config");

        FileOutputStream outputStream;
        try {
            if (xml.exists()) {
                xml.delete();
            }
            outputStream = new FileOutputStream(xml);
            // Same element layout that getRootElement reads, so get() reads the entry back; for
            // example id 7 and name A<B are written as <id>7</id> and <name>A&lt;B</name>. A null
            // name makes escapeXml return null, which concatenation turns into the text "null".
            String musicInfoStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<musicinfos>\n" + "<musicinfo>\n" + "<id>" + escapeXml(String.valueOf(musicInfo.id))
                    + "</id>\n" + "<name>" + escapeXml(musicInfo.name) + "</name>\n"
                    + "</musicinfo>\n" + "</musicinfos>";
            // On Android the default charset is UTF-8, so this round trip leaves the text
            // unchanged and the bytes written are UTF-8, matching the declared encoding.
            musicInfoStr = EncodingUtils.getString(musicInfoStr.getBytes(), "UTF-8");//编码转换
            byte[] musicInfoByte = musicInfoStr.getBytes();
            try {
                outputStream.write(musicInfoByte);
            } finally {
                // Closing in finally releases the file even if write throws; the IOException is
                // still caught by the outer handler.
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 转义XML特殊字符，保证配置文件能被正确解析
    private static String escapeXml(String text) {
        // Returns null rather than throwing, so a null name reaches the concatenation in set()
        // unchanged.
        if (text == null) {
            return null;
        }
        // & must be replaced first, since replacing it after < would turn "&lt;" into "&amp;lt;".
        // For example, "R&B" is written as "R&amp;B" and the parser reads it back as "R&B". Quotes
        // need no escaping in element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
