/*
 * Fetches text from HTTP endpoints by GET or POST and downloads a file to local storage, each
 * retrying failed attempts. All five operations share the instance counter tryTimes against the
 * limit tryCountTimes, and none of them resets it, so attempts used by one call count against
 * later calls on the same object. Text responses are read line by line and concatenated, and every
 * attempt closes its streams in a finally block. downloadFile additionally holds a per-path lock
 * from UtilFileSync, writes the body through a RandomAccessFile and reports its outcome as a
 * numeric code.
 */
package com.zalrevia.ott.util.thread;

import com.zalrevia.ott.util.file.UtilFile;
import com.zalrevia.ott.util.file.UtilFileSync;
import com.zalrevia.ott.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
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

public class ThreadDownload extends BaseThread {
	/**
	 * Log tag used by downloadFile; the text methods log under "info" or a caller-supplied tag
	 * instead.
	 */
	private static final String Tag = "info-download-thread";

	/**
	 * Attempts consumed so far; kept as a field, so its value persists between calls on this
	 * instance.
	 */
	int tryTimes = 0;
	/**
	 * Attempt limit: from a fresh instance each method tries at most 5 times, e.g. failures raise
	 * tryTimes 1,2,3,4,5 and the fifth returns the failure value.
	 */
	int tryCountTimes = 5;

	/**
	 * 执行一个HTTP GET请求，并获取返回结果
	 * 
	 * @param strParams
	 *            请求参数名
	 * @param requestInfo
	 *            请求参数值
	 * @return 返回的数据字符串
	 */
	public String downloadStrFromGet(String strParams, String requestInfo) {
		// Only appended to on a 200 response, which is followed by break, so no partial text from
		// a failed attempt can reach the result.
		StringBuffer str = new StringBuffer();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String result = "";
		// The loop exits by break on success or by return "" once the fifth failure brings
		// tryTimes level with the limit.
		while (tryTimes < tryCountTimes) {
			try {
				// Only the value is URL-encoded as UTF-8; strParams is placed in the query string
				// as given.
				HttpGet mHttpGet = new HttpGet("http://api.example:19090/ottthreepoint?"
						+ strParams + "=" + URLEncoder.encode(requestInfo, "UTF-8"));
				HttpClient client = CustomHttpClient.getHttpClient();
				HttpResponse response = client.execute(mHttpGet);
				// Any status other than 200 counts as a failed attempt, the same as a thrown
				// exception.
				if (response.getStatusLine().getStatusCode() == 200) {
					inputStream = response.getEntity().getContent();
					inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					String lin;
					// readLine drops line terminators, so a multi-line body comes back joined into
					// one line.
					while ((lin = bufferedReader.readLine()) != null) {
						str.append(lin);
					}
					result = str.toString();
					break;
				} else {
					tryTimes++;
					if (tryTimes == tryCountTimes) {
						return "";
					}
					continue;
				}
			} catch (Exception e) {
				Logger.w("info", e);
				tryTimes++;
				if (tryTimes == tryCountTimes) {
					return "";
				}
				continue;
			} finally {
				// Runs after break, continue and return alike, so the response stream is closed on
				// every attempt.
				try {
					closeInput(inputStream);
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (bufferedReader != null)
						bufferedReader.close();
				} catch (IOException e) {
					Logger.w("info", e);
				}
			}
		}
		return result;
	}

	/**
	 * 执行一个HTTP GET请求，并获取返回结果
	 * 
	 * @param requestStr
	 *            请求的完整地址
	 * @return 返回的数据字符串
	 */
	public String downloadStrFromGet(String requestStr) {
		// Same retry and read logic as the two-argument form, but requestStr is used as the
		// complete URL without any encoding.
		StringBuffer str = new StringBuffer();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String result = "";
		while (tryTimes < tryCountTimes) {
			try {
				HttpGet mHttpGet = new HttpGet(requestStr);
				HttpClient client = CustomHttpClient.getHttpClient();
				HttpResponse response = client.execute(mHttpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					inputStream = response.getEntity().getContent();
					inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					String lin;
					while ((lin = bufferedReader.readLine()) != null) {
						str.append(lin);
					}
					result = str.toString();
					break;
				} else {
					tryTimes++;
					if (tryTimes == tryCountTimes) {
						return "";
					}
					continue;
				}
			} catch (Exception e) {
				Logger.w("info", e);
				tryTimes++;
				if (tryTimes == tryCountTimes) {
					return "";
				}
				continue;
			} finally {
				try {
					closeInput(inputStream);
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (bufferedReader != null)
						bufferedReader.close();
				} catch (IOException e) {
					Logger.w("info", e);
				}
			}
		}
		return result;
	}

	/**
	 * 执行一个HTTP POST请求，并获取返回结果
	 * 
	 * @param strParams
	 *            请求参数名
	 * @param requestInfo
	 *            请求参数值
	 * @return 返回的数据字符串
	 */
	public String downloadStrFromPost(String strParams, String requestInfo) {
		StringBuffer str = new StringBuffer();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		while (tryTimes < tryCountTimes) {
			try {
				// Reset on every attempt so text from an earlier attempt cannot mix into the
				// result.
				str = new StringBuffer();
				HttpClient client = CustomHttpClient.getHttpClient();
				HttpPost mHttpPost = new HttpPost("http://api.example:19090/ottthreepoint");
				// 使用键值对存储需要发送的数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(strParams, requestInfo));
				// Sends the single name/value pair as a UTF-8 form-encoded body.
				mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(mHttpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					inputStream = response.getEntity().getContent();
					inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					String lin;
					while ((lin = bufferedReader.readLine()) != null) {
						str.append(lin);
					}
					// Raising the counter to the limit on success means later calls on this
					// instance find the loop condition false at once and return an empty string.
					tryTimes = tryCountTimes;
					break;
				} else {
					tryTimes++;
					if (tryTimes == tryCountTimes) {
						return "";
					}
					continue;
				}
			} catch (Exception e) {
				Logger.w("info", e);
				tryTimes++;
				if (tryTimes == tryCountTimes) {
					return "";
				}
				continue;
			} finally {
				try {
					closeInput(inputStream);
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (bufferedReader != null)
						bufferedReader.close();
				} catch (IOException e) {
					Logger.w("info", e);
				}
			}
		}
		// Empty when the loop was never entered because tryTimes had already reached the limit.
		return str.toString();
	}

	/**
	 * 执行一个HTTP POST请求，并获取返回结果
	 * 
	 * @param url
	 *            请求的URI信息
	 * @param params
	 *            需要发送的键值对数据
	 * @param tag
	 *            日志标签
	 * @return 返回的数据字符串
	 */
	public String downloadStrFromPost(String url,
			ArrayList<NameValuePair> params, String tag) {
		StringBuffer str = new StringBuffer();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		while (tryTimes < tryCountTimes) {
			try {
				str = new StringBuffer();
				// Unlike the other text methods this one uses getNewHttpClient rather than
				// getHttpClient.
				HttpClient client = CustomHttpClient.getNewHttpClient();
				HttpPost mHttpPost = new HttpPost(url);
				mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(mHttpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					inputStream = response.getEntity().getContent();
					inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					String lin;
					while ((lin = bufferedReader.readLine()) != null) {
						str.append(lin);
					}
					tryTimes = tryCountTimes;
					break;
				} else {
					tryTimes++;
					if (tryTimes == tryCountTimes) {
						return "";
					}
					continue;
				}
			} catch (Exception e) {
				// Failures are logged under the caller's tag, letting callers group their own
				// errors.
				Logger.w(tag, e);
				tryTimes++;
				if (tryTimes == tryCountTimes) {
					return "";
				}
				continue;
			} finally {
				try {
					closeInput(inputStream);
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (bufferedReader != null)
						bufferedReader.close();
				} catch (IOException e) {
					Logger.w(tag, e);
				}
			}
		}
		return str.toString();
	}

	/**
	 * 下载文件到本地
	 * 
	 * @return 0/6 成功, 1 无法创建文件, 2 文件过大, 3 存储空间不足, 4 网络异常, 5 关闭文件流异常, 7 文件已被锁定
	 */
	public int downloadFile(String requestUrl, String imgName) {
		// Takes the lock on imgName with mode 1; result 2 returns code 7 at once without touching
		// the file, and every later exit path calls lockFile with mode 2.
		int lockState = UtilFileSync.lockFile(imgName, 1);
		if (lockState == 2) {
			return 7;
		}
		int downloadError = 0;
		File file = new File(imgName);
		// RandomAccessFile创建一个随机访问类，这就意味着此类可以同时读写文件，最主要就是因为RandomAccessFile可以从文件的任何位置获取和更新数据
		RandomAccessFile threadfile;
		try {
			// File creation is delegated to UtilFile; any exception here returns code 1 before a
			// network request is made.
			file = UtilFile.createImageFile(imgName);
			// Mode "rwd" writes each block's content synchronously to storage.
			threadfile = new RandomAccessFile(file, "rwd");
		} catch (Exception e) {
			Logger.w(Tag, "无法创建文件");
			Logger.w(Tag, e);
			downloadError = 1;
			UtilFileSync.lockFile(imgName, 2);
			return downloadError;
		}
		int downloaded = 0;

		// One client and one HttpGet are reused for all retries of this download.
		HttpClient client = CustomHttpClient.getNewHttpClient();

		InputStream inStream = null;
		HttpGet get = new HttpGet(requestUrl);

		while (tryTimes < tryCountTimes) {
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {

					HttpEntity entity = response.getEntity();

					// 文件大小上限为10MB
					if (entity.getContentLength() > 10485760L) {
						// 10485760 bytes is 10 MB; getContentLength returns -1 when the length is
						// unknown, so such a response passes both size checks.
						downloadError = 2;
						Logger.w(Tag, "文件过大");
						UtilFileSync.lockFile(imgName, 2);
						break;
					}

					// Rejects the download with code 3 when UtilFile reports insufficient space
					// for the declared length.
					if (!UtilFile
							.checkImgSize(entity.getContentLength())) {
						Logger.w(Tag, "本地存储路径下内存不够");
						downloadError = 3;
						UtilFileSync.lockFile(imgName, 2);
						break;
					}
					inStream = entity.getContent();

					int size = 0;
					byte[] buffer = new byte[1024];
					// Each retry receives the whole body, so writing restarts at offset 0 and
					// overwrites bytes left by an earlier partial attempt.
					downloaded = 0;// 每次请求都得到整个文件, 从头写
					threadfile.seek(downloaded);
					while ((size = inStream.read(buffer, 0, buffer.length)) != -1) {
						threadfile.write(buffer, 0, size);
						// 累计该线程下载的总大小
						downloaded += size;
					}
					// Success is reported as 6, not 0; 0 is returned only when the loop never
					// runs.
					downloadError = 6;
					UtilFileSync.lockFile(imgName, 2);

					break;
				} else {
					tryTimes++;
					if (tryTimes == tryCountTimes) {
						// The partly written file is deleted only after the last allowed attempt
						// fails; earlier failures keep it and retry over it.
						file.delete();
						downloadError = 4;
						UtilFileSync.lockFile(imgName, 2);
						Logger.w(Tag, "网络异常,地址如下\n" + requestUrl);
						break;
					}
					continue;
				}
			} catch (Exception e) {
				tryTimes++;
				if (tryTimes == tryCountTimes) {
					file.delete();
					downloadError = 4;
					UtilFileSync.lockFile(imgName, 2);
					Logger.w(Tag, "网络异常,地址如下\n" + requestUrl);
					Logger.w(Tag, e);
					break;
				}
				continue;
			} finally {
				// Closes the response stream after every attempt, including the one that breaks
				// out of the loop.
				closeInput(inStream);
			}
		}
		// The file is closed after the loop on every path that reaches here; a close failure
		// overrides the earlier result with code 5.
		if (threadfile != null) {
			try {
				threadfile.close();
			} catch (IOException e) {
				Logger.w("info", e);
				downloadError = 5;
				UtilFileSync.lockFile(imgName, 2);
				Logger.w(Tag, "关闭文件流出现异常\n出错文件:" + imgName);
				return downloadError;
			}
		}
		return downloadError;
	}

	/**
	 * Closes a stream while tolerating null and logging rather than propagating an IOException, so
	 * callers can invoke it from finally blocks.
	 */
	protected void closeInput(InputStream in) {
		if (in != null)
			try {
				in.close();
			} catch (IOException e) {
				Logger.w("info", e);
			}
	}
}
