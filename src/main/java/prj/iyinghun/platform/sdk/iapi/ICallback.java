/*
 * Callers must check result for null before reading it, since TestChannel's exit answers with
 * null.
 */
package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * Answers a call with a result code and its data, which may be null. The codes are listed in the
 * README.
 */
public interface ICallback {
    void onFinished(int code, JSONObject result);
}
