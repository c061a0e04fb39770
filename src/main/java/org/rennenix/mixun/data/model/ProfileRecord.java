/*
 * Holds a profile card's text fields. Every field starts as an empty string rather than null, so a
 * getter returns "" until a setter stores something else, and the setters store the argument as
 * given, including null.
 */
package org.rennenix.mixun.data.model;

/**
 * 名片信息：
 * 
 */
public class ProfileRecord {
	private String title = "";// 标题
	private String subtitle = "";// 副标题
	private String url = "";// url
	private String image = "";// 图片
	private String author = "";// 作者
	private String summary = "";// 摘要
	private String source = "";// 来源
	private String tag = "";// 标签
	private String label = "";// 标识
	private String detail = "";// 详细信息
	private String note = "";// 注释
	private String extra = "";// 附加数据
	
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getAuthor() {
		return author;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSummary() {
		return summary;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSource() {
		return source;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTag() {
		return tag;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getLabel() {
		return label;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getDetail() {
		return detail;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getNote() {
		return note;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getImage() {
		return image;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	
	
	
}
