/*
 * Requests model entries for the id given to a constructor and turns the XML reply into Models
 * objects. getXmlParam sends that id, and parseData runs getModelValue over the reply and keeps
 * the list. getModels returns the list, which is null before parsing or when no datalist was
 * found.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.util.Xml;

import com.privaria.smarthome.Structs.Models;
import com.privaria.smarthome.Tools.Net.Http.HttpXmlMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetModels extends HttpXmlMethod {
    /**
     * Sent as the d_mf_id element of the request; each parsed item also carries a d_mf_id
     * attribute, which is read into setDmfIndex.
     */
    private int m_ModelId = 0;
    private List<Models> m_Models = null;

    public GetModels(int what, Context cxt, int modelId) {
        super(what, cxt);

        m_ModelId = modelId;
    }

    public GetModels(int what, IWebClient client, Context cxt, int modelId) {
        super(what, client, cxt);

        m_ModelId = modelId;
    }

    @Override
    public String getXmlParam() {
        // For id 5 the body fragment is <d_mf_id>5</d_mf_id>.
        return "<d_mf_id>" + m_ModelId + "</d_mf_id>";
    }

    public List<Models> getModels() {
        return m_Models;
    }

    public ArrayList<Models> getModelValue(String doc) {
        // Created only on an opening datalist, so a reply without one gives null.
        ArrayList<Models> modelValue = null;
        Models item = null;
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
                        modelValue = new ArrayList<Models>();
                    }
                    // Each dataitem inside datalist becomes one Models entry, in document order.
                    if (isItem && name.equalsIgnoreCase(tag)) {
                        item = new Models();
                        // Four attributes are parsed as integers. A missing or malformed one
                        // throws and ends the loop through the catch, leaving the list with only
                        // the earlier items.
                        item.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_id")));
                        item.setDmfIndex(Integer.valueOf(xmlPullParser.getAttributeValue("", "d_mf_id")));
                        item.setCode(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_code")));
                        item.setIsDim(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_isdim")));
                        // String attributes that are absent come back from the parser as null and
                        // are stored that way.
                        item.setName(xmlPullParser.getAttributeValue("", "m_name"));
                        item.setEName(xmlPullParser.getAttributeValue("", "m_ename"));
                        item.setCName(xmlPullParser.getAttributeValue("", "m_cname"));
                        item.setDesc(xmlPullParser.getAttributeValue("", "m_memo"));

                        modelValue.add(item);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The first closing datalist ends parsing, so anything after it is ignored.
                    if (xmlPullParser.getName().equalsIgnoreCase("datalist")) {
                        return modelValue;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelValue;
    }

    @Override
    public void parseData(String doc) {
        m_Models = getModelValue(doc);
    }

    @Override
    public String getMethodName() {
        return "1009";
    }
}
