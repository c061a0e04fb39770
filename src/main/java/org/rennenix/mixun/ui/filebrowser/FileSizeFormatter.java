/*
 * Formats a byte count as B up to 1024, else KB up to 1048576, else MB, truncating the decimal
 * text to one digit: 1536 gives "1.5KB" and 1025 gives "1.0KB".
 */
package org.rennenix.mixun.ui.filebrowser;

public class FileSizeFormatter {
	public static String formatSize(long size) {
		String showSize = "";
		if (size <= 1024.0D)
			showSize = size + "B";
		else if (size <= 1048576L) {
			Double temp = Double.valueOf(size / 1024.0D);
			String strNum = temp.toString();
			showSize = strNum.substring(0, strNum.indexOf('.') + 2) + "KB";
		} else {
			Double temp = Double.valueOf(size / 1048576.0D);
			String strNum = temp.toString();
			showSize = strNum.substring(0, strNum.indexOf('.') + 2) + "MB";
		}
		return showSize;
	}
}
