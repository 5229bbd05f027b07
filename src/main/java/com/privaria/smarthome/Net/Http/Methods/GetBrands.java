/*
 * Requests the brand list for one fixed device id and turns the XML reply into Brands objects.
 * getXmlParam supplies the request fragment, and parseData feeds the reply text to getBrandValue
 * and keeps the result. getBrands returns that result, which is null before parseData runs or when
 * the reply has no datalist element.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.util.Xml;

import com.privaria.smarthome.Structs.Brands;
import com.privaria.smarthome.Tools.Net.Http.HttpXmlMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetBrands extends HttpXmlMethod {
    /**
     * Written into every request from this class, giving the fragment <devId>4</devId>.
     */
    private static final int DEV_ID_AC = 4;
    private List<Brands> m_Brands = null;

    public GetBrands(int what, Context cxt) {
        super(what, cxt);
    }

    public GetBrands(int what, IWebClient client, Context cxt) {
        super(what, client, cxt);
    }

    @Override
    public String getXmlParam() {
        return "<devId>" + DEV_ID_AC + "</devId>";
    }

    public ArrayList<Brands> getBrandValue(String doc) {
        // Created only when datalist opens and null otherwise, so callers of getBrands must allow
        // for null.
        ArrayList<Brands> brandValue = null;
        Brands item = null;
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
                        brandValue = new ArrayList<Brands>();
                    }
                    // Each dataitem inside datalist becomes one Brands object filled from its
                    // attributes, kept in document order; tag names are matched ignoring case.
                    if (isItem && name.equalsIgnoreCase(tag)) {
                        item = new Brands();
                        // The three numeric attributes pass through Integer.valueOf. If any of
                        // them is absent or not a number, the exception is caught below and the
                        // list built up to the previous item is returned. Text attributes that are
                        // absent are stored as null.
                        item.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "mf_id")));
                        item.setDmfIndex(Integer.valueOf(xmlPullParser.getAttributeValue("", "d_mf_id")));
                        item.setIsArea(Integer.valueOf(xmlPullParser.getAttributeValue("", "mf_area")));
                        item.setName(xmlPullParser.getAttributeValue("", "mf_name"));
                        item.setEName(xmlPullParser.getAttributeValue("", "mf_ename"));
                        item.setCName(xmlPullParser.getAttributeValue("", "mf_cname"));
                        item.setDesc(xmlPullParser.getAttributeValue("", "mf_memo"));

                        brandValue.add(item);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Stops at the first closing datalist, so a later datalist in the same
                    // document is never read.
                    if (xmlPullParser.getName().equalsIgnoreCase("datalist")) {
                        return brandValue;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandValue;
    }

    public List<Brands> getBrands() {
        return m_Brands;
    }

    @Override
    public void parseData(String doc) {
        m_Brands = getBrandValue(doc);
    }

    @Override
    public String getMethodName() {
        return "1006";
    }
}
