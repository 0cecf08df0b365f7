/*
 * Comparator that FileDialogAdapter uses to sort its entries.
 */
package com.galmelor.pointer.lib.ui.adapters;

import java.io.File;
import java.util.Comparator;

// Orders directories before files, then by path
class FileComparator implements Comparator<File> {
final FileDialogAdapter adapter;

	FileComparator(FileDialogAdapter adapter) { this.adapter = adapter; }

	@Override
	public int compare(File file1, File file2)
	{
		// Two directories or two files fall through to the path comparison.
		if (file1.isDirectory() && file2.isFile()) return -1; 
		if (file1.isFile() && file2.isDirectory()) return 1; 
	
		// File.compareTo compares abstract pathnames lexicographically.
		return file1.compareTo(file2);						
	}
}
