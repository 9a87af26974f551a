package com.game;

import android.content.Context;
import android.content.pm.PackageManager;

import com.appdiy.system.pojo.AdApp;
import com.game.store.DataStore;
import com.game.utils.FileUtils;

import java.util.List;

/**
 * Tells the app's first run, and whether one of the ad apps is installed.
 */
public class CheckAppInstall {

	private static CheckAppInstall instance;

	private Context context;

	private boolean installedOne;

	public static synchronized CheckAppInstall getInstance(){
		if(instance == null)
			instance = new CheckAppInstall();
		return instance;
	}

	public void setContext(Context context){
		this.context = context;
	}

	/**
	 * True on the app's first run only: the answer is kept in the ".isFirstRun" file, the way the
	 * cover keeps ".isAddShortCut".
	 */
	public boolean isFirstRun(){
		String isFirstRun = FileUtils.readFile(".isFirstRun", context);
		if(isFirstRun != null && "false".equals(isFirstRun.trim()))
			return false;
		FileUtils.writeFile(".isFirstRun", "false", context);
		return true;
	}

	/**
	 * Looks each app of DataStore's list up in the PackageManager.
	 */
	public void checkInstall(){
		boolean installed = false;
		List<AdApp> adAppList = DataStore.getInstance().getAdAppList();
		if(adAppList != null){
			PackageManager pm = context.getPackageManager();
			for(AdApp adApp : adAppList){
				try{
					pm.getPackageInfo(adApp.getPackageName(), 0);
					installed = true;
				}catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		installedOne = installed;
	}

	public boolean isInstalledOne(){
		return installedOne;
	}
}
