/*
 * Requests the pulse list of one model and turns the XML reply into KeyPulse objects, each holding
 * an id, a code and a pulse string. getXmlParam sends the model id, and parseData runs
 * getKeyPulseValue on the reply text and keeps the result. getPulse returns that result.
 * getModelId lets a caller match a finished request to its model.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.util.Xml;

import com.privaria.smarthome.Structs.KeyPulse;
import com.privaria.smarthome.Tools.Net.Http.HttpXmlMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetPulseList extends HttpXmlMethod {
    public final static int TYPE_POWERON = 0;
    public final static int TYPE_COLD27 = 1;
    public final static int TYPE_COLD25 = 2;
    public final static int TYPE_POWEROFF = 3;

    private int m_ModelId = 0;
    private List<KeyPulse> m_Pulse = null;

    public GetPulseList(int what, Context cxt, int modelId) {
        super(what, cxt);

        m_ModelId = modelId;
    }

    public GetPulseList(int what, IWebClient client, Context cxt, int modelId) {
        super(what, client, cxt);

        m_ModelId = modelId;
    }

    public int getModelId() {
        return m_ModelId;
    }

    @Override
    public String getXmlParam() {
        // Only the model id is sent, for example <mId>8</mId>, with no keyCode element.
        return "<mId>" + m_ModelId + "</mId>";
    }

    public List<KeyPulse> getPulse() {
        return m_Pulse;
    }

    /*
     * Collects the dataitem entries of the datalist element.
     */
    public ArrayList<KeyPulse> getKeyPulseValue(String doc) {
        // Null until datalist opens, so a reply lacking datalist leaves getPulse returning null.
        ArrayList<KeyPulse> kpValue = null;
        KeyPulse kpItem = null;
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
                    // Seeing datalist sets isItem and makes a new list; a second datalist opening
                    // before the first closes would replace the list built so far.
                    if (name.equalsIgnoreCase("datalist")) {
                        isItem = true;
                        kpValue = new ArrayList<KeyPulse>();
                    }
                    if (isItem && name.equalsIgnoreCase(tag)) {
                        kpItem = new KeyPulse();
                        // kpid must be an integer. If it is missing or malformed, the catch ends
                        // parsing and the items added before it are returned.
                        kpItem.setKpId(Integer.valueOf(xmlPullParser.getAttributeValue("", "kpid")));
                        kpItem.setKpCode(xmlPullParser.getAttributeValue("", "kpcode"));
                        kpItem.setKpPulse(xmlPullParser.getAttributeValue("", "kppulse"));

                        kpValue.add(kpItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Parsing stops at the first closing datalist.
                    if (xmlPullParser.getName().equalsIgnoreCase("datalist")) {
                        return kpValue;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // The error is printed only, and kpValue is returned as it stands.
            e.printStackTrace();
        }
        return kpValue;
    }

    @Override
    public void parseData(String doc) {
        m_Pulse = getKeyPulseValue(doc);
    }

    @Override
    public String getMethodName() {
        return "1000";
    }
}
