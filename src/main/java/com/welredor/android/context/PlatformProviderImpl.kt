/*
 * Decides once, at construction, which Platform the device is, from the build manufacturer and
 * model strings, an Amazon Fire TV system feature and the current UI mode type.
 */
package com.welredor.android.context

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

internal class PlatformProviderImpl(
    val context: Context
) : PlatformProvider {
    override val platform: Platform = run {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        // Branch order matters: the Fire TV tests run before the KF tablet test and the television
        // mode test, so an Amazon AFT device in TV mode still reports FIRE_TV.
        when {
            (manufacturer.contains("Amazon") && model.contains("AFT")) ||
                context.packageManager.hasSystemFeature("amazon.hardware.fire_tv") -> {
                Platform.FIRE_TV
            }
            (manufacturer.contains("Amazon") && model.contains("KF")) -> Platform.FIRE
            uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> Platform.ANDROID_TV
            else -> Platform.ANDROID
        }
    }
}
