package com.zalrevia.ott.value;

/**
 * 全局的值
 */
public class ValueStatic {
	/**
	 * 服务器地址
	 */
	public static final String SERVER = "http://ott.example:19090/ottthreepoint";
	/**
	 * 当前版本(versionName)
	 */
	public static String V_version;
	/**
	 * 用户id
	 */
	public static String V_uid;
	/**
	 * 下载文件(apk)的保存路径,以"/"结尾
	 */
	public static String fileSavePath;
	/**
	 * 图片的保存路径,以"/"结尾
	 */
	public static String imageSave;
	/**
	 * 有乐视云视频id时用乐视播放器
	 */
	public static boolean isLeTvPlay = true;
}
