/*
 * Shows and saves a device's two location-triggered remote modes, which are read and written
 * through RemoteModeHelper with the flag true (left home) or false (go home), and lets a master
 * user pick the device's home location. onCreate builds the state in initVaris, then wires the
 * views in initViews. Picked locations and distances come back through onActivityResult. A picked
 * location is first sent to the device as a SetLocation request, and m_SetLocation stores it
 * locally once that succeeds. onDestroy saves both modes and broadcasts a refresh to
 * LocationService.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.DB.RemoteModeHelper;
import com.privaria.smarthome.Methods.SetLocation;
import com.privaria.smarthome.Net.Http.Methods.RemoteApply;
import com.privaria.smarthome.Service.LocationService;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.RemoteMode;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.RemoteDetailsWidget;

public class EditRemoteActivity extends NetworkActivity
{
    /**
     * Read from the "device_id" intent extra; it is the key for every database lookup and network
     * request in this activity.
     */
    protected String m_DeviceId = null;
    /**
     * Widget that the next REQUEST_DISTANCE result is written to, set just before
     * InputDistanceActivity is started; it stays null until a distance selector is clicked.
     */
    protected RemoteDetailsWidget m_Current = null;
    protected RemoteDetailsWidget m_GoHome = null;
    protected RemoteDetailsWidget m_LeftHome = null;
    /**
     * True when DeviceBindHelper reports a non-zero status for the device; only then may the home
     * location be changed.
     */
    protected boolean m_IsMaster = false;
    /**
     * Shared by every alert; each show method replaces it, and the button handlers cancel whatever
     * dialog it holds when they are clicked.
     */
    protected Dialog m_Dialog = null;
    /**
     * Comes from the "remote_online" intent extra, defaulting to false; while false, neither mode
     * can be enabled.
     */
    protected boolean m_RemoteOnline = false;

    /**
     * REQUEST_LOCATION and REQUEST_DISTANCE are activity request codes, while REQUEST_SET_LOCATION
     * and REQUEST_DEVICE_GRANT identify network methods whose success handlers are registered in
     * initVaris.
     */
    protected static final int REQUEST_LOCATION = 2;
    protected static final int REQUEST_DISTANCE = 3;
    protected static final int REQUEST_SET_LOCATION = 5;
    protected static final int REQUEST_DEVICE_GRANT = 6;

    /**
     * Runs when the RemoteApply request sent from showGrantAlert succeeds.
     */
    protected NetworkActivity.MethodHandler m_GrantSuccess = new MethodHandler()
    {
        @Override
        public void handle( WebMethod method )
        {
            showGrantSuccessAlert();
        }
    };

    /**
     * Runs after the SetLocation request from onActivityResult succeeds, so the widgets and the
     * stored location change only once the device has accepted the new position.
     */
    protected NetworkActivity.MethodHandler m_SetLocation = new MethodHandler()
    {
        @Override
        public void handle( WebMethod method )
        {
            // The cast holds because this handler is registered only for REQUEST_SET_LOCATION, and
            // that code is used only to build a SetLocation.
            String address = ((SetLocation)method).getDesc();
            String lati = ((SetLocation)method).getLatitude();
            String longti = ((SetLocation)method).getLongitude();
            m_GoHome.setAddress(address, lati, longti);
            m_LeftHome.setAddress(address, lati, longti);

            ((TextView)findViewById(R.id.tv_Location)).setText(address);
            // Upserts the device's location: an existing row is edited in place, otherwise a new
            // one is inserted with the same address and coordinates.
            DeviceLocationHelper dlHelper = DeviceLocationHelper.newInstance(getApplicationContext());
            DeviceLocation location = dlHelper.getLocation(m_DeviceId);
            if (location != null){
                location.setLati(lati);
                location.setLongti(longti);
                location.setAddress(address);
                dlHelper.update(location);
            }
            else{
                dlHelper.insert( new DeviceLocation(longti, lati, m_DeviceId, address));
            }
            dlHelper.close();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_remote);
        // initVaris must run first: it creates m_GoHome and m_LeftHome, which initViews
        // dereferences, and it writes to tv_Location, which needs the layout set above.
        initVaris();
        initViews();
    }

    @Override
    protected void handleMessage( Message msg )
    {
    }

    @Override
    public void onDestroy()
    {
        // Every exit, including the back button, tries to save; if either mode fails checkInput
        // nothing is stored and the user only sees the toast.
        save();
        sendBroadcast(new Intent(LocationService.BROADCAST_REFRESH));
        super.onDestroy();
    }

    /**
     * Validates a mode only when it is enabled; a disabled mode always passes. Coordinates are
     * checked before distance, so one call shows at most one toast.
     */
    protected boolean checkInput( RemoteMode mode )
    {
        boolean passed = true;
        if (mode.getEnable()){
            if ( TextUtils.isEmpty(mode.getLatitude())
              || TextUtils.isEmpty(mode.getLongitude())
               ){
                passed = false;
                showToast(R.string.edit_remote_locate_device);
            }
            else if ( mode.getDistance() <= 0 ){
                passed = false;
                showToast(R.string.edit_remote_input_distance);
            }
        }
        return passed;
    }

    protected void save()
    {
        // go and left are the modes as currently edited in the widgets, not the stored copies.
        RemoteMode go = m_GoHome.getData();
        RemoteMode left = m_LeftHome.getData();

        RemoteModeHelper rmHelper = RemoteModeHelper.newInstance(this);

        // && short-circuits, so when the go-home mode fails, the left-home mode is not checked and
        // only one toast is shown.
        if ( checkInput(go) && checkInput(left) ){
            RemoteMode left_ori = rmHelper.getMode( m_DeviceId, true );
            RemoteMode go_ori = rmHelper.getMode( m_DeviceId, false );
            // Insert or update is chosen per mode by whether a row already exists for this device
            // and flag.
            if ( left_ori == null ){
                rmHelper.insert( left );
            }
            else{
                rmHelper.update( left );
            }

            if ( go_ori == null ){
                rmHelper.insert( go );
            }
            else{
                rmHelper.update( go );
            }

            // Starts LocationService only after both modes have been written.
            startService( new Intent( this, LocationService.class ) );
            finish();
        }
        // The helper is closed on both the pass and fail paths.
        rmHelper.close();
    }

    protected void showMasterAlert()
    {
        // Every alert follows the same pattern: a fresh titleless dialog in m_Dialog whose buttons
        // cancel it.
        m_Dialog = new Dialog(this ,R.style.dialog);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setContentView(R.layout.alert_location_no_master);
        m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    protected void showGrantSuccessAlert()
    {
        m_Dialog = new Dialog(this ,R.style.dialog);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setContentView(R.layout.alert_grant_success);
        m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    protected void showGrantAlert()
    {
        m_Dialog = new Dialog(this ,R.style.dialog);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setContentView(R.layout.alert_device_grant_alias);
        // The device id goes on the OK button's tag so the click handler reads it back from the
        // view.
        m_Dialog.findViewById(R.id.btn_Ok).setTag(m_DeviceId);
        m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String deviceId = (String) v.getTag();
                String token = getToken();
                String alias = ((EditText)m_Dialog.findViewById(R.id.et_Content)).getText().toString();
                // On success, m_GrantSuccess shows the confirmation alert.
                RemoteApply grant = new RemoteApply( REQUEST_DEVICE_GRANT, EditRemoteActivity.this, deviceId, token, alias );
                doNetworkMethod( grant, getString(R.string.remote_apply_applying) );
                m_Dialog.cancel();
            }
        });
        m_Dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    protected void showRemoteOffAlert()
    {
        m_Dialog = new Dialog(this ,R.style.dialog);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setContentView(R.layout.alert_location_remote_offline);
        m_Dialog.findViewById(R.id.btn_Ok).setTag(m_DeviceId);
        m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The offline alert is cancelled before showGrantAlert replaces m_Dialog, so the
                // next cancel acts on the grant dialog.
                m_Dialog.cancel();
                showGrantAlert();
            }
        });
        m_Dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    protected void showLocationAlert()
    {
        m_Dialog = new Dialog(this ,R.style.dialog);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setContentView(R.layout.alert_location_no_location);
        m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    protected void initViews()
    {
        // Registers the loading views that network requests started from this activity use for
        // progress.
        registerAnimation( findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading) );

        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Records which widget asked for a distance so onActivityResult can apply the returned
        // value to it.
        m_GoHome.setDistanceSelectListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Current = m_GoHome;
                startActivityForResult( new Intent( EditRemoteActivity.this, InputDistanceActivity.class ),
                                        REQUEST_DISTANCE );
            }
        });
        // The location row stores m_LeftHome in m_Current, but a location result is applied
        // through SetLocation to both widgets and never uses m_Current.
        findViewById(R.id.layout_Location).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Current = m_LeftHome;
                // Users who are not master get an alert instead of the location picker.
                if (m_IsMaster){
                    startActivityForResult( new Intent( EditRemoteActivity.this, LocationActivity.class ),
                                            REQUEST_LOCATION );
                }
                else{
                    showMasterAlert();
                }
            }
        });
        m_LeftHome.setDistanceSelectListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                m_Current = m_LeftHome;
                startActivityForResult( new Intent( EditRemoteActivity.this, InputDistanceActivity.class ),
                                        REQUEST_DISTANCE );
            }
        });
        // The go-home and left-home enable listeners apply the same rule and return true only when
        // enabling may go ahead.
        m_GoHome.setModeEnableListener(new RemoteDetailsWidget.OnModeEnableListener()
        {
            @Override
            public boolean onEnable()
            {
                boolean passed = false;

                DeviceLocationHelper dHelper = DeviceLocationHelper.newInstance(getApplicationContext());
                DeviceLocation location = dHelper.getLocation(m_DeviceId);
                dHelper.close();

                // Offline is checked first: an offline remote shows the offline alert, which leads
                // on to the grant request, even when no location is stored.
                if ( !m_RemoteOnline ){
                    showRemoteOffAlert();
                }
                else if ( location == null ||  TextUtils.isEmpty(location.getAddress()) ){
                    showLocationAlert();
                }
                else{
                    passed = true;
                }

                return passed;
            }
        });
        m_LeftHome.setModeEnableListener(new RemoteDetailsWidget.OnModeEnableListener()
        {
            @Override
            public boolean onEnable()
            {
                boolean passed = false;

                DeviceLocationHelper dHelper = DeviceLocationHelper.newInstance(getApplicationContext());
                DeviceLocation location = dHelper.getLocation(m_DeviceId);
                dHelper.close();

                if ( !m_RemoteOnline ){
                    showRemoteOffAlert();
                }
                else if ( location == null ||  TextUtils.isEmpty(location.getAddress()) ){
                    showLocationAlert();
                }
                else{
                    passed = true;
                }

                return passed;
            }
        });
        ((ViewGroup)findViewById(R.id.layout_Content)).addView( m_GoHome.getContent() );
        ((ViewGroup)findViewById(R.id.layout_Content)).addView( m_LeftHome.getContent() );
    }

    protected void initVaris()
    {
        // Without the "remote_online" extra, the remote counts as offline.
        m_DeviceId = getIntent().getStringExtra( "device_id" );
        m_RemoteOnline = getIntent().getBooleanExtra( "remote_online", false );

        DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
        m_IsMaster = (dbHelper.getStatus(m_DeviceId) != 0);
        dbHelper.close();

        // These handlers tie the network request codes to their success callbacks; they must be
        // registered before any request is sent.
        registerMethodHandler( REQUEST_SET_LOCATION, TYPE_PROGRESS, m_SetLocation, null );
        registerMethodHandler( REQUEST_DEVICE_GRANT, TYPE_PROGRESS, m_GrantSuccess, null );

        RemoteModeHelper rmHelper = RemoteModeHelper.newInstance(this);
        RemoteMode leftHome = rmHelper.getMode(m_DeviceId, true);
        RemoteMode goHome = rmHelper.getMode(m_DeviceId, false);
        rmHelper.close();

        DeviceLocationHelper dHelper = DeviceLocationHelper.newInstance(this);
        DeviceLocation location = dHelper.getLocation(m_DeviceId);
        dHelper.close();

        // A missing stored mode gets a default. The two defaults differ only in the seventh
        // argument, which is true for left home and false for go home, the same flag passed to
        // getMode.
        if (leftHome == null){
            leftHome = new RemoteMode(
                    m_DeviceId, -1, null, null, null, 500, true, false, false
            );
        }
        if (goHome == null){
            goHome = new RemoteMode(
                    m_DeviceId, -1, null, null, null, 500, false, false, false
            );
        }
        // A stored location with an address is copied into both modes, replacing any coordinates
        // they held, so both always start from the same home position.
        if (location != null && !TextUtils.isEmpty( location.getAddress() )){
            String def_lati = location.getLati();
            String def_longti = location.getLongti();
            String def_Address = location.getAddress();
            leftHome.setLatitude( def_lati );
            leftHome.setLongitude( def_longti );
            leftHome.setAddress( def_Address );
            goHome.setLatitude( def_lati );
            goHome.setLongitude( def_longti );
            goHome.setAddress( def_Address );
            ((TextView)findViewById(R.id.tv_Location)).setText(location.getAddress());
        }

        // The widgets are built from the mode objects, so everything prepared above shows up on
        // first display.
        m_GoHome = new RemoteDetailsWidget( this, goHome );
        m_LeftHome = new RemoteDetailsWidget( this, leftHome );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if (requestCode == REQUEST_LOCATION && data != null){
            if (resultCode == RESULT_OK){
                // When no IP is known for the device, the method returns before the super call.
                String ip = getDeviceIp(m_DeviceId);
                if ( TextUtils.isEmpty(ip) ){
                    return;
                }

                String address = data.getStringExtra( Config.EXTRA_ADDRESS );
                String lati = data.getStringExtra( Config.EXTRA_LATITUDE );
                String longti = data.getStringExtra( Config.EXTRA_LONGITUDE );

                // The location is sent to the device first, with its stored password. Local state
                // changes in m_SetLocation once the request succeeds.
                DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
                DeviceSettings setting = dHelper.getDevice(m_DeviceId);
                dHelper.close();
                SetLocation set = new SetLocation( REQUEST_SET_LOCATION, this, m_DeviceId,
                                                   setting == null ? null : setting.getDevicePwd(), lati, longti, address, ip );
                doNetworkMethod( set, getString( R.string.edit_remote_saving_location ) );
            }
        }
        else if (requestCode == REQUEST_DISTANCE && data != null){
            if ( resultCode == RESULT_OK ){
                // distances below 300 are rejected
                if (data.getIntExtra("distance", 0) < 300){
                    showToast(R.string.edit_remote_min_distance);
                }
                else{
                    // m_Current is the widget whose distance selector started this request.
                    m_Current.setDistance(data.getIntExtra("distance", 0));
                }
            }
        }
        // Passes every result to NetworkActivity except the early return above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
