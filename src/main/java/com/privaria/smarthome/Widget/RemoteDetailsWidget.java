/*
 * Wraps an inflated row for one RemoteMode and keeps the mode and its views in step. Checking the
 * box enables the mode and shows its details, unless the enable listener refuses. The setters
 * write to the mode and, where a view exists, to the view as well.
 */
package com.privaria.smarthome.Widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.RemoteMode;

public class RemoteDetailsWidget {

	protected RemoteMode m_Mode = null;
	protected View m_Content = null;
	protected OnModeEnableListener m_Listener = null;
	
	/**
	 * Returns false to refuse enabling; it is asked only when the box becomes checked.
	 */
	public static interface OnModeEnableListener{
		public boolean onEnable();
	}
	
	public RemoteDetailsWidget(Context ctx, RemoteMode mode){
		m_Mode = mode;
		m_Content = View.inflate(ctx, R.layout.item_remote_details, null);
		((CheckBox)m_Content.findViewById(R.id.cb_Socket)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enabling may be vetoed by the listener, which unchecks the box again
				if(m_Listener == null || !isChecked ||m_Listener.onEnable()){
					// After a refusal unchecks the box, this callback runs again with isChecked
					// false, which reaches here, disables the mode and hides the details.
					m_Mode.setEnable(isChecked);
					if(isChecked){
						m_Content.findViewById(R.id.layout_Details).setVisibility(View.VISIBLE);
					} else {
						m_Content.findViewById(R.id.layout_Details).setVisibility(View.GONE);
					}
				} else {
					((CheckBox)m_Content.findViewById(R.id.cb_Socket)).setChecked(false);
				}
			}
			
		});
		// This covers a mode that starts disabled: if the box is already unchecked, the
		// setChecked(false) below changes nothing and fires no callback, so the details are hidden
		// here.
		if(!((CheckBox)m_Content.findViewById(R.id.cb_Socket)).isChecked()){
			m_Content.findViewById(R.id.layout_Details).setVisibility(View.GONE);
		}
		// This runs after the change listener is registered, so a mode that is enabled shows its
		// details through the callback. m_Listener is still null at this point, so nothing can
		// refuse it.
		setChecked(m_Mode.getEnable());
		setAddress(m_Mode.getAddress(), m_Mode.getLatitude(), m_Mode.getLongitude());
		setDistance(m_Mode.getDistance());
		setTitle((m_Mode.isLeaving() ? m_Content.getContext().getString(R.string.remote_mode_auto_close)
				: m_Content.getContext().getString(R.string.remote_mode_auto_open)));
		m_Mode.setPrompt(true);
	}
	
	public void setDistanceSelectListener(View.OnClickListener listener){
		m_Content.findViewById(R.id.layout_Distance).setOnClickListener(listener);
	}
	
	public void setModeEnableListener(OnModeEnableListener listener){
		m_Listener = listener;
	}
	
	public RemoteMode getData(){
		return m_Mode;
	}
	
	public View getContent(){
		return m_Content;
	}
	
	public void setChecked(boolean checked){
		m_Mode.setEnable(checked);
		((CheckBox)m_Content.findViewById(R.id.cb_Socket)).setChecked(checked);
	}
	
	/**
	 * Only the mode is updated; no view shows the address.
	 */
	public void setAddress(String address, String lati, String longti){
		m_Mode.setAddress(address);
		m_Mode.setLatitude(lati);
		m_Mode.setLongitude(longti);
	}
	
	/**
	 * A distance of 200 is shown as "200M".
	 */
	public void setDistance(int distance){
		m_Mode.setDistance(distance);
		((TextView)m_Content.findViewById(R.id.tv_Distance)).setText(distance + "M");
	}
	
	public void setTitle(String title){
		((TextView)m_Content.findViewById(R.id.tv_Name)).setText(title);
	}
}
