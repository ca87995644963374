/*
 * Accepts only non-directory entries whose names end in ".mp3", and the check is case-sensitive.
 * It rejects the temp_audio.mp3 file that effect playback opens, so the owning adapter lists only
 * saved files.
 */
package com.zalbenor.voicechanger;

import java.io.File;
import java.io.FileFilter;

class Mp3FileFilter implements FileFilter {
    final FileListActivity.FileAdapter owner;

    Mp3FileFilter(FileListActivity.FileAdapter adapter) {
        owner = adapter;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            return false;
        }
        if (pathname.getName().compareTo("temp_audio.mp3") == 0) {
            return false;
        }
        if (pathname.getName().endsWith(".mp3")) {
            return true;
        }
        return false;
    }

}
