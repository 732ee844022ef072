/*
 * Builds the list of locally installed templates and writes each template's config file. get()
 * looks at every subfolder of the external-storage theme folder and parses its templet.config XML
 * with an android.sax handler from getRootElement(). That handler's listeners fill the templetInfo
 * and templetInfoList fields, so these fields hold the parse state and get() resets the list
 * first. The result is sorted newest-first by time, with ties broken by ascending id. set() writes
 * one entry in the same XML shape that get() reads back.
 */
package com.minenix.utils;

import android.os.Environment;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import com.minenix.model.TempletInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetLocalTemplet {
	private static final String SDcard = "/minenix/.nomedia/js";
	public static final String themepath = SDcard + "/v1/themes/";
	/**
	 * Entry being built between the start and end of one templetinfo element; the child listeners
	 * write into it, so they rely on the start listener having run first.
	 */
	private TempletInfo templetInfo = null;
	/**
	 * Gathers entries from every config file read during one get() call, and may hold several
	 * entries from a single file.
	 */
	private List<TempletInfo> templetInfoList = new ArrayList<TempletInfo>();

	
	/**
	 * 得到带有TempletInfo模板列表
	 * @return
	 */
	public  List<TempletInfo> get() {
		// Starts a new list so that repeated calls do not keep entries from earlier scans.
		templetInfoList = new ArrayList<TempletInfo>();
		// The folder resolves under external storage as <storage>/minenix/.nomedia/js/v1/themes/,
		// and each template sits in its own subfolder.
		File cacheFolder = new File(Environment.getExternalStorageDirectory(), themepath);
		
		// A missing folder, a plain file or an empty folder makes get() return null rather than an
		// empty list.
		if (cacheFolder.exists() && cacheFolder.isDirectory()) {
			int count = cacheFolder.listFiles().length;
			if(count > 0){
			 
			File[] fs = cacheFolder.listFiles();  
			if(fs != null){
				for(int i=0;i<fs.length;i++){  
			         if(fs[i].isDirectory()){  
			        	 try {
			        		 // Each template's config is expected at
			        		 // <themes>/<subfolder>/templet.config, and subfolders without one are
			        		 // skipped.
			        		 File file = new File(cacheFolder.getAbsoluteFile() + "/" + (fs[i].getName()) + "/"+ "templet.config");
				        	 if(file.exists()){
				        		 InputStream inputStream = new FileInputStream(file);
				        		 try {
				        		 SAXParserFactory factory = SAXParserFactory.newInstance();
				        		 SAXParser parser = factory.newSAXParser();
				        		 XMLReader reader = parser.getXMLReader();
				        		 // 不解析外部实体
				        		 reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        		 reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				        		 // Each file gets a new handler, but all of them append to the
				        		 // same templetInfoList.
				        		 reader.setContentHandler(getRootElement().getContentHandler());
				        		 reader.parse(new InputSource(inputStream));
				        		 } finally {
				        		 inputStream.close();
				        		 }
				        	 }
						} catch (Exception e) {
							// A bad file is reported and the scan goes on; entries completed
							// before the error in that file stay in the list.
							e.printStackTrace();
						}
			         }  
			     }
			
			 if(templetInfoList != null){
				 Collections.sort(templetInfoList, new Comparator<TempletInfo>() {   
					    @Override 
					    public int compare(TempletInfo arg0, TempletInfo arg1) {   
					    	int num = 0;
					    	if(arg0!= null&&arg1!=null){
					    		// Each time must be a decimal long, otherwise
					    		// NumberFormatException escapes from the sort and from get(). For
					    		// example, times "200" and "100" give diff = -100, which returns
					    		// -1, so the later time sorts first.
					    		Long m = Long.parseLong(arg0.time);
					    		Long n = Long.parseLong(arg1.time);
					    		Long diff = n - m;
					    		
					    		if(diff == 0){
					    			int id0 = arg0.id;
						    		int id1 = arg1.id;
						    		// With equal times, ids 3 and 5 give -2, so id 3 comes first.
						    		num = id0 - id1;
					    		}else
					    		num =  diff > 0 ? 1 : -1;
					    	}
					    	return num;   
					    } 
					});
				 Log.i("GetLocalTemplet", "-------" + templetInfoList);
				 return templetInfoList;
			 }
			}
			}
		}
		return null;
	}

	/**
	 * 封装一个RootElement对象返回，以便于解析方法解析模板文件
	 * 
	 * @return
	 */
	private RootElement getRootElement() {
		// Only a document whose root is templetinfos is read; templetinfo elements under any other
		// root are ignored.
		RootElement rootElement = new RootElement("templetinfos");
		Element templetinfo = rootElement.getChild("templetinfo");

		templetinfo.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				templetInfo = new TempletInfo();
			}
		});

		templetinfo.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				templetInfoList.add(templetInfo);
			}
		});
		
		Element id = templetinfo.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Non-integer id text throws here, which stops the parse of this file and leaves
				// out the current entry.
				templetInfo.id = Integer.parseInt(body);
			}
		});
		
		Element name = templetinfo.getChild("name");
		name.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				templetInfo.name = body;
			}
		});
		Element time = templetinfo.getChild("time");
		time.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Time is stored as text and only parsed as a long during sorting.
				templetInfo.time = body;
			}
		});
		
		return rootElement;
	}
	
	/**
	 * 写入模板的配置文件
	 * @param templetInfo
	 */
	public void  set(TempletInfo templetInfo){
		File folder = new File(Environment.getExternalStorageDirectory(), themepath);
		// The folder is named after the id, so set() and get() agree only when the subfolder name
		// equals the id. If that folder does not exist, FileOutputStream throws
		// FileNotFoundException, which is printed, and nothing is written.
		File filecf = new File(folder.getAbsoluteFile() + "/" + templetInfo.id + "/"+ "templet.config");
		try {
			if(filecf.exists()){
				filecf.delete();
			}
			FileOutputStream os = new FileOutputStream(filecf);
			// The name is escaped for XML; the other values are inserted as they are.
			String strshow = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<templetinfos>\n"+
					"<templetinfo>\n<id>"+(templetInfo.id)+"</id>\n<name>"+escapeXml(templetInfo.name)+"</name>\n" +
							"<time>"+(templetInfo.time)+"</time>\n</templetinfo>\n</templetinfos>";
			String result = null;
			// Encodes with the default charset and decodes as UTF-8; when the default is UTF-8,
			// the bytes written equal strshow's own encoding.
			result = EncodingUtils.getString(strshow.getBytes(),"UTF-8");
			byte[] buttext = result.getBytes(); 
			try {
				os.write(buttext);
				os.flush();
			} finally {
				os.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// Replacing & first keeps the later entities from being escaped twice, for example "a<b&c"
		// becomes "a&lt;b&amp;c". A null name is returned as null and so is written as the text
		// "null".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
		
	
}
