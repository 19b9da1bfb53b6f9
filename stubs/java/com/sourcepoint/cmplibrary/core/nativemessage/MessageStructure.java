// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): a native consent
// message. The stand-in shows no message, so none is ever made.
package com.sourcepoint.cmplibrary.core.nativemessage;

public final class MessageStructure {

    private MessageStructure() {
    }
}
