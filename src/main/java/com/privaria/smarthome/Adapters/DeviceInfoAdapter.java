/*
 * Builds and refreshes a vertical list of device rows inside a supplied LinearLayout, with one
 * extra row after the devices that opens a share panel. reload inflates one row per position and
 * gives it the view id position + 1, so the click handlers and refresh methods can find a row
 * again with getViewByPosition. Each clickable child has its list position in its tag, and the
 * handlers pass that position to the OnItemClickListener or use it to expand, collapse or swap
 * panels in that row. Each DeviceInfo keeps its last drawn online state, so refreshStatus redraws
 * the whole row only when that state changes.
 */
package com.privaria.smarthome.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privaria.smarthome.DoctorKonApplication;
import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.ViewTools;

import java.util.List;

public class DeviceInfoAdapter {
	/**
	 * Devices shown, one row each, indexed by position. getCount and getPositionByDeviceId treat
	 * null as an empty list.
	 */
	protected List<DeviceInfo> m_Device  = null;
	/**
	 * Receives row actions and supplies the current location. The click handlers skip their
	 * callback when it is null.
	 */
	protected OnItemClickListener m_Listener = null;
	protected Activity	m_Context	= null;
	/**
	 * Parent of all rows. getViewByPosition searches it by the ids that createView assigns.
	 */
	protected LinearLayout m_Container = null;
	
	/**
	 * Every pos argument is an index into the device list, read from the tag of the clicked view.
	 */
	public interface OnItemClickListener{
		//品牌点击
		void onItemClick(int pos);
		//编辑点击
		void onEdit(int pos);
		//删除
		void onDelete(int pos);
		//定位点击
		void onLocation(int pos);
		//开关点击
		void onPower(int pos);
		//查看电子手册
		void onViewElectric(int pos);
		
		/**
		 * Share types are all positive, so m_ShareListener uses -1 to mean the clicked id matched
		 * nothing.
		 */
		public static final int SHARE_WEIXIN_FRIEND	= 1;
		public static final int SHARE_WEIXIN = 2;
		//分享到Facebook
		public static final int SHARE_FACEBOOK	= 3;
		public static final int SHARE_TWITTER	= 4;
		//分享到腾讯微博
		public static final int SHARE_WEIBO_TENCENT = 5;
		//分享到新浪微博
		public static final int SHARE_WEIBO_SINA = 6;
		
		//开始分享
		void onShare(int shareType);
		
		/**
		 * Used by getDistance as the origin for distance text. A null result gives empty distance
		 * text.
		 */
		LatLng getLocation();
	}
	
	/**
	 * The tag holds the row position set in createView. The cast to Integer expects that tag.
	 */
	protected View.OnClickListener m_ElectricListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onViewElectric((Integer)v.getTag());
			}
		}
	};
	
	protected View.OnClickListener m_ShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_Listener != null){
				int shareType = -1;
				// Maps only the four share buttons bound in createView. SHARE_FACEBOOK and
				// SHARE_TWITTER are not produced here.
				switch(v.getId()){
				case R.id.layout_WeixinFriend_appned:
					shareType = OnItemClickListener.SHARE_WEIXIN_FRIEND;
					break;
				case R.id.layout_weibo_tencent_append:
					shareType = OnItemClickListener.SHARE_WEIBO_TENCENT;
					break;
				case R.id.layout_weixin_append:
					shareType = OnItemClickListener.SHARE_WEIXIN;
					break;
					//新浪微博
				case R.id.layout_weibo_append:
					shareType = OnItemClickListener.SHARE_WEIBO_SINA;
					break;
				}
				// An unmapped id leaves shareType at -1, so no share callback fires.
				if(shareType > 0){
					m_Listener.onShare(shareType);
				}
			}
		}
	};
	
	protected View.OnClickListener m_LocationListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onLocation((Integer)v.getTag());
			}
		}
	};
	
	protected View.OnClickListener m_EditListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onEdit((Integer)v.getTag());
			}
		}
	};
	protected View.OnClickListener m_DeleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onDelete((Integer)v.getTag());
			}
		}
	};
	
	/**
	 * One handler serves both arrows. A click on img_Desc expands the row's extras and a click on
	 * img_DescDown collapses them.
	 */
	protected View.OnClickListener m_ArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View itemView = getViewByPosition((Integer)v.getTag());
			setExtra(v.getId() == R.id.img_Desc, itemView,(Integer)v.getTag());
		}
	};
	
	protected View.OnClickListener m_PowerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onPower((Integer)v.getTag());
			}
		}
	};
	
	//弹出分享界面
	protected View.OnClickListener m_ShareArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the append bar and shows the share options in the trailing row. The device
			// panels are hidden as well so only the share options remain.
			View itemView = getViewByPosition((Integer)v.getTag());
			itemView.findViewById(R.id.layout_share_append).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.layout_Extras).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_device).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_share).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_Append).setVisibility(View.GONE);
		}
	};
	
	//退出分享界面
	protected View.OnClickListener m_ShareCloseListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Returns the trailing row to the state createView gives it: share and append bars
			// visible, share options hidden.
			View itemView = getViewByPosition((Integer)v.getTag());
			itemView.findViewById(R.id.layout_share_append).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_Extras).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_device).setVisibility(View.GONE);
			itemView.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.layout_Append).setVisibility(View.VISIBLE);
		}
	};
	
	//条目点击
	protected View.OnClickListener m_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_Listener != null){
				m_Listener.onItemClick((Integer)v.getTag());
			}
		}
	};
	
	/**
	 * Stores references only. No row exists until reload or setList is called.
	 */
	public DeviceInfoAdapter(List<DeviceInfo> dvs,OnItemClickListener listener,Activity ctx,LinearLayout layout){
		m_Device = dvs;
		m_Listener = listener;
		m_Container = layout;
		m_Context	= ctx;
	}
	
	public void setList(List<DeviceInfo> info){
		m_Device = info;
		// Rebuilds every row from the new list.
		reload();
	}
	/**
	 * 根据绑定设备信息重新排列设备位置
	 */
	public void reload(){
		// Clears old rows first, so each id from 1 to getCount() is used by only one row when
		// lookups by id run.
		m_Container.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, so this gap does not scale with screen density.
		lp.topMargin = 36;
		// Runs getCount() times, which includes the trailing share row after the last device.
		for(int i = 0; i < getCount(); ++i){

			LogUtil.d("=------- create view-----");
			m_Container.addView(createView(i),lp);
		}
	}
	
	protected View getViewByPosition(int position){
		// Matches convertView.setId(position + 1) in createView. Position 0 is found under id 1.
		return m_Container.findViewById(position + 1);
	}
	/**
	 * Linear search that returns the first row whose device id equals the argument. Returns -1 if
	 * there is no match or the list is null.
	 */
	protected int getPositionByDeviceId(String deviceId){
		if(m_Device != null){
			for(int i = 0; i < m_Device.size(); ++i){
				if(m_Device.get(i).getDeviceId().equals(deviceId)){
					return i;
				}
			}
			return -1;
		}else{
			return -1;
		}
	}
	/**
	 * show true expands the row: the down arrow and extras become visible, the row gets a gray
	 * background and the location text is recoloured. show false reverses this and clears the
	 * outer background.
	 */
	protected void setExtra(boolean show,View convertView,int index) {
		if(show){
			convertView.findViewById(R.id.img_Desc).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.img_DescDown).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_Extras).setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.bg_gray_button_normal);
			convertView.findViewById(R.id.layout_device).setBackgroundResource(R.drawable.bg_device_item);
			// Location text colour depends on the device's master flag, so it is refreshed each
			// time the row expands.
			refreshBindStatus(index);
		}else{
			convertView.findViewById(R.id.img_Desc).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.img_DescDown).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.layout_Extras).setVisibility(View.GONE);
			convertView.setBackgroundDrawable(null);
			convertView.findViewById(R.id.layout_device).setBackgroundResource(R.drawable.bg_white_button_normal);
		}
	}
	
	
	public int getCount() {
		
		// Adds one row for the share entry only when at least one device exists. For example, 3
		// devices give 4 rows, and 0 devices or a null list give 0 rows.
		return m_Device == null ? 0 : m_Device.size() == 0 ? 0 : m_Device.size() + 1;
	}
	
	
	/**
	 * Falls back to a fixed label when the device has no stored coordinates, and to empty text
	 * when the current location is unknown.
	 */
	protected String getDistance(DeviceInfo content){
		DeviceLocation device = content.getLocation();
		LatLng location = m_Listener.getLocation();
		String s;
		if(device == null || TextUtils.isEmpty(device.getLati())|| TextUtils.isEmpty(device.getLongti())){
			s = "未定位";
		}else if(location == null){
			LogUtil.d("---- current location is null");
			 s = "";
		}else{
			// Coordinates are stored as strings and parsed here. The distance result is divided by
			// 1000 and shown with two decimals, so 1234.5 becomes "1.23km".
			float value = (float) (DistanceUtil.getDistance(location, new LatLng(Double.valueOf(device.getLati()), Double.valueOf(device.getLongti())))/1000.00);
			s = String.format("%.2f", value) + "km";
		}
		return s;
	}
	
	/**
	 * Same colouring as the int overload, but the master flag comes from the caller, not from the
	 * stored DeviceInfo.
	 */
	public void refreshBindStatus(String deviceId,boolean isMaster){
		// A device that is no longer listed has no row to recolour.
		int position = getPositionByDeviceId(deviceId);
		if(position < 0)
			return;
		View v = getViewByPosition(position);
		if(isMaster){
			((TextView)v.findViewById(R.id.tv_Location)).setTextColor(Color.rgb(0xa7, 0x41, 0x41));
		}else{
			((TextView)v.findViewById(R.id.tv_Location)).setTextColor(Color.rgb(0x0, 0xa7, 0xff));
		}
	}
	
	/**
	 * index must be a device position. The trailing share row has no DeviceInfo.
	 */
	public void refreshBindStatus(int index){
		View v = getViewByPosition(index);
		boolean isMaster = m_Device.get(index).getIsMaster();
		if(isMaster){
			((TextView)v.findViewById(R.id.tv_Location)).setTextColor(Color.rgb(0xa7, 0x41, 0x41));
		}else{
			((TextView)v.findViewById(R.id.tv_Location)).setTextColor(Color.rgb(0x0, 0xa7, 0xff));
		}
	}
	
	/**
	 * The Activity's Application must be a DoctorKonApplication, or the cast throws.
	 */
	protected long getLastRefreshTime(String deviceId){
		return ((DoctorKonApplication)m_Context.getApplication()).getLastCtrlTime(deviceId);
	}
	
	/**
	 * Redraws temperature, name, power icon and distance for a row that is shown as online.
	 */
	protected void setStatus(View convertView,DeviceInfo content){
		setTempLocal(convertView,content);
		setName(convertView,content);
		//如果当前模式处于匹配而且是系统匹配遥控器的状态,则显示为未配对状态
		if(!content.getMatched()){
			convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on_match);
		}else{
			// With a match, a true switch state shows the power_off icon and a false state shows
			// power_on.
			if(content.getSwitch()){
				convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_off);
			}else{
				convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on);
			}
		}
		
		String distance = getDistance(content);
		((TextView)convertView.findViewById(R.id.tv_Distance)).setText(distance);
	}
	
	protected void setName(View convertView,DeviceInfo content){
		((TextView)convertView.findViewById(R.id.tv_Name)).setText(content.getName());
	}
	
	/**
	 * The temperature value and its unit tail share one colour, which ViewTools derives from the
	 * integer temperature.
	 */
	protected void setTempLocal(View convertView,DeviceInfo content){
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
	}
	
	/**
	 * Goes only through device positions, so the trailing share row is never refreshed.
	 */
	public void refreshAll(){
		if(m_Device != null){
			for(int i = 0; i < m_Device.size(); ++i){
				refreshStatus(i);
			}
		}
	}
	
	/**
	 * Redraws the whole row only when the online flag differs from the last drawn state. If the
	 * flag is unchanged, online rows get a status redraw and offline rows stay as they are.
	 */
	public void refreshStatus(int position){
		DeviceInfo info = m_Device.get(position);
		View v = getViewByPosition(position);
		boolean online = info.getDeviceOn();
		if(online != info.getLatestOnlineStatus()){
			setOnlineStatus(online,v,info);
		}else{
			if(online)
				setStatus(v,info);
		}
	}
	
	
	
	/**
	 * Like refreshStatus(int) but finds the row by device id. Unknown ids are ignored.
	 */
	public void refreshStatus(String deviceId){
		int position = getPositionByDeviceId(deviceId);
		if(position >= 0){
			DeviceInfo info = m_Device.get(position);
			View v = getViewByPosition(position);
			boolean online = info.getDeviceOn();
			if(online != info.getLatestOnlineStatus()){				
				setOnlineStatus(online,v,info);
			}else{
				if(online){
					setStatus(v,info);
				}
			}
		}
	}
	
	/**
	 * Records the new state first, so the next refresh compares against what is being drawn now.
	 */
	protected void setOnlineStatus(boolean online,View convertView,DeviceInfo content){
		LogUtil.d("----- set online status ----- " + online + "   id : " + content.getDeviceId());
		content.setLatestOnlineStatus(online);
		if(online){
			// Coming online makes visible again the parts that offline or checking drawing may
			// have hidden, then setStatus fills in their values.
			convertView.findViewById(R.id.img_Power).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_TempInHouseTag).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_TempInHouseTail).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
			((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
			((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
			convertView.findViewById(R.id.tv_Distance).setVisibility(View.VISIBLE);
			setStatus(convertView,content);
		}else{
			// Offline rows use the unmatched power icon and a half-transparent black temperature,
			// and hide the distance.
			convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on_match);
			((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(Color.argb(122, 0, 0, 0));
			((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(Color.argb(122, 0, 0, 0));
			((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
			convertView.findViewById(R.id.tv_Distance).setVisibility(View.GONE);
			setName(convertView,content);
		}
	}
	
	/**
	 * Draws a matched, online device: name, temperature in the custom font and colour, visible
	 * tag, tail and distance, then the full status through setStatus.
	 */
	protected void createOnline(View convertView,DeviceInfo content){
		((TextView)convertView.findViewById(R.id.tv_Name)).setText(content.getName());
		
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));

		// The asset font is loaded again on every call, once per row that is built.
		Typeface typeFace= Typeface.createFromAsset(m_Context.getAssets(), "numberic.ttf"); //得到字体
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTypeface(typeFace);//字体赋给对应控件
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTypeface(typeFace);//字体赋给对应控件
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
		
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
		convertView.findViewById(R.id.tv_TempInHouseTag).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.tv_TempInHouseTail).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.tv_Distance).setVisibility(View.VISIBLE);
		
		setStatus(convertView,content);
	}
	

	/**
	 * Builds row position. Positions at or past the device count become the share row, and all
	 * others become device rows.
	 */
	protected View createView(int position) {
		View convertView = View.inflate(m_Context, R.layout.item_device_info,null);
		// The id lets getViewByPosition find this row later.
		convertView.setId(position + 1);
		// Share row: only the share and append bars are visible, and the append and close buttons
		// get the position in their tags for the panel-switching handlers.
		if(position >= m_Device.size()){
			convertView.findViewById(R.id.layout_share_append).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_Extras).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_device).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_Append).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_Append).setTag(position);
			convertView.findViewById(R.id.layout_Append).setOnClickListener(m_ShareArrowListener);
			convertView.findViewById(R.id.layout_WeixinFriend_appned).setOnClickListener(m_ShareListener);
			convertView.findViewById(R.id.layout_weixin_append).setOnClickListener(m_ShareListener);//微信分享
			convertView.findViewById(R.id.layout_weibo_append).setOnClickListener(m_ShareListener);//微博分享
			convertView.findViewById(R.id.layout_weibo_tencent_append).setOnClickListener(m_ShareListener);//腾讯微博分享
			convertView.findViewById(R.id.layout_close_append).setTag(position);
			convertView.findViewById(R.id.layout_close_append).setOnClickListener(m_ShareCloseListener);
		}else{
			convertView.findViewById(R.id.layout_share_append).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_Append).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_device).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_share).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_Extras).setVisibility(View.VISIBLE);
			
			
			// Every clickable child stores the row position in its tag, and the handlers read it
			// back.
			convertView.findViewById(R.id.layout_device).setTag(position);
			convertView.findViewById(R.id.layout_device).setOnClickListener(m_ClickListener);
			
			
			convertView.findViewById(R.id.tv_Eletric).setTag(position);
			convertView.findViewById(R.id.tv_Eletric).setOnClickListener(m_ElectricListener);
			
			convertView.findViewById(R.id.tv_Location).setTag(position);
			convertView.findViewById(R.id.tv_Location).setOnClickListener(m_LocationListener);
			
			convertView.findViewById(R.id.tv_Edit).setTag(position);
			convertView.findViewById(R.id.tv_Edit).setOnClickListener(m_EditListener);
			
			convertView.findViewById(R.id.tv_Delete).setTag(position);
			convertView.findViewById(R.id.tv_Delete).setOnClickListener(m_DeleteListener);
			
			convertView.findViewById(R.id.img_Desc).setTag(position);
			convertView.findViewById(R.id.img_DescDown).setTag(position);
			convertView.findViewById(R.id.img_Desc).setOnClickListener(m_ArrowListener);
			convertView.findViewById(R.id.img_DescDown).setOnClickListener(m_ArrowListener);
			
			convertView.findViewById(R.id.img_Power).setTag(position);
			convertView.findViewById(R.id.img_Power).setOnClickListener(m_PowerListener);
			
			DeviceInfo content = m_Device.get(position);
			// Picks one initial look: not initialised shows a checking placeholder, device off
			// shows offline, matched shows online, and anything else shows unmatched.
			if(!content.getIsInit()){
				createChecking(convertView,content);
			}else{
				
				if(!content.getDeviceOn()){
					LogUtil.d("----- create offline status -----    id : " + content.getDeviceId());
					// Seeds the last drawn state so that refreshStatus can detect later changes.
					content.setLatestOnlineStatus(false);
					createOffline(convertView, content);
				}else{
					content.setLatestOnlineStatus(true);
					LogUtil.d("----- create online status -----    id : " + content.getDeviceId());
					//到这里时,可以认为设备在线,但是如果当前处于系统匹配状态,需要显示"以下设备为匹配状态"
					if(content.getMatched()){
						createOnline(convertView, content);
					}else{
						createNoMatch(convertView, content);
					}
				}
			}
			// Device rows always start collapsed, whichever look was chosen.
			setExtra(false,convertView,position);
		}
		return convertView;
	}
	
	
	/**
	 * Like createOnline but with the unmatched power icon. It does not call setStatus, so the
	 * distance view is made visible without its text being set here.
	 */
	protected void createNoMatch(View convertView,DeviceInfo content){
		convertView.findViewById(R.id.tv_TempInHouseTag).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.tv_TempInHouseTail).setVisibility(View.VISIBLE);
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
		((TextView)convertView.findViewById(R.id.tv_Name)).setText(content.getName());
		
		Typeface typeFace= Typeface.createFromAsset(m_Context.getAssets(), "numberic.ttf"); //得到字体
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTypeface(typeFace);//字体赋给对应控件
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTypeface(typeFace);//字体赋给对应控件
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(ViewTools.getColorByTemp(content.getTempInHouseInt()));
		
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
		
		convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on_match);
		convertView.findViewById(R.id.tv_Distance).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Name and temperature use the custom font, the temperature is greyed, and distance is hidden.
	 */
	protected void createOffline(View convertView,DeviceInfo content){
		((TextView)convertView.findViewById(R.id.tv_Name)).setText(content.getName());
		
		Typeface typeFace= Typeface.createFromAsset(m_Context.getAssets(), "numberic.ttf"); //得到字体
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTypeface(typeFace);//字体赋给对应控件
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTypeface(typeFace);//字体赋给对应控件
		convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on_match);
		((TextView)convertView.findViewById(R.id.tv_TempInHouseTail)).setTextColor(Color.argb(122, 0, 0, 0));
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(Color.argb(122, 0, 0, 0));
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("" + content.getTempInHouseInt());
		convertView.findViewById(R.id.tv_Distance).setVisibility(View.GONE);
	}
	/**
	 * Placeholder look before the device is initialised: greyed dashes for the temperature, tail
	 * hidden, and the fixed label for distance.
	 */
	protected void createChecking(View convertView,DeviceInfo content){
		((TextView)convertView.findViewById(R.id.tv_Name)).setText(content.getName());
		
		Typeface typeFace= Typeface.createFromAsset(m_Context.getAssets(), "numberic.ttf"); //得到字体
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTypeface(typeFace);//字体赋给对应控件
		convertView.findViewById(R.id.tv_TempInHouseTail).setVisibility(View.GONE);
		convertView.findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_list_power_on_match);
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setTextColor(Color.argb(122, 0, 0, 0));
		((TextView)convertView.findViewById(R.id.tv_TempInhouse)).setText("_ _");
		((TextView)convertView.findViewById(R.id.tv_Distance)).setText("未定位");
	}
}
