/*
 * Lists the directory at currentPath and turns it into display entries: changeDirectory sets the
 * path, listDirectory reads the children with directories ahead of plain files, and populate
 * rebuilds the public files vector. The files vector and fileCount are mutable state read by the
 * browser's list adapter, and each changeDirectory call replaces both.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class FileBrowserModel {
	public final Vector files = new Vector();
	private final FileItem parentEntry = new FileItem("..", "DIR",
			"上一层目录", "0");
	private final File rootDir = new File(
			Environment.getExternalStorageDirectory() + "/");
	public String currentPath = null;
	public int fileCount = 0;

	/**
	 * Returns null when the path does not exist or listFiles gives null, as it does for a
	 * non-directory or an I/O error; otherwise fileCount ends as the number of kept
	 * subdirectories.
	 */
	private Vector listDirectory() {
		File currentFile = new File(this.currentPath);
		if (currentFile.exists()) {
			File[] files = currentFile.listFiles();
			if (files == null) {
				return null;
			}
			Vector allFiles = new Vector();
			this.fileCount = 0;
			Vector fileList = new Vector();
			for (int i = 0; i < files.length; i++)
				if (files[i].isDirectory()) {
					// The external storage root is left out of listings, compared by path through
					// File.equals.
					if (!isStorageRoot(files[i])) {
						allFiles.add(files[i]);
						this.fileCount += 1;
					}
				}
				else if (files[i].isFile()) {
					fileList.add(files[i]);
				}
			// directories first, then plain files
			for (int i = 0; i < fileList.size(); i++) {
				allFiles.add(fileList.get(i));
			}
			return allFiles;
		}
		return null;
	}

	private boolean isStorageRoot(File file) {
		return this.rootDir.equals(file);
	}

	public static boolean fileExists(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public void populate(Vector directory) {
		File file = new File(this.currentPath);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		// A path with no parent, such as "/", gets no ".." entry; any other path gets one, and
		// fileCount grows by one for it.
		boolean isRoot = file.getParent() == null;
		this.files.clear();
		if (!isRoot) {
			this.files.add(this.parentEntry);
			this.fileCount += 1;
		}
		if (directory != null) {
			for (int i = 0; i < directory.size(); i++) {
				File child = (File) directory.get(i);
				Date lastModDate = new Date(child.lastModified());
				if (child.isDirectory()) {
					FileItem entry = new FileItem(child.getName(), "DIR",
							formater.format(lastModDate), "0");
					this.files.add(entry);
				} else {
					FileItem entry = new FileItem(
							child.getName(),
							"FILE",
							formater.format(lastModDate),
							FileSizeFormatter.formatSize(child.length()));
					this.files.add(entry);
				}
			}
		}
	}

	public boolean changeDirectory(String path) {
		this.currentPath = path;
		this.fileCount = 0;
		if (fileExists(this.currentPath)) {
			populate(listDirectory());
			return true;
		}
		return false;
	}
}
