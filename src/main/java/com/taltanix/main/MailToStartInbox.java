/*
 * Lets a user write a message about a car ad and post it to the inbox messages endpoint,
 * optionally with details of a vehicle offered in exchange. onCreate fills the form from intent
 * extras and the saved draft, starts loading make names and, when a refresh token exists, counts
 * the pages of the user's own ads on three sites. The exchange fields are filled in one of three
 * ways: by choosing one of the user's own ads (GetOwnAdsData, ExchangeAdapter), by looking up an
 * ad by ID or registration number (GetSpecificAdData), or by typing with make and model
 * autocomplete (buildExchangeItemViews, the two filter adapters, GetMakeData, GetModelData). The
 * send button validates the form, then SendmailServer runs submitInquiry off the UI thread, and
 * showResultDialog closes the screen after a successful send. State is shared through public
 * fields: each child of exchangeItemsLayout carries its field key as the tag, and exchangeAdId,
 * exchangeSource and adUrl hold the values of whichever fill path ran last.
 */
package com.taltanix.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.handler.Database;
import com.taltanix.models.BeanExchangecarMailview;
import com.taltanix.models.FullUser;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onClick below handles the back arrow, the send button, the own-ads spinner views and
 * the exchange-ID dialog views, telling them apart by view id.
 */
@SuppressLint("DefaultLocale")
public class MailToStartInbox extends BaseFragmentActivity implements OnClickListener {

	public ImageView backButton;
	public TextView mailTitle;
	public EditText fullNameField;
	public EditText mailBody;
	public LinearLayout mainLayout;
	public RelativeLayout loadingLayout;
	public InputMethodManager inputMethodManager;
	/**
	 * Written by SendmailServer.doInBackground and read in its onPostExecute; a non-null object
	 * that has an "id" key counts as a successful send.
	 */
	public JSONObject responseObject = null;
	public ScrollView scrollView;
	/**
	 * Used to build the message uri, and compared with the typed exchange ID so that the user
	 * cannot offer this same ad in exchange.
	 */
	public String carId;
	public String carMake, carModel;
	public String carUrl;

	public LinearLayout switchLayout;
	public Spinner exchangeSpinner;
	public LinearLayout exchangeItemsLayout;
	public Switch exchangeOptionSwitch;
	public TextView exchangeLabel;

	/**
	 * makeNames and makeIds are parallel lists filled by GetMakeData, and modelNames and modelIds
	 * are parallel lists filled by GetModelData; index i of a name list belongs with index i of
	 * its id list. The filtered lists are what the autocomplete adapters display, and the filters
	 * refill them on every keystroke.
	 */
	public ArrayList makeNames, makeIds, modelNames, modelIds,
			filteredModelNames, filteredModelIds, filteredMakeNames,
			filteredMakeIds;
	public CustomMakeNameAdapter makeAdapter;
	public CustomModleNameAdapter modelAdapter;

	/**
	 * Set to true only by the switch listener before it starts GetMakeData; GetMakeData sets it
	 * back to false when no makes arrive, so that the next toggle tries again.
	 */
	public boolean makesLoaded;

	public final ArrayList<String> itemLabels = new ArrayList<String>();
	public final ArrayList<String> itemKeys = new ArrayList<String>();
	/**
	 * Rows for the own-ads spinner: a header row per site, with empty attachments, followed by
	 * that site's ads. GetOwnAdsData replaces this list on every run.
	 */
	public ArrayList<BeanExchangecarMailview> exchangeItems = new ArrayList<BeanExchangecarMailview>();

	/**
	 * Holds only the load run of GetOwnAdsData started from the spinner click, so that onDestroy
	 * can cancel it.
	 */
	public AsyncTask runningTask;

	/**
	 * selectedMakeId holds the make id, or several ids joined by "%7C", that is used for the model
	 * query, and lastMakeId holds the value used by the most recent model fetch; a model fetch
	 * runs when the two differ. lastMakeId starts as a single space so that it differs from
	 * selectedMakeId the first time the model field gets focus. exchangeSource holds a site
	 * display name, and regNo is this car's registration number.
	 */
	public String selectedMakeId = "", lastMakeId = " ", exchangeAdId = "",
			exchangeSource = "", regNo = "";
	public TextView exchangeSpinnerText, regNoLabel, exchangeIdText;

	public LinearLayout dialogLayout;
	public RelativeLayout spinnerLayout;

	/**
	 * These hold page counts, not ad counts: a count run of GetOwnAdsData writes them, and the
	 * load run reads them back as the number of pages to fetch per site.
	 */
	public int taltanixCount, nettimotoCount, nettiveneCount;
	/**
	 * Rows requested per page; the same value turns the server's ad total into a page count.
	 */
	public final int pageSize = 50;
	/**
	 * Filled by submitInquiry from the body of a 401 or 422 reply, and shown by SendmailServer
	 * instead of the generic failure text.
	 */
	public String errorMessage = "";

	/**
	 * Rebuilt by each make filter pass with the ids of the matching makes, in the same order as
	 * the suggestions, so that an item click at index n picks its id.
	 */
	public ArrayList matchedMakeIds;
	/**
	 * URL of the chosen exchange ad; submitInquiry adds it to the exchange summary when it is not
	 * empty.
	 */
	public String adUrl;

	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.cardetail_mailview);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		ImageButton shareButton = (ImageButton) findViewById(R.id.sendMail);
		shareButton.setOnClickListener(this);

		// The keyboard stays hidden on entry, and the request for focus on the outer layout keeps
		// the first text field from taking focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mainLayout = (LinearLayout) findViewById(R.id.linear);
		mainLayout.requestFocus();

		scrollView = (ScrollView) findViewById(R.id.exscrollbar);

		loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		loadingLayout.setVisibility(View.GONE);

		// The intent must carry an extras bundle, because getExtras() is dereferenced directly;
		// extras that are missing just give null strings.
		carId = (String) getIntent().getExtras().get("car_id");
		String adTypeDisplay = (String) getIntent().getExtras().get(
				"adtypedisplay");
		carMake = (String) getIntent().getExtras().get("car_make");
		carModel = (String) getIntent().getExtras().get("car_model");
		String carEngine = (String) getIntent().getExtras().get("car_engine");
		carUrl = (String) getIntent().getExtras().get("car_url");
		String mailto = (String) getIntent().getExtras().get("car_mail");
		String carAdTitle = (String) getIntent().getExtras().get("car_title");
		regNo = (String) getIntent().getExtras().get("car_regno");

		mailTitle = (TextView) findViewById(R.id.mail_title);
		mailTitle.setText(getString(R.string.mail_title));
		mailTitle.setTypeface(Utility.fontTypeface, Typeface.BOLD);
		mailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

		LinearLayout sendCopyLayout = (LinearLayout) findViewById(R.id.llsendcopy);
		sendCopyLayout.setVisibility(View.GONE);

		fullNameField = (EditText) findViewById(R.id.tvmyfullname);
		fullNameField.setVisibility(View.VISIBLE);

		EditText edtPhnCode1 = (EditText) findViewById(R.id.first);
		edtPhnCode1.setVisibility(View.GONE);
		EditText edtPhnCode2 = (EditText) findViewById(R.id.second);
		edtPhnCode2.setVisibility(View.GONE);
		EditText edtPhnCode3 = (EditText) findViewById(R.id.third);
		edtPhnCode3.setVisibility(View.GONE);

		// A non-empty refresh token is treated as being signed in, so the name is taken from the
		// stored user instead of being typed.
		if (Utility.getRefreshToken().length() > 0) {
			try {

				Database db = new Database(this);
				db.openDatabase();
				FullUser user = db.getUser(Utility.getUserId());
				fullNameField.setText(user.firstName + " " + user.lastName);

				// A filled-in name is made read-only. A blank result stays editable, so the user
				// can still type a name.
				if (fullNameField.getText().toString().trim().length() > 0) {
					fullNameField.setKeyListener(null);
					fullNameField.setFocusable(false);
					fullNameField.setFocusableInTouchMode(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mailBody = (EditText) findViewById(R.id.mail_body);
		mailBody.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// display previously typed input
		if (Utility.cachedUuid != null && Utility.cachedUuid.trim().length() > 0) {
			mailBody.setText(Utility.cachedUuid);
		} else {

			// The default body is part1, part2, this car's URL, an empty line, and then part4,
			// each separated by a newline.
			mailBody.setText(getString(R.string.car_mailbody_part1) + "\n"
					+ getString(R.string.car_mailbody_part2) + "\n" + carUrl
					+ "\n" + "\n" + getString(R.string.car_mailbody_part4));

		}

		mailBody.setTypeface(Utility.fontTypeface);
		mailBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		// Any focus change clears the error marker that the send check sets on an empty body.
		mailBody.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				mailBody.setError(null);

			}
		});

		mailBody.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Every edit is copied into Utility.cachedUuid, which onCreate reads back the next
				// time this screen opens, so a draft survives leaving the screen.
				Utility.cachedUuid = s.toString();

			}
		});

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		switchLayout = (LinearLayout) findViewById(R.id.llSwitch);
		exchangeSpinner = (Spinner) findViewById(R.id.exlstspinner);
		exchangeItemsLayout = (LinearLayout) findViewById(R.id.llParentitemLayout);

		exchangeOptionSwitch = (Switch) findViewById(R.id.swtExcopt);
		exchangeLabel = (TextView) findViewById(R.id.tvexclbl);
		exchangeLabel.setText(getResources().getString(R.string.lbl_exchinterest));

		// Labels
		itemLabels.add("Merkki");
		// These five labels match the five keys below by index. buildExchangeItemViews makes one
		// field per pair in this order, which puts make at child 0 and model at child 1; the model
		// focus listener reads child 1 to clear the model field.
		itemLabels.add("Malli");
		itemLabels.add("Mittarilukema");
		itemLabels.add("Vuosimalli");
		itemLabels.add("Vaihdokin arvo");

		// Keys
		itemKeys.add("make");
		itemKeys.add("model");
		itemKeys.add("kilometers");
		itemKeys.add("year");
		itemKeys.add("price");

		switchLayout.setVisibility(View.GONE);

		// The exchange section starts collapsed. The listener below expands it only when the user
		// turns the switch on.
		exchangeOptionSwitch.setCheckedImmediately(false);

		spinnerLayout = (RelativeLayout) findViewById(R.id.rlexchoisespiner);
		spinnerLayout.setOnClickListener(this);

		dialogLayout = (LinearLayout) findViewById(R.id.rlexchoisedialog);
		dialogLayout.setOnClickListener(this);

		exchangeSpinnerText = (TextView) findViewById(R.id.tvspiner);
		exchangeSpinnerText.setOnClickListener(this);

		regNoLabel = (TextView) findViewById(R.id.tvdialog);
		regNoLabel.setOnClickListener(this);
		regNoLabel.setText("*" + getString(R.string.regno_id), BufferType.SPANNABLE);
		Spannable mandatorySign = (Spannable) regNoLabel.getText();
		mandatorySign.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		TextView exchangeSpinnerValue = (TextView) findViewById(R.id.tvspinerval);
		exchangeSpinnerValue.setOnClickListener(this);

		exchangeIdText = (TextView) findViewById(R.id.tvdialogval);
		exchangeIdText.setOnClickListener(this);
							
		exchangeOptionSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch arg0, boolean isChecked) {

                // Turning the switch on reveals the exchange fields. The own-ads chooser appears
                // only when a refresh token exists, because that list comes from the user's own
                // ads.
                if (isChecked) {

                    switchLayout.setVisibility(View.VISIBLE);

                    if (Utility.getRefreshToken().length() > 0) {
                        spinnerLayout.setVisibility(View.VISIBLE);
                    } else {
                        spinnerLayout.setVisibility(View.GONE);
                    }

                    // The scroll is delayed by 300 ms so that it runs after the newly visible
                    // section has been laid out; without the delay, fullScroll would stop above
                    // the new fields.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                        }
                    }, 300);

                    // The make list is loaded at most once per successful attempt. Setting
                    // makesLoaded before the task starts keeps quick toggles from starting a
                    // second load.
                    if (!makesLoaded) {
                        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            makesLoaded = true;

                            new GetMakeData().execute();
                        } else {
                            Toast.makeText(MailToStartInbox.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }
                    }

                } else {
                    switchLayout.setVisibility(View.GONE);
                }
            }

        });

		// With no own ads loaded, the spinner is disabled and, for signed-in users, dimmed to 30%
		// opacity. GetOwnAdsData.onPostExecute enables it again and restores full opacity once it
		// finds pages.
		if (exchangeItems.size() > 0) {

			exchangeSpinner.setEnabled(true);

		} else {

			exchangeSpinner.setEnabled(false);

			if (Utility.getRefreshToken().length() > 0)
				spinnerLayout.setAlpha((float) 0.3);

			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				new GetMakeData().execute();
			} else {
				Toast.makeText(MailToStartInbox.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

			}
		}
		
		// Each selection reads the row's attachments array, whose entries are name/text/value
		// objects, and turns each entry into one labelled field.
		exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				final JSONArray selectItems = exchangeItems.get(position).attachments;

				findViewById(R.id.rlspinertvlayout).setBackgroundColor(
						getResources().getColor(R.color.white));

				// For any row except the first, the row title goes into the spinner text and the
				// ad id into the ID field, and the ID highlight left by a failed send check is
				// removed.
				if (position != 0) {
					
					exchangeSpinnerText.setText(exchangeItems.get(position).sender);					
					exchangeIdText.setText(exchangeItems.get(position).subject);
					
					dialogLayout.setBackgroundColor(getResources().getColor(R.color.white));					
					
				} 
				// Header rows have empty attachments, so choosing one leaves the current fields
				// untouched; only ad rows replace them.
				if (selectItems.length() > 0) {
					
					exchangeItemsLayout.removeAllViews();
					
					exchangeAdId = exchangeItems.get(position).subject;
					adUrl = exchangeItems.get(position).body;
					exchangeSource =  exchangeItems.get(position).sentDate;
					
					// sentDate of an ad row holds the site code ("NA", "NV" or "NM"), which is
					// turned into the display name that is stored as exchangeSource.
					if ("NA".equalsIgnoreCase(exchangeSource) ) {
						exchangeSource = "Taltanix";
					} else if ("NV".equalsIgnoreCase(exchangeSource) ) {
						exchangeSource = "Nettivene";
					} else {
						exchangeSource = "Nettimoto";
					}
					
					for (int i = 0; i < selectItems.length(); i++) {
						LayoutInflater inflater = getLayoutInflater();
						LinearLayout inflaterView = (LinearLayout) inflater
								.inflate(R.layout.layout_exchangenameitemval, null);
						TextView nameunit = (TextView) inflaterView
								.findViewById(R.id.tvExcunit);
						TextView nameLabel = (TextView) inflaterView
								.findViewById(R.id.tvExcnmlabel);
						final AutoCompleteTextView nameValue = (AutoCompleteTextView) inflaterView
								.findViewById(R.id.edtExcnmval);
						final TextInputLayout inputLayout = (TextInputLayout) inflaterView
								.findViewById(R.id.txtInptLyout);

						try {
							String keyText = selectItems.getJSONObject(i).getString("name");

							String labelText = selectItems.getJSONObject(i).getString("text");
							String valueText = selectItems.getJSONObject(i).getString("value");

							// The ad rows store 0 when year, price or kilometers are missing, so
							// "0" is shown as an empty field that the user can fill in.
							if ("0".equalsIgnoreCase(valueText))
								valueText = "";

							nameValue.setText(valueText);
							nameValue.setTag(keyText);

							// Every field except price gets the suffix in its hint, which marks
							// the price field as the only optional one; the send check does not
							// require price.
							if (!keyText.equalsIgnoreCase("price"))
								inputLayout.setHint(labelText + " (pakollinen)");
							else
								inputLayout.setHint(labelText);

							if (keyText.equalsIgnoreCase("make")) {
								nameLabel.setText("*" + labelText,
										BufferType.SPANNABLE);
								Spannable mandatorySign = (Spannable) nameLabel
										.getText();
								mandatorySign.setSpan(new ForegroundColorSpan(
										getResources().getColor(R.color.draftred)),
										0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							} else {
								nameLabel.setText(labelText);
							}	
							
							nameValue
								.setOnFocusChangeListener(new OnFocusChangeListener() {

									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {

										inputLayout.setError(null);

									}
								});

							// Price is numeric only and at most seven digits long. It has no unit
							// text here, only the unit view made visible.
							if (keyText.equalsIgnoreCase("price")) {
								
								nameunit.setVisibility(View.VISIBLE);
								
								nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
								nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) }); //7 -> must be less than or equal to 9999999;
								nameValue.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {
										
										// Leading zeros are stripped as they are typed, for
										// example "007" becomes "7" and "0" becomes empty. The
										// setText call starts this watcher again, but the new text
										// no longer starts with "0", so the loop stops after one
										// pass.
										if (s.toString().startsWith("0")) {
											
												String inStr = s.toString();
												String outStr = StringUtils.stripStart(inStr, "0");												
												nameValue.setText(outStr);
												
										}
										
									}

									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {

									}

									@Override
									public void afterTextChanged(Editable s) {
									}
								});

							}

							// A kilometer value that came from the ad is kept as it is; the
							// numeric input type, length limit and zero stripping apply only when
							// the field starts empty.
							if (keyText.equalsIgnoreCase("kilometers")) {

								nameunit.setVisibility(View.VISIBLE);
								nameunit.setText("km");

								if (valueText.isEmpty()) {

									nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
									nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) }); //7 -> must be less than or equal to 9999999;
									nameValue.addTextChangedListener(new TextWatcher() {
										
										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {
											
											if (s.toString().startsWith("0")) {
												
													String inStr = s.toString();
													String outStr = StringUtils.stripStart(inStr, "0");												
													nameValue.setText(outStr);
													
											}
											
										}

										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {

										}

										@Override
										public void afterTextChanged(Editable s) {
										}
									});

								}

							}

							if (keyText.equalsIgnoreCase("year")) {

								nameunit.setVisibility(View.INVISIBLE);

								nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
								nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
							}
							
							// Any field that already holds a value from the chosen ad is made
							// read-only, so only the missing values can be typed.
							if (valueText.trim().length() > 0) {
								nameValue.setClickable(false);
								nameValue.setKeyListener(null);
								nameValue.setFocusable(false);
								nameValue.setFocusableInTouchMode(false);
							}
							// The last field shows a Done action instead of moving to a next
							// field.
							if (i == (selectItems.length() - 1))
								nameValue.setImeOptions(EditorInfo.IME_ACTION_DONE);

							exchangeItemsLayout.addView(inflaterView);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Tapping the label toggles the switch, as long as the switch is enabled.
		exchangeLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(exchangeOptionSwitch.isEnabled())
					exchangeOptionSwitch.toggle();

			}
		});

		// Dynamic Items Setting

		makeNames = new ArrayList();
		filteredMakeNames = new ArrayList();
		filteredMakeIds = new ArrayList();
		makeIds = new ArrayList();

		// The adapters display the filtered lists, not the full ones, which is why the filters
		// clear and refill those exact list objects.
		makeAdapter = new CustomMakeNameAdapter(this,	R.layout.row_autocompitem, R.id.autoCompleteItem,
				filteredMakeNames);
		
		modelNames = new ArrayList();
		filteredModelNames = new ArrayList();
		filteredModelIds = new ArrayList();		 
		modelIds = new ArrayList();	
		
		modelAdapter = new CustomModleNameAdapter(this, R.layout.row_autocompitem,R.id.autoCompleteItem, filteredModelNames);		

		// Builds the five blank, editable fields so that manual entry works before any ad is
		// chosen or looked up.
		buildExchangeItemViews();

		// At start only page counts are fetched (countOnly is true); the ads themselves are loaded
		// when the user first taps the spinner area.
		if (Utility.getRefreshToken().length() > 0) {

			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				 new GetOwnAdsData(true).execute();

			} else
				Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the spinner-triggered ad load, if one was started, when the screen goes away.
		if (runningTask != null) {
			runningTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:			
			finish();				
			break;

		case R.id.sendMail:
			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				inputMethodManager.hideSoftInputFromWindow(
						mailBody.getApplicationWindowToken(), 0);
				boolean validation = true;
				// An empty body stops the send check at once, so the name and exchange checks
				// don't run and show no errors for that tap.
				if (mailBody.getText().toString().trim().length() == 0) {
					mainLayout.requestFocus();
					mailBody.setError(" ");
					return;
				} else
					mailBody.setError(null);
				
				// Only users without a refresh token must type a name; signed-in users already
				// have it filled in from the database.
				if (Utility.getRefreshToken().trim().length() == 0) {					

					if (fullNameField.getText().toString().trim()
							.equalsIgnoreCase("")) {

						validation = false;
						mainLayout.requestFocus();
						fullNameField.setError(getString(R.string.car_mail_message));
					}
				}
			
				if (exchangeOptionSwitch.isChecked()) {
					
					// With the exchange switch on, an ID or registration number is required; if it
					// is missing, the ID row is highlighted and the field checks below are
					// skipped.
					if (exchangeIdText.getText().toString().trim().length() == 0) {
						validation = false;
						dialogLayout.setBackgroundColor(getResources().getColor(
								R.color.mdtryhighlight));
					} else {
						
						for (int i = 0; i < exchangeItemsLayout.getChildCount(); i++) {

							LinearLayout childView = (LinearLayout) exchangeItemsLayout
									.getChildAt(i);
							TextInputLayout inputLayout = (TextInputLayout) childView
									.findViewById(R.id.txtInptLyout);
							AutoCompleteTextView nameValue = (AutoCompleteTextView) inputLayout
									.findViewById(R.id.edtExcnmval);

							// Make, model and kilometers must not be blank. Year and price may be
							// left empty.
							if ((nameValue.getTag().toString().equalsIgnoreCase("make")
									|| nameValue.getTag().toString().equalsIgnoreCase("model") 	
									|| nameValue.getTag().toString().equalsIgnoreCase("kilometers")) &&
									nameValue.getText().toString().trim().length() == 0) {

								inputLayout.setError(" ");
								validation = false;
							}
							// Year must be between 1900 and next year
							if (nameValue.getTag().toString().equalsIgnoreCase("year")
									&& nameValue.getText().toString().trim().length() > 0
									&& !nameValue.getText().toString().trim().equalsIgnoreCase("-")) {
									
									Calendar cal = Calendar.getInstance();
									int currentYear = cal.get(Calendar.YEAR);
									// The year field accepts only up to four digits, and the value
									// must lie between 1900 and the current year plus one. With a
									// current year Y, Y+1 passes and Y+2 fails; a field holding
									// only "-" is skipped.
									int nameValueInt = Integer.parseInt(nameValue.getText().toString());
									
									if(nameValueInt > (currentYear + 1) || nameValueInt < 1900  ) {

										inputLayout.setError(" ");
										validation = false;
									}									
							
							}

						}
					}
				} 
				
				// Only a fully valid form is sent. A button-click analytics event is logged first,
				// and then SendmailServer posts the message.
				if (validation) {

					Bundle params = new Bundle();
					params.putString("content_location", "top_corner"); // the widget that was clicked
					params.putString("content_name", "send_message_icon"); // the name for the content that user selected
					params.putString("content_type", "message_form"); // the content type that was selected
					new MyApplication();
					MyApplication.getAnalytics().logEvent("button_clicks", params);

					new SendmailServer().execute();
				}

			} else {
				Toast.makeText(MailToStartInbox.this,
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();

			}
			break;

		case R.id.tvspiner:
		case R.id.tvspinerval:
		case R.id.rlexchoisespiner:

			// Flow of the own-ads chooser: the count run at start enables the spinner when any
			// pages exist; the first tap then finds exchangeItems empty and starts the load run,
			// whose onPostExecute opens the dropdown. Later taps open the dropdown directly.
			if (Utility.getRefreshToken().length() > 0) {
				if (exchangeItems.size() > 0) {
					if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
						exchangeSpinner.performClick();
					} 
				} else {
					if (exchangeSpinner.isEnabled()) {
						runningTask = new GetOwnAdsData(false).execute();
					}
				}
			}
			
			break;

		case R.id.tvdialog:
		case R.id.tvdialogval:
		case R.id.rlexchoisedialog:
			
			// Dialog for typing an ad ID or registration number, pre-filled with the current ID
			// and with the cursor placed at its end.
			final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
			dialog.contentView(R.layout.dialog_search_id_for_exchange);
			dialog.layoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
		    final EditText text = (EditText) dialog.findViewById(R.id.edtSearchId);
			TextView title = (TextView) dialog.findViewById(R.id.title_name);
		    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMsg_name);
		    tvMessage.setVisibility(View.VISIBLE);
		    tvMessage.setText(getResources().getString(R.string.search_reg_id_msg));
		    title.setText(getResources().getString(R.string.regno_id));
		    text.setHint(getResources().getString(R.string.emptyExchsrchIdMsg));
		    text.setText(exchangeIdText.getText()+"");
		    text.setSelection((exchangeIdText.getText()+"").length());
		    
		    dialog.findViewById(R.id.iv_ok)
			.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
		
					dialog.dismiss();
					
					String textInputAdId = text.getText().toString().trim() ;
					
					if(textInputAdId.length() > 0) {
					
						// The typed ID is compared, case-insensitively, with this car's id and
						// registration number; a match clears the exchange ID and source and
						// resets the fields to the blank editable set.
						if(textInputAdId.equalsIgnoreCase(carId) || textInputAdId.equalsIgnoreCase(regNo)) {
												
							Utility.showMessageDialog(MailToStartInbox.this,  getResources().getString(R.string.sameexchangeid));
							exchangeIdText.setText("");
							exchangeAdId = "";
							exchangeSource = "";
							buildExchangeItemViews();
							
						} else {	
						
						if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
												
							// Any other non-empty ID is looked up by GetSpecificAdData, which
							// fills the fields if it finds the ad.
							new GetSpecificAdData(text.getText().toString()).execute();
							
						}
						else {
							Toast.makeText(MailToStartInbox.this,getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
						
						}
					
					} else {	
											
						// An empty entry clears the ID but keeps the typed field values. It sets
						// the source to the first site's name and makes every field editable
						// again, attaching the make and model autocomplete the same way
						// buildExchangeItemViews does.
						Utility.showMessageDialog(MailToStartInbox.this, getResources().getString(R.string.emptyExchsrchIdMsg));
						
						exchangeIdText.setText("");						
						exchangeAdId = "";
						exchangeSource = "Taltanix";
												
						for (int i = 0; i < exchangeItemsLayout.getChildCount(); i++) {

							LinearLayout childView = (LinearLayout) exchangeItemsLayout
									.getChildAt(i);
							final TextInputLayout inputLayout = (TextInputLayout) childView
									.findViewById(R.id.txtInptLyout);
							final AutoCompleteTextView nameValue = (AutoCompleteTextView) inputLayout
									.findViewById(R.id.edtExcnmval);
							
							nameValue.setClickable(true);
							nameValue.setFocusable(true);
							nameValue.setFocusableInTouchMode(true);
							nameValue.setKeyListener(TextKeyListener.getInstance());
							
							
							if (nameValue.getTag().toString().equalsIgnoreCase("make")) {
								
								nameValue.setAdapter(makeAdapter);
								nameValue.setThreshold(1);
								
								nameValue
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int n, long id) {
												// Picking a suggestion narrows selectedMakeId from
												// the joined list of all matches down to the single
												// id at that position of matchedMakeIds.
												selectedMakeId = (String) matchedMakeIds.get(n);

											}
										});

							} 
							
							if (nameValue.getTag().toString().equalsIgnoreCase("model")) {
								
								nameValue.setAdapter(modelAdapter);
								nameValue.setThreshold(1);
								
								nameValue.setOnFocusChangeListener(new OnFocusChangeListener() {

									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {
										if (hasFocus) {
											inputLayout.setError(null);
											// When the make has changed since the last model
											// fetch, the model text is cleared and the models are
											// fetched for the new selectedMakeId, so that model
											// suggestions match the make.
											if (!lastMakeId.equalsIgnoreCase(selectedMakeId)) {
												if (InternetConnectionChangeReceiver
														.isNetworkAvailable()) {

													LinearLayout childView = (LinearLayout) exchangeItemsLayout
															.getChildAt(1);
													AutoCompleteTextView ModelName = (AutoCompleteTextView) childView
															.findViewById(R.id.edtExcnmval);
													ModelName.setText("");
													new GetModelData()
															.execute();

												} else
													Toast.makeText(
															MailToStartInbox.this,
															getResources().getString(R.string.no_internet),
															Toast.LENGTH_SHORT)
															.show();

											}
										}

									}
								});

							}
							
						}
					}

				}
			});
		
		   dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
		
		   // Done, Go, Search or the Enter key in the dialog field act the same as tapping OK.
		   text.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {														
							
			        	dialog.findViewById(R.id.iv_ok).performClick();
						
			            return true;
			        }
			        return false;
				}
			});
		
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			dialog.show();
			
			break;
		
		}
	}

	/**
	 * Rebuilds the exchange section as one blank, editable field per entry in itemLabels and
	 * itemKeys. Each field's tag is set to its key, and the send check and submitInquiry later
	 * find the fields by that tag.
	 */
	public void buildExchangeItemViews() {

		exchangeItemsLayout.removeAllViews();

		for (int i = 0; i < itemLabels.size(); i++) {

			LayoutInflater inflater = getLayoutInflater();
			LinearLayout inflaterView = (LinearLayout) inflater.inflate(R.layout.layout_exchangenameitemval, null);

			TextView nameLabel = (TextView) inflaterView.findViewById(R.id.tvExcnmlabel);
			final AutoCompleteTextView nameValue = (AutoCompleteTextView) inflaterView.findViewById(R.id.edtExcnmval);
			final TextInputLayout inputLayout = (TextInputLayout) inflaterView.findViewById(R.id.txtInptLyout);
			
			if (!itemKeys.get(i).equalsIgnoreCase("price"))
				inputLayout.setHint(itemLabels.get(i) + " " + "(pakollinen)");
			else
				inputLayout.setHint( itemLabels.get(i) + "");

			// The make field suggests names after one typed character, using the make adapter's
			// filter.
			if (itemKeys.get(i).equalsIgnoreCase("make")) {

				nameValue.setAdapter(makeAdapter);
				nameValue.setThreshold(1);

				nameValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,	int n, long id) {
						selectedMakeId = (String) matchedMakeIds.get(n);

					}
				});

			} 

			// The model field has no item-click handler. Its focus listener alone starts a model
			// fetch whenever the make has changed since the last fetch.
			if (itemKeys.get(i).equalsIgnoreCase("model")) {

				nameValue.setAdapter(modelAdapter);
				nameValue.setThreshold(1);

				nameValue.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							inputLayout.setError(null);
							if (!lastMakeId.equalsIgnoreCase(selectedMakeId)) {
								if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
									// This assumes the model field is child 1 of the layout, which
									// holds here because itemKeys lists make first and model
									// second.
									LinearLayout childView = (LinearLayout) exchangeItemsLayout.getChildAt(1);
									AutoCompleteTextView ModelName = (AutoCompleteTextView) childView.findViewById(R.id.edtExcnmval);
									ModelName.setText("");
									new GetModelData().execute();
								} else
									Toast.makeText(MailToStartInbox.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} 

			nameValue.setTag(itemKeys.get(i));
			try {

				if (itemKeys.get(i).equalsIgnoreCase("make")) {
					
					nameLabel.setText("*" + itemLabels.get(i),	BufferType.SPANNABLE);	
					Spannable mandatorySign = (Spannable) nameLabel.getText();
					mandatorySign.setSpan(new ForegroundColorSpan(	getResources().getColor(R.color.draftred)), 0, 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				} else {
					nameLabel.setText("" + itemLabels.get(i));
				}

				if (itemKeys.get(i).equalsIgnoreCase("price")) {
					
					TextView nameUnit = (TextView) inflaterView.findViewById(R.id.tvExcunit);
					nameUnit.setVisibility(View.VISIBLE);
					
					nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
					nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) }); //7 -> must be less than or equal to 9999999;
					nameValue.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
							if (s.toString().startsWith("0")) {
								
									String inStr = s.toString();
									String outStr = StringUtils.stripStart(inStr, "0");												
									nameValue.setText(outStr);
									
							}
							
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				}

				if (itemKeys.get(i).equalsIgnoreCase("kilometers")) {
					
					TextView nameUnit = (TextView) inflaterView.findViewById(R.id.tvExcunit);
					nameUnit.setVisibility(View.VISIBLE);
					
					nameUnit.setText("km");
					nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
					nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) }); //7 -> must be less than or equal to 9999999;
					nameValue.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
							if (s.toString().startsWith("0")) {
								
									String inStr = s.toString();
									String outStr = StringUtils.stripStart(inStr, "0");												
									nameValue.setText(outStr);
									
							}
							
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				}

				if (itemKeys.get(i).equalsIgnoreCase("year")) {
					
					TextView nameUnit = (TextView) inflaterView.findViewById(R.id.tvExcunit);
					nameUnit.setVisibility(View.INVISIBLE);
					
					nameValue.setInputType(InputType.TYPE_CLASS_NUMBER);
					nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				}

				// Every field except model clears its error on focus here; model does the same
				// inside its own focus listener, which would otherwise be replaced.
				if (!itemKeys.get(i).equalsIgnoreCase("model")) {
					
					nameValue.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							inputLayout.setError(null);
						}
					});				
				}	

				if (i == (itemLabels.size() - 1))
					nameValue.setImeOptions(EditorInfo.IME_ACTION_DONE);

				exchangeItemsLayout.addView(inflaterView);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Autocomplete adapter for makes that matches by substring, ignoring case, instead of
	 * ArrayAdapter's default prefix match. Its filter also works out selectedMakeId.
	 */
	public class CustomMakeNameAdapter extends ArrayAdapter<String> {

		public CustomMakeNameAdapter(Context context, int resource,
				int textViewResourceId, ArrayList filteredMakeNames) {
			super(context, resource, textViewResourceId, filteredMakeNames);

		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				public FilterResults performFiltering(
						CharSequence constraint) {
					// Runs off the UI thread. Each make name that contains the typed text is
					// collected, and its id goes into matchedMakeIds at the same index. For
					// example, "ol" matches "Volvo" and "Oldsmobile", but a prefix filter would
					// match only the second.
					ArrayList results = new ArrayList();
					matchedMakeIds = new ArrayList<String>();
					if (constraint != null) {
						for (int i = 0; i < makeNames.size(); i++) {
							String itemName = "" + makeNames.get(i);
							if (itemName.toLowerCase().contains(
									constraint.toString().toLowerCase())) {
								results.add(itemName);
								matchedMakeIds.add((String) makeIds.get(i));
							}
						}
						FilterResults oReturn = new FilterResults();
						oReturn.values = results;
						oReturn.count = results.size();
						return oReturn;
					} else
						return new FilterResults();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void publishResults(CharSequence constraint,
						FilterResults results) {
					// Runs on the UI thread. It refills the displayed list from the filter results
					// and resets selectedMakeId, so a make that is typed but not picked still
					// drives the model query.
					ArrayList ar = (ArrayList) results.values;
					filteredMakeNames.clear();
					filteredMakeIds.clear();
					selectedMakeId = "";
					if (results.count > 0) {
						filteredMakeNames.addAll(ar);
						filteredMakeIds.addAll(matchedMakeIds);

						// All matching ids are joined with "%7C", the percent-encoding of "|". For
						// example, matches with ids 3 and 7 give "3%7C7", and no match leaves
						// selectedMakeId empty.
						for (int i = 0; i < matchedMakeIds.size(); i++) {
							if (i != 0)
								selectedMakeId += "%7C";
							selectedMakeId += (String) matchedMakeIds.get(i);
						}

					}
					makeAdapter.notifyDataSetChanged();

				}
			};
			return filter;
		}

	}

	/**
	 * Autocomplete adapter for models that matches by substring, ignoring case, over the list
	 * loaded by GetModelData. Unlike the make adapter, it keeps the matched ids in its own field
	 * and never changes selectedMakeId.
	 */
	public class CustomModleNameAdapter extends ArrayAdapter<String> {

		public ArrayList matchedModelIds;
		
		public CustomModleNameAdapter(Context context, int resource, int textViewResourceId, ArrayList filteredModelNames) {
			super(context, resource, textViewResourceId, filteredModelNames);

		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				public FilterResults performFiltering(CharSequence constraint) {
					
					ArrayList results = new ArrayList();
					matchedModelIds = new ArrayList<String>();
					
					if (constraint != null) {
						for (int i = 0; i < modelNames.size(); i++) {							
							String itemName = (String) modelNames.get(i);
							if (itemName.toLowerCase().contains(constraint.toString().toLowerCase())) {
								results.add(itemName);
								matchedModelIds.add((String)modelIds.get(i));
							}
						}
						FilterResults oReturn = new FilterResults();
						oReturn.values = results;
						oReturn.count = results.size();
						return oReturn;
					} else
						return new FilterResults();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void publishResults(CharSequence constraint,FilterResults results) {
					ArrayList ar = (ArrayList) results.values;
					filteredModelNames.clear();
					filteredModelIds.clear();
					if (results.count > 0) {
						filteredModelNames.addAll(ar);
						filteredModelIds.addAll(matchedModelIds);
						
					}					
					modelAdapter.notifyDataSetChanged();

				}
			};
			return filter;
		}

	}

	/**
	 * Fetches the models for selectedMakeId while showing the loading overlay, and replaces the
	 * model lists that back the model autocomplete.
	 */
	public class GetModelData extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			loadingLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public String doInBackground(String... params) {

			try {
				// Recording the make id that is being fetched stops the model focus listener from
				// fetching again until the make changes.
				lastMakeId = selectedMakeId;
				String urlStr = Url.carTaxonomyBase + "model?makeId=";
				if (selectedMakeId.length() > 0)
					urlStr += selectedMakeId;
				RestClient restClient = new RestClient(urlStr);

				String response = restClient.get(urlStr);
				JSONArray arrMake = null;
				try {
					arrMake = new JSONArray("" + response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The old model list is cleared only when the reply holds at least one entry, so a
				// failed or empty reply leaves the previous suggestions in place.
				if(arrMake!=null && arrMake.length()>0) {
					modelNames.clear();
					modelIds.clear();
					for (int i = 0; i < arrMake.length(); i++) {
						JSONObject json = null;
						json = arrMake.getJSONObject(i);

						String model_id = json.optString("id");
						// Entries whose id contains a comma are left out of both lists, which
						// keeps names and ids aligned by index.
						if(!model_id.contains(",")) {
							String model_name = json.optString("name");
							modelNames.add(model_name);
							modelIds.add(model_id);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The size of the model list is returned as text; after a failed fetch this is the
			// size of the list kept from before.
			return "" + modelNames.size();
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			loadingLayout.setVisibility(View.GONE);

			if (Integer.parseInt(result) > 0) {

				modelAdapter.notifyDataSetChanged();

			}

		}

	}

	/**
	 * Loads every make name and id while showing a cancelable full-screen progress dialog, and
	 * feeds the make autocomplete.
	 */
	public class GetMakeData extends AsyncTask<String, Void, String> {

		public android.app.Dialog progressDialog;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog = new android.app.Dialog(MailToStartInbox.this, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}

		@Override
		public String doInBackground(String... params) {
			// Results are collected in local lists and copied into the shared lists only when the
			// reply is non-empty, so a failed load keeps any earlier makes.
			ArrayList makename = new ArrayList();
			ArrayList makeid = new ArrayList();
			try {
				String urlStr = Url.carTaxonomyBase + "make";
				RestClient restClient = new RestClient(urlStr);

				String data = restClient.get(urlStr);

				JSONArray arrMake = null;
				try {
					arrMake = new JSONArray("" + data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(arrMake!=null && arrMake.length()>0) {

					for (int i = 0; i < arrMake.length(); i++) {
						JSONObject json = null;

						json = arrMake.getJSONObject(i);

						String make_name = json.optString("name");
						String make_id = json.optString("id");

						makename.add(make_name);
						makeid.add(make_id);


					}
					makeNames.clear();
					makeIds.clear();
					makeNames.addAll(makename);
					makeIds.addAll(makeid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "" + makename.size();
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			loadingLayout.setVisibility(View.GONE);

			// Zero makes resets makesLoaded, so that turning the exchange switch on again retries
			// the load.
			if (Integer.parseInt(result) > 0) {

				makeAdapter.notifyDataSetChanged();

			} else {
				makesLoaded = false;
			}

		}

	}

	/**
	 * Sends the message in the background while showing the loading overlay, and then reports
	 * success or the best error text available.
	 */
	public class SendmailServer extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();

			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... param) {
			try {

					// The error text is cleared before each send, so text from an earlier attempt
					// is never shown for this one.
					errorMessage = "";				
					responseObject = submitInquiry(MailToStartInbox.this);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			loadingLayout.setVisibility(View.GONE);

			// Checks in order: a reply with an "id" means success; otherwise the message that
			// submitInquiry saved from the server is shown; otherwise a generic failure text is
			// shown.
			if (responseObject != null) {
				try {
					if (responseObject != null && responseObject.has("id")) {
						
						showResultDialog(MailToStartInbox.this, getString(R.string.msg_successinboxcreate));	
						
						int messageCount = Utility.unreadMessageCount;
						// On success a lead event is logged, built from item details that the
						// opening intent passes as extras, together with this car's make and
						// model.
						String itemId = getIntent().getStringExtra("item_id");
						String itemName = getIntent().getStringExtra("item_name");
						String itemCategory = getIntent().getStringExtra("item_category");
						String yearModel = getIntent().getStringExtra("year_model");
						String price = getIntent().getStringExtra("price");
						String seller = getIntent().getStringExtra("seller");										
						
						Bundle params = MyApplication.buildItemBundle(itemName, itemCategory, carMake, carModel, yearModel, seller, price, itemId);								
						params.putString("lead_type", "contact_form"); // the content type that was selected
						MyApplication.logAnalyticsEvent(params, "generate_lead");		
						MyApplication.trackEvent("Liidi", "S\u00e4hk\u00f6postiApp", "");
						

					} else if (errorMessage != null && errorMessage.length() > 0) {
						Utility.showMessageDialog(MailToStartInbox.this, errorMessage);
					} else {
						Utility.showMessageDialog(MailToStartInbox.this, getString(R.string.unabletosentmail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				if (errorMessage != null && errorMessage.length()>0 ) {
					Utility.showMessageDialog(MailToStartInbox.this, errorMessage);
				} else {
					Utility.showMessageDialog(MailToStartInbox.this, getString(R.string.unabletosentmail));
				}
			}

		}

	}
	
	/**
	 * Builds the message JSON from the form and posts it, retrying once after a token refresh on
	 * 401 and saving a readable error on 401 or 422. It returns the reply, or an empty object if
	 * the post throws.
	 */
	public static JSONObject submitInquiry(MailToStartInbox me) {

		me.mailTitle.getText().toString();
		String fullName = me.fullNameField.getText().toString() ;

		String message = me.mailBody.getText().toString();

		JSONObject result = new JSONObject();

		String urlStr = Url.inboxMessages;
		RestClient restClient = new RestClient(urlStr);

		JSONObject data = new JSONObject();

		try {

			// The ad being contacted is named by a uri of the form /rest/car/ad/{carId}, with the
			// typed name sent as alias.
			data.put("uri", "/rest/car/ad/" + me.carId);
			data.put("alias", fullName);
			data.put("message", message);
			data.put("subjectType", "car");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With the exchange switch on, the exchange values are gathered into exobject, but only
		// the readable summary built from it is sent, added to the end of the message; exobject
		// itself is not put into data.
		if (me.exchangeOptionSwitch.isChecked()) {

			JSONObject exobject = new JSONObject();

			if (me.exchangeAdId.trim().length() > 0) {
				try {
					exobject.put("adIdRegNo", me.exchangeAdId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (me.exchangeItemsLayout.getChildCount() > 0) {

				for (int i = 0; i < me.exchangeItemsLayout.getChildCount(); i++) {

					LinearLayout childView = (LinearLayout) me.exchangeItemsLayout.getChildAt(i);
					TextInputLayout inputLayout = (TextInputLayout) childView.findViewById(R.id.txtInptLyout);
					AutoCompleteTextView nameValue = (AutoCompleteTextView) inputLayout.findViewById(R.id.edtExcnmval);

					try {

						// Kilometers, year and price are stored as integers and the other fields
						// as text; empty fields are left out, so their summary lines are skipped
						// too.
						if (("kilometers".equalsIgnoreCase(nameValue.getTag() + "")
								|| "year".equalsIgnoreCase(nameValue
										.getTag() + "") || "price".equalsIgnoreCase(nameValue
												.getTag() + ""))) {

							if (nameValue.getText().toString().length() > 0)
								exobject.put(nameValue.getTag() + "",
										Integer.parseInt(nameValue.getText()
												.toString()));
						} else {
							if (nameValue.getText().toString().length() > 0) {
								
									exobject.put(nameValue.getTag().toString(),
											nameValue.getText().toString());
								
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
				}

				try {
					// The summary has one line per value present, for example "ID: 123", "Make:
					// …", "Mileage: 150000  km" and "Price: 5000 €", placed under the heading
					// text.
					String displayText = "Vaihtokohteen tiedot :";

					if(exobject.has("adIdRegNo")) {
					
						String adId = exobject.getString("adIdRegNo");							
						displayText = displayText + "\n" + "ID: " + adId;						
					} 					
					
					if(me.adUrl!=null && me.adUrl.length()>0) {						
						displayText = displayText + "\n" + "Url: " + me.adUrl;						
					} 
					if(exobject.has("make")) {	
						
						displayText = displayText + "\n" + "Make: " + exobject.getString("make");
						exobject.getString("make");
					}
					if(exobject.has("model")) {
						
						displayText = displayText + "\n" + "Model: "+ exobject.getString("model");
						exobject.getString("model");
						
					}  					
					if(exobject.has("kilometers")) {
						
						displayText = displayText + "\n" + "Mileage: "+ exobject.getString("kilometers") + "  km";
						
					} 
					if(exobject.has("year")) {
						
						displayText = displayText + "\n" + "Year: "+ exobject.getString("year");
						
					}			
					if(exobject.has("price"))	{					
						
						displayText = displayText + "\n" + "Price: "+ exobject.getString("price") + " \u20AC"; 
						
					} 
					
					// The user's message and the summary are separated by one empty line.
					data.put("message", message + "\n\n" + displayText);

					data.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		try {

			result = restClient.post(urlStr, data);
			int code = restClient.responseCode;

			// On 401 the access token is refreshed and the same data is posted once more with a
			// new client. If the refresh fails, the reply body becomes the error message instead.
			if (code == 401) {
				boolean b = false;
				
					try {
						b = Utility.refreshAccessToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				if (b) {

					restClient = new RestClient(urlStr);
					result = restClient.post(urlStr, data);

				} else {

					me.errorMessage = "" + result;

				}
			} else if (code == 422) {
				
				// A 422 reply is read as a map of field errors. Nested objects are read one level
				// deep, and the last value read is the one shown; for example
				// {"message":{"length":"too long"}} shows "too long".
				try {

					Iterator<?> keys = result.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						
						if(result.get(key) instanceof JSONObject) {
							JSONObject errObj = (JSONObject) result.get(key);
							Iterator<?> errKeys = errObj.keys();
							while(errKeys.hasNext()) {
								String errKey = (String)errKeys.next();
				
								me.errorMessage = "" + errObj.get(errKey);
								
							}
						} else {
							me.errorMessage = "" + result.get(key);
						}

					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Shows the success dialog for the given screen. When it closes, by the OK button or any other
	 * way, the screen returns RESULT_OK and finishes.
	 */
	public static void showResultDialog(final MailToStartInbox me, String message) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);


		builder.message(message);
		builder.title(me.getString(R.string.taltanix) + "\t\t\t\t");

		builder.positiveAction(me
				.getString(R.string.ok));
		
		final Dialog dialog = builder.build(me);

		dialog.positiveActionClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Closing the result dialog also closes this screen
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// The result is set inside the dismiss listener, so any way of closing the
						// dialog ends the screen with RESULT_OK.
						Intent returnIntent = new Intent();
						me.setResult(RESULT_OK, returnIntent);
						me.finish();
					}
				});
		
		  // The dialog is not shown on a screen that is already finishing, since its window would
		  // no longer be valid.
		  if (!me.isFinishing()) {
		
		  dialog.show();
			
		  }
	}

	/**
	 * Two-step loader for the user's own ads. With countOnly it stores the page count per site in
	 * the count fields; without it, it loads that many pages per site into exchangeItems, and
	 * onPostExecute attaches the spinner adapter.
	 */
	public class GetOwnAdsData extends AsyncTask<String, Void, Integer> {

		public android.app.Dialog progressDialog;
		public final boolean countOnly;

		public GetOwnAdsData(boolean countOnly) {

			this.countOnly = countOnly;

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog = new android.app.Dialog(MailToStartInbox.this, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}

		@Override
		public Integer doInBackground(String... params) {

			// Clear list in every call
			exchangeItems = new ArrayList<BeanExchangecarMailview>();

			// The sites are fetched in a fixed order, so the spinner lists the "NA" ads first,
			// then "NM", then "NV". Each call reads that site's count field before this line
			// stores the new value.
			taltanixCount = fetchAdPages("NA", countOnly);
			nettimotoCount = fetchAdPages("NM", countOnly);
			nettiveneCount = fetchAdPages("NV", countOnly);

			return (taltanixCount + nettimotoCount + nettiveneCount);

		}

		/**
		 * With countOnly, returns the number of pages of the user's ads on the
		 * given site; otherwise loads that many pages into exchangeItems.
		 */
		public int fetchAdPages(String siteToLoad, boolean countOnly) {

			// In count mode, a failed request keeps the count from the previous run, which starts
			// as zero. In load mode, the stored count decides how many pages are requested.
			int pageForSale = 0;
			String urlStr = "";
			String adGroup = "";

			if ("NA".equalsIgnoreCase(siteToLoad)) {
				urlStr = Url.taltanixUserAds + "?uuid=" + Utility.getUuid()
						+ "&adType=forsale";
				pageForSale = taltanixCount;
				adGroup = "Taltanix";
			} else if ("NM".equalsIgnoreCase(siteToLoad)) {
				urlStr = Url.nettimotoUserAds + "?uuid=" + Utility.getUuid()
						+ "&adType=forsale";
				pageForSale = nettimotoCount;
				adGroup = "Nettimoto";
			} else if ("NV".equalsIgnoreCase(siteToLoad)) {
				urlStr = Url.nettiveneUserAds + "?uuid=" + Utility.getUuid()
						+ "&adType=forsale";
				pageForSale = nettiveneCount;
				adGroup = "Nettivene";
			}

			if (countOnly) {
				try {
					RestClient restclient = new RestClient(urlStr);
					restclient.execute();
					int code = restclient.responseCode;
					if (code == 200) {

						JSONObject adObj = new JSONObject(restclient.responseBody);
						
						// Pages are the ad total divided by pageSize, rounded up. For example, a
						// total of 120 gives ceil(120 / 50.0) = 3 pages, a total of 50 gives 1,
						// and 0 gives 0.
						if (adObj.getInt("total") > 0)
							pageForSale = (int) Math.ceil(adObj
									.getInt("total") / (double) pageSize);
						else
							pageForSale = 0;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Pages are numbered from 1. An empty or failed page adds nothing and does not
				// stop the loop.
				for (int p = 1; p <= pageForSale; p++) {

					try {

						JSONArray adsArray = null;

						JSONObject params = new JSONObject();
						params.put("rows", pageSize);
						params.put("page", "" + p);
						params.put("uuid", Utility.getUuid());
						params.put("adType", "forsale");

						adsArray = requestAdList(MailToStartInbox.this, params, siteToLoad);

						if (adsArray != null && adsArray.length() > 0) {

							// A site's header row is added only when its first page has ads; it
							// has id "0", empty attachments and the site name as its title.
							if (p == 1) {
								BeanExchangecarMailview siteheader = new BeanExchangecarMailview();
								siteheader.subject = "0";
								siteheader.attachments = new JSONArray();
								siteheader.sender = adGroup;
								siteheader.sentDate = "0";
								exchangeItems.add(siteheader);

							}

							for (int i = 0, leng = adsArray.length(); i < leng; i++) {

								JSONObject adData = adsArray.getJSONObject(i);
								BeanExchangecarMailview bcmv = new BeanExchangecarMailview();
								// The bean's fields are used as follows: subject holds the ad id,
								// body the ad URL, sender the display title, sentDate the site
								// code, and attachments the field entries that onItemSelected
								// turns into inputs.
								bcmv.subject = adData.getString("id");
								bcmv.body = adData.getString("adUrl");
								JSONArray nameArray = new JSONArray();

								JSONObject jsonObj = new JSONObject();

								String title = "";

								// A make entry is added only when make is a JSON object, so ads
								// without one get no make field, and the title begins with the
								// model.
								if (adData.has("make")
										&& JSONObject.NULL != adData
												.get("make")) {
									String makeStr = "";

									JSONObject makeObj = null;
									if (adData.get("make") instanceof JSONObject) {
										makeObj = adData.getJSONObject("make");
									}
									if (makeObj != null) {
										makeStr = makeObj.getString("name");
										jsonObj.put("name", "make");
										jsonObj.put("text", "Merkki");
										jsonObj.put("value", "" + makeStr);
										nameArray.put(jsonObj);
										title += makeStr + " ";
									}
								}
								String modelStr = "";

								if (adData.has("model")
										&& JSONObject.NULL != adData
												.get("model")) {

									JSONObject modelObj = null;
									if (adData.get("model") instanceof JSONObject) {
										modelObj = adData.getJSONObject("model");
									}										
									if (modelObj != null) {
										modelStr = modelObj.getString("name");
										
									}

								}
								// Model, year and price entries are always added, with an empty
								// string or 0 for missing data; kilometers is added only when the
								// key exists.
								jsonObj = new JSONObject();
								jsonObj.put("name", "model");
								jsonObj.put("text", "Malli");
								jsonObj.put("value", "" + modelStr);
								
								title += modelStr + " ";
								nameArray.put(jsonObj);

								if (adData.has("kilometers")) {
									int km = adData.optInt("kilometers", 0);
									jsonObj = new JSONObject();
									jsonObj.put("name", "kilometers");
									jsonObj.put("text", "Mittarilukema");
									jsonObj.put("value", km);
									nameArray.put(jsonObj);

								}
								int y = adData.optInt("year", 0);
								

								jsonObj = new JSONObject();
								jsonObj.put("name", "year");
								jsonObj.put("text", "Vuosimalli");
								jsonObj.put("value", y);
								
								// The title is "make model (year)" when the year is positive; for
								// example, make A, model B and year y give "A B (y)", and without
								// a year it is just "A B ".
								if(y>0)
									title += "(" +y+ ")";
								
								nameArray.put(jsonObj);

								int priceVal = adData.optInt("price", 0);

								jsonObj = new JSONObject();
								jsonObj.put("name", "price");
								jsonObj.put("text", "Vaihdokin arvo");
								jsonObj.put("value", priceVal);
																
								nameArray.put(jsonObj);
								
								bcmv.attachments = nameArray;
								bcmv.sender = title;
								bcmv.sentDate = siteToLoad;

								exchangeItems.add(bcmv);

							}

						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			}

			// The return value is the page count in both modes, so the load run reports the same
			// totals as the count run.
			return pageForSale;

		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			exchangeSpinnerText.setText(getResources().getString(R.string.valitsekohde));

			// The adapter is attached when the count run finds pages, even though no ads are
			// loaded yet, which enables the spinner for the next tap. Once ads are loaded, the
			// dropdown opens without a further tap.
			if (exchangeItems.size() > 0 || result.intValue() > 0) {
			
				exchangeSpinner.setAdapter(new ExchangeAdapter());
				
				exchangeSpinnerText.setTextColor(getResources().getColor(R.color.black));

				spinnerLayout.setAlpha(1);

				exchangeSpinner.setEnabled(true);

				if (exchangeItems.size() > 0
						&& exchangeSpinner != null) {

					if(!isFinishing())
						exchangeSpinner.performClick();
				}

			}
		}
	}

	/**
	 * Spinner adapter over exchangeItems. It inflates a new row for each call instead of reusing
	 * convertView, and it styles header rows differently from ad rows.
	 */
	public class ExchangeAdapter extends BaseAdapter {
		public final LayoutInflater inflater = LayoutInflater.from(MailToStartInbox.this);

		public Viewholder holder;

		@Override
		public int getCount() {
			return exchangeItems.size();
		}

		@Override
		public Object getItem(int position) {

			return exchangeItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = inflater.inflate(R.layout.layout_spinerexchagelist, null);

			holder = new Viewholder();

			holder.labelView = (TextView) v.findViewById(R.id.txtExLbl);
			holder.labelView.setTag(holder);
			holder.labelView.setText(exchangeItems.get(position).sender);

			// An empty attachments array marks a site header, which gets small bold grey text. The
			// empty click listener consumes taps on it, so the dropdown cannot select it.
			if (exchangeItems.get(position).attachments.length() == 0 ) {
							
				holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
				holder.labelView.setTextColor(getResources().getColor(R.color.graytext));
				holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);

				// Consume clicks on site header rows
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				
			} 
		 else {
				holder.labelView.setTypeface(Typeface.DEFAULT);
				holder.labelView.setTextColor(getResources().getColor(R.color.black));
				holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
			}

			return v;
		}

		public class Viewholder {
			public TextView labelView;
		}
	}

	/**
	 * Looks up a single ad by the typed ID or registration number and, if found, fills the
	 * exchange fields with its values, locked the same way as for an own ad.
	 */
	public class GetSpecificAdData extends AsyncTask<String, Void, String> {

		public android.app.Dialog progressDialog;
		public String adUrl,adTitle;
		public final String adId;
		public JSONArray nameArray;
		public String errorText;

		public GetSpecificAdData(String adId) {

			this.adId = adId;
			adTitle = "";
			errorText = "";
			nameArray = new JSONArray();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog = new android.app.Dialog(MailToStartInbox.this, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		public String doInBackground(String... params) {

			try {

				JSONObject adDetail = new JSONObject();

				// The typed text is sent as the identificationList query value, and only the first
				// ad returned is used.
				String urlStr = Url.taltanixAds + "?identificationList=" + adId;
				RestClient restclient = new RestClient(urlStr);
				String response = restclient.get(urlStr);
				JSONArray adsArray = null;

				// The reply is parsed as an array before its status code is checked, so a body
				// that is not an array throws, nothing is filled in, and the generic "no such ID"
				// message follows.
				adsArray = new JSONArray("" + response);

				if (restclient.responseCode == 200) {

					if (adsArray != null && adsArray.length() > 0) {

						adDetail = adsArray.getJSONObject(0);
					} else
						return null;

				}

				// On 401 the token is refreshed and the lookup repeated once; the retry's status
				// code then decides below whether the result is used.
				if (restclient.responseCode == 401) {

					try {

						Utility.refreshAccessToken();

					} catch (Exception e) {
						e.printStackTrace();
					}

					restclient = new RestClient(urlStr);
					
					response = restclient.get(urlStr);

					adsArray = new JSONArray("" + response);

					if (adsArray != null && adsArray.length() > 0) {

						adDetail = adsArray.getJSONObject(0);
					} 

				}
			
				if (adDetail != null && restclient.responseCode == 200) {

					if(adDetail.has("adUrl")) {							
						
						adUrl = adDetail.getString("adUrl");						
					} 
					 
					// The field entries are built the same way as in fetchAdPages, so the fields
					// made here behave like those for a chosen own ad.
					JSONArray nameArray = new JSONArray();

					JSONObject jsonObj = new JSONObject();

					String title = "";

					if (adDetail.has("make")
							&& JSONObject.NULL != adDetail
									.get("make")) {
						String makeStr = "";

						JSONObject makeObj = null;
						if (adDetail.get("make") instanceof JSONObject) {
							makeObj = adDetail.getJSONObject("make");
						}
						if (makeObj != null) {
							makeStr = makeObj.getString("name");
							jsonObj.put("name", "make");
							jsonObj.put("text", "Merkki");
							jsonObj.put("value", "" + makeStr);
							nameArray.put(jsonObj);
							title += makeStr + " ";
						}
					}
					String modelStr = "";

					if (adDetail.has("model")
							&& JSONObject.NULL != adDetail
									.get("model")) {

						JSONObject modelObj = null;
						if (adDetail.get("model") instanceof JSONObject) {
							modelObj = adDetail.getJSONObject("model");
						}	
						
						if (modelObj != null) {
							modelStr = modelObj.getString("name");
						}

					}
					jsonObj = new JSONObject();
					jsonObj.put("name", "model");
					jsonObj.put("text", "Malli");
					jsonObj.put("value", "" + modelStr);
					
					title += modelStr + " ";
					nameArray.put(jsonObj);

					if (adDetail.has("kilometers")) {
						int km = adDetail.optInt("kilometers", 0);
						jsonObj = new JSONObject();
						jsonObj.put("name", "kilometers");
						jsonObj.put("text", "Mittarilukema");
						jsonObj.put("value", km);
						nameArray.put(jsonObj);

					}
					int y = adDetail.optInt("year", 0);
					

					jsonObj = new JSONObject();
					jsonObj.put("name", "year");
					jsonObj.put("text", "Vuosimalli");
					jsonObj.put("value", y);
					
					if(y>0)
						title += "(" +y+ ")";
					
					nameArray.put(jsonObj);

					int priceVal = adDetail.optInt("price", 0);

					jsonObj = new JSONObject();
					jsonObj.put("name", "price");
					jsonObj.put("text", "Vaihdokin arvo");
					jsonObj.put("value", priceVal);
					
					nameArray.put(jsonObj);
					
					adTitle = title;
					// Storing the array in the field is what onPostExecute checks; it stays empty
					// on every path that returns null.
					this.nameArray = nameArray;

					return "ok";

				} else {
					
					if(adDetail!=null && restclient.responseCode == 404 && adDetail.has("error")) {
						
						errorText = adDetail.getString("error");
						
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// A filled array means the ad was found. It replaces the fields and sets the ID,
			// source, title and ad URL, and removes any ID highlight left by a failed send check.
			if (nameArray.length() > 0) {
				
				exchangeItemsLayout.removeAllViews();
				exchangeSpinnerText.setText(adTitle);
				exchangeAdId = adId;
				MailToStartInbox.this.adUrl = adUrl;
				exchangeSource = "Taltanix";			
				exchangeIdText.setText(""+exchangeAdId);
				dialogLayout.setBackgroundColor(getResources().getColor(R.color.white));					

				for (int i = 0; i < nameArray.length(); i++) {
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout inflaterView = (LinearLayout) inflater
							.inflate(R.layout.layout_exchangenameitemval, null);
					com.rey.material.widget.TextView nameunit = (com.rey.material.widget.TextView) inflaterView
							.findViewById(R.id.tvExcunit);
					com.rey.material.widget.TextView nameLabel = (com.rey.material.widget.TextView) inflaterView
							.findViewById(R.id.tvExcnmlabel);
					final AutoCompleteTextView nameValue = (AutoCompleteTextView) inflaterView
							.findViewById(R.id.edtExcnmval);
					final TextInputLayout inputLayout = (TextInputLayout) inflaterView
							.findViewById(R.id.txtInptLyout);

					try {
						String keyText = nameArray.getJSONObject(i).getString(
								"name");

						String labelText = nameArray.getJSONObject(i)
								.getString("text");
						String valueText = nameArray.getJSONObject(i)
								.getString("value");

						// A 0 stored for a missing value is shown as an empty, editable field.
						if ("0".equalsIgnoreCase(valueText))
							valueText = "";

						nameValue.setText(valueText);
						nameValue.setTag(keyText);
						if (!keyText.equalsIgnoreCase("price"))
							inputLayout.setHint(labelText + " "
									+ "(pakollinen)");
						else
							inputLayout.setHint(labelText + "");

						if (keyText.equalsIgnoreCase("make")) {

							nameLabel.setText("*" + labelText,
									BufferType.SPANNABLE);
							Spannable mandatorySign = (Spannable) nameLabel
									.getText();
							mandatorySign
									.setSpan(new ForegroundColorSpan(
											getResources()
													.getColor(R.color.draftred)),
											0, 1,
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							nameValue
									.setOnFocusChangeListener(new OnFocusChangeListener() {

										@Override
										public void onFocusChange(View v,
												boolean hasFocus) {

											inputLayout.setError(null);

										}
									});

						} else {
							nameLabel.setText("" + labelText);
						}

						if (keyText.equalsIgnoreCase("price")) {

							nameunit.setVisibility(View.VISIBLE);

							nameValue
									.setInputType(InputType.TYPE_CLASS_NUMBER);
							nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7)} ); //7 -> must be less than or equal to 9999999;
							nameValue.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
									
									if (s.toString().startsWith("0")) {
										
											String inStr = s.toString();
											String outStr = StringUtils.stripStart(inStr, "0");												
											nameValue.setText(outStr);
											
									}
									
								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});

						}

						if (keyText.equalsIgnoreCase("kilometers")) {

							nameunit.setVisibility(View.VISIBLE);
							nameunit.setText("km");

							// As with own ads, a kilometer value from the ad is kept as it is, and
							// the numeric input type, length limit and zero stripping apply only
							// to an empty field.
							if (valueText.isEmpty()) {

								nameValue
										.setInputType(InputType.TYPE_CLASS_NUMBER);
								nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) }); //7 -> must be less than or equal to 9999999;
								nameValue.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence s,
											int start, int before, int count) {
										
										if (s.toString().startsWith("0")) {
											
												String inStr = s.toString();
												String outStr = StringUtils.stripStart(inStr, "0");												
												nameValue.setText(outStr);
												
										}
										
									}

									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {

									}

									@Override
									public void afterTextChanged(Editable s) {
									}
								});

							}

						}

						if (keyText.equalsIgnoreCase("year")) {
							nameunit.setVisibility(View.INVISIBLE);

							nameValue
									.setInputType(InputType.TYPE_CLASS_NUMBER);
							nameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
						}

						// Values that came from the looked-up ad become read-only; only empty
						// fields can be edited.
						if (valueText.trim().length() > 0) {

							nameValue.setClickable(false);
							nameValue.setKeyListener(null);
							nameValue.setFocusable(false);
							nameValue.setFocusableInTouchMode(false);
						}
						if (i == (nameArray.length() - 1))
							nameValue.setImeOptions(EditorInfo.IME_ACTION_DONE);

						exchangeItemsLayout.addView(inflaterView);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {

				if(errorText!=null && errorText.length()>0) {
					Utility.showMessageDialog(MailToStartInbox.this,  errorText);
				} else {
					Utility.showMessageDialog(MailToStartInbox.this, getResources().getString(R.string.nosuchexchangeid));
				}
				
				// When the lookup fails, text with any character other than a digit, such as
				// "ABC-123", is kept as the exchange ID, and blank editable fields are rebuilt for
				// manual entry; an all-digit entry such as "123456" is not kept.
				if(!adId.matches("^[0-9]*$"))  {
					exchangeIdText.setText(adId);
					exchangeAdId = "" + adId;
							
					exchangeSource = "Taltanix";
					buildExchangeItemViews();
				}
			}

		}

	}
	
	/**
	 * Requests one page of ads from the listing of the given site ("NA", "NM" or "NV").
	 */
	public static JSONArray requestAdList(MailToStartInbox me, JSONObject paramObj, String sitetoLoad) throws JSONException {
		
		// Turns every key of paramObj into a query string, starting with "?" and then joining with
		// "&", in the order that keys() returns them; for example rows 50 and page "2" give
		// "?rows=50&page=2…". Values are not URL-encoded.
		Iterator<?> keys = paramObj.keys();
		String urlParams = "";
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {

				String value = "" + paramObj.get(key);
				if (urlParams.length() == 0)
					urlParams += "?";
				else
					urlParams += "&";
				urlParams += key + "=" + value;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		String urlStr = "";

		// The site code selects the listing base URL; any other code leaves the base URL empty.
		if ("NA".equalsIgnoreCase(sitetoLoad))
			urlStr = Url.taltanixAds;
		else if ("NM".equalsIgnoreCase(sitetoLoad))
			urlStr = Url.nettimotoAds;
		else if ("NV".equalsIgnoreCase(sitetoLoad))
			urlStr = Url.nettiveneAds;

		RestClient restclient = new RestClient(urlStr);
		JSONArray adsArray = null;
		String data = null;
		data = restclient.get(urlStr + urlParams);

		int code = restclient.responseCode;

		// A 200 reply is parsed as the ad array, and a 401 refreshes the token and retries once,
		// returning null if the retry throws. Any other status gives an empty array, so the caller
		// simply finds no ads on that page.
		if (code == 200) {

			adsArray = new JSONArray(data);

		} else if (code == 401) {

			try {

				Utility.refreshAccessToken();

				restclient = new RestClient(urlStr);
				data = restclient.get(urlStr + urlParams);
				adsArray = new JSONArray(data);

			} catch (Exception e) {
				e.printStackTrace();

			}

		} else {

			adsArray = new JSONArray();
		}

		return adsArray;

	}

}
