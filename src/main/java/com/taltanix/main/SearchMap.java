/*
 * Geocodes an address passed in the launching intent and shows the result on a Google map, either
 * as a titled marker or as a shaded 200 m circle, then offers a route button that opens a
 * directions URL. onCreate reads the extras and requests the map. onMapReady starts LookupTask
 * when the network is up. LookupTask geocodes off the UI thread through GPSLocationListener, then
 * draws the destination. Inner classes share the activity's fields. Route origins come from the
 * static Utility.pendingFavLat/pendingFavLng when both are set.
 */
package com.taltanix.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltanix.util.GPSTracker;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.LocationChangeListener;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SearchMap extends AppCompatActivity implements OnClickListener,
		LocationChangeListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	/**
	 * Written by GPSLocationListener on the background thread; they keep their previous value
	 * (initially 0.0) when geocoding finds nothing.
	 */
	public double longitude;
	public double latitude;
	public GoogleMap googleMap;
	/**
	 * Copied from latitude/longitude in doInBackground; a zero in either one makes onPostExecute
	 * substitute a fixed fallback point.
	 */
	public double destLat, destLng;
	public boolean usingWebView = false;
	public String routeUrl;
	public ImageButton backText;
	public GPSTracker gpsTracker;
	public String originLat;
	public String originLng;
	public LookupTask lookupTask = null;
	public String address = "";
	/**
	 * Only "N" (marker) and "Y" (circle), compared case-insensitively, cause anything to be drawn;
	 * any other value leaves the map empty.
	 */
	public String circleMode = "N";
	public String placeName = "";
	public String originLatText;
	public String originLngText;
	public ImageView routeButton;
	public WebView webView;
	public static final int DEFAULT_FLAG = 0;
	public RelativeLayout webViewLayout;
	public RelativeLayout mapLayout;
	/**
	 * Stays null until a lookup finishes; onResume uses this to choose between redrawing and
	 * starting a new lookup.
	 */
	public LatLng destination = null;
	public String routeOrigin = "";
	public String destinationCoords = "";
	public View internetView;

	public ProgressView progressBar;
	public RelativeLayout contentLayout;

	// Activity result launcher for GPS settings
	public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new SettingsResultCallback()
	);

	/**
	 * Stops the tracker on the first reported change; the location fix itself is not read here.
	 */
	@Override
	public void onLocationChanged() {
		 if (gpsTracker != null) {
             gpsTracker.stopLocationUpdates();
         }
	}

	/**
	 * Started only from onMapReady. It is cancelled in onPause and onDestroy, so a cancelled task
	 * never reaches onPostExecute.
	 */
	public class LookupTask extends AsyncTask<Void, Void, String> {

		public void onPreExecute() {
		}

		@Override
		public String doInBackground(Void... params) {

			// Any failure is only printed, so the code below still runs with whatever coordinates
			// the fields already hold.
			GPSLocationListener lis = new GPSLocationListener();

			try {
				lis.geocodeAddress(SearchMap.this.address);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The values go through a string and are parsed back, so destLat ends equal to
			// latitude; for example 0.0 becomes "0.0" and then 0.0 again.
			SearchMap.this.originLatText = SearchMap.this.latitude + "";
			SearchMap.this.originLngText = SearchMap.this.longitude + "";
			SearchMap.this.destLat = Double.parseDouble(SearchMap.this.originLatText);
			SearchMap.this.destLng = Double
					.parseDouble(SearchMap.this.originLngText);

			return "done";
		}

		public void onPostExecute(String res) {
			// Either coordinate being exactly zero, including an unsuccessful lookup that left
			// both at 0.0, triggers the fallback point below.
			if (destLat == 0 || destLng == 0) {
				if (lookupTask != null) {
					lookupTask.cancel(true);
					lookupTask = null;
				}
				destLat = 60.1665856;
				destLng = 24.9435553;
			}

			destination = new LatLng(destLat, destLng);
			destinationCoords = destination.latitude + "," + destination.longitude;
			Objects.toString(destination);
			// Both branches need the map from onMapReady. They hide the progress overlay and then
			// prepare a route origin.
			if (circleMode.equalsIgnoreCase("N") && googleMap != null) {
				showMapMarker();

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							contentLayout.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				checkGpsAndRoute();
			}

			// Circle mode zooms to level 15, closer than the marker's 13, and clears any earlier
			// marker or circle first.
			if (circleMode.equalsIgnoreCase("Y") && googleMap != null) {
				CircleOptions options = new CircleOptions()
					            .center(destination)
					            .radius(200.0)
					            .fillColor(0x60ED4C4C)
					            .strokeColor(Color.TRANSPARENT)
					            .strokeWidth(1);

				        googleMap.clear();
						googleMap.addCircle(options);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 15));

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									contentLayout.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				checkGpsAndRoute();
			}
		}

		/**
		 * With saved coordinates it builds routeUrl at once. Otherwise it creates a GPSTracker
		 * that reports to this activity. If no location provider is enabled, it asks the user to
		 * open the location settings.
		 */
		public void checkGpsAndRoute() {
			String originLatStr = Utility.pendingFavLat;
			if (originLatStr != null && Utility.pendingFavLng != null) {
				// Use saved coordinates directly
				routeOrigin = Utility.pendingFavLat.toString() + "," + Utility.pendingFavLng.toString();
				routeUrl = "https://maps.google.com/maps?hl=fi&saddr=" + routeOrigin + "&daddr=" + destinationCoords;
			} else {
						routeOrigin = "";
						// The tracker created here replaces any earlier one, and onLocationChanged
						// or onDestroy stops it.
						gpsTracker = new GPSTracker(SearchMap.this, SearchMap.this);
						if (!gpsTracker.checkProviders()) {
							Dialog.Builder builder = Utility.createSimpleDialogBuilder();
							builder.contentView(R.layout.delete_alert_dialog);
							final Dialog dialog = builder.build(SearchMap.this);

							TextView titileName = ((TextView) dialog
									.findViewById(R.id.title_name));
							titileName.setText(getString(R.string.suggest_link_gps));

							final Button yesBtn = ((Button) dialog.findViewById(R.id.iv_ok));
							yesBtn.setText(getString(R.string.ok));
							yesBtn.setVisibility(View.GONE);

							final Button noBtn = ((Button) dialog
									.findViewById(R.id.iv_cancel));
							noBtn.setText(getString(R.string.do_not_allow));
							noBtn.setVisibility(View.GONE);

							dialog.positiveAction(getString(R.string.ok));
							// The layout's own buttons are hidden, but the dialog actions forward
							// to them through performClick, so the listeners below hold the real
							// behaviour.
							dialog.positiveActionClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									yesBtn.performClick();
								}
							});

							dialog.negativeAction(getString(R.string.do_not_allow));
							dialog.negativeActionClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									noBtn.performClick();
								}

							});

							yesBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The result is handled by SettingsResultCallback, which
									// ignores it; nothing re-checks the providers on return.
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									settingsLauncher.launch(intent);
								}
							});

							noBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							dialog.setOnDismissListener(new DialogInterface
									.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
										dialog.dismiss();

										}
									});

							dialog.show();
					   }
				}
      }

		}

	public class GPSLocationListener {
		/**
		 * Asks the geocoder for at most one match and stores the first hit in the activity's
		 * latitude/longitude. Null, empty or IOException results leave both fields unchanged.
		 */
		public void geocodeAddress(String getAddress) {
			try {
				Geocoder selected_place_geocoder = new Geocoder(SearchMap.this, Locale.getDefault());
				List<Address> address;

				try {
					address = selected_place_geocoder.getFromLocationName(getAddress, 1);
					if (address != null && address.size() > 0) {

						Address location = address.get(0);
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				} catch (IOException e) {
					e.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_from_left,R.anim.push_out_to_left);
	}

	/**
	 * Replaces everything on the map with a single marker titled placeName with the address as
	 * snippet, and opens its info window. Any exception, such as a null map, is swallowed.
	 */
	public void showMapMarker() {
		try {
			googleMap.clear();
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(destination).title(placeName).snippet(address));
			marker.showInfoWindow();
			if (destination != null) {
				googleMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(destination, 13));
			}
		} catch (Exception e) {
			e.toString();
		}

	}

	@Override
	public void onClick(View v) {
		// Routing the back button through the dispatcher lets the callback registered in onCreate
		// handle both it and the system back gesture.
		if (v.getId() == R.id.back) {
			// Handle back button click using OnBackPressedDispatcher
			getOnBackPressedDispatcher().onBackPressed();
		} else if (v.getId() != R.id.btnmap_view && v.getId() == R.id.btnroute_view) {
			// Check for location permissions before using GPS
			if (!CheckPermission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Request permissions if not granted
				ActivityCompat.requestPermissions(SearchMap.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						707);
				return;
			} else {
				// Check if GPS is enabled
				gpsTracker = new GPSTracker(SearchMap.this, SearchMap.this);
				// A fresh tracker is built on each tap; when providers are off the route is
				// abandoned until the user taps again.
				if (!gpsTracker.checkProviders()) {
					// Show dialog to enable GPS
					AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(this);
					gpsBuilder.setTitle("GPS Settings");
					gpsBuilder.setMessage("GPS is not enabled. Do you want to go to settings to enable it?");
					gpsBuilder.setPositiveButton("Settings", new GpsSettingsClickListener(this));
					gpsBuilder.setNegativeButton("Cancel", new CancelClickListener(0));
					gpsBuilder.show();
					return;
				}
			}

			// Try Google Maps app first using saved location
			String originLatStr = Utility.pendingFavLat;
			if (originLatStr != null && Utility.pendingFavLng != null) {
				// Use saved coordinates directly
				originLat = Utility.pendingFavLat + "";
				originLng = Utility.pendingFavLng + "";
				routeOrigin = originLat + "," + originLng;
				routeUrl = "https://maps.google.com/maps?hl=fi&saddr=" + routeOrigin + "&daddr=" + destinationCoords;
			} else {
				// No saved location found, use default fallback
				routeOrigin = "0,0";
				routeUrl = "https://maps.google.com/maps?hl=fi&saddr=" + routeOrigin + "&daddr=" + destinationCoords;
			}
			try {
				Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));
				// Targeting the Maps activity explicitly makes resolveActivity return null when
				// that app is absent, which throws into the WebView fallback.
				navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				if (navigation.resolveActivity(getPackageManager()) != null) {
					startActivity(navigation);
				} else {
					throw new Exception("Google Maps app not found");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback to WebView
				usingWebView = true;
			}
			if (usingWebView) {
				webView = findViewById(R.id.mainWebView);
				runOnUiThread(new Runnable() {
					public void run() {
						if (SearchMap.this.webView != null) {
							WebSettings settings = webView.getSettings();
							// JavaScript is enabled for the maps page, and the plain WebViewClient
							// keeps link navigation inside this view rather than an external
							// browser.
							settings.setJavaScriptEnabled(true);
							webView.setWebViewClient(new WebViewClient());
							webView.loadUrl(routeUrl);
							webViewLayout.setVisibility(View.VISIBLE);
							mapLayout.setVisibility(View.GONE);
							routeButton.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}




	/**
	 * Reads the extras and wires the views. It shows the progress overlay, which stays until a
	 * lookup draws or onMapReady finds no network, and then requests the map asynchronously.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap_activity);
		
		// Handle back button using OnBackPressedCallback
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// While the in-app route page is open, back returns to the map instead of closing
				// the activity.
				if (webViewLayout.getVisibility() == View.VISIBLE) {
					webViewLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);
					routeButton.setVisibility(View.VISIBLE);
				} else {
					SearchMap.this.overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
					finish();
				}
			}
		});
		
		originLat = "";
		originLng = "";
		Intent intentDeatil = getIntent();
		address = intentDeatil.getStringExtra("mapAddress");
		String compType = intentDeatil.getStringExtra("mapctype");
		placeName = intentDeatil.getStringExtra("mapcname");
		// Read with get() and cast, so the extra must hold a String.
		circleMode = (String) intentDeatil.getExtras().get("mapcircle");
		if (Utility.pendingFavLat != null && Utility.pendingFavLng != null) {
			routeOrigin = Utility.pendingFavLat.toString() + "," + Utility.pendingFavLng.toString();
		}

		internetView = findViewById(R.id.internet);
		progressBar = (ProgressView) findViewById(R.id.myprogressbar);
		contentLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		TextView mapView1 = (TextView) findViewById(R.id.btnmap_view);
		mapView1.setOnClickListener(this);
		routeButton = (ImageView) findViewById(R.id.btnroute_view);
		routeButton.setOnClickListener(this);
		mapLayout = (RelativeLayout) findViewById(R.id.map_view);
		webViewLayout = (RelativeLayout) findViewById(R.id.web_view);
		webViewLayout.setVisibility(View.GONE);
		mapLayout.setVisibility(View.VISIBLE);
		backText = (ImageButton) findViewById(R.id.back);
		backText.setOnClickListener(this);
		backText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);

		// Initialize MapView using SupportMapFragment
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
			.findFragmentById(R.id.myMapViewMainSlider);
		// The fragment calls onMapReady later on the UI thread; LookupTask only starts from there.
		mapFragment.getMapAsync(this);
	}


	/**
	 * Cancels the lookup, releases the WebView, clears the view references and stops any running
	 * GPS tracker.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lookupTask != null) {
			lookupTask.cancel(true);
			lookupTask = null;
		}
		if(webView != null){
			webView.destroy();
		}
		System.gc();
		internetView = null;
		routeOrigin = null;
		progressBar = null;
		contentLayout = null;
		 if (gpsTracker != null) {
             gpsTracker.stopLocationUpdates();
         }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels the lookup. onResume restarts it while no destination has
		// been computed, and otherwise redraws from the existing destination.
		if (lookupTask != null) {
			lookupTask.cancel(true);
			lookupTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With a known destination the map is redrawn without a new lookup. Otherwise, if the map
		// is ready and no task runs, onMapReady is called again, restarting the lookup or
		// re-checking the network.
		if (destination != null) {
			if (circleMode.equalsIgnoreCase("N") && googleMap != null) {
				showMapMarker();
				contentLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			
			if (circleMode.equalsIgnoreCase("Y") && googleMap != null) {
				CircleOptions options = new CircleOptions()
					            .center(destination)
					            .radius(200.0)
					            .fillColor(0x60ED4C4C)
					            .strokeColor(Color.TRANSPARENT)
					            .strokeWidth(1);

				        googleMap.clear();
						googleMap.addCircle(options);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 15));
						contentLayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
			}
		} else if (googleMap != null && lookupTask == null) {
			onMapReady(googleMap);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Count started activities
		Utility.pendingRequestCount++;
		// While this activity is started, Utility.isEnabled is held false.
		if (Utility.isEnabled) {
			Utility.isEnabled = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flag when no started activity is left
		Utility.pendingRequestCount--;
		// For example, with two started activities the count drops from 2 to 1 and the flag stays
		// false; the last stop reaches 0 and sets it true.
		if (Utility.pendingRequestCount == 0 && !Utility.isEnabled) {
			Utility.isEnabled = true;
		}
		
	}

	@Override
	public void onMapReady(@NonNull GoogleMap googleMap) {
		this.googleMap = googleMap;

		// Check internet and start lookup if available
		if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
			// Runs on the shared thread pool so geocoding does not block other AsyncTasks or the
			// UI thread.
			lookupTask = new LookupTask();
			lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Offline, no lookup runs and destination stays null, so the next onResume calls this
			// method again.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						internetView.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		googleMap.setOnMarkerClickListener(this);
	}

	/**
	 * Returning false keeps the map's default marker behaviour of centring the camera and opening
	 * the info window.
	 */
	@Override
	public boolean onMarkerClick(@NonNull Marker marker) {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 707) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// if denied, then check if it wasn't permanent (checkbox)
				if (!shouldShowRequestPermissionRationale(permissions[0])) {
					// Reached when a denial comes with no rationale to show, such as after the
					// user chose not to be asked again; a plain denial gets a toast. A grant does
					// nothing here, so the user must tap the route button again.
					CheckPermission.showPermissionDialog(SearchMap.this, permissions);
				} else {
					Toast.makeText(SearchMap.this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
				}
			}
		}
	}


}
