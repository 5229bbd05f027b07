/*
 * Lets the user edit one task mode and save it to the local mode store. onCreate builds three
 * single-choice lists for mode, wind speed and wind direction, whose callbacks read and write the
 * shared m_Mode directly. It then takes m_Mode from the launching intent or a default and fills
 * the page. The temperature buttons and the lists change m_Mode in place, and nothing is stored
 * until Save. Save checks the name, inserts or updates through ModeHelper, and hands the edited
 * mode back to the caller under EXTRA_MODE.
 */
package com.privaria.smarthome;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.DB.ModeHelper;
import com.privaria.smarthome.Structs.Mode;
import com.privaria.smarthome.Widget.TitleListLayout;

public class ModeSettingActivity extends NetworkActivity
{

    /** 任務模式編輯 **/
    protected Mode m_Mode = null;

    /** 任務模式-模式設定 **/
    protected TitleListLayout.Listable m_ModeList = null;

    /** 任務模式-風速控制 **/
    protected TitleListLayout.Listable m_SpeedList = null;

    /** 任務模式-風向控制 **/
    protected TitleListLayout.Listable m_DirectionList = null;

    /** 從頁面外獲取Mode內容的Key **/
    public static final String EXTRA_MODE = "Mode_Content";

    /**
     * Each list pairs a label array with a same-order array of Mode constants, and a row index
     * picks from both, so the two arrays must keep equal length and order. The getString calls in
     * the field initializers need a live context, so this runs from onCreate after super.onCreate
     * rather than as a field initializer.
     */
    protected void initList()
    {
        /** 任務模式-模式設定 **/
        m_ModeList = new TitleListLayout.Listable()
        {
            protected String[] m_Name =
            { getString(R.string.mode_setting_mode_cooling), getString(R.string.mode_setting_mode_heating) };

            protected int[] m_Index =
            { Mode.MODE_COOLING, Mode.MODE_HEATING };

            @Override
            public int getCount()
            {
                return m_Name.length;
            }

            @Override
            public String getName(int index)
            {
                return m_Name[index];
            }

            @Override
            public boolean getChecked(int index)
            {
                // A row shows as checked when m_Mode's current mode equals that row's constant, so
                // the tick follows m_Mode rather than any state kept by the list.
                return m_Mode.getMode() == m_Index[index];
            }

            @Override
            public void setChecked(boolean checked, int index)
            {
                // The checked flag is not read: any call stores this row's constant, so index 1
                // sets the mode to MODE_HEATING.
                m_Mode.setMode(m_Index[index]);
            }

            // Choices reach m_Mode only through setChecked, so a click needs no extra action here.
            @Override
            public void onItemClick(int index)
            {
            }
        };

        /** 任務模式-風速控制 **/
        m_SpeedList = new TitleListLayout.Listable()
        {
            protected String[] m_Name =
            { getString(R.string.mode_setting_speed_low), getString(R.string.mode_setting_speed_normal), 
                getString(R.string.mode_setting_speed_high) };

            protected int[] m_Index =
            { Mode.WIND_LOW, Mode.WIND_NORMAL, Mode.WIND_HIGH };

            @Override
            public int getCount()
            {
                return m_Name.length;
            }

            @Override
            public String getName(int index)
            {
                return m_Name[index];
            }

            @Override
            public boolean getChecked(int index)
            {
                // Same pattern as the mode list, keyed on wind speed: index 0, 1 and 2 map to
                // WIND_LOW, WIND_NORMAL and WIND_HIGH.
                return m_Mode.getWindSpeed() == m_Index[index];
            }

            @Override
            public void setChecked(boolean checked, int index)
            {
                m_Mode.setWindSpeed(m_Index[index]);
            }

            @Override
            public void onItemClick(int index)
            {
            }
        };

        /** 任務模式-風向控制 **/
        m_DirectionList = new TitleListLayout.Listable()
        {
            protected String[] m_Name =
            { getString(R.string.mode_setting_wind_direct), getString(R.string.mode_setting_wind_round) };

            protected int[] m_Index =
            { Mode.DIRECTION_DIRECT, Mode.DIRECTION_ROUND };

            @Override
            public int getCount()
            {
                return m_Name.length;
            }

            @Override
            public String getName(int index)
            {
                return m_Name[index];
            }

            @Override
            public boolean getChecked(int index)
            {
                return m_Mode.getDirection() == m_Index[index];
            }

            @Override
            public void setChecked(boolean checked, int index)
            {
                // Index 0 writes DIRECTION_DIRECT and index 1 writes DIRECTION_ROUND into m_Mode.
                m_Mode.setDirection(m_Index[index]);
            }

            @Override
            public void onItemClick(int index)
            {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_setting);
        // initVaris must run before initViews, because initViews ends in setContent, which reads
        // m_Mode and the three lists.
        initVaris();
        initViews();
    }

    @Override
    protected void handleMessage(Message msg)
    {

    }

    protected void initVaris()
    {
        initList();
        // Editing an existing mode means passing it under EXTRA_MODE; when the extra is absent,
        // m_Mode falls back to the default, so later callbacks never see null.
        m_Mode = getIntent().getParcelableExtra(EXTRA_MODE);
        if (m_Mode == null)
        {
            m_Mode = Mode.getDefaultMode();
        }
    }

    /**
     * Formats the current set temperature into the mode_setting_temp string; it is called after
     * each change so the label keeps up with m_Mode.
     */
    protected void setTemp()
    {
        ((TextView) findViewById(R.id.tv_Temp)).setText(getString(R.string.mode_setting_temp, m_Mode.getTempSetting()));
    }

    protected void setContent()
    {
        ViewGroup content = (ViewGroup) findViewById(R.id.layout_Content);
        // Clearing first keeps a repeat call from stacking a second copy of the three lists.
        content.removeAllViews();

        // One params object serves all three lists, and the 24 top margin is in pixels, not dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 24;

        /** 任務模式-模式設定 **/
        TitleListLayout mode = new TitleListLayout(this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE, true);
        mode.setTitle(getString(R.string.mode_setting_mode_title));
        mode.setList(m_ModeList);
        mode.setTitleColor(Color.rgb(0, 167, 255));

        /** 任務模式-風速控制 **/
        TitleListLayout speed = new TitleListLayout(this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE, true);
        speed.setTitle(getString(R.string.mode_setting_speed_title));
        speed.setList(m_SpeedList);
        speed.setTitleColor(Color.rgb(0, 167, 255));

        /** 任務模式-風向控制 **/
        TitleListLayout direction = new TitleListLayout(this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE,
                true);
        direction.setTitle(getString(R.string.mode_setting_direction_title));
        direction.setList(m_DirectionList);
        direction.setTitleColor(Color.rgb(0, 167, 255));

        // The order of these calls sets the on-screen order: mode, then speed, then direction.
        content.addView(mode, lp);
        content.addView(speed, lp);
        content.addView(direction, lp);
        // Temperature and name are filled here as well, so the whole page reflects m_Mode after a
        // single setContent call.
        setTemp();
        setName();
    }

    protected void setName()
    {
        // An empty stored name leaves whatever the title field already holds. Clearing and then
        // appending leaves the cursor after the name.
        if (!TextUtils.isEmpty(m_Mode.getName()))
        {
            ((EditText) findViewById(R.id.et_Title)).setText("");
            ((EditText) findViewById(R.id.et_Title)).append(m_Mode.getName());
        }
    }

    protected void setTempSetting()
    {
        ((TextView) findViewById(R.id.tv_Temp)).setText(getString(R.string.mode_setting_temp, m_Mode.getTempSetting()));
    }

    protected void initViews()
    {
        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.img_Increase).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bound is checked before tempIncrease, so at SETTING_TEMP_MAX a toast shows
                // and m_Mode stays unchanged; the label is redrawn only when the value moved.
                if (m_Mode.getTempSetting() >= Mode.SETTING_TEMP_MAX)
                {
                    showToast(R.string.mode_highest_temp_toast);
                }
                else
                {
                    m_Mode.tempIncrease();
                    setTemp();
                }
            }
        });
        findViewById(R.id.img_Decrease).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the increase button, checked against SETTING_TEMP_MIN.
                if (m_Mode.getTempSetting() <= Mode.SETTING_TEMP_MIN)
                {
                    showToast(R.string.mode_lowest_temp_toast);
                }
                else
                {
                    m_Mode.tempDecrease();
                    setTemp();
                }
            }
        });
        findViewById(R.id.btn_Save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveMode();
            }
        });

        setContent();
    }

    protected void saveMode()
    {
        String name = ((EditText) findViewById(R.id.et_Title)).getText().toString();
        // A name of spaces only counts as empty; the stored name is trimmed too.
        if (TextUtils.isEmpty(name.trim()))
        {
            showToast(R.string.mode_empty_name_toast);
        }
        else
        {
            // The trimmed name is set on m_Mode before the duplicate check, so the check and the
            // insert both use the same value.
            m_Mode.setName(name.trim());
            ModeHelper mHelper = ModeHelper.newInstance(this);
            // -1: mode has not been stored yet
            if (m_Mode.getId() == Mode.ID_MODE_ADD)
            {
                // Duplicate names are refused only for new modes: the helper is closed, the title
                // field is cleared and the page stays open without saving. An existing mode is
                // updated with no such check, even after a rename.
                if (mHelper.exists(m_Mode.getName()))
                {
                    mHelper.close();
                    showToast(getString(R.string.mode_exsit_name_toast, m_Mode.getName()));
                    ((EditText) findViewById(R.id.et_Title)).setText("");
                    return;
                }
                mHelper.insert(m_Mode, false);
                mHelper.close();
            }
            else
            {
                mHelper.update(m_Mode);
                mHelper.close();
            }
            // The launching intent is reused as the result, with EXTRA_MODE set to the saved
            // m_Mode, so the caller receives the mode with its new name.
            setResult(RESULT_OK, getIntent().putExtra(EXTRA_MODE, m_Mode));
            finish();
        }
    }
}
