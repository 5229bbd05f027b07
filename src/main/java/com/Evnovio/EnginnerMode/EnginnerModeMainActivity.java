/*
 * Shows a fixed menu of engineering test screens and opens one per tap. onCreate fills a ListView
 * from six text labels and maps each tapped row position to an activity to start, while the back
 * button just finishes the screen.
 */
package com.Evnovio.EnginnerMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privaria.smarthome.CheckPasswordActivity;
import com.privaria.smarthome.Config;
import com.privaria.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class EnginnerModeMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_main);

        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.lst_Functions);
        // The order of these labels must match the position checks in onItemClick, so inserting or
        // reordering a label shifts which screen each row opens.
        List<String> lst = new ArrayList<String>();
        lst.add("Search Device Test");
        lst.add("Setup Weird");
        lst.add("set temp value");
        lst.add("check password");
        lst.add("check wired online");
        lst.add("update wired");

        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, lst));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are tested with separate ifs rather than else-if, but a tap has one
                // position, so at most one activity starts. Position 3 also passes the stored
                // device id as the "device_id" extra, read from Config when the row is tapped.
                if (position == 0)
                    startActivity(new Intent(EnginnerModeMainActivity.this, SearchDeviceActivity.class));
                if (position == 1)
                    startActivity(new Intent(EnginnerModeMainActivity.this, SetupWeirdActivity.class));
                if (position == 2)
                    startActivity(new Intent(EnginnerModeMainActivity.this, SetTempValue.class));
                if (position == 3)
                    startActivity(new Intent(EnginnerModeMainActivity.this, CheckPasswordActivity.class).putExtra("device_id", Config.getDevice(getApplicationContext())));
                if (position == 4)
                    startActivity(new Intent(EnginnerModeMainActivity.this, CheckWiredOnlineActivity.class));
                if (position == 5)
                    startActivity(new Intent(EnginnerModeMainActivity.this, UpdateActivity.class));
            }

        });
    }

}
