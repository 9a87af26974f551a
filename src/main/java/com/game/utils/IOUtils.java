package com.game.utils;

import java.io.File;

public class IOUtils {

	/**
	 * Deletes a file, or a folder with all its contents.
	 */
	public static void deleteFile(File file){
		File[] children = file.listFiles();
		if(children != null){
			for(File child : children){
				deleteFile(child);
			}
		}
		file.delete();
	}
}
