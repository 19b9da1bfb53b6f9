/*
 * Lets the user pick colors from a list bundled in the app's assets and color types fetched from
 * the server, then returns the choice to the calling screen. onCreate reads the ids chosen earlier
 * from the "Color" and "ColorType" extras, builds the list header (a None radio and a row of type
 * switches) and starts GetColorList. The background step loads and sorts the colors and downloads
 * the types, and onPostExecute creates the adapter and the type switches. From then on, the
 * selected flags on the model objects hold the live choice, and the back handler turns them back
 * into extras.
 */
package com.taltanix.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityColorSection extends AppCompatActivity {
	public View headerView;
	public	RadioButton noneRadio;
	public ListView listView;
	public LinearLayout colorTypeLayout;
	public MultipcolorCHKBoxAdapter adapter;
	/**
	 * Both model lists are replaced inside GetColorList.doInBackground, so anything holding the
	 * old list objects from before loading will not see the loaded data.
	 */
	public ArrayList<BeanItemChoice> colorTypes=new ArrayList<>();
	public ArrayList<beancolortype>colors=new ArrayList<>();
	/**
	 * These start as the ids passed in by the caller and are used to pre-select rows during
	 * loading; the back handler later rebuilds them.
	 */
	public final ArrayList<Integer>selectedColorTypeIds=new ArrayList<>();
	public final ArrayList<Integer>selectedColorIds=new ArrayList<>();
@Override
public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTheme(R.style.MyActivityTheme);
	setContentView(R.layout.activity_color_section);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setTitle(getResources().getString(R.string.vari));
	getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			// The id lists still hold the ids passed in at start. Once loading has finished they
			// are cleared and rebuilt from the model flags so that only the current choices are
			// returned. With no color types loaded, the passed-in type ids are kept. Leaving
			// before loading has finished sends no result, so the caller keeps its selection.
			if(adapter==null) {
				finish();
				return;
			}
			if(!colorTypes.isEmpty())
				selectedColorTypeIds.clear();
			selectedColorIds.clear();
			ArrayList<String> Colorstring=new ArrayList<String>();
			ArrayList<String> ColorTypeString=new ArrayList<>();
			for(int t=0;t<colorTypes.size();t++)
			{
				if(colorTypes.get(t).selected) {
					selectedColorTypeIds.add(colorTypes.get(t).position);
					ColorTypeString.add(colorTypes.get(t).value);
				}
			}
			// A list of ids such as 3 and 7 becomes the JSON text [3,7], which is the same form
			// that onCreate parses when the screen is reopened.
			JSONArray selecteColorTypes = new JSONArray(selectedColorTypeIds);
			if(adapter!=null) {

				for (int i = 0; i < colors.size(); i++) {
					if (colors.get(i).selected) {
						selectedColorIds.add(colors.get(i).id);
						Colorstring.add(colors.get(i).name);
					}
				}
			}
			// List.toString gives "[Red, Blue]", so stripping the brackets yields the display text
			// "Red, Blue".
			String ColorText=Colorstring.toString().replace("[", "").replace("]", "");
			JSONArray selecteColorTypes2 = new JSONArray(selectedColorIds);
			Intent in=getIntent();
			in.putExtra("ColorType", ""+selecteColorTypes);
			in.putExtra("Color", ""+selecteColorTypes2);
			in.putExtra("ColorText",ColorText);
			in.putExtra("selectedcolortypename", ColorTypeString.toString().replace("[", "").replace("]", ""));
			// The caller gets the current selection back
			// in the same extras it sent, so reopening this screen restores it.
			setResult(RESULT_OK, in);
			finish();

		}
	});
	listView=(ListView)findViewById(R.id.listView);

	// Retrieving the values from calling activity.
	if(getIntent().getStringExtra("Color")!=null){
		try {
			JSONArray array=new JSONArray(getIntent().getStringExtra("Color"));
			for (int i=0;i<array.length();i++){
				selectedColorIds.add(array.getInt(i));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	if(getIntent().getStringExtra("ColorType")!=null){
		try {
			JSONArray array2=new JSONArray(getIntent().getStringExtra("ColorType"));
			for (int j=0;j<array2.length();j++){
				selectedColorTypeIds.add(array2.getInt(j));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	headerView = mInflater.inflate(R.layout.layout_colortype_header, null, false);
	// The header is added here, before the adapter is set in onPostExecute.
	listView.addHeaderView(headerView);
	colorTypeLayout=(LinearLayout)headerView.findViewById(R.id.llcolortype);
	headerView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	});
	noneRadio=(RadioButton)headerView.findViewById(R.id.rbEiValia);
	// None starts checked only when the caller passed no color ids, or the "Color" extra held no
	// ids that could be read.
	if(selectedColorIds!=null){
		if(selectedColorIds.size()<=0){
			noneRadio.setCheckedImmediately(true);
		}
	}

	// Clearing every color flag and refreshing re-binds each row's switch from its flag, so all
	// rows show as off.
	noneRadio.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<colors.size();i++)
			{
				colors.get(i).selected=false;
			}
			adapter.notifyDataSetChanged();
		}
	});

	// adapter stays null until this task finishes, which is why the back handler checks it.
	new GetColorList().execute();
}


@Override
public final boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.srchdonemenu, menu);
	return super.onCreateOptionsMenu(menu);
}

@Override
public final boolean onOptionsItemSelected(MenuItem item) {
	// Handle action bar item clicks here.
	int id = item.getItemId();

	// Both the home arrow and the menu action go through the back dispatcher, so they return the
	// same result as the back key.
	if (id != android.R.id.home && id != R.id.action_addpost) {
		return super.onOptionsItemSelected(item);
	}
	this.getOnBackPressedDispatcher().onBackPressed();
	return true;

}
	public class GetColorList extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is created when the task object is constructed, on the thread that calls new
		 * GetColorList().
		 */
		public final Dialog loadingDialog=new Dialog(ActivityColorSection.this, com.rey.material.R.style.Material_App);
		@SuppressWarnings("deprecation")
		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			loadingDialog.setContentView(R.layout.transloading);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
		public final String url = Url.optionsUrl + "colorType";
		@Override
		public final String doInBackground(String... arg0) {
			String custJsonobj=null;
			// A fresh list is built on each run. A color is pre-selected only if its id is among
			// the ids passed in by the caller.
			colors=new ArrayList<beancolortype>();
			try {
				int id= 0;
				String name1;
				String colorcode;
				StringBuilder stringBuilder=new StringBuilder();
				InputStream inputStream=getAssets().open("allcolors.json");
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
				String line;
				while ((line=reader.readLine())!=null){
					stringBuilder.append(line);
				}
				JSONArray jsonArray=new JSONArray(stringBuilder.toString());
				reader.close();

				for(int i=0;i<jsonArray.length();i++)
				{
					id= jsonArray.getJSONObject(i).getInt("id");
					name1=jsonArray.getJSONObject(i).getString("fi");
					// A color with no "colorCode" field is drawn with this default instead.
					colorcode=jsonArray.getJSONObject(i).optString("colorCode","#FF5544");
					beancolortype aBccol=new beancolortype();
					aBccol.id=id;
					aBccol.name=name1;
					aBccol.colorCode=colorcode;
					if(selectedColorIds.contains(id))
					{
						aBccol.selected=true;
					}
					colors.add(aBccol);

				}
				// String.compareTo is case-sensitive, so upper-case names sort before lower-case
				// ones: "Zebra" comes before "apple".
				Collections.sort(colors, new Comparator<beancolortype>() {
					@Override
					public int compare(beancolortype z1, beancolortype z2) {
						return z1.name.compareTo(z2.name);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				custJsonobj = new RestClient(url).fetchJsonArrayString(url);
				// Concatenating with "" turns a null response into the text "null", so a null
				// result and a literal "null" body are both skipped.
				if(!(custJsonobj+ "").equalsIgnoreCase("null"))
				{
					int id;
					String name1;
					// colorTypes is replaced only when a response arrives; otherwise the initial
					// empty list remains.
					colorTypes=new ArrayList<BeanItemChoice>();
					JSONArray jsonArray=new JSONArray(custJsonobj);
					for(int i=0;i<jsonArray.length();i++)
					{
						id= jsonArray.getJSONObject(i).getInt("id");
						name1=jsonArray.getJSONObject(i).getString("fi");
						// Entries with this name, compared ignoring case, are left out of the type
						// list.
						if(name1.equalsIgnoreCase("Ei saatavilla"))
							continue;
						else {

							BeanItemChoice colorTypeObj=new BeanItemChoice();
							colorTypeObj.position=id;
							colorTypeObj.value=name1;

							colorTypes.add(colorTypeObj);

						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null, and onPostExecute does not use it.
			return null;
		}

		@Override
		public final void onPostExecute(String result) {
			super.onPostExecute(result);
			
			LayoutInflater inflater = LayoutInflater.from(ActivityColorSection.this);
			// The adapter is created only now, after both lists are filled, so the list shows the
			// loaded colors.
			adapter = new MultipcolorCHKBoxAdapter();

			listView.setAdapter(adapter);
			
			for(int i=0;i<colorTypes.size();i++) {
				RelativeLayout layout9=(RelativeLayout)inflater.inflate(R.layout.layout_multichoise, null);
				final Switch  rb = (Switch ) layout9.findViewById(R.id.imgRight1);
				// The tag holds the index as text so that the shared listener can find the
				// matching colorTypes entry.
				rb.setTag(i+"");// we are using tag to set the check values.
				final TextView textView1 = (TextView) layout9.findViewById(R.id.srchselename);
				rb.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Switch  arg0, boolean checked) {
						if(checked)
						{
							textView1.setTextColor(getResources().getColor(R.color.colorControlActivated ));
							colorTypes.get(Integer.parseInt(arg0.getTag().toString())).selected=true;
						}
						else
						{
							textView1.setTextColor(getResources().getColor(R.color.textcolor));
							colorTypes.get(Integer.parseInt(arg0.getTag().toString())).selected=false;
						}
					}
				});
				// Types the caller had chosen are shown switched on, with the highlight text
				// color.
				if(selectedColorTypeIds.contains(colorTypes.get(i).position))
				{
						rb.setCheckedImmediately(true);
						textView1.setTextColor(getResources().getColor(R.color.colorControlActivated ));
				}
				else
					{
						textView1.setTextColor(getResources().getColor(R.color.textcolor));
						}
				// Tapping the label toggles the switch found in the label's parent layout, which
				// fires the same listener as tapping the switch.
				textView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Switch switchR = (Switch ) ((RelativeLayout)v.getParent()).findViewById(R.id.imgRight1);
						switchR.toggle();
					}
				});
				textView1.setText(colorTypes.get(i).value);
				colorTypeLayout.addView(layout9);
			}
			// The dialog is dismissed only while the activity is not finishing.
			if(!isFinishing())
			{
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
			}
		}

	}
@Override
public final void onStart() {
	super.onStart();
	// The counter rises by one per visible instance and isEnabled is cleared. onStop sets it back
	// only when the count returns to zero: with two screens started the count is 2, after one
	// stops it is 1 and isEnabled stays false, and after the second stops it is 0 and isEnabled
	// becomes true.
	Utility.pendingRequestCount=Utility.pendingRequestCount+1;
	if(Utility.isEnabled==true)
		Utility.isEnabled=false;
}
@Override
public final void onStop() {
	super.onStop();
	Utility.pendingRequestCount=Utility.pendingRequestCount-1;
	if(Utility.isEnabled==false)
		if(Utility.pendingRequestCount==0)
			Utility.isEnabled=true;
}

/**
 * One row of the color list. The selected flag is the live choice that the adapter, the None radio
 * and the back handler all read and write.
 */
public class beancolortype
{
	public String name;
	public boolean selected;
	public int id;
	public String colorCode;
}


	public class MultipcolorCHKBoxAdapter extends BaseAdapter
	{
		public final LayoutInflater inflater;
		/**
		 * A single holder field is reassigned on every getView call and only used within that
		 * call.
		 */
		public Viewholder holder;
		public MultipcolorCHKBoxAdapter()
		{
			inflater = LayoutInflater.from(ActivityColorSection.this);
		}
		@Override
		public final int getCount() {
			return colors.size();
		}

		@Override
		public final Object getItem(int position) {
			return colors.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if(convertView== null)
			{
				convertView=inflater.inflate(R.layout.colorcode_row, null);
				holder=new Viewholder();
				holder.nameView=(android.widget.TextView)convertView.findViewById(R.id.colorselename);
				holder.checkBox=(Switch )convertView.findViewById(R.id.imgRight1);
				holder.colorView = (ImageView) convertView.findViewById(R.id.ivColor);
				convertView.setTag(holder);

			}
			else
			{
				holder=(Viewholder)convertView.getTag();
			}
			
			holder.nameView.setText(colors.get(position).name);
			// The tag gives the listener its position. The old listener is removed before the
			// state is set, so that setting the state for this position cannot write into the flag
			// of the row the view showed before.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setCheckedImmediately(colors.get(position).selected);
			if(colors.get(position).selected)
				holder.nameView.setTextColor(getResources().getColor(R.color.colorControlActivated));
			else
				holder.nameView.setTextColor(getResources().getColor(R.color.textcolor));
			
			 holder.checkBox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Switch  arg0, boolean checked) {
					int pos=(Integer)arg0.getTag();
					// The flag is updated first, then the None radio is kept in step: checking any
					// color unchecks None, and unchecking the last checked color checks None
					// again.
					colors.get(pos).selected=checked;
					//When a color is selected in the list then we need to remove/check the None option.
					if(noneRadio!=null) {
						if (!checked) {
							boolean isAnyColorSelected = false;//If after de-selecting the color, there is not other color selected then we need to set the Ei value to "none".
							for (int i = 0; i < colors.size(); i++) {
								if (colors.get(i).selected) {
									isAnyColorSelected=true; // at least one color is supposed to be selected.
									break;
								}
							}
							if(!isAnyColorSelected) {
								noneRadio.setCheckedImmediately(true);
							}
						} else {
							noneRadio.setCheckedImmediately(false);
						}
					}

					// Refreshing re-binds every visible row so that the text colors match the new
					// flags.
					notifyDataSetChanged();
				}
			});

			// Color.parseColor throws on a malformed code; the exception is caught and the swatch
			// keeps whatever color its drawable already had.
			try {
				GradientDrawable bgShape = (GradientDrawable)holder.colorView.getBackground();
				bgShape.setColor(Color.parseColor(colors.get(position).colorCode.trim()));
			}catch (Exception e){
				e.printStackTrace();
			}
				holder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Switch  switchR = (Switch ) ((RelativeLayout)v.getParent()).findViewById(R.id.imgRight1);
					switchR.toggle();
					}
				});
			
			return convertView;
		}
		/**
		 * Caches the three child views of a row so that recycled rows skip findViewById.
		 */
		public class Viewholder
		{
			public Switch 		checkBox;
			public ImageView 	colorView;
			public android.widget.TextView 	nameView;
		}
	}
}
