/*
 * Sends one command as an XML envelope to DATAURL and checks the signed reply. start builds the
 * envelope with getParams. Its head holds the command from getMethodName, the fixed ids, a
 * timestamp and an MD5 key taken over those fields, USER_KEY and the body text from getXmlParam.
 * getString posts the envelope as form field msg through HttpManager. On a reply, parse rebuilds
 * the key from the reply's head and body, and passes the whole text to parseData only when the
 * keys match and the return code is 0. m_Client.onResult is called afterwards in every case.
 */
package com.privaria.smarthome.Tools.Net.Http;

import android.content.Context;
import android.util.Xml;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Request.PostStringRequest;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public abstract class HttpXmlMethod extends WebMethod {
    private static String USER_KEY = "YOUR_USER_KEY";
    /**
     * Read from system property smarthome.vendor when it is set, otherwise the built-in default is
     * used; DATAURL appends process.action to it.
     */
    public static final String SERVURL = System.getProperty("smarthome.vendor", "http://api.vendor.example/handler!");
    public static final String DATAURL = SERVURL + "process.action";
    /**
     * Form parameters for the POST. The map is kept per instance, so each getString overwrites the
     * single msg entry.
     */
    protected HashMap<String, String> m_Map = new HashMap<String, String>();

    public static final String KONG_ID = "YOUR_KONG_ID";
    private static final String MESSAGE_ID = "0";
    private static final String TAG = "msg";
    public HttpXmlMethod(int requestId, Context ctx) {
        super(requestId, ctx);
    }

    public HttpXmlMethod(int requestId, IWebClient client, Context ctx) {
        super(requestId, client, ctx);
    }

    /**
     * Parses the 14-digit yyyyMMddHHmmss form used in the message head, in the device's default
     * time zone. A new formatter on each call means no formatter is shared between threads.
     */
    public Date stringToDate(String strDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.parse(strDate);
    }

    public String dateToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(date);
    }

    @Override
    public void start() {
        String params = getParams();
        getString(params);
    }

    protected String getParams() {
        Date timestamp = new Date();
        StringBuffer strbody = new StringBuffer();

        // The body is built first because its exact text, tags included, is part of the signed
        // string.
        strbody.append("<body>").append(getXmlParam()).append("</body>");

        // One Date is formatted for both the hash and the timestamp element, so the two strings
        // always match even if a second boundary passes during the build.
        String key = HttpParamTools.getMd5Value(new StringBuffer().append(getMethodName()).append(KONG_ID).append(MESSAGE_ID).append(dateToString(timestamp)).append(USER_KEY).append(strbody).toString(), "utf-8");

        String strHead = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"utf-8\"?><message><head>").append("<command>").append(getMethodName()).append("</command>").append("<kongid>").append(KONG_ID).append("</kongid>").append("<messageid>").append(MESSAGE_ID).append("</messageid>").append("<timestamp>").append(dateToString(timestamp)).append("</timestamp>").append("<key>").append(key).append("</key>").append("</head>").toString();
        return new StringBuffer().append(strHead).append(strbody).append("</message>").toString();
    }

    protected void getString(String params) {
        // The whole envelope is sent as form field msg.
        m_Map.put(TAG, params);

        PostStringRequest sr = new PostStringRequest(DATAURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d("---- get String response : " + response);

                // parse either sets m_Result and m_ErrorCode on failure or hands off to parseData,
                // and this happens before the client is told.
                parse(response);
                m_Client.onResult(HttpXmlMethod.this, m_RequestId, m_Result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("---- get String error : " + error.getClass().getName());

                // Only timeout, server and network errors set a code. Any other VolleyError type
                // leaves m_ErrorCode as it was.
                m_Result = RESULT_ERROR;
                if (error instanceof TimeoutError) {
                    m_ErrorCode = ERROR_TIME_OUT;
                } else if (error instanceof ServerError) {
                    m_ErrorCode = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    m_ErrorCode = ERROR_NETWORK;
                }
                m_Client.onResult(HttpXmlMethod.this, m_RequestId, m_Result);
            }
        }, m_Map);

        LogUtil.d("---- get String add ");
        HttpManager.getInstance(m_Context).add(sr);
    }

    /**
     * Returns the text of the first tagStr element met after the first path element opens,
     * matching names without regard to case; tagStr elements before path are ignored. Example: for
     * <head><kongid>7</kongid></head>, getValue(x, "head", "kongid") gives "7". Any parse failure,
     * including null input, is caught, and whatever was found so far is returned, null if nothing.
     */
    public String getValue(String xmlStr, String path, String tagStr) {
        String value = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();

            boolean isDone = false;
            boolean isPath = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !isDone) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        // isPath never resets, so once path has opened, every later element is
                        // searched.
                        if (name.equalsIgnoreCase(path))
                            isPath = true;
                        if (isPath && name.equalsIgnoreCase(tagStr)) {
                            // nextText leaves the parser on the end tag of tagStr, and next() then
                            // steps past it. The search therefore continues to the end tag of
                            // path, and a later tagStr inside path replaces this value.
                            value = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        // Reaching the end of path stops the search, so a tag that is absent
                        // inside path yields null.
                        if (name.equalsIgnoreCase(path))
                            isDone = true;
                        if (isPath && name.equalsIgnoreCase(tagStr)) {
                            isDone = true;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public void parse(String pack) {
        String strkey = null;
        String kongid = getValue(pack, "head", "kongid");
        String messageid = getValue(pack, "head", "messageid");
        Date timestamp = null;
        try {
            timestamp = stringToDate(getValue(pack, "head", "timestamp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String key = getValue(pack, "head", "key");
        // Starts at 1 so that a reply without a parsable code is never taken as success.
        int code = 1;
        String message = getValue(pack, "return", "message");

        // A reply without a return code, body, timestamp or key fails as a key mismatch does.
        try {
            code = Integer.valueOf(getValue(pack, "return", "code"));

            int bodystartpos = pack.indexOf("<body>");
            int bodyendpos = pack.indexOf("</body>");

            // The +7 is the length of "</body>", so the slice runs from "<body>" through the
            // closing tag, matching the way getParams signs the body. For example, "<body>" at 40
            // and "</body>" at 90 gives substring(40, 97).
            String strbody = pack.substring(bodystartpos, bodyendpos + 7);
            // The timestamp is parsed and then formatted back, so the hash uses the 14-digit form.
            // getMethodName is this instance's own command, not read from the reply.
            StringBuffer sbf = new StringBuffer();

            // the response key is the MD5 of the head fields, the user key and the raw body
            sbf.append(getMethodName()).append(kongid).append(messageid).append(dateToString(timestamp)).append(USER_KEY).append(strbody);
            strkey = HttpParamTools.getMd5Value(sbf.toString(), "utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Success needs both a matching key and return code 0. A non-zero code also takes this
        // branch and is reported as ERROR_PARSE_DATA. On success m_Result is not set here and is
        // left to parseData.
        if (strkey == null || !strkey.equals(key) || code != 0) {
            message += "[MD5 Error]";
            m_ErrorCode = ERROR_PARSE_DATA;
            m_Result = RESULT_ERROR;
        } else
            parseData(pack);
    }

    /**
     * Supplies the inner XML of the body element. It is called once per getParams, and its text is
     * signed exactly as returned.
     */
    public abstract String getXmlParam();

    /**
     * Receives the whole reply, head included, and only after the key and code checks have passed.
     */
    public abstract void parseData(String pack);
}
