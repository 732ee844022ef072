/*
 * Builds TempletInfo entries by scanning each subdirectory of musicpath under external storage and
 * SAX-parsing that directory's music.config. It also writes such a file back for one entry.
 * Parsing works through an android.sax element tree whose listeners write into the instance fields
 * musicInfo and musicInfoList. get resets the list on each call, and the listeners fill it as
 * elements end. set is independent of parsing: it builds the XML as a string and overwrites the
 * file in the folder named after the entry's id.
 */
package com.minenix.helper;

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
 * Reads and writes music.config XML files, one per subdirectory of musicpath on external storage.
 */
public class GetLocalMusicHelper {

	/**
	 * Entry currently being parsed; created at each <musicinfo> start and filled by the id and
	 * name listeners.
	 */
	private TempletInfo musicInfo = null;
	private List<TempletInfo> musicInfoList = new ArrayList<TempletInfo>();

	private static final String SDcard = "/minenix/.nomedia/js/"; // SD卡上存放地址

	public static final String musicpath = SDcard + "/v1/musics/";

	/**
	 * Returns null when the directory is missing or empty. Each call reads the entries anew.
	 */
	public List<TempletInfo> get() {
		musicInfoList = new ArrayList<TempletInfo>();
		File file = new File(Environment.getExternalStorageDirectory(),musicpath);
		if (!file.exists() || !file.isDirectory()
				|| file.listFiles().length <= 0) {
			return null;
		}
		File[] dirs = file.listFiles();
		if(dirs!=null){
			for(int i=0;i<dirs.length;i++){
				if(dirs[i].isDirectory()){
					try{
						// Only music.config directly inside each subdirectory is read; plain files
						// in musicpath are skipped by the isDirectory check.
						File fp = new File(file.getAbsoluteFile()+"/"+dirs[i].getName()+"/music.config");
						if(fp.exists()){
							InputStream inputstream = new FileInputStream(fp);
							try{
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser saxParser = factory.newSAXParser();
							XMLReader xmlReader = saxParser.getXMLReader();
							// A fresh element tree is built per file, but its listeners write to
							// this object's shared fields, so entries from all files accumulate in
							// one list.
							xmlReader.setContentHandler(this.getRootElement().getContentHandler());
							xmlReader.parse(new InputSource(inputstream));	   
							}finally{
								inputstream.close();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// Can be empty when no subdirectory has a music.config.
			return musicInfoList;
		}
		return null;
	}

	private RootElement getRootElement() {
		RootElement rootElement = new RootElement("musicinfos");
		Element musicinfoElement = rootElement.getChild("musicinfo");

		musicinfoElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Each <musicinfo> start creates a new entry, and its end appends it. A file with
				// two <musicinfo> elements therefore adds two entries.
				musicInfo = new TempletInfo();
			}
		});

		musicinfoElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				musicInfoList.add(musicInfo);
			}
		});

		Element musicidElement = musicinfoElement.getChild("id");
		musicidElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Integer.parseInt throws on non-numeric text; the exception escapes parse and is
				// caught in get.
				musicInfo.id = Integer.parseInt(body);
			}
		});

		Element musicnameElement = musicinfoElement.getChild("name");
		musicnameElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				musicInfo.name = body;
			}
		});

		return rootElement;
	}
	
	/**
	 * Overwrites <musicpath>/<id>/music.config. The id folder must already exist, or
	 * FileNotFoundException is printed and nothing is written.
	 */
	public void set(TempletInfo musicinfo){
		File sdpath = new File(Environment.getExternalStorageDirectory(),musicpath);
		// The target folder is named by the entry's id, matching how get locates files by
		// subdirectory.
		File fp = new File(sdpath.getAbsoluteFile()+"/"+musicinfo.id+"/music.config");
		
		try{
			if(fp.exists()){
				fp.delete();
			}
			FileOutputStream outstream;
			outstream = new FileOutputStream(fp);
			try{
			// escape markup characters so the name cannot break the XML
			String escapedName = String.valueOf(musicinfo.name)
					.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<musicinfos>\n"+
		            "<musicinfo>\n"+
		            "<id>"+musicinfo.id+"</id>\n"+
		            "<name>"+escapedName+"</name>\n"+
		            "</musicinfo>\n"+
		            "</musicinfos>";
			// getBytes uses the platform default charset and EncodingUtils decodes those bytes as
			// UTF-8. The text round-trips unchanged when the default is UTF-8, as it is on
			// Android.
			String encodeStr = EncodingUtils.getString(content.getBytes(),"UTF-8");
			byte[] bs = encodeStr.getBytes();		 
			outstream.write(bs);
			}finally{
				outstream.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
