/*
 * Backs a list of modes in which each row shows a mode's name and hides its divider only on the
 * last row. Each row's clickable layout is tagged with its position, so one shared click listener
 * can look the mode up and pass it to the chooser callback. setModes swaps in a new list and asks
 * the list view to redraw.
 */
package com.privaria.smarthome.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.Mode;
import com.privaria.smarthome.Tools.LogUtil;

import java.util.List;

public class DeviceDetailsMenuAdapter extends BaseAdapter {

    protected List<Mode> m_Modes = null;
    protected OnItemChoosenListener m_Listener = null;

    public DeviceDetailsMenuAdapter(List<Mode> modes, OnItemChoosenListener listener) {
        m_Modes = modes;
        m_Listener = listener;
    }

    public void setModes(List<Mode> modes) {
        m_Modes = modes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn until modes are supplied.
        return m_Modes == null ? 0 : m_Modes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled row views are reused as they are; only a missing one is inflated.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_device_details_menu, null);

        Mode mode = m_Modes.get(position);

        // The position stored here is what the shared click listener reads to find the mode.
        convertView.findViewById(R.id.layout_Mode).setTag(position);
        convertView.findViewById(R.id.layout_Mode).setOnClickListener(m_ClickListener);

        ((TextView) convertView.findViewById(R.id.tv_Name)).setText(mode.getName());

        // With three modes, only position 2 hides its divider; the VISIBLE branch restores it on
        // recycled rows that were last.
        if (position == m_Modes.size() - 1) {
            convertView.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * One listener serves all rows, relying on each row's position tag instead of a per-row
     * closure.
     */
    protected View.OnClickListener m_ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	LogUtil.d("--------- onclick ------------");
            int index = (Integer) v.getTag();
            // The bounds check skips a tag that no longer fits after setModes has shrunk the list.
            if (m_Listener != null && index >= 0 && index < m_Modes.size()) {
            	LogUtil.d("------ onclickl-------");
                m_Listener.onItemChoose(m_Modes.get(index));
            }
        }
    };

    public static interface OnItemChoosenListener {
        void onItemChoose(Mode mode);
    }

}
