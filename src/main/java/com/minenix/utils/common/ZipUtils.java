/*
 * Packs files and directories into a zip archive and unpacks an archive into a directory. Both
 * doZip variants open a ZipOutputStream in the field zipOut and pass each root to handleDir.
 * handleDir walks the tree recursively and names each entry by cutting a fixed-length prefix off
 * the absolute path. That prefix is the root's parent, so every entry starts with the root's own
 * name. handleDir writes through the field and reuses the shared buf and readedBytes, so one
 * instance must not build two archives at once.
 */
package com.minenix.utils.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip utility
 */
public class ZipUtils {
	/**
	 * Opened by each doZip call, written by handleDir, and closed in doZip's finally.
	 */
	private ZipOutputStream zipOut;
	private int readedBytes;
	/**
	 * Sized once in the constructor; setBufSize changes only the static size, not this array.
	 */
	private byte[] buf;
	
	/**
	 * 压缩时使用的缓存大小
	 * */
	private static int bufSize;

	
	/**
	 * 使用默认buffersize
	 */
	public ZipUtils() {
		// 8*128 gives a 1024-byte buffer.
		this(8*128);
	}

	/**
	 * 可以指定buffersize
	 * 
	 * @param bufSize 默认缓存大小
	 */
	public ZipUtils(int bufSize) {
		// bufSize is static, so a later instance changes the value every instance sees, though
		// each keeps its own buf.
		ZipUtils.bufSize = bufSize;
		buf = new byte[ZipUtils.bufSize];
	}

	/**
	 * 强制压缩方法 把文件夹aDirectory压缩成toDir+/aDirectory.zip
	 * 
	 * @param aDirectory
	 *            要压缩的文件夹路径
	 * @param toDir
	 *            要输出的压缩后的文件路径
	 */
	public void doZip(String aDirectory, String toDir) {

		File zipDir = new File(aDirectory);
	
		String zipFileName = zipDir.getName() + ".zip";
		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;
		try {
			
			// toDir is joined without a separator, so it must end with one: "/out/" and directory
			// "data" give "/out/data.zip".
			fileOut = new FileOutputStream(toDir+zipFileName);
			bufOut = new BufferedOutputStream(fileOut);
			zipOut = new ZipOutputStream(bufOut);
			// 要读取的文件(或者文件夹)的父目录,条目名从父目录之后开始,这样会包含文件夹aDirectory的名字
			String zipRootDir = zipDir.getAbsoluteFile().getParent();
			// getParent is null only for a filesystem root, and then the whole path becomes the
			// prefix.
			if (zipRootDir == null) {
				zipRootDir = zipDir.getAbsolutePath();
			}
			
			// prefixLen is measured on the absolute parent and cut from getAbsolutePath, so a
			// relative aDirectory also works. For "/a/b/data/x.txt" the prefix "/a/b/" is 5 characters,
			// leaving the entry "data/x.txt".
			if (zipRootDir.endsWith("/") || zipRootDir.endsWith("\\")) {
				// 父目录已以分隔符结尾,直接截去父目录
				handleDir(zipDir, zipOut, zipRootDir.length());
			} else {
				// 这边+1,是为了同时截去父目录后的分隔符
				handleDir(zipDir, zipOut, zipRootDir.length() + 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// zipOut is closed first so it finishes the archive before the streams beneath it
			// close.
			CloseUtils.close(zipOut);
			CloseUtils.close(bufOut);
			CloseUtils.close(fileOut);
		}
	}

	public void doZip(String[] aFiles, String toDir, String aZipFileName) {

		String zipFileName = aZipFileName;
		File file = new File(toDir + zipFileName);
		// Any existing archive is deleted first, even when aFiles is null and nothing new is
		// written.
		if(file.exists()){
			file.delete();
		}
		
		if (aFiles == null)
			return;
		try {
			int length = aFiles.length;
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toDir + zipFileName)));

			for (int i = 0; i < length; i++) {
				File file4Zip = new File(aFiles[i]);
				// 要读取的文件(或者文件夹)的父目录,条目名从父目录之后开始
				String zipRootDir = file4Zip.getAbsoluteFile().getParent();
				if (zipRootDir == null) {
					zipRootDir = file4Zip.getAbsolutePath();
				}
				if (zipRootDir.endsWith("/") || zipRootDir.endsWith("\\")) {
					// 父目录已以分隔符结尾,直接截去父目录
					handleDir(file4Zip, zipOut, zipRootDir.length());
				} else {
					handleDir(file4Zip, zipOut, zipRootDir.length() + 1);
				}
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (zipOut != null) {
					zipOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleDir(File dir, ZipOutputStream zipOut, int prefixLen) {

		File[] files;

		// A root that is a plain file gets a single entry named after the file alone.
		if (dir.isFile()) {
			// 物理层压缩时,检测到实际为文件的话直接压缩成zip文件了
			FileInputStream fileIn2 = null;
			if (dir.exists()) {
				try {
					fileIn2 = new FileInputStream(dir);
					// 条目名为绝对路径去掉前prefixLen个字符
					this.zipOut.putNextEntry(new ZipEntry(dir.getAbsolutePath().substring(prefixLen)));
					while ((readedBytes = fileIn2.read(buf)) > 0) {
						this.zipOut.write(buf, 0, readedBytes);
					}
					this.zipOut.closeEntry();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CloseUtils.close(fileIn2);
				}
			}
		} else {
			// 物理层压缩时,检测到实际为文件夹的话就需要遍历
			files = dir.listFiles();

			// 空目录不写入
			if (files == null || files.length == 0) {
				return;
			}

			try {
				// The trailing "/" marks this as a directory entry.
				this.zipOut.putNextEntry(new ZipEntry(dir.getAbsolutePath().substring(prefixLen) + "/"));
				this.zipOut.closeEntry();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// zip策略：遍历文件列表中如果是文件夹就继续遍历压缩，如果是文件就打包对应的zipentry
			for (File child : files) {
				if (child.isDirectory()) {
					handleDir(child, this.zipOut, prefixLen);
				} else {
					if (child.exists()) {
						FileInputStream fileIn2 = null;
						try {
							fileIn2 = new FileInputStream(child);
							this.zipOut.putNextEntry(new ZipEntry(child.getAbsolutePath().substring(prefixLen)));
							while ((readedBytes = fileIn2.read(buf)) > 0) {
								this.zipOut.write(buf, 0, readedBytes);
							}
							this.zipOut.closeEntry();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							CloseUtils.close(fileIn2);
						}
					}
				}
			}
		}
	}

	public void unZip(String unZipfileName, String toDir) throws IOException {

		ZipEntry zipEntry;
		FileInputStream fis = null;
		FileOutputStream fileOut = null;
		ZipInputStream zipIn = null;
		BufferedInputStream bis = null;

		byte[] buffer = new byte[1024];
		try {
			fis = new FileInputStream(unZipfileName);
			bis = new BufferedInputStream(fis);
			zipIn = new ZipInputStream(bis);
			// The separator is appended so that a sibling such as "/out2" does not pass a prefix
			// test against "/out".
			String basePath = new File(toDir == null ? "" : toDir).getCanonicalPath() + File.separator;

			while ((zipEntry = zipIn.getNextEntry()) != null) {
				File file = new File(toDir, zipEntry.getName());
				// 跳过解压后会落到目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {

					// 获取文件的父文件夹,zip中不一定有对应的目录条目
					File parentDirectory = file.getParentFile();

					// Archives need not carry directory entries, so each file's parent is created
					// here.
					if (!parentDirectory.exists())
						parentDirectory.mkdirs();

					fileOut = null;
					try {
						fileOut = new FileOutputStream(file);
						int cnt;
						// zipIn.read returns data only up to the end of the current entry.
						while ((cnt = zipIn.read(buffer)) > 0) {
							fileOut.write(buffer, 0, cnt);
						}
					} finally {
						CloseUtils.close(fileOut);
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is printed and then rethrown to the caller.
			throw e;
		}

		finally {
			if (zipIn != null) {
				try {
					zipIn.closeEntry();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					zipIn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			CloseUtils.close(bis);
			CloseUtils.close(fis);
		}
		return;
	}

	public void setBufSize(int bufSize) {
		ZipUtils.bufSize = bufSize;
	}

	/**
	 * Sample run: builds archive.zip from two files and a directory. A path that does not exist is
	 * neither a file nor a listable directory, so handleDir adds nothing for it.
	 */
	public static void main(String[] args) throws Exception {
		ZipUtils zip = new ZipUtils();

		String[] str = { "/Users/sampleuser/Documents/workspaceother/volley/hollo.txt",
				"/Users/sampleuser/Documents/workspaceother/volley/src/", "/Users/sampleuser/Documents/workspaceother/volley/hello.txt" };
		zip.doZip(str, "/Users/sampleuser/Documents/workspaceother/", "archive.zip");
	}

}
