/*
 * Builds a dialog listing every installed activity that accepts an ACTION_SEND of an image, and
 * launches the one the user picks. show() is the only way in. The private constructor creates the
 * dialog first and fills its list second, an order loadApps needs because it looks up the ListView
 * inside m_Dialog.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.widget.ListView;

import com.privaria.smarthome.Adapters.ShareAdapter;

import java.util.List;

/**
 * 分享弹出对话框
 */
public class ShareDialog
{
	protected Dialog m_Dialog = null;
	protected Context m_Context = null;

	private ShareDialog(Context context)
	{
		m_Context = context;
		loadDialog();
		loadApps();
	}
	protected void loadApps()
	{
		Intent intent=new Intent(Intent.ACTION_SEND,null);  
	    intent.addCategory(Intent.CATEGORY_DEFAULT);  
	    intent.setType("image/*");  
	    PackageManager pManager=m_Context.getPackageManager();  
	    // Flags 0 adds no extra filtering; an empty result gives an empty list, not an error.
	    List<ResolveInfo> appList=pManager.queryIntentActivities(intent, 0);
	    ShareAdapter adapter = new ShareAdapter(appList,new ShareAdapter.OnItemChoosenListener()
	    {	
			@Override
			public void onItemChoose(ResolveInfo info)
			{
				m_Dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, "智能家居分享");
				// NEW_TASK is set because m_Context need not be an Activity, and starting an
				// activity from a non-Activity context requires it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName(info.activityInfo.packageName,info.activityInfo.name));
				m_Context.startActivity(intent);
			}
		},pManager);
	    ((ListView)m_Dialog.findViewById(R.id.lst_Apps)).setAdapter(adapter);
	}
	protected void loadDialog()
	{
		m_Dialog = new Dialog(m_Context,R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.dialog_share);
	}
	public static void show(Context context)
	{
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.m_Dialog.show();
	}
}
