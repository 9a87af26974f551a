/*
 * Shows the game's cover screen and starts its background work. onCreate reads the asset-based
 * settings. It then starts worker threads that fetch and cache the ad app list, report a first-run
 * install count until the server answers with a nonzero flag, delete the ad app folder on external
 * storage, and run the install check. The enter button asks the server on a worker thread whether
 * ads are on, then starts GameActivity or AdActivity, or shows a no-network toast through
 * tipHandler. On first launch it also broadcasts a home-screen shortcut request, and back opens a
 * dialog that can kill the process.
 */
package com.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appdiy.system.pojo.AdApp;
import com.craw.Finder;
import com.frame.share.DescriptionData;
import com.frame.share.OtherData;
import com.game.store.DataStore;
import com.game.utils.FileUtils;
import com.game.utils.IOUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CoverActivity extends BaseActivity{
	
	private Button enterGameBtn;
	
	/**
	 * Last toast shown by tipHandler, kept so that a new tip cancels the old one instead of
	 * queueing behind it.
	 */
	private Toast toast;
	
	/**
	 * Message text for tipHandler: a worker thread writes it before sending the empty message, and
	 * the handler reads it on its own thread.
	 */
	private String tip;
	
	/**
	 * Created during activity construction, so it is bound to the main thread's looper and worker
	 * threads can show toasts through it; the message itself carries nothing, and tip supplies the
	 * text.
	 */
	private Handler tipHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(toast != null)
	            toast.cancel();
	        if(tip != null){
	        	toast = Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
	        }
	    }
	};
	
	/**
	 * Runs on a new thread and does nothing when DataStore already holds a list. Otherwise it
	 * calls Finder.findAdAppList with null cookie, body and end values, reads the list back from
	 * DataStore rather than from a return value, and serializes it to DataStore's file name. Any
	 * exception is only printed.
	 */
	private void loadAdAppList(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	
                	if(DataStore.getInstance().getAdAppList() == null){
                		String host = DataStore.getInstance().getHost();
                        String jspPath = "http://" + host + "/readAdApp!ReadAdAppList.do";
                        String referer = jspPath;
                        String charset = "utf-8";
                        String cookie = null;
                        String adAppListJSON = null;
                        String end = null;
                        String logFileName = "readAdApp";
                        Finder.findAdAppList(jspPath, referer, charset, adAppListJSON, cookie, end, logFileName);
                        String savePath = DataStore.getInstance().getAdAppListFilename();
                        List<AdApp> adAppList = DataStore.getInstance().getAdAppList();
                        FileUtils.saveSerialObjectToFile(adAppList, savePath);
                	}
	               
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	
	/**
	 * Blocking network call, so the shown code calls it only from worker threads; tm goes out as
	 * the string "-1", and onClick treats a null result as no network.
	 */
	public Map findShowad(){
		String host = DataStore.getInstance().getHost();
        String jspPath = "http://" + host + "/adConfAjax!FindShowad.do";
        String referer = jspPath;
        String charset = "utf-8";
        String appId = OtherData.getInstance().getAppId();
        String appMarketId = OtherData.getInstance().getAppMarketId();
        long tm = -1l;
        Map map = Finder.findShowad(jspPath, referer, charset, appId, appMarketId, "" + tm);
        
        return map;
	}
	
	
	/**
	 * Same request shape as findShowad but sends tm as "1"; the first-run thread reads the map's
	 * flag entry and repeats this call while that value stays 0.
	 */
	public Map saveAppInstallNum(){
		String host = DataStore.getInstance().getHost();
        String jspPath = "http://" + host + "/adConfAjax!SaveAppInstallNum.do";
        String referer = jspPath;
        String charset = "utf-8";
        String appId = OtherData.getInstance().getAppId();
        String appMarketId = OtherData.getInstance().getAppMarketId();
        long tm = 1l;
        Map map = Finder.saveAppInstallNum(jspPath, referer, charset, appId, appMarketId, "" + tm);
        
        return map;
	}
	

	/**
	 * Removes the appdiy-game/adapp folder under the external storage root when it exists; called
	 * once per launch by the first-run thread, after the install report.
	 */
	public void clearAdAppFile(){
		String SDPATH = Environment.getExternalStorageDirectory() + "/" ;
		String adAppPath = SDPATH+"appdiy-game"+"/"+ "adapp"+"/";
		File adAppFolder = new File(adAppPath);
		if(adAppFolder.exists()){
			IOUtils.deleteFile(adAppFolder);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.cover);
		
		final Context context = getApplicationContext();

		loadAdAppList();
		
		// OtherData must be loaded before the threads and button setup below, which take the app
		// id, market id and colors from it.
		OtherData.getInstance().read(getAssets());
		DescriptionData.getInstance().read(getAssets());
		
		// Given before the worker threads below, which both use CheckAppInstall.
		//provide context to app check service.
		CheckAppInstall.getInstance().setContext(context);
		
		new Thread(new Runnable(){
	        public void run() { 
	        		try{
	        			
	        			boolean isFirst = CheckAppInstall.getInstance().isFirstRun();
	    	
	        			if(isFirst){ //首次启动app，统计该app安装次数
	        				int flag = 0;
	        				// Repeats the install report until the server returns a flag other
	        				// than 0; a null map or a failed parse leaves flag at 0, so the loop
	        				// tries again.
	        				do{
	        					try{
	        						Map map = saveAppInstallNum();
        	        		        if(map != null){
        	        		        	// The flag is read as a String, and Integer.valueOf throws
        	        		        	// on non-numeric text, which the inner catch absorbs.
        	        		        	flag = Integer.valueOf((String) map.get("flag"));
        	        		        }
	        					}catch (Exception e) {
	        	            		e.printStackTrace();
	        	        		}
	        				}while(flag == 0);
	    	 			}
	        			
	        			
	        		}catch (Exception e) {
	            		e.printStackTrace();
	        		}	
	        		
	        		
	    	 		// Has its own try, so the folder is cleared even when the first-run block
	    	 		// threw.
	    	 		try{
	    	 			clearAdAppFile();
	        		}catch (Exception e) {
	            		e.printStackTrace();
	        		}
	        }
		}).start();		
		
		
		
		//check app is installed.
		new Thread(new Runnable(){
	        public void run() {    
        		// Runs in parallel with the first-run thread; the click handler calls checkInstall
        		// again when nothing is reported installed yet.
        		CheckAppInstall.getInstance().checkInstall();
	        }
		}).start();
		
	
		enterGameBtn = findViewById(R.id.enterGameBtn);
		
		// parseColor throws IllegalArgumentException on a malformed color string, which would
		// abort onCreate.
		enterGameBtn.setTextColor(Color.parseColor(OtherData.getInstance().getBtnTextColor()));
		
		String text = OtherData.getInstance().getCoverBtnTxt();
		enterGameBtn.setText(text);
		
		
		View.OnClickListener enterGameBtnListen = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				//invoke different class.
				//check app installed or not.
				//invoke launch ad activity or game activity.
				
				new Thread(new Runnable(){
	                public void run() {
	                	Intent intent = new Intent();
	                	Map map = findShowad();
	         	        if(map != null){
	         	        	int open = Integer.valueOf((String) map.get("open"));
	         	        	System.out.println("广告开启：" + open);
	         	        	// An open value of exactly 1 takes the ad path; any other number goes
	         	        	// straight to the game.
	         	        	if(open == 1){ //开启广告，启动adActivity
	         	        		// Re-runs the check only while isInstalledOne is false; if it is
	         	        		// true before or after that check, the game starts, otherwise
	         	        		// AdActivity does.
	         	        		if(!CheckAppInstall.getInstance().isInstalledOne()){
	                    			CheckAppInstall.getInstance().checkInstall();
	                    		}
	                    		if(CheckAppInstall.getInstance().isInstalledOne()){
	                    			intent.setClass(CoverActivity.this, GameActivity.class);
	                    		}else {
	                    			intent.setClass(CoverActivity.this, AdActivity.class);
	                    		}
	                    		startActivity(intent);
	         	        	}else{ //没开启广告，直接就gameActivity
			    				intent.setClass(CoverActivity.this, GameActivity.class);
			    				startActivity(intent);
	         	        	}
	         	        }else{
	         	        	// tip is set before the message is sent, so the handler shows this
	         	        	// text.
	         	        	tip = "网络无连接，请连接网络！";
	                 		tipHandler.sendEmptyMessage(0);
	         	        }
			 	
			  		
	                }
				}).start();
				
			}		
		};
		
		enterGameBtn.setOnClickListener(enterGameBtnListen);
		
		
		TextView title = findViewById(R.id.title);
		title.setTextColor(Color.parseColor(OtherData.getInstance().getForegroundColor()));
		
		// A marker file in app storage: when it is missing, or its trimmed content is anything
		// other than "true", the shortcut is requested and the marker written, so later launches
		// skip it.
		String isAddShortCut = FileUtils.readFile(".isAddShortCut", context);
		if(isAddShortCut != null)  // 您已创建桌面快捷方式
			isAddShortCut = isAddShortCut.trim();
		if(isAddShortCut == null || !"true".equals(isAddShortCut)){
			addShortCut();
			FileUtils.writeFile(".isAddShortCut", "true", context); // 再次启动不再创建桌面快捷方式
		}
		
		System.out.println("Main onCreate");
	}
	
	/**
     * add shortcut on desktop.
     */
    public void addShortCut() {
    	
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
         
        String title = getResources().getString(R.string.app_name);
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
         
         
        // The same drawable is supplied twice, as EXTRA_SHORTCUT_ICON and, below, as
        // EXTRA_SHORTCUT_ICON_RESOURCE.
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(),
                com.game1.R.drawable.logout_btn_define);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcut.putExtra("duplicate", false);// 设置是否重复创建
         
        icon = Intent.ShortcutIconResource.fromContext(this, com.game1.R.drawable.logout_btn_define);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        
        // The shortcut relaunches CoverActivity as a launcher MAIN intent, resetting its task when
        // needed.
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        intent.setClass(this, CoverActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
         
        // 发送广播
        sendBroadcast(shortcut);

    }
	
	private void exitDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("退出程序");
		String message = "退出游戏程序";
		alertDialog.setMessage(message);
		String textExit = "确定退出";
		alertDialog.setPositiveButton(textExit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// DataStore.exit runs first; the activity then finishes and the process is
						// killed, ending every activity and worker thread with it.
						DataStore.getInstance().exit();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		String textCancel = "暂不退出";
		alertDialog.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the cover directly; only the dialog's confirm button ends it, by
		// killing the process.
		exitDialog();
	}

}
