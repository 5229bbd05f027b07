/*
 * Asks the server's "1011" XML method for the models under one model id and keeps the parsed list.
 * getXmlParam supplies the request body, parseData hands the reply text to getModelValue, and
 * getModels returns the last parsed list. That list is null until a reply with a datalist element
 * arrives.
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

public class GetAutoMatchModelList extends HttpXmlMethod
{
    private int m_ModelId = 0;
    private List<Models> m_Models = null;

    public GetAutoMatchModelList(int requestId, Context context, int modelId)
    {
        super(requestId, context);
        m_ModelId = modelId;
    }

    public GetAutoMatchModelList(int requestId, IWebClient client, Context context, int modelId)
    {
        super(requestId, client, context);
        m_ModelId = modelId;
    }

    @Override
    public String getXmlParam() {
        // For a model id of 5 the parameter is "<d_mf_id>5</d_mf_id>".
        return "<d_mf_id>" + m_ModelId + "</d_mf_id>";
    }
    public List<Models> getModels() { return m_Models;}
    public ArrayList<Models> getModelValue(String xmlStr)
    {
        ArrayList<Models> modelValue=null;
        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            boolean bStart = false;
            boolean bEnd = false;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Once the first datalist closes, the loop returns on its next pass, so anything
                // after that element is ignored.
                if (bEnd)
                    return modelValue;
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("datalist"))
                        {
                            bStart = true;
                            // The list exists only once a datalist tag opens; without one the
                            // method returns null, and dataitem tags outside it are skipped.
                            modelValue = new ArrayList<Models>();
                        }
                        if(bStart && name.equalsIgnoreCase("dataitem"))
                        {
                            Models item = new Models();
                            // Integer.valueOf throws on a missing or non-numeric id, index, code
                            // or dimming attribute. The catch then returns the items parsed so far
                            // and drops this one and all later ones.
                            item.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_id")));
                            item.setDmfIndex(Integer.valueOf(xmlPullParser.getAttributeValue("", "d_mf_id")));
                            item.setCode(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_code")));
                            item.setIsDim(Integer.valueOf(xmlPullParser.getAttributeValue("", "m_isdim")));
                            item.setName(xmlPullParser.getAttributeValue("", "m_name"));
                            item.setEName(xmlPullParser.getAttributeValue("", "m_ename"));
                            item.setCName(xmlPullParser.getAttributeValue("", "m_cname"));
                            item.setDesc(xmlPullParser.getAttributeValue("", "m_memo"));
                            modelValue.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datalist"))
                            bEnd = true;
                        break;
                }
                eventType = xmlPullParser.next();
            }
            return modelValue;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return modelValue;
    }

    @Override
    public void parseData(String result) {
        // m_Models is replaced on every reply and may become null, or a partial list, as
        // getModelValue describes.
        m_Models=getModelValue(result);
    }

    @Override
    public String getMethodName()
    {
        return "1011";
    }
}
