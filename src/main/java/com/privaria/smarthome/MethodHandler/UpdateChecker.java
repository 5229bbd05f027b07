/*
 * Checks the server for a newer app version and shows the result in a dialog. The constructor
 * registers m_Check under the given id and alert type with no error handler, and reads the
 * installed version. start then sends a CheckUpdate request with a progress message, and m_Check
 * compares the returned version code with the installed one. The alert type picks the UI: a
 * progress-type check reports both outcomes, while any other type shows nothing when up to date
 * and adds a checkbox that saves a hide-update setting.
 */
package com.privaria.smarthome.MethodHandler;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privaria.smarthome.Config;
import com.privaria.smarthome.Net.Http.Methods.CheckUpdate;
import com.privaria.smarthome.NetworkActivity;
import com.privaria.smarthome.R;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class UpdateChecker {

	protected int m_Id = 0;
	
	protected NetworkActivity m_Activity = null;
	
	/**
	 * The alert type passed to the constructor is both the handler type registered with the
	 * activity and the switch between the two dialog styles.
	 */
	protected int m_Type = 0;
	/**
	 * Holds the latest dialog; the button listeners read this field, so they cancel whichever
	 * dialog it holds at the moment of the click.
	 */
	protected Dialog m_Alert = null;
	protected String m_Name = null;
	protected int m_Code = 0;
	
	public UpdateChecker(int id, NetworkActivity activity, int alert_type) {
		m_Type = alert_type;
		m_Id = id;
		m_Activity = activity;
		m_Activity.registerMethodHandler(id, alert_type, m_Check, null);
		getCurrentVersion();
	}
	
	protected void noUpdate() {
		// type 1: user-triggered check, show a dialog
		if(m_Type == NetworkActivity.TYPE_PROGRESS) {
			m_Alert = new Dialog(m_Activity, R.style.dialog);
			m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_Alert.setContentView(R.layout.alert_no_update);
			((TextView)m_Alert.findViewById(R.id.tv_Content)).setText("当前版本为：" + m_Name + "\n已是最新版本");
			m_Alert.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_Alert.cancel();
				}
			});
			m_Alert.show();
		}
	}
	
	protected void showUpdate(String version_name, String desc, String url) {
		if(m_Type == NetworkActivity.TYPE_PROGRESS) {
		
			m_Alert = new Dialog(m_Activity, R.style.dialog);
			m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_Alert.setContentView(R.layout.alert_update);
			((TextView)m_Alert.findViewById(R.id.tv_Title)).setText("发现新版本(" + version_name + ")");
			((TextView)m_Alert.findViewById(R.id.tv_Content)).setText(desc);
			// The download URL rides on the button's tag and is read back on click, then opened
			// with an ACTION_VIEW intent.
			m_Alert.findViewById(R.id.btn_Ok).setTag(url);
			m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse((String)v.getTag());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					m_Activity.startActivity(it);
					m_Alert.cancel();
				}
			});
			m_Alert.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_Alert.cancel();
				}
			});
			m_Alert.show();
		}
		else {
			m_Alert = new Dialog(m_Activity, R.style.dialog);
			m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_Alert.setContentView(R.layout.alert_auto_update);
			((TextView)m_Alert.findViewById(R.id.tv_Title)).setText("发现新版本(" + version_name + ")");
			((TextView)m_Alert.findViewById(R.id.tv_Content)).setText(desc);
			((CheckBox)m_Alert.findViewById(R.id.cb_Hide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves the checkbox state on every toggle, before Ok or Cancel is pressed.
					Config.setHideUpdate(m_Activity, isChecked);
				}
			});
			m_Alert.findViewById(R.id.btn_Ok).setTag(url);
			m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse((String)v.getTag());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					m_Activity.startActivity(it);
					m_Alert.cancel();
				}
			});
			m_Alert.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_Alert.cancel();
				}
			});
			m_Alert.show();
		}
	}
	
	/**
	 * If the package lookup fails, m_Name stays null and m_Code stays 0, so any server version
	 * code above 0 counts as newer.
	 */
	protected void getCurrentVersion() {
		PackageManager manager = m_Activity.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(m_Activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(info != null) {
			m_Name = info.versionName;
			m_Code = info.versionCode;
		}
	}
	
	protected NetworkActivity.MethodHandler m_Check = new NetworkActivity.MethodHandler() {

		@Override
		public void handle(WebMethod method) {

			String version_name = ((CheckUpdate)method).getVersionName();
			int version_code = ((CheckUpdate)method).getVersionCode();
			String desc = ((CheckUpdate)method).getDesc();
			String url = ((CheckUpdate)method).getUrl();
			
			// Only a strictly higher code counts as an update: with installed code 12, a reply of
			// 13 shows the update dialog, while a reply of 12 falls to noUpdate.
			if(version_code > m_Code) {
				showUpdate(version_name, desc, url);
			}
			else {
				noUpdate();
			}
		}
		
	};
	
	public void start() {
		LogUtil.d("------- check --------");
		CheckUpdate method = new CheckUpdate(m_Id, m_Activity);
		m_Activity.doNetworkMethod(method, "正在检查新版本...");
	}
	
}
