/*
 * Handles every click in the conversation screen, with the constructor's kind picking the
 * behaviour. Kind 0 builds the overflow menu, and its item ids 1 to 4 are handled by
 * ConversationDiscussionResultHandler with action 0. Kind 3 is the send button: a message with an
 * email address or a long digit run first opens a warning dialog, and any other message is sent at
 * once. The other kinds open links, go back, drive the attachment menu and pickers, or clear a
 * pending attachment. Each branch reads or changes state owned by ConversationDiscussionActivity,
 * such as inboxItem, pendingMessage and cameraImageUri.
 */
package com.taltanix.main.inbox.activitys

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

import com.taltanix.main.MyApplication
import com.taltanix.main.inbox.Utils
import com.taltanix.main.inbox.model.MessagesItem
import com.taltanix.util.Url
import com.taltanix.util.Utility
import com.garvolix.taltanix.R
import com.rey.material.widget.Button

import kotlin.jvm.internal.Ref

import unnamed.DiscussionClickListener

class ConversationDiscussionClickListener(
    private val activity: ConversationDiscussionActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val popup = PopupMenu(activity, view)
                // The menu is rebuilt on every click, so its items follow the conversation's
                // current adStatus, status and block state.
                if (activity.inboxItem!!.adStatus.equals("forsale", ignoreCase = true)) {
                    popup.menu.add(0, 1, 0, "Näytä ilmoitus")
                }

                // Id 2 is used for both the activate label and the archive label, so one handler
                // branch covers both.
                if (activity.inboxItem!!.status.equals("passive", ignoreCase = true)) {
                    popup.menu.add(0, 2, 1, "Aktivoi keskustelu")
                } else {
                    popup.menu.add(0, 2, 1, "Arkistoi keskustelu")
                }

                popup.menu.add(0, 3, 2, "Poista keskustelu")

                // Id 4 likewise covers both unblocking and blocking, depending on whether
                // otherUserId is among the values of Utils.blockUserList.
                if (Utils.blockUserList.containsValue(activity.otherUserId)) {
                    popup.menu.add(0, 4, 3, "Poista esto")
                } else {
                    popup.menu.add(0, 4, 3, "Estä viestit käyttäjältä")
                }

                popup.setOnMenuItemClickListener(ConversationDiscussionResultHandler(activity, 0))
                popup.show()
            }

            1 -> {
                // A null isVerified counts as not verified and takes the else branch. Both
                // branches log a button_clicks event before opening a browser page under the same
                // conversation path.
                if (activity.inboxItem!!.isVerified == true) {
                    val bundle = Bundle()
                    bundle.putString("content_name", "make_offer")
                    bundle.putString("content_type", "conversations")
                    bundle.putString("content_location", "smart_sales_button")
                    MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                    Utility.openUrlInBrowser(activity, Url.messagesUrl + "keskustelu/" + activity.conversationUuid + "/tee-tarjous")
                } else {
                    val bundle = Bundle()
                    bundle.putString("content_name", "suggest_smart_sales")
                    bundle.putString("content_type", "conversations")
                    bundle.putString("content_location", "smart_sales_button")
                    MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)
                    Utility.openUrlInBrowser(activity, Url.messagesUrl + "keskustelu/" + activity.conversationUuid + "/fiksut-kaupat")
                }
            }

            2 -> {
                activity.onBackPressed()
            }

            3 -> {
                // The check passes when there is typed text, or when isSendAttachment is true or
                // null. Only an explicit false with empty text does nothing.
                if (activity.editTxtmessage.text.isNotEmpty() || activity.pendingMessage.isSendAttachment != false) {
                    var linkcheck = "" + activity.editTxtmessage.text
                    // phone numbers and emails
                    val phonePattern = Regex("([a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,})|(\\b\\d{10,15}\\b)")

                    if (phonePattern.containsMatchIn(linkcheck)) {
                        // Holds the dialog body text, which is chosen below according to who owns
                        // the ad.
                        var tv2:String?= null
                        // shared with the dialog's click listeners, which dismiss it later
                        val exitdialog = Ref.ObjectRef<Dialog>()

                        val customView = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(60, 40, 60, 30)
                            setBackgroundColor(Color.WHITE)
                        }

                        val headerText = TextView(activity).apply {
                            text = "Haluatko varmasti lähettää henkilökohtaisia tietoja?"
                            textSize = 18f
                            setTypeface(typeface, Typeface.BOLD)
                            setTextColor(activity.getColor(R.color.balck_80))
                            setPadding(0, 10, 0, 10)
                        }

                        // A mutable holder for the first button's label. It is passed to
                        // ConversationShareClickListener so that listener can read which of the
                        // two labels was used.
                        val dimsKeskustelu = Ref.ObjectRef<String>().apply { element = "" }

                        // If the logged-in user's uuid equals the ad owner's uuid, ignoring case,
                        // the user sees the owner wording; any other user sees the suggestion
                        // wording.
                        if (Utility.getUuid().equals(activity.inboxItem!!.ownerUuid, ignoreCase = true)) {
                            dimsKeskustelu.element = "Varmenna ilmoitus"
                            tv2 = "Henkilökohtaisten yhteystietojen antaminen viesteissä ei ole pakollista. Huijarit voivat käyttää niitä tietojenkalasteluun.\n\nVoit käyttää Esimerkkipalvelun Fiksut kaupat -palvelua turvalliseen, kokonaan sähköiseen kaupantekoon. Aloita varmentamalla ilmoitus."
                        } else {
                            dimsKeskustelu.element = "Ehdota Fiksua kauppaa"
                            tv2 = "Henkilökohtaisten yhteystietojen antaminen viesteissä ei ole pakollista. Huijarit voivat käyttää niitä tietojenkalasteluun.\n\nVoit käyttää Esimerkkipalvelun Fiksut kaupat -palvelua turvalliseen, kokonaan sähköiseen kaupantekoon. Aloita ehdottamalla Fiksua kauppaa."
                        }

                        val bodyText = TextView(activity).apply {
                            text = tv2
                            textSize = 15f
                            setTextColor(activity.getColor(R.color.balck_80))
                            setPadding(0, 30, 0, 20)
                        }

                        // Shared styling for both Buttons: blue text and the theme's
                        // selectableItemBackground, so a touch shows ripple feedback.
                        val buttonStyle = { view: Button ->
                            view.setTextColor(Color.parseColor("#0060E0"))
                            val typedValue = TypedValue()
                            activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                            view.background = activity.getDrawable(typedValue.resourceId)
                            view.isClickable = true
                            view.isFocusable = true

                        }

                        val button1_Varmenna = Button(activity).apply {
                            text = dimsKeskustelu.element
                            buttonStyle(this)
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.END
                            }
                            // This listener receives exitdialog while the holder is still empty.
                            // The dialog is stored at the later creation step, so listeners must
                            // read the holder at click time, not at construction.
                            setOnClickListener(ConversationShareClickListener(dimsKeskustelu,activity,activity,exitdialog))
                        }

                        val button2_varmenna = Button(activity).apply {
                            text = "Lähetä viesti"
                            buttonStyle(this)
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.END
                            }
                            // The send-anyway button gets the same dialog holder as the other
                            // buttons.
                            setOnClickListener(DiscussionClickListener(2,activity,exitdialog))
                        }

                        val exitButton = TextView(activity).apply {
                            text = "Sulje"
                            setTextColor(Color.parseColor("#0060E0"))
                            val typedValue = TypedValue()
                            activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                            background = activity.getDrawable(typedValue.resourceId)
                            isClickable = true
                            isFocusable = true
                            setTypeface(typeface, Typeface.BOLD)
                            // Zero dp always converts to 0 px, so the text has no horizontal
                            // padding. The 8 dp vertical padding scales with screen density; for
                            // example, density 2.0 gives 16 px.
                            val horizontalPadding = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics
                            ).toInt()
                            val verticalPadding = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
                            ).toInt()
                            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.END
                            }
                            setOnClickListener(DismissOrOpenSettingsClickListener(exitdialog,0))
                        }

                        customView.addView(headerText)
                        customView.addView(bodyText)

                        // The first button is added only when every flag holds: the ad is for
                        // sale, the user type is seller, neither side is a dealer, the ad is not
                        // verified and the conversation is not blocked. Because these use ==
                        // false, a null flag hides the button.
                        if (activity.inboxItem!!.adStatus.equals("forsale", ignoreCase = true) && Utility.getUserType().equals("seller", ignoreCase = true) && activity.inboxItem!!.isOpponentUserDealer == false
                            && activity.inboxItem!!.isLoggedInUserDealer == false && activity.inboxItem!!.isVerified == false && activity.inboxItem!!.isConversationBlocked == false) {
                            // The button is also hidden when the conversation was deleted by the
                            // other user, that is, when deletedByUserUuid is set and equals
                            // otherUserId.
                            if (activity.inboxItem!!.deletedByUserUuid.isNullOrEmpty() || activity.otherUserId != activity.inboxItem!!.deletedByUserUuid) {
                                customView.addView(button1_Varmenna)
                            }
                        }
                        customView.addView(button2_varmenna)
                        customView.addView(exitButton)


                        // setCancelable(false) stops back presses and outside touches from closing
                        // the dialog, so it closes only through its buttons' listeners.
                        exitdialog.element = AlertDialog.Builder(activity)
                            .setView(customView)
                            .setCancelable(false)
                            .create()
                        exitdialog.element.show()

                        // This modal-shown event is logged each time the warning appears, before
                        // the user picks any button.
                        val bundle = Bundle()
                        bundle.putString("content_location", "notification_modal")
                        bundle.putString("content_name", "personal_info_detected")
                        bundle.putString("content_type", "conversations")
                        MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle)

                    } else {
                        // With no email or long digit run found, the message is sent without a
                        // dialog.
                        activity.sendMessage()
                    }
                }
            }

            4 -> {
                // The attachment menu stays locked until chatAdapter reports hasDiscussionTypes;
                // until then a toast explains that the recipient must reply first.
                if (!activity.chatAdapter.hasDiscussionTypes) {
                    Toast.makeText(activity, "Voit lähettää liitetiedoston vasta kun vastaanottaja on vastannut sinulle.", Toast.LENGTH_SHORT).show()
                } else {
                    activity.toggleFabMenu()
                }
            }

            // Kinds 5, 6 and 8 toggle the menu before launching their picker, so the menu is
            // closed again; kind 4 is what opens it.
            5 -> {
                activity.toggleFabMenu()
                activity.openGalleryPicker()
            }

            6 -> {
                activity.toggleFabMenu()
                activity.launchCameraCapture()
            }

            7 -> {
                Utility.openUrlInBrowser(activity, Url.helpUrl)
            }

            8 -> {
                activity.toggleFabMenu()
                val mimeTypes: Array<String?>? = arrayOf<String?>(
                    "text/*",
                    "text/plain",
                    "video/*",
                    "image/*",
                    "application/pdf"
                )
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                // The picked document comes back through filePickerLauncher, whose callback is
                // defined on the activity.
                activity.filePickerLauncher.launch(intent)
            }

            9 -> {
                // Replacing pendingMessage with a fresh MessagesItem removes the attachment, so a
                // later send check depends only on that new item's isSendAttachment and the typed
                // text.
                activity.llSelectedFileView.removeAllViews()
                activity.pendingMessage = MessagesItem()

                activity.llSelectedFileView.visibility = View.GONE
            }

            else -> {
                // Any kind not listed above runs the block/unblock task with the
                // "user_blocked_modal" source label.
                ConversationDiscussionActivity.MessageBlockAndUnblockTask(activity, "user_blocked_modal").execute()
            }
        }
    }
}
