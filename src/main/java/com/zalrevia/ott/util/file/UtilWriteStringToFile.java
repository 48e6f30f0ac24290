/*
 * Writes either a string or the bytes of an input stream into a ".txt" file under
 * ValueStatic.fileSavePath, named from the caller's key. Any file of that name is deleted first.
 * Both writers open a FileOutputStream, write, and close it in finally. Failures are only logged,
 * so callers get no signal that the write failed.
 */
package com.zalrevia.ott.util.file;

import android.util.Log;

import com.zalrevia.ott.value.ValueStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilWriteStringToFile {
	public static void writeToFile(String str, String name) {
		File file = new File(ValueStatic.fileSavePath, name + ".txt");
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			// A null str throws NullPointerException here, which the catch below logs; since the
			// old file was already deleted, no file remains.
			byte[] byteAr = str.getBytes("utf-8");
			out = new FileOutputStream(file);
			out.write(byteAr);
		} catch (Exception e) {
			Log.e("info", "写入字符串出错！");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {}
		}
	}
	
	public static void writeToFile(Exception e, String name) {
	}
	
	public static void writeToFile(InputStream input, String name) {
		if(input==null)
		{
			Log.e("info", "input==null!");
			return;
		}
		File file = new File(ValueStatic.fileSavePath, name + ".txt");
		if (file.exists()) {
			file.delete();
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			
			// Copies in 5120-byte chunks and writes only len bytes each time, so a 12000-byte
			// stream takes writes of 5120, 5120 and 1760.
			byte[] buf = new byte[1024*5];
			int len = 0;
			while ((len = input.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			Log.e("info", "写入字符串出错！");
		} finally {
			// The caller's stream is closed here as well, so it cannot be read again after this
			// call.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {}
			}

			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {}
			}
		}
	}

}
