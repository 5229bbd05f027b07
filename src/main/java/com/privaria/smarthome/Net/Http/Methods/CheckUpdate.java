/*
 * Fetches update information as XML over HTTP and pulls a version code, version name, description
 * and download URL out of it. start queues a string request through the shared HttpManager queue.
 * On a reply, parse fills the four fields and the client gets onResult with m_Result. On a failure
 * the listener maps the Volley error type into m_ErrorCode before reporting an error. The getters
 * are meaningful only after the client has been notified.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.util.Xml;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpManager;
import com.privaria.smarthome.Tools.Net.Request.PostStringRequest;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class CheckUpdate extends WebMethod
{
    private int m_VersionCode = 0;
    private String m_VersionName = null;
    private String m_Desc = null;
    private String m_Url = null;


    public CheckUpdate(int requestId, Context context)
    {
        super(requestId, context);
    }

    public int getVersionCode() { return m_VersionCode;}

    public String getVersionName() { return m_VersionName;}

    public String getDesc() { return m_Desc;}

    public String getUrl() { return m_Url;}

    /**
     * A flag is raised when one of the four element tags opens and lowered when it closes. Text
     * events go to the field of the first raised flag, checked in the order description, URL,
     * code, name. So "<version_name>1.2</version_name>" sets m_VersionName to "1.2".
     */
    protected void parse(String result)
    {
        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(result));
            int eventType = xmlPullParser.getEventType();
            boolean bDesc = false;
            boolean bUrl = false;
            boolean bCode = false;
            boolean bName = false;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("version_descriptions"))
                            bDesc = true;
                        else if (name.equalsIgnoreCase("download_url"))
                            bUrl = true;
                        else if (name.equalsIgnoreCase("version_code"))
                            bCode = true;
                        else if (name.equalsIgnoreCase("version_name"))
                            bName = true;
                        break;
                    case XmlPullParser.TEXT:
                        if (bDesc)
                            m_Desc = xmlPullParser.getText();
                        else if (bUrl)
                            m_Url = xmlPullParser.getText();
                        else if (bCode)
                        {
                            // A non-numeric code such as "abc" is ignored and m_VersionCode keeps
                            // its prior value, 0 unless set earlier; a value such as "12" becomes
                            // 12.
                            try
                            {
                                m_VersionCode = Integer.valueOf(xmlPullParser.getText());
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else if (bName)
                            m_VersionName = xmlPullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("version_descriptions"))
                            bDesc = false;
                        else if (name.equalsIgnoreCase("download_url"))
                            bUrl = false;
                        else if (name.equalsIgnoreCase("version_name"))
                            bName = false;
                        else if (name.equalsIgnoreCase("version_code"))
                            bCode = false;
                        break;
                }
                eventType = xmlPullParser.next();
            }
        }
        catch (Exception ex)
        {
            // A malformed document, or a null reply (which makes StringReader throw), ends parsing
            // and sets RESULT_ERROR. Fields already read before the failure stay filled.
            ex.printStackTrace();
            m_Result = RESULT_ERROR;
        }
    }

    @Override
    public void start()
    {
        LogUtil.d("------- start check update -----");
        String url = getMethodName();
        PostStringRequest sr = new PostStringRequest(url, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                LogUtil.d("---- get String response : " + response);
                // Parsing must finish before onResult, because the client reads the fields through
                // the getters during that callback.
                parse(response);
                m_Client.onResult(CheckUpdate.this,m_RequestId,m_Result);
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.d("---- get String error : " + error.getClass().getName());
                m_Result = RESULT_ERROR;
                // Only timeout, server and network errors set m_ErrorCode; other VolleyError types
                // report RESULT_ERROR and leave m_ErrorCode as it was.
                if (error instanceof TimeoutError)
                {
                    m_ErrorCode = ERROR_TIME_OUT;
                }
                else if (error instanceof ServerError)
                {
                    m_ErrorCode = ERROR_SERVER;
                }
                else if (error instanceof NetworkError)
                {
                    m_ErrorCode = ERROR_NETWORK;
                }
                m_Client.onResult(CheckUpdate.this, m_RequestId, m_Result);
            }
        }, null);
        HttpManager.getInstance(m_Context).add(sr);
    }

    @Override
    public String getMethodName()
    {
        // The "smarthome.update" system property, when set, replaces the built-in update address.
        return System.getProperty("smarthome.update", "https://www.vendor.example/api/appupgrade.ashx?version=android");
    }
}
