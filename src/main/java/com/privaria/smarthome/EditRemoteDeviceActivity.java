/*
 * Lists the users of one shared device with a checkmark for each, and grants or revokes each
 * user's remote access by clicking the user. The DeviceGrants parcel from the intent holds the
 * user list, which initViews turns into m_Permissions, all marked as granted. Each click sends a
 * GrantRemote or RevokeRemote request tagged with the user's id. On success, the handlers flip the
 * matching entry, update m_Devices and refresh the list.
 */
package com.privaria.smarthome;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Net.Http.Methods.GrantRemote;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Net.Http.Methods.RevokeRemote;
import com.privaria.smarthome.Structs.DeviceGrants;
import com.privaria.smarthome.Structs.DevicePermission;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.TitleListLayout;

import java.util.ArrayList;
import java.util.List;

public class EditRemoteDeviceActivity extends NetworkActivity
{
    /**
     * Parcel from the "user_grants" extra; it supplies the device id and the user list, and the
     * grant handlers change it.
     */
    protected DeviceGrants m_Devices = null;
    protected TitleListLayout m_Users = null;
    /**
     * Backs the list adapter m_UserList, with one entry per user in m_Devices, in the same order.
     */
    protected List<DevicePermission> m_Permissions = null;

    protected static final int REQUEST_REFRESH_USERS = 1;
    protected static final int REQUEST_GRANT = 2;
    protected static final int REQUEST_REVOKE = 3;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_remote_user);
        // initVaris must come first, because initViews reads m_Devices.
        initVaris();
        initViews();
    }

    protected void initViews()
    {
        registerAnimation( findViewById(R.id.tv_Title),
                           findViewById(R.id.img_Loading),
                           (TextView)findViewById(R.id.tv_Loading) );

        findViewById( R.id.btn_Back ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        } );

        // The list title is the device's alias, or empty when no settings are stored for it.
        String alias = "";
        DeviceHelper dHelper = DeviceHelper.newInstance(this);
        DeviceSettings settings = dHelper.getDevice(m_Devices.getDeviceId());
        if (settings != null){
            alias = settings.getAlias();
        }

        m_Permissions = new ArrayList <>();
        if (m_Devices.getUsers() != null){
            for (int i=0; i<m_Devices.getUsers().size(); i++){
                // Each user's NAME becomes the display name and VALUE becomes the id. Every entry
                // starts as granted, so the first click on any user sends a revoke.
                m_Permissions.add(new DevicePermission(
                        m_Devices.getUsers().get(i).NAME,
                        true,
                        m_Devices.getUsers().get(i).VALUE
                ));
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp.topMargin = 24;
        m_Users = new TitleListLayout( this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE );
        m_Users.setTitle( alias );
        // m_UserList is a field initializer, so it is already set when onCreate runs, even though
        // it is declared below.
        m_Users.setList( m_UserList );
        m_Users.setTitleColor( Color.rgb( 0, 167, 255 ) );
        ((LinearLayout)findViewById( R.id.layout_Content )).addView( m_Users, lp );
    }

    /**
     * Adapter that gives TitleListLayout its entries from m_Permissions; the count is 0 while the
     * list is null.
     */
    protected TitleListLayout.Listable m_UserList = new TitleListLayout.Listable()
    {
        @Override
        public int getCount()
        {
            return m_Permissions == null ? 0 : m_Permissions.size();
        }

        @Override
        public String getName( int index )
        {
            return m_Permissions.get(index).getName();
        }

        @Override
        public boolean getChecked( int index )
        {
            return m_Permissions.get(index).isOn();
        }

        @Override
        public void setChecked( boolean checked, int index )
        {

        }

        @Override
        public void onItemClick( int index )
        {
            // A click toggles the user: granted users are revoked, others are granted. The entry
            // changes only in the success handler.
            if ( m_Permissions.get(index).isOn() ){
                RevokeRemote revoke = new RevokeRemote( REQUEST_REVOKE, EditRemoteDeviceActivity.this,
                                                        m_Devices.getDeviceId(), getToken(),
                                                        m_Permissions.get(index).getId() );
                // The user's id goes on the request as its tag, because the success handlers find
                // the entry by it.
                revoke.setTag( m_Permissions.get(index).getId() );
                doNetworkMethod( revoke, getString( R.string.edit_remote_abondon_grant ) );
            }
            else{
                GrantRemote grant = new GrantRemote( REQUEST_GRANT, EditRemoteDeviceActivity.this,
                                                     m_Devices.getDeviceId(), getToken(),
                                                     m_Permissions.get(index).getId(),
                                                     m_Permissions.get(index).getName() );
                grant.setTag( m_Permissions.get(index).getId() );
                doNetworkMethod( grant, getString( R.string.edit_remote_granting ) );
            }
        }
    };

    protected void initVaris()
    {
        m_Devices = getIntent().getParcelableExtra( "user_grants" );

        registerMethodHandler( REQUEST_GRANT, TYPE_PROGRESS, m_GrantSuccess, null );
        registerMethodHandler( REQUEST_REVOKE, TYPE_PROGRESS, m_RevokeSuccess, null );

        // Sent as soon as the activity starts, using the REQUEST_REFRESH_USERS code.
        RemoteList list = new RemoteList(REQUEST_REFRESH_USERS, this, getToken());
        doNetworkMethod(list, getString(R.string.edit_remote_refreshing_device));
    }

    @Override
    protected void handleMessage( Message msg )
    {
    }

    protected MethodHandler m_RevokeSuccess = new MethodHandler()
    {
        @Override
        public void handle( WebMethod method )
        {
            // Every entry whose id equals the tag is marked revoked; a null tag leaves everything
            // unchanged.
            String number = (String)method.getTag();
            if (number != null){
                if ( m_Permissions != null ){
                    for (int i=0; i<m_Permissions.size(); i++){
                        if (number.equals(m_Permissions.get(i).getId())){
                            m_Permissions.get(i).setIsOn(false);
                        }
                    }
                }
                m_Devices.revoke(number);
                m_Users.notifyDataSetChanged();
            }
        }
    };

    protected MethodHandler m_GrantSuccess = new MethodHandler()
    {
        @Override
        public void handle( WebMethod method )
        {
            // Marks every entry with the tagged id as granted, and passes the name of the last
            // match to m_Devices.grant. When no entry matches, alias stays null and grant still
            // receives the id.
            String number = (String)method.getTag();
            String alias = null;
            if (number != null){
                if ( m_Permissions != null ){
                    for (int i=0; i<m_Permissions.size(); i++){
                        if (number.equals(m_Permissions.get(i).getId())){
                            m_Permissions.get(i).setIsOn(true);
                            alias = m_Permissions.get(i).getName();
                        }
                    }
                }
                m_Devices.grant(number, alias);
                m_Users.notifyDataSetChanged();
            }
        }
    };
}
