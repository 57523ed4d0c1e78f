package com.quaterel.cliniconcloud.easemob.chatui.domain;

/**
 * 
 * 类名：VideoEntity 
 * 功能：本地视频相关信息
 *
 */
public class VideoEntity {
	/**
	 * Plain holder with public fields and no checks. Unset fields stay zero or null.
	 */
	public int ID; // 每个文件的编号
	public String filePath; // 每个文件的绝对路径
	public int size; // 每个文件的大小
	public String title; // 每个文件的标题
	public int duration; // 每个文件的时长
}
