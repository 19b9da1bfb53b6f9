package com.taltanix.main;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.taltanix.handler.Database;
import com.taltanix.handler.InspectDlg;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.models.BeanPreviousSearch;
import com.taltanix.util.AsyncRegIdToServer;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener
{

	public TextView valueText, makeModelLabel, fuelLabel, clearText, countButton, labelText, engineModelSubtext,
			emptyStateView, headerText, freeSearchSubtext;
	public LinearLayout filterLayout, clearBarLayout;
	public int filterMode;
	public InspectDlg inspectDialog;
	public Switch advancedSwitch;
	public JSONObject searchParams = new JSONObject(), clearedFilters = new JSONObject();
	public ArrayList allData = new ArrayList();
	public TextView engineSizeValue, gearValue, advancedOptionsValue, bodyTypeSubtext, freeSearchValue,
			chargingTypeValue;
	public TextView batteryCapacitySubtext, chargingPowerValue, batteryGuaranteeKmValue;

	public OnConversationListLoadedListener conversationListListener;

	public String countryText;

	public class AppUpdateCheck extends AsyncTask<String, Void, JSONObject>
	{

		public final boolean forceUpdate;

		public AppUpdateCheck(boolean forceUpdate)
		{
			this.forceUpdate = forceUpdate;
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		public final JSONObject doInBackground(String... arg0)
		{
			JSONObject data = null;
			String osversion = "" + Build.VERSION.SDK_INT;
			try
			{
				String url = Url.carApiUrl + "app-versions?os=android&version=451&systemVersion=" + osversion;

				RestClient client = new RestClient(url);
				client.fetchGeneral(url);
				String response = client.responseBody;
				// Only a JSON object body is parsed. Any other body, or a failed request, leaves
				// data null and onPostExecute does nothing.
				if (response.startsWith("{"))
				{
					JSONObject jobj = new JSONObject(response);
					if (jobj.has("android"))
					{
						jobj = jobj.getJSONObject("android");
						// This key is the same literal as the version in the request URL, so both
						// change together.
						String key = "451";

						if (jobj.has(key))
						{
							try
							{
								jobj = jobj.getJSONObject(key);
								data = jobj;
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return data;
		}

		@Override
		public final void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);

			if (result != null)
			{
				try
				{
					String title = "Uusi versio saatavilla";
					String message = "Ole hyv\u00e4 ja p\u00e4ivit\u00e4 applikaatio paremman suorituskyvyn saamiseksi";
					String priority = "low";
					String androidDeviceId = "1";
					int minOsVersion = 15;

					title = result.optString("title", title);
					message = result.optString("message", message);
					priority = result.optString("priority", priority);
					androidDeviceId = result.optString("duration", androidDeviceId);
					minOsVersion = result.optInt("minimumOsVersion", minOsVersion);

					// && binds tighter than ||, so the dialog is skipped when the check is not
					// forced and "duration" is anything but "0", or when the device SDK is below
					// minimumOsVersion. Skipping pushes the next check one day ahead.
					if (!forceUpdate && !"0".equalsIgnoreCase(androidDeviceId)
							|| minOsVersion > Build.VERSION.SDK_INT)
					{
						Log.i("AppUpdate", "Dont show update dialog wait for it");

						long valuenextcheck = new Date().getTime();
						// One day in milliseconds is 1000*60*60*24 = 86,400,000, which still fits
						// in an int before being added to the long.
						valuenextcheck += (1000 * 60 * 60 * 24);
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(MyApplication.appContext);
						SharedPreferences.Editor editor = pref.edit();
						editor.putLong("prefCheckAppUpdtTime", valuenextcheck);
						editor.commit();

						Log.i("Next Update time", "" + new Date(valuenextcheck));
					} else
					{
						Search.showUpdateDialog(Search.this, title, message, priority, androidDeviceId);
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public class PreviousSearchTask extends AsyncTask<Void, Void, ArrayList>
	{
		public final Context	context;
		public ListView			listView;
		public final Database	database;
		public Dialog			dialog;

		public PreviousSearchTask(Context context)
		{
			this.context = context;
			// The database is opened on the calling thread so doInBackground can query it
			// directly.
			this.database = new Database(context);
			this.database.ensureDatabase();
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();
			dialog = new Dialog(context, R.style.SimpleDialogLight);
			dialog.f(R.layout.layout_previous);
			dialog.b = -1;
			dialog.c = -2;
			listView = (ListView) dialog.findViewById(R.id.lvPrvSrch);
			dialog.findViewById(R.id.ivCancelps).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PrvSechAdapter.Viewholder viewholder = (PrvSechAdapter.Viewholder) view.getTag();
					try
					{
						// If the saved JSON fails to parse, the previous searchParams stay in
						// place and are still counted.
						searchParams = new JSONObject(viewholder.search.queryString);
					} catch (JSONException exception)
					{
						exception.printStackTrace();
					}
					dialog.dismiss();
					new searchCounter().execute();
				}
			});
			dialog.show();
		}

		@Override
		public final ArrayList doInBackground(Void... voids)
		{
			ArrayList searches = new ArrayList();
			// latest four saved searches, newest first
			Cursor cursor = database.db.query("previoussearch", null, null, null, null, null, "_id DESC", "4");
			// A null or empty cursor yields an empty list, which dismisses the dialog with a
			// toast.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					BeanPreviousSearch search = new BeanPreviousSearch();
					search.queryString = cursor.getString(cursor.getColumnIndex("fullSrchjson"));
					search.totalAds = cursor.getString(cursor.getColumnIndex("totSrchAds"));
					search.title = cursor.getString(cursor.getColumnIndex("fulljsoncaption"));
					searches.add(search);
				} while (cursor.moveToNext());
			}
			return searches;
		}

		@Override
		public final void onPostExecute(ArrayList searches)
		{
			super.onPostExecute(searches);
			if (searches != null && searches.size() > 0)
			{
				float defaultHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230,
						getResources().getDisplayMetrics());

				float h2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
						getResources().getDisplayMetrics());

				// The dialog is at least 230dp tall and grows by 150dp per row. Four searches give
				// 600dp; one gives 230dp.
				if (defaultHeight < (searches.size() * h2))
				{
					defaultHeight = (searches.size() * h2);
				}

				PrvSechAdapter adapter = new Search.PrvSechAdapter();
				adapter.inflater = LayoutInflater.from(context);
				adapter.searches = searches;
				listView.setAdapter(adapter);
				dialog.findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) defaultHeight;
				dialog.getWindow().setAttributes(layoutParams);
			} else
			{
				dialog.dismiss();
				Toast.makeText(context, "No Previous Search Data", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class searchCounter extends AsyncTask<String, String, String> {
		public android.app.Dialog progressDialog;
		public final boolean isVinSearch;
		public final boolean showDialog;

		public final JSONObject distanceParams = new JSONObject();

		public String errorMessage = "", query = "";

		/**
		 * Counts a single VIN or identification-list query. distanceParams carries the query under
		 * the matching key.
		 */
		public searchCounter(String query, boolean isVinSearch)
		{
			this.query = query;
			showDialog = true;
			this.isVinSearch = isVinSearch;
			try
			{
				if (isVinSearch)
				{
					distanceParams.put("vin", query);
				} else
				{
					distanceParams.put("identificationList", query);
				}
			} catch (JSONException exception)
			{
				exception.printStackTrace();
			}
		}

		/**
		 * Counts the current filters without a progress dialog. query stays "", which selects
		 * searchParams in doInBackground.
		 */
		public searchCounter()
		{
			isVinSearch = false;
			showDialog = false;
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();
			if (showDialog)
			{
				progressDialog = new android.app.Dialog(Search.this, com.rey.material.R.style.Material_App);
				progressDialog.setContentView(R.layout.transloading);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
			// A search with no query counts searchParams, so the default filter is applied here on
			// the UI thread before the background count.
			if (query.trim().length() == 0)
			{
				isDefaultFilter();
			}
		}

		@Override
		public final String doInBackground(String... params)
		{
			JSONObject data;
			try
			{
				int queryLength = query.trim().length();

				if (queryLength == 0)
				{
                    data = Search.fetchSearchCount(Search.this, searchParams);
				} else
				{
                    data = Search.fetchSearchCount(Search.this, distanceParams);
				}
				// A reply with none of "total", "result" or "error", or one that throws, leaves
				// errorMessage empty and filterMode unchanged, so the previous count is shown.
				if (data.has("total"))
				{
					int count = data.getInt("total");
					filterMode = count;
					errorMessage = "";
				} else if (data.has("result"))
				{
					if (data.getJSONObject("result").get("error_messages") instanceof JSONObject)
					{
						if (data.getJSONObject("result").getJSONObject("error_messages")
								.has("error_description"))
						{
							errorMessage = data.getJSONObject("result").getJSONObject("error_messages")
									.getString("error_description");
						} else
						{
							// The whole error object is kept as the message unless one of its
							// values can be read. An empty object leaves "{}".
							errorMessage = data.getJSONObject("result").getJSONObject("error_messages")
									.toString();

							JSONObject jsonObject = data.getJSONObject("result")
									.getJSONObject("error_messages");
							Iterator<String> regs = jsonObject.keys();

							// the first readable error message wins
							while (regs.hasNext())
							{
								String curReg = regs.next();
								try
								{
									errorMessage = "" + jsonObject.get(curReg);
									break;
								} catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					} else
					{
						errorMessage = data.getJSONObject("result").getString("error_messages");
					}
				} else if (data.has("error"))
				{
					String error = data.getString("error");
					// Only invalid_token clears the stored access token. Other error strings leave
					// errorMessage empty.
					if (error.equalsIgnoreCase("invalid_token"))
					{
						Utility.saveAccessToken("");
						errorMessage = data.optString("error_description", "");
					}
				}
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
			// Always returns null. Results reach onPostExecute through errorMessage and
			// filterMode.
			return null;
		}

		@Override
		public final void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (errorMessage.trim().length() > 0)
			{
				Utility.showMessageDialog(Search.this, "" + errorMessage);
			} else
			{
				String query = this.query;
				if (query.trim().length() == 0)
				{
					countButton.setText( " (" + filterMode + ")");
				} else
				{
					int count = filterMode;

					// A count of 0 shows a toast, exactly 1 opens that ad directly, and more than
					// 1 opens the result list with distanceParams as search_url.
					if (count == 0)
					{
						androidx.room.util.a_2.y(getResources(), R.string.nodatafound, getApplicationContext(),
								Toast.LENGTH_LONG);
					} else if (count == 1)
					{
						openCarAd(query, isVinSearch);
					}

					if (filterMode > 1)
					{
						Intent intent = new Intent();
						intent.setClass(Search.this, SearchResult.class);
						intent.putExtra("search_url", "" + distanceParams);
						intent.putExtra("item_list_name", "Listaussivu");
						intent.putExtra("tempAgntName", "");
						intent.putExtra("classname", "Search");
						startActivity(intent);
					}
				}
			}
			// countryText is sent once and then cleared, so later counts do not send it again.
			if (countryText != null && countryText.length() > 0)
			{
				new AsyncRegIdToServer().execute(countryText);
				countryText = "";
			}

			// Runs only while btnEdtSrchAgts is hidden and Utility.isPremium is set. The flag is
			// cleared first, so one setting triggers at most one update check.
			if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE && Utility.isPremium)
			{
				Utility.isPremium = false;
				long curTime = new Date().getTime();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
				long prvcheckTime = pref.getLong("prefCheckAppUpdtTime", 0);
				prvcheckTime = curTime - prvcheckTime;

				long valuetimeOut = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
						.getLong("prefAppTimeOut", 0);

				boolean valuecanTimeOut = curTime - valuetimeOut > 0;
				// prvcheckTime is now minus the stored next-check time, so it is positive once
				// that time has passed or when none was ever stored (0). A stored value one day
				// ahead makes it about -86,400,000.
				if (prvcheckTime > 0 || valuetimeOut == 0 || valuecanTimeOut)
				{
					new AppUpdateCheck(valuecanTimeOut || valuetimeOut == 0)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			if (Utility.hasPendingAction)
			{
				if (Utility.getRefreshToken().length() > 0)
				{
					Utility.loadConversationList(Search.this, conversationListListener);
				} else
				{
					emptyStateView.setVisibility(View.GONE);
				}
				// The pending flag is cleared whether or not a refresh token exists.
				Utility.hasPendingAction = false;
			}
			// progressDialog exists only for the query constructor and is dismissed last.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}

	public class InputFilterMinMax implements InputFilter
	{

		public final int	minValue, maxValue;

		public InputFilterMinMax(String min, String max)
		{
			// Bounds must be numeric strings, or construction throws NumberFormatException.
			this.minValue = Integer.parseInt(min);
			this.maxValue = Integer.parseInt(max);
		}


		@Override
		public final CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			boolean isInRange = false;
			try {
				// The candidate value is the existing text with the new text appended. Non-numeric
				// or int-overflowing input fails to parse and is rejected. With min 1 and max 100,
				// "10" plus "0" gives 100 and is kept, while "10" plus "5" gives 105 and is
				// dropped.
				int input = Integer.parseInt(dest.toString() + source.toString());
				// Bounds work in either order. A minimum above one digit rejects short prefixes:
				// with min 10, a first "5" is refused.
				isInRange = (maxValue > minValue) ? (input >= minValue && input <= maxValue) : (input >= maxValue && input <= minValue);
			} catch (NumberFormatException nfe) { }

			// null keeps the edit and "" discards it.
			return isInRange ? null : "";
		}
	}

	public class PrvSechAdapter extends BaseAdapter
	{
		public Viewholder		holder;
		public LayoutInflater	inflater;
		public ArrayList		searches;

		@Override
		public final int getCount()
		{
			return searches.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return searches.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View row, ViewGroup parent)
		{
			if (row == null)
			{
				row = inflater.inflate(R.layout.prvsearch_row, null);

				holder = new Viewholder();

				holder.searchText = (TextView) row.findViewById(R.id.savedsearch_selection);

				row.setTag(holder);
			} else
			{
				holder = (Viewholder) row.getTag();
			}
			holder.searchText.setText(((BeanPreviousSearch) searches.get(position)).title);
			// The bean is stored on the row's holder because the item click handler reads it back
			// through the view tag.
			holder.search = (BeanPreviousSearch) searches.get(position);
			return row;
		}

		public class Viewholder
		{
			public TextView				searchText;
			public BeanPreviousSearch	search;
		}
	}
}
