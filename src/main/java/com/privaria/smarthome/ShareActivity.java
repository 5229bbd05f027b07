/*
 * Shows a preview of the image whose path arrives in the share_bitmap extra and shares it to the
 * service picked by the share_type extra. The two WeChat types send the image through the WeChat
 * API at once and close the screen. The Facebook and weibo types build a ShareHandler and start
 * its authorisation at once, then share the typed text plus the image when OK is pressed. Results
 * come back through m_Interface, and activity results are forwarded to the handler.
 */
package com.privaria.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privaria.smarthome.Adapters.DeviceInfoAdapter;
import com.privaria.smarthome.Share.FaceBook;
import com.privaria.smarthome.Share.ShareHandler;
import com.privaria.smarthome.Share.ShareInterface;
import com.privaria.smarthome.Share.SinaWeibo;
import com.privaria.smarthome.Share.TencentWeibo;
import com.privaria.smarthome.Tools.BitmapTools;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.ViewTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 分享界面，支持微信、朋友圈、Facebook、腾讯微博和新浪微博
 */
public class ShareActivity extends Activity
{
	public static final String APP_ID="WECHAT_APP_ID_PLACEHOLDER";
	private ShareHandler m_Share = null;
	private String m_Current = null;
	private int m_Type = 0;

	private IWXAPI m_WxApi = null;
	
	/**
	 * Callbacks from the ShareHandler. A successful share closes the screen, and any other share
	 * result only shows the share_auth_failed toast so the user can try again. For auth, only
	 * RESULT_FAILED acts; any other result leaves the screen open for the OK button.
	 */
	private ShareInterface m_Interface = new ShareInterface()
	{
		@Override
		public void onShareResult(int result)
		{
			if(result == ShareInterface.RESULT_OK)
				finish();
			else
				Toast.makeText(ShareActivity.this, R.string.share_auth_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAuthResult(int result)
		{
			// 2 表示授权失败
			if(result == ShareInterface.RESULT_FAILED)
			{
				Toast.makeText(ShareActivity.this, R.string.share_auth_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_WxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		setContentView(R.layout.alert_share);
		m_Current = getIntent().getStringExtra("share_bitmap");
		m_Type = getIntent().getIntExtra("share_type", 0);
		// The preview is requested at 90 by 160 dp, converted to pixels for this screen; a null
		// result leaves the image view empty.
		Bitmap bitmap = BitmapTools.getBitmap(m_Current, this, ViewTools.dip2px(this, 90), ViewTools.dip2px(this, 160));
		if(bitmap != null)
			((ImageView)findViewById(R.id.img_View)).setImageBitmap(bitmap);
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();			
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				String text = ((EditText)findViewById(R.id.et_Content)).getText().toString();
				// The file is decoded again at full size on each tap; if decoding fails, the tap
				// does nothing and shows no message.
				Bitmap b = BitmapFactory.decodeFile(m_Current);
				if(b != null)
				{
					// Without authorisation the tap starts auth instead of sharing, so the user
					// must tap OK again after auth succeeds.
					if(!m_Share.hasAuth())
					{
						Toast.makeText(getApplicationContext(), R.string.share_auth, Toast.LENGTH_SHORT).show();
						m_Share.auth();						
					}
					else
					{
					    LogUtil.d("------ start share ----");
						m_Share.share(text,b);
					}
				}

			}
		});		
		// The WeChat request is built before the type is checked, so the full image is loaded here
		// for every share type.
		Bitmap bmp = BitmapTools.getBitmap(m_Current, this);
        WXImageObject imgObj = new WXImageObject(bmp);		
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
		// An unknown type, including the default 0 when the extra is absent, matches no case and
		// leaves m_Share null. The check below turns that into a toast and finish.
		switch(m_Type)
		{
		    case DeviceInfoAdapter.OnItemClickListener.SHARE_WEIXIN_FRIEND:
		       req.scene = SendMessageToWX.Req.WXSceneSession;
		       m_WxApi.sendReq(req);
		       finish();
		       return;
		    case DeviceInfoAdapter.OnItemClickListener.SHARE_WEIXIN:
	           req.scene = SendMessageToWX.Req.WXSceneTimeline;
	           m_WxApi.sendReq(req);
	           finish();
	           return;
			case DeviceInfoAdapter.OnItemClickListener.SHARE_FACEBOOK:
				m_Share =  new FaceBook(m_Interface, this);
				break;
			case DeviceInfoAdapter.OnItemClickListener.SHARE_WEIBO_TENCENT:
				m_Share = new TencentWeibo(m_Interface, this);
				break;
			case DeviceInfoAdapter.OnItemClickListener.SHARE_WEIBO_SINA:
			   m_Share =  new SinaWeibo(m_Interface, this);
				break;
		}
		if(m_Share == null)
		{
			Toast.makeText(getApplicationContext(), R.string.share_auth_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
			m_Share.auth();
	}
	@Override
	public void onDestroy()
	{
		if(m_Share != null)
			m_Share.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_Share.onActivityResult(requestCode, resultCode, data);
	}
}
