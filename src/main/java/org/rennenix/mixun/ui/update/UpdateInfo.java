/*
 * Plain holder filled by DefaultUpdateInfoParser from JSON and by UpdateStorage from preferences.
 */
package org.rennenix.mixun.ui.update;

/**
 * 服务端返回的新版本信息
 */
public class UpdateInfo {
	public int versionCode;
	public String versionName;
	/** APK 下载地址 */
	public String url;
	public String md5;
	public String description;
}
