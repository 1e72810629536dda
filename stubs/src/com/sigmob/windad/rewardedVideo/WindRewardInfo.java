// Stand-in for the Sigmob ad SDK (com.sigmob.windad): only used as a callback parameter type.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
}
