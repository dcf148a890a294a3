/*
 * Application subclass that stores itself in a static instance on creation, runs PWYSp.init and
 * CrashHandler setup (then uploadLogs), and keeps a list of open activities that exitApp finishes
 * before ending the process with status 0.
 */
package com.bridarix;

import android.app.Activity;
import android.app.Application;

import com.bridarix.cache.PWYSp;

import java.util.ArrayList;
import java.util.List;

public class PWYApp extends Application {

	protected static PWYApp INSTANCE = null;
	
	protected List<Activity> listActivity;
	
	@Override
	public void onCreate() {

		INSTANCE = this;
		
		listActivity = new ArrayList<Activity>();
		
		PWYSp.init(this);
		
		//初始化异常处理类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		//上传暂存的异常信息
		crashHandler.uploadLogs();

		super.onCreate();
	}

	public static PWYApp getInstance() {
		return INSTANCE;
	}
	
	/**添加该应用打开的Activity*/
	public boolean addActivity(Activity activity){
		// Duplicates are not rejected, so adding the same activity twice lists it twice.
		return listActivity.add(activity);
	}
	
	public boolean removeActivity(Activity activity){
		return listActivity.remove(activity);
	}
	
	/**销毁该应用所有的Activity*/
	public void exitApp(){
		for(Activity activity:listActivity){
			activity.finish();
		}

		System.exit(0);
	}
}
