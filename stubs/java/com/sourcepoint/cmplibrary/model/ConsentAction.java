// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): a user's action on a
// consent message. The stand-in shows no message, so none is ever made.
package com.sourcepoint.cmplibrary.model;

public interface ConsentAction {
}
