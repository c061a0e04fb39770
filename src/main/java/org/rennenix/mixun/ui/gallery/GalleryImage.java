package org.rennenix.mixun.ui.gallery;

/**
 * Item shown in the gallery grid.
 */
public class GalleryImage {
	private String label;
	// Key used for the bitmap cache
	private String fileName;
	private String filePath;

	// Date shown in the section header
	private String dateText;

	// Date as yyyyMMdd, used for sorting
	private String dateKey;

	// For grouping list items
	private int groupId;

	private String groupTitle;

	private String fileId;

	public GalleryImage(String label, String fileName,
			String filePath, String dateText, String dateKey, String groupTitle,
			String fileId) {
		this.label = label;
		this.fileName = fileName;
		this.filePath = filePath;		
		this.dateText = dateText;
		this.dateKey = dateKey;
		this.groupTitle = groupTitle;
		this.fileId = fileId;
	}

	public String getDateKey() {
		return dateKey;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getFileId() {
		return fileId;
	}
	
	public String getDateText() {
		return dateText;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		} else if (o instanceof GalleryImage) {
			GalleryImage that = (GalleryImage) o;
			if (this.fileName.equals(that.getFileName())
					&& this.filePath.equals(that.getFilePath())) {
				return true;
			}
		}
		return super.equals(o);
	}

}
