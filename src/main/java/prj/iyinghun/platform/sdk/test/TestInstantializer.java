/*
 * Gives the channel loader a fresh TestChannel as its ChannelAPI on every instantialize call.
 */
package prj.iyinghun.platform.sdk.test;

import prj.iyinghun.platform.sdk.manager.ChannelAPI;

/**
 * The mother package's channel, loaded by YH_Common.loadChannel when the build has no
 * manager.Instantializer of a channel.
 */
public class TestInstantializer {

    public static ChannelAPI instantialize() {
        return new TestChannel();
    }
}
