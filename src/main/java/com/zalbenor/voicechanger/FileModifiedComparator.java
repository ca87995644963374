/*
 * Orders files newest-modified first, and breaks equal timestamps by reverse name order, so b.mp3
 * comes before a.mp3.
 */
package com.zalbenor.voicechanger;

import java.io.File;
import java.util.Comparator;

/**
 * 按文件修改时间降序排序
 * 
 */
final class FileModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		if( lhs.lastModified() != rhs.lastModified() ) {
			return lhs.lastModified() - rhs.lastModified() > 0 ? -1 : 1;
		}else {
			// then we compare by name
			return -lhs.getName().compareTo(rhs.getName());
		}
	}
}
