package com.minenix.utils.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This utility class provides methods for manipulating files and directories to extend the methods of class {@link File} .
 */
public class FileUtils {

	/**
	 * @return The current status of the external storage
	 */
	public static boolean isSDCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * See {@link File#exists()}
	 */
	public static boolean exists(File target) {
		return (target == null) ? false : target.exists();
	}

	public static boolean mkdirs(File target) {
		return (target == null) ? false : target.mkdirs();
	}

	/**
	 * See {@link File#delete()}
	 */
	public static boolean delete(File target) {
		return delete(target, true);
	}

	/**
	 * delete target
	 * 
	 * @param withDownloadFiles
	 *            是否要删除子文件
	 */
	public static boolean delete(File target, boolean withDownloadFiles) {
		// A target that is neither a file nor a directory, such as a missing path, gives false.
		boolean res = false;
		// 1.如果是文件直接删掉
		if (target.isFile()) {
			res = target.delete();
			// 2.如果是文件夹,讨论清空文件夹或者删除整个文件夹
		} else if (target.isDirectory()) {
			// 2.1就是简单的删除自己
			if (!withDownloadFiles) {
				res = target.delete();
				// 2.2删除自己并遍历删除所有子文件
			} else {

				File[] files = target.listFiles();
				for (File file : files) {
					// 过滤文件夹自带的无用文件 表征自己和上级的文件
					if (file.getName().equals(".") || file.getName().equals(".."))
						continue;
					// Stops at the first child that can't be deleted and returns false; the
					// directory and the remaining children stay.
					boolean tempRes = delete(file, true);
					if (!tempRes)
						return res;
				}
				res = target.delete();
			}
		}
		return res;
	}

	/**
	 * 清空自己的子内容，不删除自己
	 * 
	 * @param target
	 *            要清空的目录
	 * @return 是否清空成功 注意：如果目录下有文件删除失败，则后续的就不再删除，且返回false
	 */
	public static boolean clearFiles(File target) {
		// Only files are deleted; subdirectories stay, emptied. An empty directory gives true, a
		// missing target false.
		boolean res = false;
		// 1.如果是文件直接删掉
		if (target.isFile()) {
			res = target.delete();
			// 2.如果是文件夹,逐个清空子内容
		} else if (target.isDirectory()) {

			File[] files = target.listFiles();
			boolean tempRes = true;
			for (File file : files) {
				// 过滤文件夹自带的无用文件 表征自己和上级的文件
				if (file.getName().equals(".") || file.getName().equals(".."))
					continue;
				// After the first failure the loop keeps running but clears nothing more, so the
				// result stays false.
				if (tempRes) {
					tempRes = clearFiles(file);
				}
			}
			res = tempRes;

		}
		return res;
	}
	
	public static boolean clearCache(Context context){
		// The cache directory itself is removed along with its contents.
		return delete(context.getCacheDir());
	}

	public static boolean delete(String aPath) {
		return delete(new File(aPath));
	}

	public static boolean copy(String srcPath, String targetPath) {
		return ((null != srcPath) && (null != targetPath)) ? copy(new File(srcPath), new File(targetPath)) : false;
	}

	public static boolean copy(File srcFile, File targetFile) {
		return copy(srcFile, targetFile, true);
	}

	/**
	 * Copy the source {@link File} to target {@link File}, supporting both files and directories.
	 * 目标已存在时只有isCopyFolderAsParentForDirectory为true才覆盖（文件）或合并（目录）
	 */
	public static boolean copy(File srcFile, File targetFile, boolean isCopyFolderAsParentForDirectory) {
		// Source file: copied to a missing target, with its parent created; over an existing file
		// only when the flag is true; onto an existing directory, false. Source directory: a
		// missing target is created and filled; an existing directory is merged only when the flag
		// is true; an existing file gives false.
		if ((srcFile == null) || (targetFile == null)) {
			return false;
		}
		if (!srcFile.exists()) {
			return false;// 源文件不存在
		}
		if (srcFile.isFile()) {
			if (!targetFile.exists()) {
				return scopyFile2File(srcFile, targetFile, true);
			} else if (targetFile.isDirectory()) {
				// 目标是已存在的目录，不拷贝
				return false;
			} else if (targetFile.isFile()) {
				// 目标要拷贝到的是文件，覆盖
				if (isCopyFolderAsParentForDirectory) {
					return scopyFile2File(srcFile, targetFile, false);
				} else {
					return false;
				}
			}
		} else if (srcFile.isDirectory()) {
			if (!targetFile.exists()) {
				// 目标目录不存在，新建后拷贝
				return scopyDir2Dir(srcFile, targetFile, true);
			} else if (!isCopyFolderAsParentForDirectory) {
				return false;
			}
			if (targetFile.isFile()) {
				// 目标是已存在的文件，不拷贝
				return false;
			} else if (targetFile.isDirectory()) {
				// 目录合并
				return scopyDir2Dir(srcFile, targetFile, false);
			}
		}

		return false;
	}

	/**
	 * Copy the source file to the target file, overwriting an existing target file.
	 */
	public static boolean copyFile2File(File sFile, File tFile) throws IOException {
		return copyFile2File(sFile, tFile, true);
	}

	/**
	 * Copy the source file to the target file; an existing target file is only overwritten if isCopyFolderAsParentForDirectory is true.
	 */
	public static boolean copyFile2File(File srcFile, File targetFile, boolean isCopyFolderAsParentForDirectory) throws IOException {
		if ((srcFile == null) || (targetFile == null)) {
			return false;
		}
		if (!srcFile.exists()) {
			return false;// 源文件不存在
		}
		if (!srcFile.isFile()) {
			return false;// 源文件不是一个文件
		}
		// The target's parent isn't created here; a missing parent makes FileOutputStream throw.
		if (!targetFile.exists()) {
			return icopyFile2File(srcFile, targetFile);
		} else if (!isCopyFolderAsParentForDirectory && targetFile.isDirectory()) {
			// 目标是已存在的目录，不拷贝
			return false;
		} else if (targetFile.isFile()) {
			// 目标要拷贝到的是文件，覆盖
			if (isCopyFolderAsParentForDirectory) {
				return icopyFile2File(srcFile, targetFile);
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Copies src to dest and flushes the output before closing.
	 * 
	 * @throws IOException
	 */
	public static boolean icopyFile2File(File src, File dest, boolean isCheckParent) throws IOException {
		if (isCheckParent) {
			// 确保目标文件的父目录存在
			File parentFile = dest.getParentFile();
			if (!parentFile.exists() && !parentFile.mkdirs()) {
				return false;
			}
		}

		// Failures from here on throw rather than return false; both streams are closed in finally
		// either way.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			IOUtils.copy(fis, fos);
			fos.flush();
		} finally {
			CloseUtils.close(fis);
			CloseUtils.close(fos);
		}
		return true;
	}

	public static boolean icopyFile2File(File srcFile, File targetFile) throws IOException {
		return icopyFile2File(srcFile, targetFile, false);
	}

	/**
	 * See {@link #icopyFile2File(File, File, boolean)}
	 */
	public static boolean scopyFile2File(File src, File dest) {
		return scopyFile2File(src, dest, true);
	}

	/**
	 * Same as {@link #icopyFile2File(File, File, boolean)}, but returns false instead of throwing.
	 */
	public static boolean scopyFile2File(File srcFile, File targetFile, boolean isCheckParent) {
		boolean res = false;
		try {
			res = icopyFile2File(srcFile, targetFile, isCheckParent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * See {@link #scopyDir2Dir(File, File, boolean)}
	 */
	public static boolean scopyDir2Dir(File srcDir, File targetDir) {
		return scopyDir2Dir(srcDir, targetDir, true);
	}

	/**
	 * See {@link #icopyDir2Dir(File, File, boolean)}
	 */
	public static boolean scopyDir2Dir(File srcDir, File targetDir, boolean isCheck) {
		boolean res = false;
		try {
			res = icopyDir2Dir(srcDir, targetDir, isCheck);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * copy the contents of the source dir into the target dir.
	 */
	public static boolean icopyDir2Dir(File srcFile, File targetDir) throws IOException {
		return icopyDir2Dir(srcFile, targetDir, false);
	}

	/**
	 * copy the source dir to the target dir
	 */
	private static boolean icopyDir2Dir(File srcFile, File targetDir, boolean isCheck) throws IOException {
		// Subdirectories recurse with isCheck true, so each is created; the public two-argument
		// overload passes false, so its targetDir must already exist.
		if (isCheck && !targetDir.exists()) {
			// 目标目录不存在时先创建
			boolean success = targetDir.mkdirs();
			if (!success) {
				return false;
			}
		}
		File[] children = srcFile.listFiles();
		// Child results aren't checked; an IOException from any child ends the walk and
		// propagates, and entries already copied remain.
		for (File sourceFile : children) {
			// 过滤文件夹自带的无用文件 表征自己和上级的文件
			if (sourceFile.getName().equals(".") || sourceFile.getName().equals(".."))
				continue;
			File targetFile = new File(targetDir.getAbsolutePath() + File.separator + sourceFile.getName());
			if (sourceFile.isFile()) {
				icopyFile2File(sourceFile, targetFile, false);
			} else if (sourceFile.isDirectory()) {
				icopyDir2Dir(sourceFile, targetFile, true);
			}
		}
		return true;
	}

	/**
	 * 创建新文件，已存在的同名文件会先被删除
	 */
	public static boolean createNewFile(File file) {
		boolean res = false;
		if (file != null) {
			// Continues only when the file is missing or is a regular file that was just deleted;
			// an existing directory gives false.
			if (!(!file.exists() || (file.isDirectory() ? false : file.isFile() && file.delete())))
				return res;
			// A path without a parent gives false, since exists and mkdirs return false for null.
			boolean mkdirs = exists(file.getParentFile()) || mkdirs(file.getParentFile());
			if (!mkdirs)
				return res;
			try {
				if (file.createNewFile())
					res = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;

	}

	/**
	 * 移动文件 file dir
	 * 
	 * @param src
	 * @param dest
	 */
	public static boolean rename(File src, File dest) {
		boolean res = false;
		if ((src == null) || (dest == null))
			return res;
		if (!src.exists()) {
			return res;// 源文件不存在
		}
		// An existing dest is moved aside first and deleted, recursively for a directory, only once
		// src has taken its place; if src can't be moved, dest is put back and false is returned.
		File old = new File(dest.getPath() + ".old");
		boolean movedAside = dest.exists();
		if (movedAside && !dest.renameTo(old)) {
			return res;
		}
		res = src.renameTo(dest);
		if (movedAside) {
			if (res) {
				delete(old);
			} else {
				old.renameTo(dest);
			}
		}
		return res;
	}

	/**
	 * 判断是否有足够的空间来存放下载文件.
	 * 
	 * @return 如果有足够的空间进行下载返回true, 否则返回false
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Whole megabytes, rounded down: 262144 free blocks of 4096 bytes are 1073741824
			// bytes, i.e. 1024 MB. The long product keeps the multiplication out of int range.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			Log.d("剩余空间", "availableSpare = " + availableSpare);
			// Strictly greater: with exactly 1024 MB free, a request for 1024 gives false.
			// Unmounted storage also gives false.
			if (availableSpare > sizeMb) {
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}

	/**
	 * 将data字符串写入filename文件中
	 * 
	 * @param filename
	 *            :文件路径
	 * @param data
	 */
	public static boolean save(String filename, String data) {
		return (null == filename) || (null == data) ? false : save(new File(filename), data);
	}

	private static boolean save(File file, String data) {
		OutputStream out = null;
		try {
			if (file.exists())
				file.delete();
			// 覆盖原文件
			out = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			out.write(data.getBytes());
			out.flush();
		} catch (IOException e) {
			return false;
		} finally {
			CloseUtils.close(out);
		}
		return true;
	}

	/**
	 * 将data字符串写入filePath文件夹fileName名的文件中(如果文件夹不存在则创建)
	 * 
	 * @param filePath
	 * @param fileName
	 * @param data
	 */
	public static boolean save(String filePath, String fileName, String data) {
		boolean res = false;
		if ((null == fileName) || (null == data))
			return res;
		File dir = new File(filePath);
		if (!dir.exists()) {
			// The mkdirs result is ignored; if it fails, opening the file throws and save returns
			// false.
			dir.mkdirs();
		}
		File file = new File(filePath, fileName);
		return save(file, data);
	}

}
