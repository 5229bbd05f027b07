/*
 * Lets the user pick a brand from a list fetched with GetBrands, then hands off to
 * ModelSelectActivity to choose a model. initVaris registers m_GetBrandHandler for
 * REQUEST_GET_BRAND, and initViews then sends that request. The handler stores the list in
 * m_Brands and posts MSG_LOAD_BRANDS, so handleMessage calls loadItems(). That method groups
 * brands by initial letter and caches the groups in m_BrandsViews. The search box swaps between
 * that cache and a filtered single group. A RESULT_OK from the model screen closes this one with
 * the device id attached.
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

import com.privaria.smarthome.Net.Http.Methods.GetBrands;
import com.privaria.smarthome.Structs.Brands;
import com.privaria.smarthome.Tools.HanziToPinyin;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.BrandTitleListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandSelectActivity extends NetworkActivity 
{
	protected static final int REQUEST_GET_BRAND = 1;
	protected static final int REQUEST_SELECT_MODEL = 255;
	protected static final int MSG_LOAD_BRANDS = 8;
	
	/**
	 * Group heads, one per Latin letter. A brand whose converted English name starts with none of
	 * them, such as a digit, lands in no group, though search can still find it.
	 */
	private static final String[] HEADS = 
	{
		"a",
		"b",
		"c",
		"d",
		"e",
		"f",
		"g",
		"h",
		"i",
		"j",
		"k",
		"l",
		"m",
		"n",
		"o",
		"p",
		"q",
		"r",
		"s",
		"t",
		"u",
		"v",
		"w",
		"x",
		"y",		
		"z"
	};
	
	protected String m_DeviceId = null;
	/**
	 * Null until the GetBrands response arrives; loadItems and getBrandsBySearchResult return
	 * early while it is null.
	 */
	protected List<Brands> m_Brands = null;
	/**
	 * Letter-grouped result of the last loadItems() call, shown again when the search box is
	 * cleared; still null if cleared before loading, which leaves the container empty.
	 */
	protected List<BrandView> m_BrandsViews = null;
	
	/**
	 * Adapter that exposes one titled group of brands to BrandTitleListLayout. Checking is not
	 * supported: getChecked is always false and setChecked ignores its input.
	 */
	public class BrandView implements BrandTitleListLayout.Listable
	{
		protected List<Brands> m_Brands = null;
		protected String m_Title = null;
		
		public BrandView(List<Brands> brands,String title)
		{
			m_Brands = brands;
			m_Title = title;
		}
		
		public String getTitle()
		{
			return m_Title;
		}
		@Override
		public int getCount() 
		{
			return m_Brands == null ? 0 : m_Brands.size();
		}

		@Override
		public String getName(int index)
		{
			return m_Brands.get(index).getCName();
		}

		@Override
		public boolean getChecked(int index) 
		{
			return false;
		}

		@Override
		public void setChecked(boolean checked, int index) 
		{
		}

		@Override
		public void onItemClick(int index) 
		{
			// The brand's dmf index, the device id and the brand object go to the model screen;
			// its answer returns through onActivityResult under REQUEST_SELECT_MODEL.
			startActivityForResult(new Intent(BrandSelectActivity.this,
					ModelSelectActivity.class)
					.putExtra("dmf_id", m_Brands.get(index).getDmfIndex())
					.putExtra("device_id",m_DeviceId)
					.putExtra("brand", m_Brands.get(index)),
					REQUEST_SELECT_MODEL);
		}

		@Override
		public String getEName(int index) 
		{
			return m_Brands.get(index).getEName();
		}
		
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only a successful model choice closes this screen, returning its own launching intent
		// with device_id added; a cancel leaves the user on the brand list.
		if(requestCode == REQUEST_SELECT_MODEL && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK,getIntent().putExtra("device_id", m_DeviceId));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_select);
		initVaris();
		initViews();
	}

	protected NetworkActivity.MethodHandler m_GetBrandHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) 
		{
			m_Brands = ((GetBrands)method).getBrands();
			m_Handler.sendEmptyMessage(MSG_LOAD_BRANDS);
		}	
	};
	
	protected void initVaris()
	{
		// Registered with no error handler, before initViews issues the GetBrands request under
		// the same id.
		registerMethodHandler(REQUEST_GET_BRAND, TYPE_ANIMATION, m_GetBrandHandler, null);
		
		m_DeviceId = getIntent().getStringExtra("device_id");
	}
	@SuppressLint("DefaultLocale")
	protected void loadItems()
	{
		if(m_Brands == null)
			return;
		List<BrandView> lst = new ArrayList<BrandView>();
		// Each letter pass rescans and reconverts the whole brand list, so n brands cost 26 × n
		// pinyin conversions. Example: for HEADS[i] "s", every converted name starting with "s" or
		// "S" goes into a group titled "S".
		for(int i = 0; i < HEADS.length;i++)
		{
			List<Brands> brands = new ArrayList<Brands>();
			for(int j = 0; j < m_Brands.size();j++)
			{
				LogUtil.d("---- brand:" + m_Brands.get(j).getEName());
				// Brands with an empty English name are skipped, so they never appear in the
				// grouped list.
				if(TextUtils.isEmpty(m_Brands.get(j).getEName())
						|| m_Brands.get(j).getEName().length() <= 0)
					continue;
				String eName = HanziToPinyin.getPinYin(m_Brands.get(j).getEName());
				LogUtil.d("=------ eName : " + eName);
				if(eName.startsWith(HEADS[i])||eName.startsWith(HEADS[i].toUpperCase()))
					brands.add(m_Brands.get(j));
			}
			// Letters with no matching brand get no group at all.
			if(brands.size() > 0)
			{
				// Sorts by the getName display string; String.compareTo orders by UTF-16 code, so
				// uppercase sorts before lowercase.
				Collections.sort(brands,new Comparator<Brands>()
				{
					@Override
					public int compare(Brands lhs, Brands rhs)
					{
						String name1 = BrandSelectActivity.getName(lhs);
						String name2 = BrandSelectActivity.getName(rhs);
						return name1.compareTo(name2);
					}
				});
				lst.add(new BrandView(brands,HEADS[i].toUpperCase()));
			}
			LogUtil.d("----- brands items  : " + brands.size());
		}
		// Cached before rendering so that clearing the search can restore this exact list.
		m_BrandsViews = lst;
		loadItems(lst);
		LogUtil.d("----- load items  : " + lst.size());
	}
	/**
	 * Builds a display key: the English name alone when it equals the Chinese name, otherwise
	 * "EName(CName)". English "Foo" with Chinese "Bar" gives "Foo(Bar)"; here it serves as the
	 * sort key.
	 */
	public static String getName(Brands brand)
	{
		return brand.getEName().equals(brand.getCName()) ? brand.getEName()
				: brand.getEName() + "(" + brand.getCName() + ")";
	}
	protected void loadItems(List<BrandView> lst)
	{
		LinearLayout brands = (LinearLayout)findViewById(R.id.layout_Brands);
		// Every call replaces whatever was shown before; a null list leaves the container empty.
		brands.removeAllViews();
		if(lst == null)
			return;
		for(int i = 0 ; i < lst.size();i++)
		{
			// One titled block per group, full width, with a 24-pixel top margin and a blue title.
			BrandTitleListLayout layout = new BrandTitleListLayout(this, BrandTitleListLayout.TYPE_NONE, BrandTitleListLayout.TYPE_NONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 24;
			layout.setTitle(lst.get(i).getTitle());
			layout.setList(lst.get(i));
			layout.setTitleColor(Color.rgb(0, 167, 255));
			brands.addView(layout, lp);
		}
	}
	/**
	 * Case-insensitive substring match on either name. Returns one group titled with the raw key,
	 * even when nothing matches, or null before the brands have loaded.
	 */
	@SuppressLint("DefaultLocale")
	protected List<BrandView> getBrandsBySearchResult(String key)
	{
		if(m_Brands == null)
			return null;
		List<BrandView> brand = new ArrayList<BrandView>();
		List<Brands> result = new ArrayList<Brands>();
		for(int i = 0; i < m_Brands.size();i++)
		{
			// Example: key "so" matches English name "Sony" because "SONY" contains "SO".
			if(m_Brands.get(i).getCName().toUpperCase().contains(key.toUpperCase())
					|| m_Brands.get(i).getEName().toUpperCase().contains(key.toUpperCase()))
			{
				result.add( m_Brands.get(i));
			}
		}
		Collections.sort(result,new Comparator<Brands>()
		{
			@Override
			public int compare(Brands lhs, Brands rhs)
			{
				String name1 = BrandSelectActivity.getName(lhs);
				String name2 = BrandSelectActivity.getName(rhs);
				return name1.compareTo(name2);
			}
		});
		brand.add(new BrandView(result,key));
		return brand;
	}
	protected void initViews()
	{
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}

		});

		((EditText)findViewById(R.id.et_Search)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Empty text restores the cached letter groups; any other text shows the filtered
				// group.
				String value = s.toString();
				if(TextUtils.isEmpty(value))
					loadItems(m_BrandsViews);
				else
					loadItems(getBrandsBySearchResult(value));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		});
		// The request is sent only after the handler and the listeners are in place.
		GetBrands get = new GetBrands(REQUEST_GET_BRAND, this);
		doNetworkMethod(get, getString(R.string.brand_select_loading));
	}

	@Override
	protected void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_LOAD_BRANDS:
			loadItems();
			break;
		}
	}

}
