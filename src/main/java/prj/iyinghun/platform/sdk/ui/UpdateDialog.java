/*
 * Shows an update alert that cannot be cancelled, whose first button opens the given address
 * through an ACTION_VIEW Intent. Only when isForce is 0 is there a second button, which answers
 * the callback with 0 and a null result.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The update prompt shown at init. Its update button opens the download address; when the update
 * is not forced (isForce 0), "later" answers 0 and the game goes on.
 */
public class UpdateDialog {

    private final Activity activity;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(int isForce, String msg, final String url, final ICallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新").setMessage(msg).setCancelable(false);
        // This button never calls the callback, so with isForce other than 0 no button answers it.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // Any value but 0, such as 1, counts as forced and leaves out the later button.
        if (isForce == 0) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onFinished(0, null);
                }
            });
        }
        builder.show();
    }
}
