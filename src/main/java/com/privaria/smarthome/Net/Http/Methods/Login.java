/*
 * Logs in with a mobile number and password through a POST and keeps the token from the JSON
 * reply. getPostContent sends the two fields, parseData reads token from the reply, and getToken
 * returns it.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class Login extends HttpPostMethod {
    protected String        m_MobileNumber  = null;
    protected String        m_Pwd           = null;

    /**
     * Null until parseData has run.
     */
    protected String        m_Token         = null;

    public Login(int what, Context cxt, String number, String pwd) {
        super(what, cxt);

        m_MobileNumber = number;
        m_Pwd = pwd;
    }

    public Login(int what, IWebClient client, Context cxt, String number, String pwd) {
        super(what, client, cxt);

        m_MobileNumber = number;
        m_Pwd = pwd;
    }

    public String getToken() {
        return m_Token;
    }

    @Override
    public HashMap<String, String> getPostContent() {
        HashMap<String, String> maps = new HashMap<String, String>();
        // The number and password are placed in the map exactly as given to the constructor.
        maps.put("mobile_number", m_MobileNumber);
        maps.put("password", m_Pwd);

        return maps;
    }

    @Override
    public void parseData(JSONObject obj) {
        // Reads the token through the inherited getString helper.
        m_Token = getString(obj, "token");
    }

    @Override
    public String getMethodName() {
        return "mobile_login";
    }
}
