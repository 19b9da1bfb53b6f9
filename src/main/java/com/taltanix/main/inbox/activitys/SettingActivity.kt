/*
 * Shows the user's inbox notification preferences as four switches, for email and push delivery of
 * new messages and new vehicle offers, and keeps them in step with the server endpoint
 * inbox/email-notification. onCreate binds the views, hides the offer rows for dealers, shows a
 * banner when system notifications are off, and starts GetSettingListTask. That task reads the
 * flags from the server and only afterwards attaches listeners indexed 0 to 3.
 * UpdateSettingListTask sends all four current switch states in one JSON body via putJson. Both
 * tasks show a non-cancelable loading dialog while the request runs on the IO dispatcher, and they
 * dismiss it on the main thread.
 */
package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import com.taltanix.main.MyApplication
import com.taltanix.util.BaseFragmentActivity
import com.taltanix.util.RestClient
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import com.rey.material.widget.Switch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SettingActivity : BaseFragmentActivity(){

    /**
     * Registered in onCreate, before the activity starts, as activity result registration
     * requires; results go to ActivityResultHandler with action 1.
     */
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * The switch and label views are bound in onCreate, and both tasks read or write them, so
     * neither task may run before onCreate has assigned them.
     */
    lateinit var pushMessageSwitch: Switch
    lateinit var pushMessageText: TextView
    lateinit var pushVehicleOfferSwitch: Switch
    lateinit var pushVehicleOfferText: TextView
    lateinit var emailMessageSwitch: Switch
    lateinit var emailMessageText: TextView
    lateinit var emailVehicleOfferSwitch: Switch
    lateinit var emailVehicleOfferText: TextView
    lateinit var pushStatusImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        supportActionBar?.apply {
            elevation = 0f
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The user type is compared case-insensitively, and dealers get no vehicle offer rows for
        // either push or email.
        if (Utility.getUserType().equals("dealer", true)) {
            findViewById<LinearLayout>(R.id.llNotificationOffer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEmailOffer).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llNotificationOffer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llEmailOffer).visibility = View.VISIBLE
        }

        pushMessageSwitch = findViewById(R.id.swt_isAllowNewMessagePushNotification)
        pushMessageText = findViewById(R.id.tv_isAllowNewMessagePushNotification)
        pushVehicleOfferSwitch = findViewById(R.id.swt_isAllowNewVehicleOfferPushNotification)
        pushVehicleOfferText = findViewById(R.id.tv_isAllowNewVehicleOfferPushNotification)
        emailMessageSwitch = findViewById(R.id.swt_IsAllowNewMessageEmail)
        emailMessageText = findViewById(R.id.tv_IsAllowNewMessageEmail)
        emailVehicleOfferSwitch = findViewById(R.id.swt_IsAllowNewVehicleOfferEmail)
        emailVehicleOfferText = findViewById(R.id.tv_IsAllowNewVehicleOfferEmail)

        // Reads the stored address under the myemail key from default shared preferences, and a
        // missing key shows nothing after the label.
        findViewById<TextView>(R.id.tvSettingEmail).text = "S\u00e4hk\u00f6posti:\n${
            PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("myemail", "")
        }"

        pushStatusImage = findViewById(R.id.imgPushEnbleDisable)
        // With system notifications allowed, the banner is hidden behind a check icon; otherwise
        // the banner is shown with a warning icon.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            pushStatusImage.setImageResource(R.drawable.ic_setting_right)
            findViewById<LinearLayout>(R.id.llNotificationEnableDisableview).visibility = View.GONE
        } else {
            pushStatusImage.setImageResource(R.drawable.ic_exlementry)
            findViewById<LinearLayout>(R.id.llNotificationEnableDisableview).visibility =
                View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.llNotificationEnableDisableview)
            .setOnClickListener(DismissOrOpenSettingsClickListener(this, 1))

        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultHandler(this, 1)
        )

        // Listeners are attached only after this load sets the switches, so applying the server
        // values does not trigger listener callbacks.
        GetSettingListTask(this).execute()

        MyApplication.trackScreenView("InboxSettings", "InboxSettingsVC")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow simply finishes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Loads the four flags on the IO dispatcher behind a non-cancelable dialog. A non-200 status
     * or any exception yields no object, so the switches keep their layout defaults and get no listeners.
     */
    class GetSettingListTask(val activity: SettingActivity) {
        lateinit var progressDialog: Dialog

        fun execute() {
            // The dialog is created and shown on the calling thread, so execute must be called
            // from the main thread.
            progressDialog = Dialog(activity, com.rey.material.R.style.Material_App)
            progressDialog.setContentView(R.layout.transloading)
            val window = progressDialog.window!!
            window.setBackgroundDrawableResource(android.R.color.transparent)
            progressDialog.setCancelable(false)
            progressDialog.show()

            // This scope is created here and is not tied to the activity's lifecycle, so leaving
            // the screen does not cancel the request.
            CoroutineScope(Dispatchers.IO).launch {
                val obj = try {
                    val restClient = RestClient(Url.internalApiUrl + "inbox/email-notification")
                    restClient.fetchJsonObject()
                    val responseString = restClient.response
                    // Only status 200 is parsed, and a body that is not valid JSON throws and is
                    // caught below as null.
                    if (restClient.responseCode == 200) JSONObject(responseString) else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                withContext(Dispatchers.Main) {
                    // An empty object, or any missing key, leaves the matching switch at its
                    // current state.
                    if (obj != null && obj.length() > 0) {
                        if (obj.has("isAllowNewMessageEmail")) activity.emailMessageSwitch.isChecked =
                            obj.getBoolean("isAllowNewMessageEmail")
                        if (obj.has("isAllowNewVehicleOfferEmail")) activity.emailVehicleOfferSwitch.isChecked =
                            obj.getBoolean("isAllowNewVehicleOfferEmail")
                        if (obj.has("isAllowNewMessagePushNotification")) activity.pushMessageSwitch.isChecked =
                            obj.getBoolean("isAllowNewMessagePushNotification")
                        if (obj.has("isAllowNewVehicleOfferPushNotification")) activity.pushVehicleOfferSwitch.isChecked =
                            obj.getBoolean("isAllowNewVehicleOfferPushNotification")
                    }

                    progressDialog.dismiss()
                    // A parsed object, even an empty one, still gets listeners; only a null result
                    // returns here after dismissing the dialog.
                    if (obj == null) return@withContext
                    // Each index pairs a switch with its label: 0 is message email, 1 is offer
                    // email, 2 is message push and 3 is offer push, and every listener receives
                    // this task rather than the activity.
                    activity.emailMessageSwitch.setOnCheckedChangeListener(
                        NotificationSwitchListener(this@GetSettingListTask, 0))
                    activity.emailMessageText.setOnClickListener(SettingToggleListener(this@GetSettingListTask, 0))
                    activity.emailVehicleOfferSwitch.setOnCheckedChangeListener(
                        NotificationSwitchListener(this@GetSettingListTask, 1))
                    activity.emailVehicleOfferText.setOnClickListener(SettingToggleListener(this@GetSettingListTask, 1))
                    activity.pushMessageSwitch.setOnCheckedChangeListener(
                        NotificationSwitchListener(this@GetSettingListTask, 2))
                    activity.pushMessageText.setOnClickListener(SettingToggleListener(this@GetSettingListTask, 2))
                    activity.pushVehicleOfferSwitch.setOnCheckedChangeListener(
                        NotificationSwitchListener(this@GetSettingListTask, 3))
                    activity.pushVehicleOfferText.setOnClickListener(SettingToggleListener(this@GetSettingListTask, 3))
                }
            }
        }
    }

    /**
     * Sends the state of all four switches in one request; afterwards only the dialog is
     * dismissed, and the switches keep the values the user set whatever the outcome.
     */
    class UpdateSettingListTask(val activity: SettingActivity) {
        lateinit var progressDialog: Dialog

        fun execute() {
            progressDialog = Dialog(activity, com.rey.material.R.style.Material_App)
            progressDialog.setContentView(R.layout.transloading)
            val window = progressDialog.window!!
            window.setBackgroundDrawableResource(android.R.color.transparent)
            progressDialog.setCancelable(false)
            progressDialog.show()

            CoroutineScope(Dispatchers.IO).launch {
                val obj = try {
                    val apiUrl = "${Url.internalApiUrl}inbox/email-notification"
                    val restClient = RestClient(apiUrl)
                    // The body always carries all four flags as the switches show them at this
                    // moment, so a single toggle sends the full set.
                    val body = JSONObject()
                        .put("isAllowNewMessageEmail", activity.emailMessageSwitch.isChecked)
                        .put("isAllowNewVehicleOfferEmail", activity.emailVehicleOfferSwitch.isChecked)
                        .put("isAllowNewMessagePushNotification", activity.pushMessageSwitch.isChecked)
                        .put("isAllowNewVehicleOfferPushNotification", activity.pushVehicleOfferSwitch.isChecked)

                    restClient.putJson(apiUrl, body)
                    val responseString = restClient.response
                    // A non-200 status or an exception yields an empty object rather than null.
                    if (restClient.responseCode == 200) JSONObject(responseString) else JSONObject()
                } catch (e: Exception) {
                    e.printStackTrace()
                    JSONObject()
                }

                withContext(Dispatchers.Main) {
                    // Errors were caught above, so the dialog is dismissed in every case.
                    progressDialog.dismiss()
                }
            }
        }
    }
}
