/*
 * Wraps PackageManager and Intent calls to read this app's version name, launch another installed
 * app by package name, and hand an APK file to the system installer. The launch methods report
 * their outcome as a numeric code rather than throwing.
 */
package com.zalrevia.ott.util.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class UtilPackage {
    public static  String getVersion(Context context){
        PackageManager manager=context.getPackageManager();
        PackageInfo info;
        try {
            // If the app's own package cannot be found, the stack trace is printed and null is
            // returned.
            info=manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return info.versionName;
    }



    /**
     * 1启动成功<br>
     * 2没有此应用<br>
     * 3错误
     * @param con
     * @param str
     * @return
     */
    public static  int fowardOtherApp(Context con,String str){
        PackageManager packageManager = con.getPackageManager();
        // A null intent means the package is not installed or has no launcher activity, which
        // gives code 2; NEW_TASK is needed because con may not be an Activity.
        Intent mIntent = packageManager.getLaunchIntentForPackage(str);
        if(mIntent!=null){
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                con.startActivity(mIntent);
                return 1;
            }catch(ActivityNotFoundException e){
                return 3;
            }
        }else{
            return 2;
        }
    }
    /**
     * 1启动成功<br>
     * 2没有此应用<br>
     * 3错误
     * @param con
     * @param str
     * @param data
     * @return
     */
    public static  int fowardOtherApp(Context con,String str,String data){
        PackageManager packageManager = con.getPackageManager();
        Intent mIntent = packageManager.getLaunchIntentForPackage(str);
        if(mIntent!=null){
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The string reaches the target app as an Intent extra under the key "data".
            mIntent.putExtra("data",data);
            try{
                con.startActivity(mIntent);
                return 1;
            }catch(ActivityNotFoundException e){
                return 3;
            }

        }else{
            return 2;
        }
    }

    /**
     * @param apkname apk的名字
     * @param apkpath apk存放路径
     */
    public static  void installApk(Activity con,String apkname,String apkpath){
//使用系统的安装方式
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file=new  File(apkpath,apkname);
        // The file is made readable by everyone so that the installer, running as a separate app,
        // can open it through the file Uri.
        file.setReadable(true,false);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        con.startActivity(intent);
    }

}
