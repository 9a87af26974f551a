/*
 * Plays the game as a local SWF asset inside a WebView with plugins enabled, full screen and
 * landscape. onCreate registers the activity in DataStore's running list and applies the
 * background from OtherData. If no package with the Flash player's id is installed, it shows a
 * dialog that opens one of two download pages and kills the process. The options menu switches
 * between landscape and portrait, back asks before destroying the WebView and finishing, and
 * onDestroy clears self and unregisters the activity.
 */
package com.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.frame.share.OtherData;
import com.game.store.DataStore;
import com.game.utils.DensityUtil;
import com.game.utils.VersionUtils;

import java.util.List;

@SuppressLint("NewApi")
public class GameActivity extends BaseActivity{
	
    public static GameActivity self;
    
    public Context context;
    
    final int duration = 1000;
    
    Point screenResolution;
    
    private WebView wView;
    
    private ScrollView gameScrollView;

    /**
     * Stays 3 when VersionUtils.getSysVersion throws, because that exception is swallowed.
     */
    private int version = 3;
    
    private String tip;
    
    private Toast toast;
    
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
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with removeFromRunningList in onDestroy.
		DataStore.getInstance().addToRunningList(GameActivity.this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.game);
		
		// The static self points to the most recently created instance until it is destroyed.
		self = this;
		
		context = getApplicationContext();
        
        try {
			version = VersionUtils.getSysVersion();
			System.out.println("Version版本: " + version);
		} catch (Exception e) {
		}
        
        RelativeLayout bg = findViewById(R.id.container);
        String bgText = OtherData.getInstance().getBackgroundColor();
        // A value starting with # is parsed as a color; any other text falls back to the bg
        // drawable, and a null value would throw here.
        if(bgText.startsWith("#")){
        	bg.setBackgroundColor(Color.parseColor(bgText));
        }else
        	bg.setBackgroundResource(R.drawable.bg);
		
		screenResolution = DensityUtil.getScreenWH(context);
		
		// Landscape is requested before the plugin check and page load; the menu can change it
		// later, and onConfigurationChanged only forwards to super.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//ask to install flash player if it is missing.
		if(!checkFlash()){
			downloadFlashDialog();
		}
		
		wView = findViewById(R.id.wvb1); 
		WebSettings wSet = wView.getSettings();
		// Plugins must be on for the SWF to run through the installed plugin; wide viewport with
		// overview mode scales the page to the view width.
		wSet.setPluginState(WebSettings.PluginState.ON);
		wSet.setJavaScriptEnabled(true);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		String tUrl = "game.swf"; 
		// Loads the SWF straight from the APK's assets folder.
		wView.loadUrl("file:///android_asset/" + tUrl);
		
		Toast.makeText(this, "点击菜单键切换横屏、竖屏", Toast.LENGTH_LONG).show();
		
        System.out.println("Game onCreate");
    }	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Nothing keeps a finished game screen and its WebView reachable.
		if(self == this)
			self = null;
		DataStore.getInstance().removeFromRunningList(this);
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean checkFlash(){
		// Scans every installed package, fetched with GET_SERVICES, for the Flash player package
		// name, returning true on the first match.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
	       for(PackageInfo p: packages){
	        if("com.adobe.flashplayer".equals(p.packageName)){
	         return true;
	        }
	       }
	     return false;
	
	}
	
	final void openURL(String url) {
    //lowercase the scheme for the android browser
    if(url.startsWith("HTTP://")){
        url = "http" + url.substring(4);
    }
    else if(url.startsWith("HTTPS://")){
        url = "https" + url.substring(5);
    }
     
    final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    // Throws ActivityNotFoundException when no installed app can open the URL.
    startActivity(intent);
   }
	
	private String tuijianFlashVersion = "http://as.baidu.com/a/item?docid=5687604&pre=web_am_se&f=web_alad_5_more@next";
	private String otherFlashVersion = "http://apk.hiapk.com/html/2013/09/1808371.html";
	
	private void downloadFlashDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("下载 adobe flash player");
		String message = "游戏需要安装adobe flash player插件，请下载安装再玩";
		alertDialog.setMessage(message);
		String textExit = "安装推荐版本（百度）";
		alertDialog.setPositiveButton(textExit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download page opens before the process is killed, so the game never
						// runs without the plugin.
						openURL(tuijianFlashVersion);
						android.os.Process.killProcess(android.os.Process.myPid());              
						System.exit(0);
					}
				});
		String textCancel = "安装其他版本";
		alertDialog.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openURL(otherFlashVersion);
						android.os.Process.killProcess(android.os.Process.myPid());              
						System.exit(0);
					}
				});
		alertDialog.create().show();
	}
	
	
	private void exitDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("退出游戏");
		String message = "退出游戏，点击“开始游戏”按钮重新进入游戏";
		alertDialog.setMessage(message);
		String textExit = "确定退出";
		alertDialog.setPositiveButton(textExit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The WebView is destroyed before finish; onDestroy then clears self and
						// unregisters the activity.
						wView.destroy();
						finish();
					}
				});
		String textCancel = "继续玩";
		alertDialog.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	@Override
	public void onBackPressed() {
		exitDialog();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Ids 2 and 3 are the cases handled in onOptionsItemSelected; orders 10 and 11 list
		// landscape first.
		menu.add(Menu.NONE, 2, 10, "横屏");
		menu.add(Menu.NONE, 3, 11, "竖屏");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
		// Returns false even for handled items, so normal menu processing continues.
		return false;
	}

	
}
