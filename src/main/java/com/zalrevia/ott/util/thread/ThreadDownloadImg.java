/*
 * Downloads one image described by a BeanImage, reports the result to the bean's Handler, and then
 * removes the URL's entry from MainThread.tableThread. run calls the superclass run before
 * anything else.
 */
package com.zalrevia.ott.util.thread;

import android.os.Message;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.log.Logger;

public class ThreadDownloadImg extends ThreadDownload{

	BeanImage mBeanImage;
	
	public ThreadDownloadImg(BeanImage bean){
		
		mBeanImage = bean;
	}
	
	@Override
	public void run() {
		
		super.run();
		// If the URL is null, empty or the literal "NULL", or the local path is null, nothing is
		// downloaded, no message is sent and the table entry is kept.
		if(mBeanImage.getImgUrl() == null
				|| mBeanImage.getImgUrl().equals("") 
				|| mBeanImage.getImgUrl().equals("NULL")
				|| mBeanImage.getLocalPath() == null){
			
			//下载信息为空
		}else{
			
			Logger.d("info-ThreadDownloadImg","开始下载:"+mBeanImage.getImgUrl());
			int ret = downloadFile(mBeanImage.getImgUrl(), 
					mBeanImage.getLocalPath());
			Logger.d("info-threadDownloadImg","下载状态:"+ret);
			
			// A result of 6 sends what 103 and any other result sends what 99, both with the bean
			// as obj. Either way, the entry is removed.
			if(ret == 6){
				
				if(mBeanImage.getmHandler() != null){
					
					Message.obtain(mBeanImage.getmHandler(),
							103, 0,0,
							mBeanImage).sendToTarget();
				}
				removeInfo();
			}else{
				
				if(mBeanImage.getmHandler() != null){
					
					Message.obtain(mBeanImage.getmHandler(),
							99, 0,0,
							mBeanImage).sendToTarget();
				}
				removeInfo();
			}
		}
	}
	
	
	private void removeInfo(){
		
		//移除列表中异步下载的对象
		if(MainThread.tableThread.containsKey(
				mBeanImage.getImgUrl())){
			MainThread.tableThread.remove(
					mBeanImage.getImgUrl());
		}
	}
}
