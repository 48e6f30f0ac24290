/*
 * Downloads a URL into a local file with retries, reporting progress and a numeric result code
 * through an Android Handler, and posts one form field to return the response text. downloadApk
 * delegates to downloadFile and then posts message 5543 carrying the result code. downloadFile
 * holds a per-path lock from UtilFileSync around creating the file and streaming the GET body into
 * it. The retry count tryCountTimes is shared by both request methods.
 */
package com.zalrevia.ott.util.thread;

import android.os.Handler;
import android.os.Message;

import com.zalrevia.ott.util.file.UtilFile;
import com.zalrevia.ott.util.file.UtilFileSync;
import com.zalrevia.ott.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * Description:下载更新包
 * </p>
 */
public class DownloadApk extends ThreadDownload {
	/**
	 * isSendProgress only decides whether the handler receives per-chunk progress messages; the
	 * final 5543 message with the code in arg1 goes to the handler either way.
	 */
	public int downloadApk(String requestUrl, String path_name,
	    Handler handler, boolean isSendProgress) {
		Logger.w("info-downapk", requestUrl + "\n" + path_name);
		int code = 0;
		if (isSendProgress) {
			code = downloadFile(requestUrl, path_name, handler);
		} else {
			code = downloadFile(requestUrl, path_name, null);
		}
		Logger.w("info-downapk", "返回代码" + code);
		Message.obtain(handler, 5543, code, 0)
		    .sendToTarget();
		return code;
	}

	public int downloadFile(String requestUrl, String path_name,
	    Handler handler) {

		// 1.锁定文件，查看是否有文件正在加载。
		long downloadSize = 0;
		// Mode 1 takes the lock; a result of 2 skips the whole download and returns 7. The failure
		// and success paths below release it with mode 2.
		int lockResult = UtilFileSync.lockFile(path_name, 1);
		if (lockResult != 2) {
			File file = null;
			int code = 0;

			RandomAccessFile fos = null;
			try {
				file = UtilFile.createImageFile(path_name);// 创建文件
				// Mode "rwd" makes every write of file content reach the storage device
				// synchronously.
				fos = new RandomAccessFile(file, "rwd");
			} catch (Exception e) {// 创建本地文件出错
				Logger.w("info-downapk", e);
				code = 1;
				UtilFileSync.lockFile(path_name, 2);// 下载失败或者出错，都解锁
				return code;
			}

			HttpClient client = CustomHttpClient.getNewHttpClient();// 获得一个httpclient对象
			int finishTimes = 0;// 已经尝试的次数
			HttpGet get = new HttpGet(requestUrl);// 创建一个GET请求
			InputStream inputStream = null;
			HttpEntity entity = null;
			// Every pass sends the same GET. Only exceptions use up an attempt; the size checks
			// and a completed read break out at once.
			while (tryCountTimes > finishTimes) {
				try {
					HttpResponse response = client.execute(get);// 执行GET请求,得到一个HttpResponse对象
					entity = response.getEntity();

					// 20971520 is 20 × 1024 × 1024, so a body over 20 MiB gives code 2 before
					// anything is written.
					if (entity.getContentLength() > 20971520L) {
						code = 2;// 文件太大,超过20M
						UtilFileSync.lockFile(path_name, 2);
						break;
					}

					if (!UtilFile.checkImgSize(entity.getContentLength())) {
						code = 3;// 文件没有空间
						UtilFileSync.lockFile(path_name, 2);
						break;
					}
					// On a retry, writing restarts at offset 0 and the byte count is reset, so the
					// body is written again from its first byte.
					fos.seek(0);// 重试时重新下载整个文件, 从头写
					downloadSize = 0;
					inputStream = entity.getContent();// 获得响应数据流
					byte[] buffer = new byte[1024 * 1];

					while (true) {
						int len = inputStream.read(buffer, 0, buffer.length);// 更新缓冲
						if (len == -1) {
							break;
						}
						downloadSize += len;
						fos.write(buffer, 0, len);

						// arg1 holds the bytes written so far and arg2 the declared content
						// length, both cast to int.
						if (handler != null) {
							long progress = entity.getContentLength();
							Message.obtain(handler, 678,
							    (int) downloadSize, (int) progress).sendToTarget();
						}
					}
					code = 6;// 文件成功下载
					UtilFileSync.lockFile(path_name, 2);// 下载失败或者出错，都解锁
					break;
				} catch (Exception e) {

					Logger.w("info-downapk", e);// 下载出错，重试
					finishTimes++;
					// After the last failed attempt the partly written file is deleted and code 4
					// is returned.
					if (finishTimes == tryCountTimes) {
						// 多次尝试都失败，那么删除此文件，并且跳出循环。
						file.delete();
						code = 4;
						UtilFileSync.lockFile(path_name, 2);// 下载失败或者出错，都解锁
						break;
					}

				} finally {
					// This runs after each attempt, including the ones that break out, so every
					// response stream is closed.
					closeInput(inputStream);// 关闭输入流
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

					Logger.w("info-downapk", e);
					// A failure to close replaces any earlier code, even a success of 6, with 5.
					code = 5;
					UtilFileSync.lockFile(path_name, 2);// 下载失败或者出错，都解锁
					return code;
				}
			}
			// The code is 0 only when the loop made no attempt.
			return code;
		} else {
			return 7;
		}
	}

	/**
	 * @Description:以POST方式提交参数，并返回响应内容的字符串
	 */
	public String getJsonStringByPost(String url, String strParams,
	    String JsonString) {
		// Sends a single form field named by strParams, with JsonString as its value, encoded as
		// UTF-8.
		int finishTimes = 0;// 已经尝试的次数
		InputStream inputStream = null;
		InputStreamReader isr = null;
		BufferedReader bReader = null;
		StringBuffer strBuffer = new StringBuffer();
		while (tryCountTimes > finishTimes) {
			try {
				// Starting a new buffer on each attempt keeps lines read during a failed attempt
				// out of the result.
				strBuffer = new StringBuffer();
				HttpClient httpClient = CustomHttpClient.getHttpClient();
				HttpPost mHttpPost = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(strParams, JsonString));

				mHttpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpResponse response = httpClient.execute(mHttpPost);// 执行POST方法
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				isr = new InputStreamReader(inputStream);
				bReader = new BufferedReader(isr);
				String temp = null;
				// readLine drops line terminators, so the lines are joined with no newlines
				// between them.
				while ((temp = bReader.readLine()) != null) {// 一行一行的读取
					strBuffer.append(temp);
				}
				break;
			} catch (Exception e) {
				Logger.w("info-downapk", e);
				finishTimes++;
				// Once tryCountTimes attempts have failed, the result is an empty string instead
				// of partial text.
				if (finishTimes == tryCountTimes) {
					// 返回空字符串,让其重新获取
					return "";
				}
			} finally {
				try {
					// 1.最后关闭流
					closeInput(inputStream);// 关闭inputStream
					if (isr != null) {
						isr.close();
					}
					if (bReader != null) {
						bReader.close();
					}
				} catch (IOException e) {
					Logger.w("info-downapk", e);
				}
			}
		}
		return strBuffer.toString();
	}
}
