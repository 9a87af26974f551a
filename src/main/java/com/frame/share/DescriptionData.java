/*
 * A lazily created singleton that holds the ad screen's text: read loads the asset once into
 * memory, and getDescription returns null until a read has succeeded.
 */
package com.frame.share;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The text that the ad screen shows, read from the asset description.txt.
 */
public class DescriptionData {

	private static DescriptionData instance;

	private String description;

	public static synchronized DescriptionData getInstance(){
		if(instance == null)
			instance = new DescriptionData();
		return instance;
	}

	public void read(AssetManager assets){
		try(InputStream in = assets.open("description.txt")){
			// Trimmed, so blank lines at the file's ends don't show; on an IOException the
			// previous value, null at first, is kept.
			description = new String(in.readAllBytes(), "utf-8").trim();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getDescription(){
		return description;
	}
}
