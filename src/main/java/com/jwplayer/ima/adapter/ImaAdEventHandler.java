/*
 * Turns IMA DAI ad events into player ad events through the AdEventReporter send methods.
 * handleAdEvent is the single entry point: it stores the latest content progress and dispatches on
 * the event type. The playing flag decides whether progress ticks are sent. The clickedThrough
 * flag decides whether pause and resume report a click-through reason. getAdPositionName
 * classifies a pod as pre, mid or post from its offset and the stored progress.
 */
package com.jwplayer.ima.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.ima.AdEventReporter;
import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayReason;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.adevents.AdEventSender;

import java.util.Locale;
import java.util.Map;

public class ImaAdEventHandler extends AdEventReporter {
    public final String adPositionKey = "adposition";
    /**
     * Cleared on PAUSED and set on RESUMED; while false, AD_PROGRESS sends no time updates. The
     * controller also sets it on lifecycle pause and resume.
     */
    public boolean playing = true;

    /**
     * Set by CLICKED and cleared only by the next RESUMED, so the pause after a click and the
     * resume after it both report CLICK_THROUGH.
     */
    public boolean clickedThrough;

    public ImaAdEventHandler(AdEventSender context) {
        super(context);
        this.clickedThrough = false;
        this.adTag = "";
    }

    @NonNull
    @Override
    public final String buildAdPayload(@Nullable Ad adData, Map<String, String> adPosition) {
        // The client is set before delegating so that every payload built here is tagged as DAI.
        this.client = "IMA_DAI";
        return super.buildAdPayload(adData, adPosition);
    }

    /**
     * Reads videoProgress, so it depends on handleAdEvent having stored progress first.
     */
    @Override
    public final String getAdPositionName(AdPodInfo adPodInfo) {
        double timeOffset = adPodInfo.getTimeOffset();
        if (timeOffset == 0) {
            return AdPosition.PRE.toString().toLowerCase(Locale.US);
        } else if (timeOffset + adPodInfo.getMaxDuration() >= (double) this.videoProgress.getDurationMs() / 1000 || timeOffset == -1) {
            return AdPosition.POST.toString().toLowerCase(Locale.US);
        } else {
            return AdPosition.MID.toString().toLowerCase(Locale.US);
        }
    }

    public void handleAdEvent(@NonNull AdEvent adEvent, @NonNull VideoProgressUpdate videoProgress, @NonNull StreamManager streamManager, Map<String, String> adPosition) {
        com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType type = adEvent.getType();
        final Ad adData = adEvent.getAd();

        // Progress is kept so that getAdPositionName, reached through the reporter, can compare
        // pod timing against the content duration.
        this.videoProgress = videoProgress;

        switch (type) {
            case STARTED:
                sendAdStarted(adData);
                // A start also counts as play, so listeners that track only play see the ad begin.
                sendAdPlay(adData, PlayReason.EXTERNAL);
                return;
            case COMPLETED:
                sendAdComplete(adData);
                return;
            case RESUMED:
                playing = true;

                PlayReason playReason = PlayReason.EXTERNAL;
                if (clickedThrough) {
                    playReason = PlayReason.CLICK_THROUGH;
                    clickedThrough = false;
                }
                sendAdPlay(adData, playReason);
                return;
            case PAUSED:
                PauseReason pauseReason = PauseReason.EXTERNAL;
                // The flag is not cleared here, because the following RESUMED must still report
                // the click-through.
                if (clickedThrough) {
                    pauseReason = PauseReason.CLICK_THROUGH;
                }
                playing = false;
                sendAdPause(adData, pauseReason);
                return;
            case AD_PROGRESS:
                // streamManager is used only for progress, and only while the ad is playing.
                if (playing) {
                    AdProgressInfo adProgressInfo = streamManager.getAdProgressInfo();
                    sendAdTime(adProgressInfo.getCurrentTime(), adProgressInfo.getDuration());
                }
                return;
            // Event types not listed here fall through the switch and are not reported.
            case CLICKED:
                clickedThrough = true;
                sendAdClick(adData);
                return;
            case SKIPPED:
                sendAdSkipped(adData);
                return;
            case AD_BREAK_STARTED:
                sendAdBreakStart(adData, adPosition);
                return;
            case AD_BREAK_ENDED:
                sendAdBreakEnd(adData, adPosition);
                return;
        }
    }
}
