/*
 * Plain holder for an emoticon's file name, resource id and tip text.
 */
package com.lorrono.baodiantvhd.json.entity;

public class FaceInfo {
	public String m_strFileName;// 表情文件名
	public int m_nResId;// 资源ID
	public String m_strTip;// 表情说明
}
