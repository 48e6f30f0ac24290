/*
 * Provides HTTP GET helpers that return a raw response stream, the body as a string with retries,
 * or a parsed XML DOM. Errors are logged under the caller's tag and reported as null rather than
 * thrown. getDocument builds on getInputStreamByUrl. getResponseFromUrlByGET repeats the private
 * getResponseByUrl. Two further methods parse XML from a path under mnt/sdcard or from app assets,
 * and these throw their exceptions to the caller.
 */
package com.zalrevia.ott.util.file;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;

import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.thread.UtilSleep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UtilNet {
	/**
	 * 网络连接下载相关的方法
	 */

	/**
	 * 取得InputStream
	 * 
	 * @param urlpath
	 *            URL路径字符串
	 * @param TAG
	 *            日志标签
	 * @return null 表示访问url的时候有异常，如无法连接,返回非200响应等等
	 */
	public static InputStream getInputStreamByUrl(String urlpath,String TAG){
		// Returns the open body stream only for a 200 response, and the caller must close it;
		// every other outcome yields null.
		URL url;
		InputStream is=null;
		if(urlpath==null){
			Logger.w(TAG,"url地址为null");
		}else{
			Logger.w(TAG,urlpath);
			try {
				url=new URL(urlpath);
			} catch (MalformedURLException e1) {
				Logger.w(TAG,"url地址不能解析为一个URL(即url地址格式不规范,该url为："+urlpath);
				Logger.w(TAG,e1);
				return null;
			}
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection)url.openConnection();
			} catch (IOException e1) {
				Logger.w(TAG,"打开url连接时如果发生错误,该url为："+urlpath);
				Logger.w(TAG,e1);
				return null;
			}
			// This limits only how long the connection may take to establish, in milliseconds; no
			// read timeout is set.
			conn.setConnectTimeout(5000);
			try {
				conn.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				Logger.w(TAG,"设置的请求方式字符不规范");
				Logger.w(TAG,e1);
				return null;
			}
			int code;
			try{
				// getResponseCode is the call that actually sends the request, so network failures
				// surface here and are caught broadly.
				code=conn.getResponseCode();
			}catch(Exception e){
				Logger.w(TAG,"在获取响应码期间发生IO错误(IOException)，或连接超时(SocketTimeoutException),或访问网络的权限没加(SocketException),该url为："+urlpath);
				Logger.w(TAG,e);
				return null;
			}
			// Only exactly 200 counts as success; for example, a 204 or 404 logs the code and
			// returns null.
			if(code==200){
				try {
					is=conn.getInputStream();
				} catch (IOException e){
					Logger.w(TAG,"HttpURLConnection 没有创建出InputStream,该url为："+urlpath);
					Logger.w(TAG,e);
					return null;
				}
			}else{
				Logger.w(TAG,"请求url返回的响应码不是200，响应码为："+code+",该url为："+urlpath);
			}

		}

		return is;
	}
	/**
	 * 用get方法从url对应的地址中获得字符串
	 * @param urlpath
	 * @param TAG
	 * @param trynum 做几次的试验，直到有结果为止。如果都拿不到则最后返回null
	 * @param sleepmils 每次试验使用的间隔毫秒数
	 */
	public static String getResponseFromUrlByGET(String urlpath,String TAG,int trynum,int sleepmils){
		String response=null;
		// Each failed try is followed by a sleep, including the last one. For example, trynum 3
		// and sleepmils 1000 gives up to three requests and about three seconds of waiting. A
		// trynum of 0 or less returns null without any request.
		for(int i=0;i<trynum;i++){
			response=getResponseByUrl(urlpath, TAG);
			if(response!=null){
				break;
			}
			UtilSleep.sleep(sleepmils);
		}

		return response;
	}
	/**
	 * 取得url地址对应请求回的字符串<br>
	 * 
	 * @param urlpath
	 *            URL路径字符串
	 * @param TAG
	 *            日志标签
	 * @return null 表示访问url的时候有异常，如无法连接,返回非200响应等等
	 */
	private static String getResponseByUrl(String urlpath, String TAG) {
		// Uses the same connection steps as getInputStreamByUrl, then reads the whole 200 body
		// into a string.
		URL url;
		String response = null;
		InputStream is = null;
		if (urlpath == null) {
			Logger.w(TAG, "url地址为null");
		} else {
			Logger.w(TAG, urlpath);
			try {
				url = new URL(urlpath);
			} catch (MalformedURLException e1) {
				Logger.w(TAG, "url地址不能解析为一个URL(即url地址格式不规范,该url为：" + urlpath);
				Logger.w(TAG, e1);
				return null;
			}
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				Logger.w(TAG, "打开url连接时如果发生错误,该url为：" + urlpath);
				Logger.w(TAG, e1);
				return null;
			}
			conn.setConnectTimeout(5000);
			try {
				conn.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				Logger.w(TAG, "设置的请求方式字符不规范");
				Logger.w(TAG, e1);
				return null;
			}
			int code;
			try {
				code = conn.getResponseCode();
			} catch (Exception e) {
				Logger.w(TAG, "在获取响应码期间发生IO错误(IOException)，或连接超时(SocketTimeoutException),或访问网络的权限没加(SocketException),该url为："+ urlpath);
				Logger.w(TAG, e);
				return null;
			}
			if (code == 200) {
				try {
					is = conn.getInputStream();
				} catch (IOException e) {
					Logger.w(TAG, "HttpURLConnection 没有创建出InputStream,该url为：" + urlpath);
					Logger.w(TAG, e);
					return null;
				}
				InputStreamReader isr=null;
				BufferedReader br=null;
				try {
					isr = new InputStreamReader(is);
					br = new BufferedReader(isr);
					StringBuffer buffer = new StringBuffer();
					String line;
					// readLine drops line breaks, so the lines are joined with nothing between
					// them: "a\nb" becomes "ab". The reader uses the platform's default charset.
					while ((line=br.readLine())!= null) {
						buffer.append(line);
					}
					// If reading fails partway, response stays null, so the caller sees a failure
					// rather than a partial body.
					response = buffer.toString();
				} 
				catch (IOException t) {
					Logger.w(TAG, "流错误");
					Logger.w(TAG, t);
				}finally{
					// Both readers are closed, and closing either one also closes the underlying
					// connection stream.
					if(isr!=null){
						try {
							isr.close();
						} catch (IOException e) {
						}
					}
					if(br!=null){
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				Logger.w(TAG, "请求url返回的响应码不是200，响应码为："+code+",该url为：" + urlpath);
			}

		}



		return response;
	}
	/**
	 * 根据url的输入流取得xml的Document
	 * @param urlpath
	 * @param REQUEST_URL_TAG
	 * @return
	 */
	public static Document getDocument(String urlpath,String REQUEST_URL_TAG){
		Document document=null;
		InputStream is=null;
		is=getInputStreamByUrl(urlpath, REQUEST_URL_TAG);
		if(is==null){
			Logger.w(REQUEST_URL_TAG,"获取url输入流为空 ,该url为："+urlpath);
		}else{
			DocumentBuilderFactory domfac;//工厂
			domfac = DocumentBuilderFactory.newInstance();
			try {
				// These switch off the loading of external general and parameter entities. If the
				// parser rejects a feature, the exception is ignored and parsing goes on, but a
				// failure on the first feature skips setting the second.
				domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性时忽略
			}
			DocumentBuilder domBuilder;//建造者
			try {
				domBuilder = domfac.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				Logger.w(REQUEST_URL_TAG,"无法创建DocumentBuilder满足请求的配置 ,该url为："+urlpath);
				Logger.w(REQUEST_URL_TAG,e);
				return document;
			}
			try {
				// A parse or IO error leaves document null; the finally block closes the stream
				// whether parsing succeeded or not.
				document = domBuilder.parse(is);
			}catch (SAXException e){
				Logger.w(REQUEST_URL_TAG,"获取Document对象时发生解析错误 ,该url为："+urlpath);
				Logger.w(REQUEST_URL_TAG,e);
			} catch(IOException e2){
				Logger.w(REQUEST_URL_TAG,"获取Document对象时发生IO错误，如输入流已被关闭等等情况 ,该url为："+urlpath);
				Logger.w(REQUEST_URL_TAG,e2);
			}finally{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return document;
	}

	/**
	 * 根据sdcard上的xml文件解成Document
	 * 文件要自己放在sdcard根目录下，万一放在assets中，解析的时候获取不到这个文件
	 * @param filename 相对sdcard根目录的xml文件路径
	 * @return
	 */
	public static Document getDocumentBySdcardFile(String filename)throws Exception{
		Document doc=null;
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		DocumentBuilder builder=factory.newDocumentBuilder();
		// The path has no leading slash, so it is resolved against the process's current working
		// directory.
		File file=new File("mnt/sdcard/"+filename);
		doc=builder.parse(file);
		return doc;
	}
	/**
	 * 根据assets的xml文件解成Document
	 * @param ac
	 * @param filename
	 * @throws Exception
	 */
	public static Document getDocumentByAssetsFile(Activity ac,String filename)throws Exception{
		Document doc=null;
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		DocumentBuilder builder=factory.newDocumentBuilder();
		AssetManager asm=ac.getAssets();
		InputStream is=asm.open(filename);
		// The asset stream is closed even when parsing throws; the parse exception still reaches
		// the caller.
		try {
			doc=builder.parse(is);
		} finally {
			is.close();
		}
		return doc;
	}

	//按输入流写xml文件到sd卡上来
	private void writeXml2SdcardByInputStream(InputStream is,String filename){
		try {
			// filename is appended to the storage path with no separator, so it must start with
			// "/". The data is copied in 1 KB chunks, the input stream is left open, and errors
			// are only printed.
			File xmlfile=new File(Environment.getExternalStorageDirectory().getPath()+filename);
			FileOutputStream fos=new FileOutputStream(xmlfile);
			int len=-1;
			byte[] buffer=new byte[1024];
			while((len=is.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
