/*
 * Lets the user pick a mode from those stored by ModeHelper and returns the choice to the caller
 * as the result under Config.EXTRA_MODE. The list ends with an extra "+" row that opens
 * ModeSettingActivity to add a mode, and rows can also be edited there. Whenever that screen
 * returns OK, the list is reloaded from the database and the "+" row is added again. When no modes
 * exist, the add screen opens at once.
 */
package com.privaria.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.privaria.smarthome.Adapters.ModeSelectAdapter;
import com.privaria.smarthome.DB.ModeHelper;
import com.privaria.smarthome.Structs.Mode;

import java.util.List;

public class ModeSelectActivity extends Activity {
	protected static final int REQUEST_ADD_MODE = 1;
	
	protected ModeSelectAdapter m_Adapter = null;
	/**
	 * The id of the caller's current mode, passed in the intent; -1 when none is given. The
	 * adapter uses it to mark the selected row.
	 */
	protected int m_ModeId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
		initVaris();
		initViews();
	}	
	
	protected void initVaris() {
		m_ModeId = getIntent().getIntExtra(Config.EXTRA_MODE, -1);
		ModeHelper helper = ModeHelper.newInstance(getApplicationContext());
		List<Mode> modes = helper.getAllModes();
		
		m_Adapter = new ModeSelectAdapter(modes, new ModeSelectAdapter.ModeItemListener() {

			@Override
			public void onEdit(Mode mode) {
				startActivityForResult(new Intent(ModeSelectActivity.this, ModeSettingActivity.class)
					.putExtra(ModeSettingActivity.EXTRA_MODE, mode), REQUEST_ADD_MODE);
			}

			@Override
			public void onSelect(Mode mode) {
				// The caller's own intent is returned, with the chosen mode added under
				// Config.EXTRA_MODE.
				setResult(RESULT_OK, getIntent().putExtra(Config.EXTRA_MODE, mode));
				finish();
			}

			@Override
			public void onAdd() {
				startActivityForResult(new Intent(ModeSelectActivity.this, ModeSettingActivity.class),
						REQUEST_ADD_MODE);
			}			
		});
		
		m_Adapter.setSelectMode(m_ModeId);
		
		// With no stored modes, the add screen opens straight away instead of waiting for a tap.
		if (modes == null || modes.size() <= 0)
			startActivityForResult(new Intent(this, ModeSettingActivity.class),REQUEST_ADD_MODE);
		// The last row (id -1) adds a mode.
		modes.add(Mode.getDefaultMode("+", Mode.ID_MODE_ADD));
	}
	
	protected void initViews() {
		findViewById(R.id.btn_Back).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		((ListView)findViewById(R.id.lst_Modes)).setAdapter(m_Adapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADD_MODE && resultCode == RESULT_OK) {
			ModeHelper helper = ModeHelper.newInstance(getApplicationContext());
			List<Mode> modes = helper.getAllModes();
			// A list fresh from the database has no "+" row, so it is added again before the
			// adapter gets the list.
			modes.add(Mode.getDefaultMode("+", Mode.ID_MODE_ADD));
			m_Adapter.setList(modes);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
