// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the controller of a
// native consent message. The stand-in shows no message, so none is ever made.
package com.sourcepoint.cmplibrary;

public interface NativeMessageController {
}
