/*
 * Shows the models of one brand and lets the user pick one or start automatic matching. initVaris
 * reads the brand, brand code and device id from the intent and registers a handler for the model
 * request. initViews sends that request, and its handler stores the list and posts
 * MSG_LOAD_MODELS, which handleMessage answers by calling loadItems. loadItems groups models by
 * the first letter of their converted name into ModelView lists, while the search box swaps in a
 * single filtered group or restores the grouped one. Both child pages start with
 * REQUEST_SET_PULSE, and a RESULT_OK from either closes this page with RESULT_OK too.
 */
package com.privaria.smarthome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.Net.Http.Methods.GetModels;
import com.privaria.smarthome.Structs.Brands;
import com.privaria.smarthome.Structs.Models;
import com.privaria.smarthome.Tools.HanziToPinyin;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.TitleListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 服務項目：設備-選擇機型
 */
public class ModelSelectActivity extends NetworkActivity
{

    /** 【Handler】讀取設備機型 **/
    protected static final int MSG_LOAD_MODELS = 0x0008;

    /** HTTP 請求 - 讀取設備機型 **/
    protected static final int REQUEST_GET_MODELS = 0x0001;

    /** 頁面請求 - 儲存脈衝、透過配對結果直接儲存 **/
    protected static final int REQUEST_SET_PULSE = 0xFF;

    /** 26個字母 **/
    private static final String[] HEADS =
    { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
        "w", "x", "y", "z" };

    /** 設備ID **/
    protected String m_DeviceId = null;

    /**
     * Runs when the GetModels request completes; it only stores the list and posts
     * MSG_LOAD_MODELS, leaving view changes to handleMessage.
     */
    protected MethodHandler m_GetModelsHandler = new MethodHandler()
    {
        @Override
        public void handle(WebMethod method)
        {
            m_Models = ((GetModels) method).getModels();
            m_Handler.sendEmptyMessage(MSG_LOAD_MODELS);
        }
    };

    /** 設備機型 **/
    protected List<Models> m_Models = null;

    /** 顯示機型-根據開頭字母歸類 **/
    protected List<ModelView> m_ModelViews = null;

    /** 品牌代碼 **/
    protected int m_Id = 0;

    /** 品牌 **/
    protected Brands m_Brand = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_select);
        initVaris();
        initViews();
    }

    protected void initVaris()
    {
        m_Brand = getIntent().getParcelableExtra("brand");
        m_Id = getIntent().getIntExtra("dmf_id", 0);
        m_DeviceId = getIntent().getStringExtra("device_id");
        // The handler must be registered under REQUEST_GET_MODELS before initViews sends the
        // GetModels request with that id.
        registerMethodHandler(REQUEST_GET_MODELS, TYPE_ANIMATION, m_GetModelsHandler, null);
    }

    /**
     * Display name used for sorting: the English name alone when both names match, otherwise
     * English then Chinese in brackets, so X1 and Y give X1(Y).
     */
    public static String getName(Models model)
    {
        return model.getEName().equals(model.getCName()) ? model.getEName() : model.getEName() + "(" + model.getCName()
                + ")";
    }

    /** 將抓下來的設備機型依照字母分類 **/
    @SuppressLint("DefaultLocale")
    protected void loadItems()
    {
        if (m_Models != null)
        {
            List<ModelView> lst = new ArrayList<ModelView>();
            // The outer loop over letters keeps groups in A to Z order, and each pass scans every
            // model. A model is placed by the first character of its converted name, so one
            // starting with a digit or symbol joins no group.
            for (int i = 0; i < HEADS.length; i++)
            {
                List<Models> models = new ArrayList<Models>();
                for (int j = 0; j < m_Models.size(); j++)
                {
                    if (!TextUtils.isEmpty(m_Models.get(j).getEName()) && m_Models.get(j).getEName().length() > 0)
                    {
                        String eName = HanziToPinyin.getPinYin(m_Models.get(j).getEName());
                        // Both cases are tested, so the grouping holds whether the converted name
                        // starts in lower or upper case; Kx and kx both go under K.
                        if (eName.startsWith(HEADS[i]) || eName.startsWith(HEADS[i].toUpperCase()))
                        {
                            models.add(m_Models.get(j));
                        }
                    }
                }
                // A letter with no model produces no header.
                if (models.size() > 0)
                {
                    // String.compareTo orders by character code, so capitals sort before lower
                    // case and A10 sorts before A9.
                    Collections.sort(models, new Comparator<Models>()
                    {
                        @Override
                        public int compare(Models lhs, Models rhs)
                        {
                            String name1 = getName(lhs);
                            String name2 = getName(rhs);
                            return name1.compareTo(name2);
                        }

                    });
                    lst.add(new ModelView(models, HEADS[i].toUpperCase()));
                }
            }
            // The grouped result is kept so that clearing the search box can redraw it without
            // regrouping.
            m_ModelViews = lst;
            loadItems(lst);
            // The no-match text shows when the brand has no model.
            findViewById(R.id.tv_NoMatch).setVisibility(m_Models.isEmpty() ? View.VISIBLE : View.GONE);
        }
        else
        {
            // A null list means no models arrived: the no-match text shows and the list area is
            // left as it was.
            findViewById(R.id.tv_NoMatch).setVisibility(View.VISIBLE);
        }
    }

    /** 讀取機型列表於介面上 **/
    protected void loadItems(List<ModelView> lst)
    {
        LinearLayout brands = (LinearLayout) findViewById(R.id.layout_Brands);
        brands.removeAllViews();
        // A null list, as from a search before the models arrive, leaves the area empty.
        if (null != lst)
        {
            for (int i = 0; i < lst.size(); i++)
            {
                TitleListLayout layout = new TitleListLayout(this, TitleListLayout.TYPE_NONE, TitleListLayout.TYPE_NONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 24;
                layout.setTitle(lst.get(i).getTitle());
                layout.setList(lst.get(i));
                layout.setTitleColor(Color.rgb(0, 167, 255));
                brands.addView(layout, lp);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    protected List<ModelView> getModelsBySearchResult(String key)
    {
        if (null != m_Models)
        {
            List<ModelView> model = new ArrayList<ModelView>();
            List<Models> result = new ArrayList<Models>();
            for (int i = 0; i < m_Models.size(); i++)
            {
                // The match is a case-insensitive substring test on either name, so the key ab
                // finds XAB1.
                if (m_Models.get(i).getCName().toUpperCase().contains(key.toUpperCase())
                        || m_Models.get(i).getEName().toUpperCase().contains(key.toUpperCase()))
                {
                    result.add(m_Models.get(i));
                }
            }
            Collections.sort(result, new Comparator<Models>()
            {
                @Override
                public int compare(Models lhs, Models rhs)
                {
                    String name1 = getName(lhs);
                    String name2 = getName(rhs);
                    return name1.compareTo(name2);
                }
            });
            // All hits form one group titled with the raw key; with no hits the group is still
            // added but holds no rows.
            model.add(new ModelView(result, key));
            return model;
        }
        // Null is returned while the models have not loaded.
        return null;
    }

    protected void initViews()
    {
        registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading),
                (TextView) findViewById(R.id.tv_Loading));
        /** 返回 **/
        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        /** 自動配對 **/
        findViewById(R.id.btn_AutoMatch).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Automatic matching receives the same device, brand code and brand; its result
                // comes back to onActivityResult under REQUEST_SET_PULSE.
                startActivityForResult(new Intent(ModelSelectActivity.this, AutoMatchActivity.class).putExtra(
                        "device_id", m_DeviceId).putExtra("dmf_id", m_Id).putExtra("brand", m_Brand), REQUEST_SET_PULSE);
            }
        });
        /** 搜尋設備機型，如果關鍵字為空則顯示全部 **/
        ((EditText) findViewById(R.id.et_Search)).addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String value = s.toString();
                // An empty box restores the grouped view kept in m_ModelViews; any other text
                // replaces it with the search group.
                if (TextUtils.isEmpty(value))
                {
                    loadItems(m_ModelViews);
                }
                else
                {
                    loadItems(getModelsBySearchResult(value));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        // The request is sent last, after the loading views and search listener are set up, and it
        // carries the brand code read in initVaris.
        GetModels get = new GetModels(REQUEST_GET_MODELS, this, m_Id);
        doNetworkMethod(get, getString(R.string.model_select_loading));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Success from either child page ends this page too and passes RESULT_OK up; other results
        // leave the page open.
        if (REQUEST_SET_PULSE == requestCode && RESULT_OK == resultCode)
        {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case MSG_LOAD_MODELS:
            loadItems();
            break;
        }
    }
    
    /** 顯示機型 **/
    public class ModelView implements TitleListLayout.Listable
    {
        /** 某字母開頭的機型 **/
        protected List<Models> m_Models = null;
        /** 字母開頭 **/
        protected String m_Title = null;

        public ModelView(List<Models> models, String title)
        {
            m_Models = models;
            m_Title = title;
        }

        public String getTitle()
        {
            return m_Title;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return m_Models == null ? 0 : m_Models.size();
        }

        @Override
        public String getName(int index)
        {
            return m_Models.get(index).getEName().equals(m_Models.get(index).getCName()) ? m_Models.get(index)
                    .getEName() : m_Models.get(index).getEName() + "(" + m_Models.get(index).getCName() + ")";
        }

        @Override
        public boolean getChecked(int index)
        {
            // Rows act as buttons only: nothing is ever shown checked and setChecked stores
            // nothing.
            return false;
        }

        @Override
        public void setChecked(boolean checked, int index)
        {
        }

        @Override
        public void onItemClick(int index)
        {
            // Here dmf_id carries the chosen model's id, not the brand code m_Id that the
            // auto-match launch sends under the same key; the whole model also goes under
            // models_content.
            startActivityForResult(new Intent(ModelSelectActivity.this, KeyTestActivity.class).putExtra("dmf_id",
                    m_Models.get(index).getId()).putExtra("brand", m_Brand).putExtra("device_id", m_DeviceId)
                    .putExtra("models_content", m_Models.get(index)), REQUEST_SET_PULSE);
        }

    }
}
