package prj.iyinghun.platform.sdk;

import android.content.DialogInterface;

/**
 * The "exit game" button: sends 27 with a null result to the waiting callback.
 */
final class YH_Platform$3$2 implements DialogInterface.OnClickListener {
    private YH_Platform$3 owner;

    YH_Platform$3$2(YH_Platform$3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.callback.onFinished(27, null);
    }
}
