// Stand-in for the Oneway ad SDK (mobi.oneway.export): only the members this app calls.
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public interface OWRewardedAdListener {
    void onAdReady();
    void onAdShow(String placementId);
    void onAdClose(String placementId, OnewayAdCloseType type);
    void onAdFinish(String placementId, OnewayAdCloseType type, String rewards);
    void onAdClick(String placementId);
    void onSdkError(OnewaySdkError error, String message);
}
