/*
 * Three views of one channel. TestChannel returns itself from all three, so one object can fill
 * every role.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;

/**
 * What a channel build hands to YH_Common through its manager.Instantializer: its
 * implementations of the calls and of both report sides.
 */
public interface ChannelAPI {
    IAppStatus getIAppStatus();

    IAppStatus.Update getIAppsUpdate();

    IAppStatus.YH_Update getIAppsYH_Update();
}
