/*
 * Converts a stored error row into the request body sent by ErrorPublisher, copying fields one to
 * one under the API's names.
 */
package com.welredor.android.internal.errorreporting

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

/**
 * The stack trace is split into lines, so "a\nb" becomes ["a", "b"]; a null trace stays null.
 */
internal fun ErrorEntity.toErrorReportBody(): ErrorReportBody =
    ErrorReportBody(
        platform = platform,
        welredorSdkVersion = sdkVersion,
        welredorRuntimeVersion = qlRuntimeVersion,
        welredorWebVersion = welredorJavascriptVersion,
        timestamp = timeStamp,
        welredorUserId = userId,
        errorMessage = errorMessage,
        stackTrace = stackTrace?.split("\n"),
        additionalDetail = additionDetails,
        hostApp = hostApp,
        device = device
    )
