/*
 * Sets up an infrared controller for one device and model. On start it fetches four key-test
 * pulses one by one, then the model's full pulse list, with each response handler posting the
 * message that starts the next request. The key buttons send a stored test pulse to the device's
 * address. Save first sends SetCtrlDev and then one SetCtrlData per pulse in m_List, with
 * m_CurrentSet tracking the step and m_ErrorCount counting failures. Each failure is resent
 * automatically up to five times before a retry popup appears. After the last pulse succeeds, the
 * pulses and the brand and model are written to the local database and the activity finishes with
 * RESULT_OK.
 */
package com.privaria.smarthome;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Methods.SetCtrlData;
import com.privaria.smarthome.Methods.SetCtrlDev;
import com.privaria.smarthome.Methods.TestDev;
import com.privaria.smarthome.Net.Http.Methods.GetKeyTestPulseList;
import com.privaria.smarthome.Net.Http.Methods.GetPulseList;
import com.privaria.smarthome.Structs.Brands;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.KeyPulse;
import com.privaria.smarthome.Structs.Models;
import com.privaria.smarthome.Structs.TestKeyPulse;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.List;

public class KeyTestActivity extends NetworkActivity
{
	protected static final int REQUEST_TEST = 1;
	protected static final int REQUEST_GET_PULSE = 2;
	protected static final int REQUEST_GET_ALL_PULSE = 3;
	protected static final int REQUEST_SET_CTRL_DATA = 4; 
	protected static final int REQUEST_SET_CTRL_DEV = 5;
	
	protected static final int MSG_GET_PULSE = 8;
	private static final int MSG_GET_ALL_PULSE = 9;
	private static final int MSG_SET_CTRL_DEV = 11;
	private static final int MSG_SET_CTRL = 12;
	
	/**
	 * Slot index is the key type passed to keyTest; a slot stays null if that key's pulse could
	 * not be fetched, and testing that key then does nothing.
	 */
	protected TestKeyPulse[] m_PulseList = new TestKeyPulse[4];
	
	/**
	 * Full pulse list for the model; while it is null, setDev refuses to save and shows a toast
	 * instead.
	 */
	protected List<KeyPulse> m_List = null;
	
	/**
	 * Which of the four test pulses, 0 to 3, is being fetched.
	 */
	protected int m_CurrentIndex = 0; 
	
	protected int m_ModelId = 0; 
	
	/**
	 * -1 while the SetCtrlDev step is pending; otherwise the index in m_List of the next pulse to
	 * send.
	 */
	protected int m_CurrentSet = 0;
	
	protected Models m_Models = null;
	protected Brands m_Brand = null;
	protected String m_DeviceId = null;
	protected DeviceSettings m_DeviceInfo = null;
	
	/**
	 * Consecutive failures of the current save step; reset by each success.
	 */
	protected int m_ErrorCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_test);
		initVaris();
		initViews();
	}
	
	/**
	 * Sends nothing when the slot is empty or the device has no known address.
	 */
	protected void keyTest(int index)
	{
		if (m_PulseList[index] != null)
		{
			String ip = getDeviceIp(m_DeviceId);
			if (!TextUtils.isEmpty(ip))
			{
				TestDev get = new TestDev(REQUEST_TEST, this, m_DeviceInfo.getDeviceId(), m_DeviceInfo.getDevicePwd(), m_PulseList[index].getKeyCode(), m_PulseList[index].getKeyPulse(),ip);
				doNetworkMethod(get, getString(R.string.key_test_sending));
			}
		}
	}
	
	protected void initVaris()
	{
		m_ModelId = getIntent().getIntExtra("dmf_id",0);
		m_Models = getIntent().getParcelableExtra("models_content");
		m_Brand = getIntent().getParcelableExtra("brand");
		m_DeviceId = getIntent().getStringExtra("device_id");
		DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
		m_DeviceInfo = dHelper.getDevice(m_DeviceId);
		if (m_DeviceInfo == null)
		{
			// A device missing from the local database falls back to an entry with an empty second
			// field, so later requests still have a device id.
			m_DeviceInfo = new DeviceSettings(m_DeviceId, "");
		}
		
		findViewById(R.id.layout_PowerOn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				keyTest(GetKeyTestPulseList.TYPE_POWERON);
			}
		});
		
		findViewById(R.id.layout_PowerOff).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				keyTest(GetKeyTestPulseList.TYPE_POWEROFF);
				
			}
		});
		
		findViewById(R.id.layout_temp_hot).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				keyTest(GetKeyTestPulseList.TYPE_COLD27);
			}
		});
		
		findViewById(R.id.layout_TempCold).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				keyTest(GetKeyTestPulseList.TYPE_COLD25);
			}
		});
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		findViewById(R.id.btn_Save).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setDev();
			}
		});
	}
	
	/**
	 * Ok resumes the save where it failed: a negative m_CurrentSet repeats the SetCtrlDev step,
	 * and anything else resends from the current pulse, which the error handler has already
	 * stepped back to.
	 */
	protected void retry()
	{
		// A retry or a new save starts with its own five automatic resends.
		m_ErrorCount = 0;
		View contentView = getLayoutInflater().inflate(R.layout.popup_retry, null);
		contentView.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				m_PopupWindow.dismiss();
				
				if (m_CurrentSet < 0)
				{
					setDev();
				}
				else
				{
					setData();
				}
			}
		});
		
		contentView.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				m_PopupWindow.dismiss();
				
			}
		});
		
		// Full-screen popup over a black background at alpha 120, focusable so it receives the
		// taps.
		m_PopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable bg = new ColorDrawable(Color.rgb(0, 0, 0));
		bg.setAlpha(120);
		m_PopupWindow.setBackgroundDrawable(bg);
		m_PopupWindow.setFocusable(true);
		m_PopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Sends the pulse at m_CurrentSet, or once the index is past the end, saves everything locally
	 * and finishes.
	 */
	protected void setData()
	{
		LogUtil.d("Key", "----------- set data : " + m_CurrentSet);
		LogUtil.d("----------- set data : " + m_List.size());
		if (m_List == null || m_CurrentSet < 0 || m_CurrentSet >= m_List.size())
		{
			LogUtil.d("-------------------------------  save  model info ---------------");
			
			stopNetworkList();
			ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
			// Existing rows for this device are deleted before inserting, so each save replaces
			// the stored pulses rather than adding to them.
			if (cpHelper.exists(m_DeviceId))
			{
				cpHelper.delete(m_DeviceId);
			}
			for (int i = 0; i < m_List.size(); i++)
			{
				cpHelper.insert(m_List.get(i).getKpCode(), m_List.get(i).getKpPulse(),m_DeviceId);
			}
			
			ControllerHelper cHelper = ControllerHelper.newInstance(getApplicationContext());
			ControllerInfo info = new ControllerInfo(m_DeviceId, m_Brand, m_Models);
			
			if (cHelper.exists(m_DeviceId))
			{
				cHelper.delete(m_DeviceId);
			}
			cHelper.insert(info, false);
			showToast(R.string.key_test_saved);
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			String ip = getDeviceIp(m_DeviceId);
			if (!TextUtils.isEmpty(ip))
			{
				SetCtrlData get = new SetCtrlData(REQUEST_SET_CTRL_DATA, this, m_DeviceInfo.getDeviceId(), m_Models.getId(), m_List.get(m_CurrentSet).getKpPulse(), m_List.get(m_CurrentSet).getKpCode(), ip);
				get.setShowDefaultError(false);
				get.setTimeOutValue(5000);
				// The index moves forward before the request is sent, so on success the next
				// setData sends the next pulse and on failure the error handler steps it back.
				// With 3 pulses, sending index 0 shows currentPercent(1) = 100 / 4 = 25%.
				m_CurrentSet++;
				doNetworkList(get, getString(R.string.key_test_saving) + currentPercent(m_CurrentSet) + ")");
			}
		}
	}
	
	protected void setDev()
	{
		if (m_List == null)
		{
			if (m_NetworkAccessing)
			showToast(R.string.key_test_downloading_pulse);
			else
			showToast(R.string.key_test_downloa_failed);
		}
		else
		{
			// Marks the device step, so a failure here makes retry repeat setDev.
			m_CurrentSet = -1;
			String ip = getDeviceIp(m_DeviceId);
			if (!TextUtils.isEmpty(ip))
			{
				SetCtrlDev get = new SetCtrlDev(REQUEST_SET_CTRL_DEV, this, m_DeviceInfo.getDeviceId(),m_DeviceInfo.getDevicePwd(),m_Models.getName(),m_Brand.getName(),m_Models.getCode(),m_Models.getId(),ip);
				get.setTimeOutValue(5000);
				get.setShowDefaultError(false);
				doNetworkList(get, getString(R.string.key_test_saving) + currentPercent(1) + ")");
			}
		}
	}
	
	/**
	 * The divisor counts the SetCtrlDev step plus each pulse, and integer division rounds down:
	 * with 3 pulses, counts 1, 2 and 3 give 25%, 50% and 75%.
	 */
	protected String currentPercent(int count)
	{
		int size = m_List.size() + 1;
		int percent = (count * 100) / size;
		return percent + "%";
	}
	
	protected void initViews()
	{
		registerMethodHandler(REQUEST_TEST, TYPE_PROGRESS, null, null);
		registerMethodHandler(REQUEST_GET_PULSE, TYPE_ANIMATION, m_TestModelsHandler, null);
		registerMethodHandler(REQUEST_GET_ALL_PULSE, TYPE_ANIMATION, m_GetAllPulseHandler, null);
		registerMethodHandler(REQUEST_SET_CTRL_DATA, TYPE_PROGRESS, m_SetCtrlDataHandler, m_SetCtrlDataError);
		registerMethodHandler(REQUEST_SET_CTRL_DEV, TYPE_PROGRESS, m_SetCtrlDevHandler, m_SetCtrlDevError);
		// Starts the fetch chain for the test pulse at m_CurrentIndex 0.
		m_Handler.sendEmptyMessage(MSG_GET_PULSE);
	}
	
	protected MethodHandler m_TestModelsHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			
			if (((GetKeyTestPulseList)method).getPulseList() != null && ((GetKeyTestPulseList)method).getPulseList().size() > 0)
			{
				int index = ((GetKeyTestPulseList)method).getIndex();
				// Keeps the index inside the four slots of m_PulseList; other indexes are ignored.
				if (index >= 0 && index < 4)
				{
					m_PulseList[index] = ((GetKeyTestPulseList)method).getPulseList().get(0);
				}
			}
			// fetch the test pulse of the next key until all four are loaded
			if (m_CurrentIndex < 3)
			{
				m_CurrentIndex++;
				m_Handler.sendEmptyMessage(MSG_GET_PULSE);
			}else
			{
				m_Handler.sendEmptyMessage(MSG_GET_ALL_PULSE);
			}
		}
	};
	
	protected void getTestPulse()
	{
		GetKeyTestPulseList get = new GetKeyTestPulseList(REQUEST_GET_PULSE, this, m_ModelId, m_CurrentIndex);
		doNetworkMethod(get, getString(R.string.key_test_getting_pulse));
	}
	
	protected void getAllTestPulse()
	{
		GetPulseList get = new GetPulseList(REQUEST_GET_ALL_PULSE, this, m_ModelId);
		doNetworkMethod(get, getString(R.string.key_test_getting_pulse));
	}
	
	/**
	 * Steps m_CurrentSet back so that setData resends the same pulse. Up to five failures in a row
	 * are resent automatically, and the sixth stops the request list and shows the retry popup.
	 */
	protected MethodHandler m_SetCtrlDataError = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			m_ErrorCount++;
			m_CurrentSet--;
			if (m_ErrorCount <= 5)
			{
				m_Handler.sendEmptyMessage(MSG_SET_CTRL_DEV);
			}
			else
			{
				stopNetworkList();
				retry();
			}
		}
	};
	
	/**
	 * Failures here resend SetCtrlDev through MSG_SET_CTRL, with the same limit of five before the
	 * retry popup appears.
	 */
	protected MethodHandler m_SetCtrlDevError = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			m_ErrorCount++;
			if (m_ErrorCount <= 5)
			{
				m_Handler.sendEmptyMessage(MSG_SET_CTRL);
			}
			else
			{
				stopNetworkList();
				retry();
			}
		}
	};
	
	/**
	 * m_CurrentSet was already advanced in setData, so this continues with the next pulse, or
	 * saves when none are left.
	 */
	protected MethodHandler m_SetCtrlDataHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			m_ErrorCount = 0;
			m_Handler.sendEmptyMessage(MSG_SET_CTRL_DEV);
		}
	};
	
	/**
	 * Device setup succeeded, so the pulse uploads start from index 0.
	 */
	protected MethodHandler m_SetCtrlDevHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			m_ErrorCount = 0;
			m_CurrentSet = 0;
			m_Handler.sendEmptyMessage(MSG_SET_CTRL_DEV);
		}
	};
	
	
	protected MethodHandler m_GetAllPulseHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			// This request is registered with the loading animation, and the handler stops that
			// animation itself before storing the list.
			Message msg = new Message();
			msg.what = MSG_NETWORK_STOP;
			msg.arg1 = TYPE_ANIMATION;
			m_Handler.sendMessage(msg);
			
			m_List = ((GetPulseList)method).getPulse();
		}
	};

	@Override
	protected void handleMessage(Message msg)
	{
		// MSG_SET_CTRL_DEV runs setData and MSG_SET_CTRL runs setDev; each network step is started
		// here from a posted message rather than called directly from the response handlers.
		switch(msg.what)
		{
		case MSG_GET_PULSE:
			getTestPulse();
			break;
		case MSG_GET_ALL_PULSE:
			getAllTestPulse();
			break;
		case MSG_SET_CTRL_DEV:
			setData();
			break;
		case MSG_SET_CTRL:
			setDev();
			break;
		}
	}
}
