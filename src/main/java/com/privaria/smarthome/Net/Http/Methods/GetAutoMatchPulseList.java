/*
 * Requests pulse entries for one model under one fixed key code and turns the XML reply into
 * TestKeyPulse objects. The model id goes into the request fragment built by getXmlParam.
 * parseData runs getTestKeyPulseValue over the reply text and keeps the list, which getPulseList
 * returns. That list is null until parseData has run.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.util.Xml;

import com.privaria.smarthome.Structs.TestKeyPulse;
import com.privaria.smarthome.Tools.Net.Http.HttpXmlMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetAutoMatchPulseList extends HttpXmlMethod {
    /**
     * Sent unchanged as the keyCode element, so every instance of this class asks for the same
     * key.
     */
    private static final String TEST_KEY_CODE = "POWERON";

    private int m_ModelId = 0;
    private List<TestKeyPulse> m_Pulse = null;

    public GetAutoMatchPulseList(int what, Context cxt, int modelId) {
        super(what, cxt);

        m_ModelId = modelId;
    }

    public GetAutoMatchPulseList(int what, IWebClient client, Context cxt, int modelId) {
        super(what, client, cxt);

        m_ModelId = modelId;
    }

    @Override
    public String getXmlParam() {
        // For model id 12 this yields <d_mf_id>12</d_mf_id><keyCode>POWERON</keyCode>; the id is
        // concatenated as is.
        return "<d_mf_id>" + m_ModelId + "</d_mf_id><keyCode>" + TEST_KEY_CODE + "</keyCode>";
    }

    public List<TestKeyPulse> getPulseList() {
        return m_Pulse;
    }

    /*
     * Collects the dataitem entries of the datalist element.
     */
    public ArrayList<TestKeyPulse> getTestKeyPulseValue(String doc) {
        // Stays null until a datalist start tag is read, so a reply without datalist, or one that
        // fails to parse before it, yields null rather than an empty list.
        ArrayList<TestKeyPulse> kpValue = null;
        TestKeyPulse kpItem = null;
        String tag = "dataitem";
        boolean isItem = false;
        int eventType;

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(doc));
            eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    // An opening datalist starts a fresh list; dataitem tags seen before it are
                    // skipped because isItem is still false.
                    if (name.equalsIgnoreCase("datalist")) {
                        isItem = true;
                        kpValue = new ArrayList<TestKeyPulse>();
                    }
                    if (isItem && name.equalsIgnoreCase(tag)) {
                        kpItem = new TestKeyPulse();
                        // A missing or non-numeric mid attribute makes Integer.valueOf throw; the
                        // catch below then ends parsing, and the entries gathered so far are
                        // returned.
                        kpItem.setModelId(Integer.valueOf(xmlPullParser.getAttributeValue("", "mid")));
                        kpItem.setKeyCode(xmlPullParser.getAttributeValue("", "kpcode"));
                        kpItem.setKeyPulse(xmlPullParser.getAttributeValue("", "kppulse"));

                        kpValue.add(kpItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Returning at the first closing datalist ignores anything later in the
                    // document.
                    if (xmlPullParser.getName().equalsIgnoreCase("datalist")) {
                        return kpValue;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kpValue;
    }

    @Override
    public void parseData(String doc) {
        m_Pulse = getTestKeyPulseValue(doc);
    }

    @Override
    public String getMethodName() {
        return "1001";
    }
}
