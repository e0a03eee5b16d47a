/*
 * Builds a notice alert that cannot be cancelled, from the fields set before show(). Type 0 hands
 * the stored payload back to the listener with code 0 when its button is pressed. Every other type
 * gets a button that finishes the Activity and never reaches the listener.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The notice shown at init. Type 0 lets the player in: closing it answers the listener with 0 and
 * the payload. Type 1 (forced) keeps the game out: its only button leaves the game.
 */
public class NoticeDialog {

    private final Activity activity;
    private final int dialogType;
    private String message;
    private ICallback listener;
    private JSONObject payload;

    public NoticeDialog(Activity activity, int dialogType) {
        this.activity = activity;
        this.dialogType = dialogType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCallback(ICallback listener, JSONObject payload) {
        this.listener = listener;
        this.payload = payload;
    }

    public void show() {
        // The message is read when show() runs and the listener and payload when the button is
        // clicked, so setMessage and setCallback must come first. With cancelling off, the button
        // is the only way to close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("公告").setMessage(message).setCancelable(false);
        if (dialogType == 0) {
            builder.setPositiveButton("进入游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onFinished(0, payload);
                }
            });
        } else {
            builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        }
        builder.show();
    }
}
