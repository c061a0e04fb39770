package org.rennenix.mixun.ui.filebrowser;

/**
 * 文件浏览列表中的一项: 名称, 类型("DIR" 或 "FILE"), 修改时间和大小的显示文字
 */
public class FileItem {
	private final String name;
	private final String type;
	private final String date;
	private final String size;

	public FileItem(String name, String type, String date, String size) {
		this.name = name;
		this.type = type;
		this.date = date;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getSize() {
		return size;
	}
}
