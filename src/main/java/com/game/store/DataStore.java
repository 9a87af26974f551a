package com.game.store;

import android.app.Activity;
import android.os.Environment;

import com.appdiy.system.pojo.AdApp;
import com.game.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the ad service's host, the list of ad apps and the running screens.
 */
public class DataStore {

	private static DataStore instance;

	// The ad service's address: this machine, where the stand-in in stubs/ listens.
	private String host = "localhost:8089";

	private List<AdApp> adAppList;

	private List<Activity> runningList = new ArrayList<Activity>();

	public static synchronized DataStore getInstance(){
		if(instance == null)
			instance = new DataStore();
		return instance;
	}

	public String getHost(){
		return host;
	}

	/**
	 * The list held in memory, else the one saved to the list file by an earlier launch; null
	 * when there is neither.
	 */
	@SuppressWarnings("unchecked")
	public List<AdApp> getAdAppList(){
		if(adAppList == null)
			adAppList = (List<AdApp>) FileUtils.readSerialObjectFromFile(getAdAppListFilename());
		return adAppList;
	}

	public void setAdAppList(List<AdApp> adAppList){
		this.adAppList = adAppList;
	}

	// Kept outside appdiy-game/adapp/, which is cleared at each launch.
	public String getAdAppListFilename(){
		return Environment.getExternalStorageDirectory() + "/appdiy-game/adAppList.dat";
	}

	public void addToRunningList(Activity activity){
		runningList.add(activity);
	}

	public void removeFromRunningList(Activity activity){
		runningList.remove(activity);
	}

	/**
	 * Finishes every screen in the running list.
	 */
	public void exit(){
		for(Activity activity : runningList){
			activity.finish();
		}
		runningList.clear();
	}
}
