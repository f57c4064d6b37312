package com.MeldeRix.utils;

import com.MeldeRix.entity.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地文件工具
 */
public class LocalFile {

	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Full paths of the images and videos in dir and its sub-folders (snapshots and records are
	 * saved under route sub-folders), sorted by path; empty when dir is missing.
	 */
	public static List<String> GetMatchExtFiles(String dir) {
		List<String> files = new ArrayList<String>();
		File[] list = new File(dir).listFiles();
		if (list == null)
			return files;
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				files.addAll(GetMatchExtFiles(f.getPath()));
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith("." + Config.IAMGE_EX)
						|| name.endsWith("." + Config.VIDEO_EX)) {
					files.add(f.getPath());
				}
			}
		}
		return files;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
