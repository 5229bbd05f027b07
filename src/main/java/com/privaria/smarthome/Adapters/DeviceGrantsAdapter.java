/*
 * Lists device grants as rows titled with the device's alias, which is looked up from the local
 * device store each time a row is drawn. The last row gets the bottom-button background and no
 * divider, while the others get the middle one. Each row carries its grant as a tag, and a click
 * hands that grant to the listener given at construction. setList replaces the data and triggers a
 * redraw.
 */
package com.privaria.smarthome.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.DeviceGrants;
import com.privaria.smarthome.Structs.DeviceSettings;

import java.util.List;

public class DeviceGrantsAdapter extends BaseAdapter {


    protected List<DeviceGrants> m_Users = null;
    protected OnDeviceClickListener m_Listener = null;

    public DeviceGrantsAdapter(List<DeviceGrants> user, OnDeviceClickListener listener) {
        m_Users = user;
        m_Listener = listener;
    }

    public void setList(List<DeviceGrants> user) {
        m_Users = user;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return m_Users == null ? 0 : m_Users.size();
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

        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_user_grants, null);

        // Background and divider are set on every call because recycled views may carry the
        // last-row style.
        if (position == m_Users.size() - 1) {
            convertView.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(R.drawable.user_info_bottom_button);
        } else {
            convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.user_info_middle_button);
        }

        DeviceGrants content = m_Users.get(position);
        ((TextView) convertView.findViewById(R.id.tv_Title)).setText(getAliasByDeviceId(parent.getContext(), content.getDeviceId()));

        // Tagging the grant itself lets the click handler read whichever grant the view currently
        // shows.
        convertView.setTag(content);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is called with no null check, so one must be supplied if rows can
                // be clicked.
                m_Listener.onItemClick((DeviceGrants) v.getTag());
            }
        });

        return convertView;
    }

    /**
     * A helper instance is created for every call, and the result is null when no settings are
     * stored for the id.
     */
    protected String getAliasByDeviceId(Context ctx, String deviceId) {
        DeviceHelper dHelper = DeviceHelper.newInstance(ctx);
        DeviceSettings settings = dHelper.getDevice(deviceId);
        return settings == null ? null : settings.getAlias();
    }

    public interface OnDeviceClickListener {
        void onItemClick(DeviceGrants grants);
    }
}
