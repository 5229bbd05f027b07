/*
 * Shows a small input form for a distance and returns it to the caller as the int extra "distance"
 * with RESULT_OK. Cancel closes the form without setting a result.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

public class InputDistanceActivity extends NetworkActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_input_distance);
		initViews();
	}
	
	protected void initViews()
	{
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String value = ((EditText)findViewById(R.id.et_Content)).getText().toString();
				
				try
				{
					// Empty or non-numeric text makes the parse throw and shows a hint toast. A
					// value of 0 or below, such as "0", neither shows the toast nor closes the
					// form.
					int distance = Integer.valueOf(value);
					if (distance > 0)
					{
						setResult(RESULT_OK, new Intent().putExtra("distance", distance));
						finish();
					}
					
				}catch (Exception e)
				{
					showToast(R.string.input_distance_input);
				}
			}
		});
	}

	@Override
	protected void handleMessage(Message msg)
	{

	}

}
