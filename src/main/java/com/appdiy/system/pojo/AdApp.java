package com.appdiy.system.pojo;

import java.io.Serializable;

/**
 * One app that the ad service recommends. Serializable, since the list is saved to a file.
 */
public class AdApp implements Serializable{

	private static final long serialVersionUID = 1L;

	private String name;

	private String packageName;

	private String downloadUrl;

	public AdApp(String name, String packageName, String downloadUrl) {
		this.name = name;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	// The ad screen's list shows each app by its name.
	@Override
	public String toString() {
		return name;
	}
}
