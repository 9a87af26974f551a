/*
 * A lazily created singleton that holds key/value settings loaded by read from the asset
 * other.properties. Each getter returns one property's raw string, or null when read has not run,
 * has failed or the key is absent, so callers must call read before any getter.
 */
package com.frame.share;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The app's own settings (its ids, colours and the cover button's text), read from the asset
 * other.properties.
 */
public class OtherData {

	private static OtherData instance;

	private Properties properties = new Properties();

	public static synchronized OtherData getInstance(){
		if(instance == null)
			instance = new OtherData();
		return instance;
	}

	public void read(AssetManager assets){
		// Read through a UTF-8 Reader because Properties.load with an InputStream decodes as
		// ISO-8859-1, which would garble non-Latin text such as the cover button's label.
		try(Reader in = new InputStreamReader(assets.open("other.properties"), "utf-8")){
			properties.load(in);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAppId(){
		return properties.getProperty("appId");
	}

	public String getAppMarketId(){
		return properties.getProperty("appMarketId");
	}

	public String getForegroundColor(){
		return properties.getProperty("foregroundColor");
	}

	public String getBackgroundColor(){
		return properties.getProperty("backgroundColor");
	}

	public String getBtnTextColor(){
		return properties.getProperty("btnTextColor");
	}

	public String getCoverBtnTxt(){
		return properties.getProperty("coverBtnTxt");
	}
}
