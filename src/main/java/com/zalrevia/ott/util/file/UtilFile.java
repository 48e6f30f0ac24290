/*
 * Provides file-system helpers for local image storage and directory upkeep. It creates the app
 * cache directory and fresh image files, with the image folder taken from ValueStatic.imageSave.
 * It measures free space with StatFs so that callers can check whether a download of a given byte
 * size will fit. It also deletes, sizes and lists directory trees recursively. The class holds no
 * state of its own.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.os.StatFs;

import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UtilFile {

	/**
	 * 获取图片存放本地的路径
	 */
	public static String getImgCacheDir(Context context) {
		// The path is built from the package name under /data/data; mkdirs also creates any
		// missing parent folders.
		File dir = new File("/data/data/" + context.getPackageName() + "/cache/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Ensures the image folder exists, then removes any file already at Dir, so the caller always
	 * gets a new empty file; createNewFile throws IOException if Dir's parent folder does not
	 * exist.
	 */
	public static File createImageFile(String Dir) throws IOException {// 创建文件并返回它

		creatDir(ValueStatic.imageSave);
		File file = new File(Dir);
		if (file.exists()) {

			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * mkdir creates only the last path level, so the parent folder must already exist.
	 */
	private static void creatDir(String path) {

		File dir = new File(path);

		if (!dir.exists()) {

			dir.mkdir();
		}
	}

	/**
	 * Free bytes equal block size times available blocks, for example 4096 × 1000 = 4,096,000.
	 * namePerSize is a long, so the product is computed in long arithmetic.
	 */
	private static long getSize(String path) {// SD路径

		StatFs sf = new StatFs(path);
		long namePerSize = sf.getBlockSize();

		long names = sf.getAvailableBlocks();

		return namePerSize * names;
	}
	public static boolean checkImgSize(long size){
		long total=getSize(ValueStatic.imageSave);
		// Free space equal to size counts as enough.
		if(total>=size){
			return true;
		}else{
			return false;
		}
	}
	public static boolean checkFileSize(String path,long size){
		long total=getSize(path);
		if(total>=size){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 删除文件夹
	 */
	public static void deleted(String path) {
		// Children are deleted first, and subfolders recursively, because File.delete cannot
		// remove a folder that is not empty; a missing path or a plain file is left alone.
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File dirFile = new File(path);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
		}else{
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// 删除子文件
					files[i].delete();
				} else {
					// 删除子目录
					deleted(files[i].getAbsolutePath());
				}
			}
			dirFile.delete();
		}
	}
	public static long getDirSize(File file) {
		// 判断文件是否存在
		long size = 0;
		// A null file gives 0, and a missing path is logged and also counts as 0; folder sizes are
		// the sum of the sizes of all nested files.
		if (file != null) {
			if (file.exists()) {
				// 如果是目录则递归计算其内容的总大小
				if (file.isDirectory()) {
					File[] children = file.listFiles();
					for (File f : children)
						size += getDirSize(f);
				} else {// 如果是文件则直接返回其大小
					size = file.length();
				}
			} else {
				Logger.e("info-UtilFile-getDirSize", "文件或文件夹不存在！" + file.getAbsolutePath());
			}
		}
		return size;
	}

	/**
	 * 获取目录下所有文件的路径（递归子目录）
	 * 
	 * @param file
	 * @return
	 */
	public ArrayList<String> getSDAllFilePath(File file) {
		// Only file paths are collected, in depth-first order; folders themselves never appear in
		// the list.
		ArrayList<String> list = new ArrayList<String>();
		File[] temp = file.listFiles();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].isFile()) {
				list.add(temp[i].getAbsolutePath());
			} else {
				list.addAll(getSDAllFilePath(temp[i]));
			}
		}
		return list;
	}
}
