package prj.iyinghun.platform.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Runs on the main thread and shows the exit confirmation dialog.
 */
final class YH_Platform$3 implements Runnable {
    private YH_Platform platform;
    private Activity activity;
    final ICallback callback;

    YH_Platform$3(YH_Platform platform, Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the positive button reports back. "Continue", or dismissing with back, closes the
        // dialog without calling the callback.
        new AlertDialog.Builder(this.activity).setTitle("系统提示").setMessage("请确认是否要退出游戏！").setPositiveButton("退出游戏", new YH_Platform$3$2(this)).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
            private YH_Platform$3 owner;

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
