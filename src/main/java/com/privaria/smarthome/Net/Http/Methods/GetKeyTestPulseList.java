/*
 * Requests the pulse entries of one model for a chosen test key and turns the XML reply into
 * TestKeyPulse objects. The type passed to a constructor picks the key code from CMD through
 * setIndex, and getXmlParam sends the model id together with that code. parseData runs
 * getTestKeyPulseValue on the reply and keeps the list for getPulseList. getIndex tells a caller
 * which type a finished request was built with.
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

public class GetKeyTestPulseList extends HttpXmlMethod {
    /**
     * Each TYPE_ value is the index of its command string in CMD, so the constants and the array
     * must stay in the same order.
     */
    public final static int TYPE_POWERON = 0;
    public final static int TYPE_COLD27 = 1;
    public final static int TYPE_COLD25 = 2;
    public final static int TYPE_POWEROFF = 3;
    private final static String[] CMD = { "POWERON", "SC27F1", "SC25F1", "POWEROFF" };

    private int m_ModelId = 0;
    private List<TestKeyPulse> m_Pulse = null;
    private String m_KeyCode = "";

    /**
     * Holds the type exactly as passed, even when it is outside 0 to 3 and no key code was chosen.
     */
    private int m_Index = -1;

    public GetKeyTestPulseList(int what, Context cxt, int modelId, int type) {
        super(what, cxt);

        m_ModelId = modelId;
        m_Index = type;

        setIndex(type);
    }

    public GetKeyTestPulseList(int what, IWebClient client, Context cxt, int modelId, int type) {
        super(what, client, cxt);

        m_ModelId = modelId;
        m_Index = type;

        setIndex(type);
    }

    private void setIndex(int type) {
        // Only 0 through 3 select a code. Type 2 gives SC25F1, while type 7 or -1 leaves m_KeyCode
        // empty, so the request then carries an empty keyCode element.
        if (type >= 0 && type <= 3) {
            m_KeyCode = CMD[type];
        }
    }

    public int getIndex() {
        return m_Index;
    }

    @Override
    public String getXmlParam() {
        // For model 30 and type 0 the fragment is <mId>30</mId><keyCode>POWERON</keyCode>.
        return "<mId>" + m_ModelId + "</mId><keyCode>" + m_KeyCode + "</keyCode>";
    }

    public List<TestKeyPulse> getPulseList() {
        return m_Pulse;
    }

    /*
     * Collects the dataitem entries of the datalist element.
     */
    public ArrayList<TestKeyPulse> getTestKeyPulseValue(String doc) {
        // Remains null unless a datalist start tag is read.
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
                    if (name.equalsIgnoreCase("datalist")) {
                        isItem = true;
                        kpValue = new ArrayList<TestKeyPulse>();
                    }
                    if (isItem && name.equalsIgnoreCase(tag)) {
                        kpItem = new TestKeyPulse();
                        // A non-numeric or missing mid makes Integer.valueOf throw; the catch then
                        // ends the loop, and the entries read so far are returned.
                        kpItem.setModelId(Integer.valueOf(xmlPullParser.getAttributeValue("", "mid")));
                        kpItem.setKeyCode(xmlPullParser.getAttributeValue("", "kpcode"));
                        kpItem.setKeyPulse(xmlPullParser.getAttributeValue("", "kppulse"));

                        kpValue.add(kpItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Returns at the first closing datalist and ignores the rest of the reply.
                    if (xmlPullParser.getName().equalsIgnoreCase("datalist")) {
                        return kpValue;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Errors are only printed; the caller gets the partial list or null.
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
        return "1002";
    }
}
