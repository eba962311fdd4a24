/*
 * Loads a single group of pre-roll ads for an ExoPlayer ads media source and reports their
 * lifecycle to the upload-log service, the ad system and an AdsLoaderCallback. The caller lists
 * ads with addPreAd, sets the total with setBeforeAdDuration and the last ad with
 * setLastBeforeInfo, and only then does start build the AdPlaybackState from that list. Player
 * callbacks (timeline, state, discontinuity) all run through updateNewTvAdStatus, which tracks
 * whether an ad plays, which group and ad index, and marks finished ads played. A handler on the
 * same looper ticks every 500 ms with the remaining pre-roll time and fires delayed buffering
 * timeouts for ads and content.
 */
package tv.pelbevex.icntvplayersdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;

import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

/**
 * Both the ads loader that publishes AdPlaybackState to the listener given to start, and a Player
 * listener whose callbacks keep that state in step with what the player is actually playing.
 */
final class NewTVLiveAdsLoader
    implements com.google.android.exoplayer2.Player.EventListener, AdsLoader {
  private static final boolean DEBUG = true;
  private static final String TAG = "NewTVLiveAdsLoader";
  /**
   * Immutable ad state; every with* call returns a new instance that must be assigned back here
   * and then published through updateAdPlaybackState.
   */
  private AdPlaybackState adPlaybackState;
  private EventListener eventListener;
  private Player player;

  /**
   * Scratch period reused by onTimelineChanged on every call.
   */
  private final Timeline.Period period = new Timeline.Period();
  /**
   * Last content duration pushed into the ad state; while it is TIME_UNSET nothing has been
   * pushed, and the state is only rebuilt when a known duration differs from it.
   */
  private long mContentDurationUs = C.TIME_UNSET;
  /**
   * Ad group the player is in, or C.INDEX_UNSET (-1) while content plays;
   * getCurrentMediaSourceType and skipCurrentAd depend on it.
   */
  private int currentGroupIndex = -1;
  /**
   * Group that was left at the last group change; 0 means the pre-roll group just ended, which
   * drives the final N2 log and onCompletion(0).
   */
  private int lastGroupIndex;
  /**
   * Index of the playing ad inside its group, or C.INDEX_UNSET during content; the handler sums
   * the play times of all ads before this index.
   */
  private int currentAdIndexInAdGroup;
  private AdsLoaderHandler mHandler = new AdsLoaderHandler();
  private AdsInfo mAdsInfo = new AdsInfo();
  AdsLoaderCallback mAdsLoaderCallback;

  /**
   * Value of player.isPlayingAd() at the previous update, compared with the new value to detect
   * ad/content switches.
   */
  private boolean playingAd;
  /**
   * Set on the first STATE_READY after start; the status tick is only restarted on switches once
   * this is true.
   */
  private boolean firstLoadingFinish;
  /**
   * Makes the first-content work (last-ad reporting, content timeout) run once.
   */
  private boolean firstPlayingContent;
  /**
   * Set when content first appears while pre-ads are listed, and consumed by the next
   * onPositionDiscontinuity.
   */
  private boolean reportLastPreAd;  // 是否报告预贴片系统的最后一个贴片
  /**
   * Set when the pre-roll ends before the player is ready, so the next STATE_READY sends
   * onPrepared(1) instead.
   */
  private boolean shouldCheckContentPrepareStatus; // 是否需要检测内容的播放状态

  /**
   * Delay before CHECK_CONTENT_LOADING_STATUS, read each time the check is scheduled.
   */
  int CONTENT_TIMEOUT_MS = 10000;
  /**
   * Delay before CHECK_AD_LOADING_STATUS, read each time the check is scheduled.
   */
  int AD_TMEOUT_MS = 10000;

  private boolean mHasReady;
  /**
   * Wall-clock time of setBeforeAdDuration; the first STATE_READY subtracts it to give the first
   * ad's load time.
   */
  private long mADStartTime;
  /**
   * Once true, later start calls attach the listener but skip building ad state.
   */
  private boolean released;
  private Object adsId;

  /**
   * Both content ids are attached to every upload-log call.
   */
  private String mSeriesContentID = "";
  private String mProgramContentID = "";

  /**
   * Copies the series and program ids once; later changes to the player info are not seen.
   */
  NewTVLiveAdsLoader(NewTVPlayerInfo newTVPlayerInfo) {
    mSeriesContentID = newTVPlayerInfo.getSeriesContentID();
    mProgramContentID = newTVPlayerInfo.getProgramContentID();
    Log.i(TAG, "mSeriesContentID=" + mSeriesContentID + " mProgramContentID="
        + mProgramContentID);
  }

  /**
   * Content types are ignored; ad URIs are taken as given.
   */
  @Override
  public void setSupportedContentTypes(int... contentTypes) {
  }

  /**
   * Must be set before start, which dereferences it and checks its looper.
   */
  @Override public void setPlayer(@Nullable Player player) {
    this.player = player;
  }

  @Override public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
      AdViewProvider adViewProvider, EventListener eventListener) {
    // Player callbacks must arrive on the main thread, the same thread that mutates every field
    // here and that the handler messages run on.
    Assertions.checkArgument(player.getApplicationLooper() == Looper.getMainLooper());
    this.adsId = adsId;
    this.eventListener = eventListener;
    // The listener is added even when released, so stop must still run to remove it.
    player.addListener(this);
    // Reset so the next STATE_READY counts as the first load again and restarts the status tick.
    firstLoadingFinish = false;
    if (released) {
      Log.i(TAG, "player is release ignore attachPlayer");
      return;
    }
    prepareAdsForPlayback();
  }

  @Override public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    // Only the status tick is dropped; queued timeout checks stay but do nothing once player is
    // null.
    mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
    // Requires a prior start, since player is dereferenced here.
    player.removeListener(this);
    player = null;
    this.eventListener = null;
    if (DEBUG) {
      Log.i(TAG, "detachPlayer");
    }
  }

  @Override public void release() {
    // Only later start calls read this flag.
    released = true;
    adPlaybackState = AdPlaybackState.NONE;
    // The empty state is pushed before pending messages are dropped; after stop
    // eventListener is null and nothing is sent.
    updateAdPlaybackState();
    mHandler.removeCallbacksAndMessages(null);
    // Clears the listed pre-ads so hasPreAd becomes false; durations and mLastAdInfo are kept.
    mAdsInfo.clear();
  }

  @Override public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex,
      int adIndexInAdGroup) {
  }

  /**
   * Marks the failed ad as a load error so the player skips it, and clears the group so
   * getCurrentMediaSourceType reports content.
   */
  @Override public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex,
      int adIndexInAdGroup, IOException exception) {
    Log.w(TAG, "Prepare the Ads Error, skip it");
    adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);
    currentGroupIndex = -1;
    updateAdPlaybackState();
  }

  @Override public void onPositionDiscontinuity(int reason) {
    if (DEBUG) {
      Log.i(TAG, "onPositionDiscontinuity  reason=" + reason);
    }
    // Indices are updated first so dealWithADLog sees the group and ad that are now playing.
    updateNewTvAdStatus();
    // An ad that ends comes as AUTO_TRANSITION, one that the ad state skips (timeout, load error)
    // as SKIP; both are switches between ads and content.
    if (reason == ExoPlayer.DISCONTINUITY_REASON_AUTO_TRANSITION
        || reason == ExoPlayer.DISCONTINUITY_REASON_SKIP) {
      dealWithADLog();
    }
    // Deferred from updateNewTvAdStatus: logs N0 and N1 for mLastAdInfo and reports it to the ad
    // system once the pre-roll has been left.
    if (reportLastPreAd) {
      reportLastPreAd = false;
      PlayerADManager.BeforeInfo lastAdInfo = mAdsInfo.mPreAd.mLastAdInfo;
      UploadADLogClass.getInstance()
          .adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, lastAdInfo.m_mid,
              lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id,
              lastAdInfo.materialInfo.m_localCached);

      UploadADLogClass.getInstance()
          .adUploadLog_N1(mSeriesContentID, mProgramContentID, 0, lastAdInfo.m_mid,
              lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id);
      PlayerADManager.getInstance()
          .reportToADSystem(lastAdInfo.m_mid, lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id,
              lastAdInfo.materialInfo.m_playTime, null);
    }
  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Log.i(TAG, "onPlayerStateChanged " + playbackState);
    switch (playbackState) {
      case Player.STATE_READY:
        // First readiness after start: starts the status tick and tells the callback whether
        // pre-roll (0) or content (1) is ready.
        if (!firstLoadingFinish) {
          firstLoadingFinish = true;
          mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
          mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);

          if (mAdsInfo.hasPreAd()) {
            if (mAdsLoaderCallback != null) {
              mAdsLoaderCallback.onPrepared(0);
            }
            // The first ad's N0 was sent by setBeforeAdDuration; here its N1 carries the load
            // time, e.g. setBeforeAdDuration at 1000 ms and ready at 1800 ms gives 800.
            if (mAdsInfo.mPreAd.mAdInfo.size() > 0) { // first ad
              PlayerADManager.BeforeInfo firstBeforeInfo = mAdsInfo.mPreAd.mAdInfo.get(0);
              UploadADLogClass.getInstance()
                  .adUploadLog_N1(mSeriesContentID, mProgramContentID,
                      System.currentTimeMillis() - mADStartTime, firstBeforeInfo.m_mid,
                      firstBeforeInfo.m_aid, firstBeforeInfo.materialInfo.m_id);
              PlayerADManager.getInstance()
                  .reportToADSystem(firstBeforeInfo.m_mid, firstBeforeInfo.m_aid,
                      firstBeforeInfo.materialInfo.m_id, firstBeforeInfo.materialInfo.m_playTime,
                      null);
            }
          } else {
            if (mAdsLoaderCallback != null) {
              mAdsLoaderCallback.onPrepared(1);
            }
          }
        }
        if (shouldCheckContentPrepareStatus) {
          shouldCheckContentPrepareStatus = false;
          if (mAdsLoaderCallback != null) {
            mAdsLoaderCallback.onPrepared(1);
          }
        }
        // Reaching READY means loading finished in time, so both pending buffering timeouts are
        // cancelled.
        if (mHandler.hasMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS)) {
          Log.i(TAG, "remove content timeout checking");
          mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
        }
        // 检查一下广告loading状态

        if (mHandler.hasMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS)) {
          Log.i(TAG, "remove ad timeout checking");
          mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
        }
        break;
      case Player.STATE_IDLE:
      case Player.STATE_BUFFERING: // ignore
        break;
      // Content ended: onCompletion(1), then N2 for mLastAdInfo with m_playTime scaled by 1000,
      // the same scale used in the remaining-time sum.
      case Player.STATE_ENDED:
        Log.i(TAG, "onPlayerStateChanged STATE_ENDED" + playbackState);
        if (mAdsLoaderCallback != null) {
          mAdsLoaderCallback.onCompletion(1);
        }
        // 最后一个贴片 播放完毕以后的 N2
        PlayerADManager.BeforeInfo lastAdInfo = mAdsInfo.mPreAd.mLastAdInfo;
        UploadADLogClass.getInstance()
            .adUploadLog_N2(mSeriesContentID, mProgramContentID,
                lastAdInfo.materialInfo.m_playTime * 1000, lastAdInfo.m_mid, lastAdInfo.m_aid,
                lastAdInfo.materialInfo.m_id, lastAdInfo.materialInfo.m_localCached);
        break;
    }
  }

  /**
   * Called after each ad/content switch. Entering content from group 0 logs N2 for the last listed
   * pre-ad; entering an ad of group 0 hands off to dealWithBeforeADLog. Any exception, such as an
   * index out of range, is caught and printed so logging cannot break the player callback.
   */
  private void dealWithADLog() {
    if (DEBUG) {
      Log.i(TAG, "dealWithADLog: ");
    }
    try {
      if (getCurrentMediaSourceType() == PlayerConstants.TYPE_CONTENT) {
        if (DEBUG) {
          Log.i(TAG, "dealWithADLog: change to TYPE_CONTENT");
        }
        if (lastGroupIndex == 0) { // 最后一个贴片播放完毕
          PlayerADManager.BeforeInfo beforeInfo =
              mAdsInfo.mPreAd.mAdInfo.get(mAdsInfo.mPreAd.mAdInfo.size() - 1);
          UploadADLogClass.getInstance()
              .adUploadLog_N2(mSeriesContentID, mProgramContentID,
                  beforeInfo.materialInfo.m_playTime * 1000, beforeInfo.m_mid, beforeInfo.m_aid,
                  beforeInfo.materialInfo.m_id, beforeInfo.materialInfo.m_localCached);
        } else if (lastGroupIndex == adPlaybackState.adGroupCount - 1) {

        }
      } else {
        if (DEBUG) {
          Log.i(TAG, "dealWithADLog: change to TYPE_AD");
        }
        if (currentGroupIndex == 0) {
          dealWithBeforeADLog();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Moving from ad k-1 to ad k logs N2 for ad k-1, then N0, N1 and the ad-system report for ad k;
   * e.g. ad 0 to ad 1 closes index 0 and opens index 1. For k = 0 only the opening logs run.
   */
  private void dealWithBeforeADLog() {
    if (DEBUG) {
      Log.i(TAG, "dealWithBeforeADLog: ");
    }
    if (currentAdIndexInAdGroup > 0) { // group 中上一个播放完毕
      PlayerADManager.BeforeInfo lastBeforeInfo =
          mAdsInfo.mPreAd.mAdInfo.get(currentAdIndexInAdGroup - 1);
      if (lastBeforeInfo == null) {
        return;
      }
      UploadADLogClass.getInstance()
          .adUploadLog_N2(mSeriesContentID, mProgramContentID,
              lastBeforeInfo.materialInfo.m_playTime * 1000, lastBeforeInfo.m_mid,
              lastBeforeInfo.m_aid, lastBeforeInfo.materialInfo.m_id,
              lastBeforeInfo.materialInfo.m_localCached);
    }

    // List get throws rather than returning null when the index is out of range; the caller's
    // catch handles that.
    PlayerADManager.BeforeInfo beforeInfo = mAdsInfo.mPreAd.mAdInfo.get(currentAdIndexInAdGroup);
    if (beforeInfo == null) {
      return;
    }
    UploadADLogClass.getInstance()
        .adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, beforeInfo.m_mid,
            beforeInfo.m_aid, beforeInfo.materialInfo.m_id, beforeInfo.materialInfo.m_localCached);

    UploadADLogClass.getInstance()
        .adUploadLog_N1(mSeriesContentID, mProgramContentID, 0, beforeInfo.m_mid, beforeInfo.m_aid,
            beforeInfo.materialInfo.m_id);
    PlayerADManager.getInstance()
        .reportToADSystem(beforeInfo.m_mid, beforeInfo.m_aid, beforeInfo.materialInfo.m_id,
            beforeInfo.materialInfo.m_playTime, null);
  }

  @Override public void onTimelineChanged(Timeline timeline,
      @Nullable Object manifest, int reason) {
    Log.i(TAG, "onTimelineChanged " + reason);
    // An empty timeline comes when the player is stopped with reset or released; it is ignored.
    if (timeline.isEmpty()) {
      return;
    }
    // Content must be a single period; a multi-period timeline fails the check.
    Assertions.checkArgument(timeline.getPeriodCount() == 1);
    long contentDurationUs = timeline.getPeriod(0, period).durationUs;
    // Pushes the duration only when it is known and differs from the last one pushed.
    if (contentDurationUs != C.TIME_UNSET && mContentDurationUs != contentDurationUs) {
      adPlaybackState = adPlaybackState.withContentDurationUs(contentDurationUs);
      mContentDurationUs = contentDurationUs;
      updateAdPlaybackState();
    }
    updateNewTvAdStatus();
  }

  /**
   * Appends in play order; list index j becomes ad j of group 0 when start builds the state.
   */
  void addPreAd(PlayerADManager.BeforeInfo beforeInfo) {
    if (DEBUG) {
      Log.i(TAG, "addPreAd " + beforeInfo);
    }
    mAdsInfo.mPreAd.addAd(beforeInfo);
  }

  /**
   * Stores the total pre-roll seconds as milliseconds, logs N0 for the first listed ad and records
   * the start time for its load time, so ads should be added before this call.
   */
  void setBeforeAdDuration(int beforeAdDuration) {
    mAdsInfo.mPreAd.setTotalDurationMs(beforeAdDuration * 1000);
    if (mAdsInfo.mPreAd.mAdInfo.size() > 0) {
      PlayerADManager.BeforeInfo firstBeforeInfo = mAdsInfo.mPreAd.mAdInfo.get(0);
      UploadADLogClass.getInstance()
          .adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, firstBeforeInfo.m_mid,
              firstBeforeInfo.m_aid, firstBeforeInfo.materialInfo.m_id,
              firstBeforeInfo.materialInfo.m_localCached);
    }
    mADStartTime = System.currentTimeMillis();
    if (DEBUG) {
      Log.i(TAG, "setBeforeAdDuration  b=" + beforeAdDuration);
    }
  }

  /**
   * Read when content first appears and when content ends, so it should be set before either
   * happens.
   */
  void setLastBeforeInfo(PlayerADManager.BeforeInfo lastBeforeInfo) {
    mAdsInfo.mPreAd.mLastAdInfo = lastBeforeInfo;
  }

  /**
   * Skips the whole current group, not only the playing ad; a no-op during content. Also called
   * when an ad keeps buffering past AD_TMEOUT_MS.
   */
  void skipCurrentAd() {
    if (currentGroupIndex != C.INDEX_UNSET) {
      if (DEBUG) {
        Log.i(TAG, "skip Current Ads");
      }
      adPlaybackState = adPlaybackState.withSkippedAdGroup(currentGroupIndex);
      currentGroupIndex = C.INDEX_UNSET;
      updateAdPlaybackState();
    }
  }

  void setAdsLoaderCallback(AdsLoaderCallback cb) {
    mAdsLoaderCallback = cb;
  }

  // 4: 节目内容, 1: 贴片
  int getCurrentMediaSourceType() {
    if (currentGroupIndex == C.INDEX_UNSET) {
      return PlayerConstants.TYPE_CONTENT;
    }
    // Every ad group, not only the pre-roll, maps to 1.
    return 1;
  }

  /**
   * Central bookkeeping for all player callbacks: detects ad/content switches, marks finished ads
   * played, tracks group and ad indices, schedules timeouts and fires the callbacks.
   */
  private void updateNewTvAdStatus() {
    boolean wasPlayingAd = playingAd;
    playingAd = player.isPlayingAd();
    // XOR is true only on a switch between ad and content; the tick is restarted so the counter
    // updates at once.
    if (wasPlayingAd ^ playingAd) {
      if (firstLoadingFinish) {
        mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
        mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
      }
    }
    // First time content is seen (possibly at start with no ads at all).
    if (!firstPlayingContent && !playingAd) {
      if (firstLoadingFinish) {
        mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
        mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
      }
      if (mAdsInfo.mPreAd.mAdInfo.size() == 0) { // 没有预贴片时，立即上报最后一个贴片
        PlayerADManager.BeforeInfo lastAdInfo = mAdsInfo.mPreAd.mLastAdInfo;
        UploadADLogClass.getInstance()
            .adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, lastAdInfo.m_mid,
                lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id,
                lastAdInfo.materialInfo.m_localCached);
        UploadADLogClass.getInstance()
            .adUploadLog_N1(mSeriesContentID, mProgramContentID, 0, lastAdInfo.m_mid,
                lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id);
        PlayerADManager.getInstance()
            .reportToADSystem(lastAdInfo.m_mid, lastAdInfo.m_aid, lastAdInfo.materialInfo.m_id,
                lastAdInfo.materialInfo.m_playTime, null);
      } else {
        reportLastPreAd = true;
      }
      Log.i(TAG, "first time to play content playback state = " + player.getPlaybackState());
      firstPlayingContent = true;
      // If content is still buffering, a content timeout is armed; STATE_READY cancels it.
      if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
        Log.i(TAG, "start content timeout checking");
        mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
        mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS,
            CONTENT_TIMEOUT_MS);
      }
    }
    // An ad is finished when an ad was playing and the ad index changed: 0 to 1 inside the group,
    // or to C.INDEX_UNSET when content resumes.
    int oldPlayingAdIndexInAdGroup = currentAdIndexInAdGroup;
    currentAdIndexInAdGroup = playingAd ? player.getCurrentAdIndexInAdGroup() : C.INDEX_UNSET;
    boolean adFinished =
        wasPlayingAd && currentAdIndexInAdGroup != oldPlayingAdIndexInAdGroup;
    if (adFinished) {
      if (currentGroupIndex != C.INDEX_UNSET) {
        // The first not-yet-played ad in the group is the one that just ended, because ads in a
        // group play in order; its resume position is reset to 0 for the next ad.
        int adIndexInAdGroup = adPlaybackState.adGroups[currentGroupIndex].getFirstAdIndexToPlay();
        Log.i(TAG, "mark ad as played adIndexInAdGroup=" + adIndexInAdGroup);
        adPlaybackState = adPlaybackState.withPlayedAd(currentGroupIndex, adIndexInAdGroup).withAdResumePositionUs(0);
        updateAdPlaybackState();
        // Leaving the group entirely moves it into lastGroupIndex and marks content as playing.
        if (!playingAd) {
          lastGroupIndex = currentGroupIndex;
          currentGroupIndex = C.INDEX_UNSET;
        }
      }
    }

    // An ad starts when entering ads from content or when the next ad in the group begins.
    boolean adStart = (!wasPlayingAd || adFinished) && playingAd;
    if (adStart && mAdsLoaderCallback != null) {
      mAdsLoaderCallback.onAdStartPlaying();
    }
    // Entering a new group; if it is still buffering, the ad timeout is armed and STATE_READY
    // cancels it.
    if (playingAd && currentGroupIndex != player.getCurrentAdGroupIndex()) {
      lastGroupIndex = currentGroupIndex;
      currentGroupIndex = player.getCurrentAdGroupIndex();
      Log.i(TAG, "current Ad group index =" + currentGroupIndex + " playback state="
          + player.getPlaybackState());

      // 检查一下广告loading状态
      if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
        Log.i(TAG, "start ad timeout checking");
        mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
        mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_AD_LOADING_STATUS, AD_TMEOUT_MS);
      }
    }
    // Leaving the pre-roll group ends the pre-roll: onCompletion(0), then onPrepared(1) at once if
    // ready, otherwise deferred to the next STATE_READY.
    if (wasPlayingAd && !playingAd) {
      if (mAdsInfo.hasPreAd() && lastGroupIndex == 0) {
        if (mAdsLoaderCallback != null) {
          mAdsLoaderCallback.onCompletion(0);
        }
      }
    }
    if (wasPlayingAd && !playingAd && mAdsInfo.hasPreAd() && lastGroupIndex == 0) {
      if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
        if (mAdsLoaderCallback != null) {
          mAdsLoaderCallback.onPrepared(1);
        }
      } else {
        shouldCheckContentPrepareStatus = true;
      }
    }
  }

  /**
   * The ad state is built once per start from the ads added so far; later addPreAd calls do not
   * reach it. Group 0 gets one entry per listed ad, each URI parsed from m_filePath.
   */
  private void prepareAdsForPlayback() {
    long[] adGroupTimesUs = getAdGroupTimesUs();
    // Group times come from getAdGroupTimesUs, so with no listed ads the state has no groups and
    // the loop does nothing.
    adPlaybackState = new AdPlaybackState(adsId, adGroupTimesUs);
    for (int i = 0; i < adPlaybackState.adGroupCount; i++) {
      // Only group 0 gets ads; e.g. three listed ads give withAdCount(0, 3) and URIs for indices 0
      // to 2.
      if (i == 0) { // 在播放之前设置
        if (mAdsInfo.hasPreAd()) {
          adPlaybackState =
              adPlaybackState.withAdCount(i, mAdsInfo.mPreAd.mAdInfo.size());
          for (int j = 0; j < mAdsInfo.mPreAd.mAdInfo.size(); j++) {
            adPlaybackState =
                adPlaybackState.withAdUri(i, j,
                    Uri.parse(mAdsInfo.mPreAd.mAdInfo.get(j).materialInfo.m_filePath));
          }
        }
      }
    }
    updateAdPlaybackState();
  }

  /**
   * Does nothing before start or after stop, when no listener is held.
   */
  private void updateAdPlaybackState() {
    if (eventListener != null) {
      eventListener.onAdPlaybackState(adPlaybackState);
    }
  }

  /**
   * One slot per ad group, so length 0 or 1; the pre-roll group is placed at mStartDurationUs,
   * which this class leaves at its default 0, the start of content.
   */
  private long[] getAdGroupTimesUs() {
    long[] adGroupTimesUs = new long[mAdsInfo.getTotalAdCount()];
    int adIndex = 0;
    if (mAdsInfo.mPreAd.mAdInfo.size() > 0) {
      adGroupTimesUs[adIndex++] = mAdsInfo.mPreAd.mStartDurationUs;
    }
    return adGroupTimesUs;
  }

  /**
   * Bound to the looper of the thread that constructs the loader, since the no-argument Handler
   * constructor uses the current thread's looper.
   */
  private class AdsLoaderHandler extends Handler {

    /**
     * Message codes: the repeating counter tick, the ad buffering timeout and the content
     * buffering timeout.
     */
    static final int UPDATE_AD_STATUS = 0x01;
    static final int CHECK_AD_LOADING_STATUS = 0x02;
    static final int CHECK_CONTENT_LOADING_STATUS = 0x03;

    @Override public void handleMessage(Message msg) {
      if (msg.what == UPDATE_AD_STATUS) {
        if (player != null && player.isPlayingAd()) {
          if (mAdsInfo.hasPreAd() && currentGroupIndex == 0) {
            // Remaining pre-ad time in milliseconds: mTotalDurationMs holds setBeforeAdDuration's
            // seconds times 1000, each finished ad subtracts m_playTime times 1000, and so does
            // the player position. Example: setBeforeAdDuration(30), two ads with
            // m_playTime 15, second ad at 4000 gives 30000 + 200 - 15000 - 4000 = 11200, clamped
            // at 0.
            long adRemainTimeMs = mAdsInfo.mPreAd.mTotalDurationMs + 200;
            for (int i = 0; i < currentAdIndexInAdGroup; i++) {
              adRemainTimeMs -= mAdsInfo.mPreAd.mAdInfo.get(i).materialInfo.m_playTime * 1000;
            }
            adRemainTimeMs -= player.getCurrentPosition();
            adRemainTimeMs = adRemainTimeMs > 0 ? adRemainTimeMs : 0;
            if (mAdsLoaderCallback != null) {
              mAdsLoaderCallback.updateAdCounter(playingAd, adRemainTimeMs);
            }
          }
        } else if (player != null && mAdsLoaderCallback != null) {
          long adRemainTimeMs = mAdsInfo.mPreAd.mTotalDurationMs + 200;
          for (int i = 0; i < mAdsInfo.mPreAd.mAdInfo.size(); i++) {
            adRemainTimeMs -= mAdsInfo.mPreAd.mAdInfo.get(i).materialInfo.m_playTime * 1000;
          }
          adRemainTimeMs -= player.getCurrentPosition();
          adRemainTimeMs = adRemainTimeMs > 0 ? adRemainTimeMs : 0;
          mAdsLoaderCallback.updateAdCounter(true, adRemainTimeMs);
        }
        mHandler.removeMessages(UPDATE_AD_STATUS);
        // The tick reschedules itself every 500 ms whether or not an ad is playing; only
        // stop and release end it.
        mHandler.sendEmptyMessageDelayed(UPDATE_AD_STATUS, 500);
      }
      // Fires onTimeout only if content is still buffering when the delay elapses.
      if (msg.what == CHECK_CONTENT_LOADING_STATUS) { // 视频loading超时
        if ((player != null
            && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING
            && !player.isPlayingAd()) && mAdsLoaderCallback != null) {
          mAdsLoaderCallback.onTimeout();
        }
      }
      // An ad still buffering when the delay elapses makes its whole group skipped.
      if (msg.what == CHECK_AD_LOADING_STATUS) { // 贴片loading超时
        // 跳过广告处理
        if (player != null
            && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING
            && player.isPlayingAd()) {
          skipCurrentAd();
        }
      }
    }
  }

  /**
   * Holds at most one ad group, the pre-roll.
   */
  private class AdsInfo {
    PreAd mPreAd = new PreAd();

    /**
     * Number of ad groups, 0 or 1, which sets the length of the group-times array.
     */
    int getTotalAdCount() {
      int count = 0;
      if (hasPreAd()) {
        count++;
      }
      return count;
    }

    boolean hasPreAd() {
      if (mPreAd.mAdInfo.size() > 0) {
        return true;
      }
      return false;
    }

    void clear() {
      mPreAd.mAdInfo.clear();
    }
  }

  /**
   * Listed pre-roll ads in play order, the total pre-roll time in ms, the group position in
   * microseconds and the ad reported when the pre-roll ends.
   */
  private class PreAd {
    ArrayList<PlayerADManager.BeforeInfo> mAdInfo = new ArrayList<>();
    long mTotalDurationMs;
    long mStartDurationUs;
    PlayerADManager.BeforeInfo mLastAdInfo; // 最后一个播放的视频广告

    void setTotalDurationMs(long totalDurationMs) {
      mTotalDurationMs = totalDurationMs;
    }

    void addAd(PlayerADManager.BeforeInfo beforeInfo) {
      mAdInfo.add(beforeInfo);
    }
  }

  interface AdsLoaderCallback {
    /**
     * Default so implementers may ignore ad starts; fired for each ad, not only the first.
     */
    default void onAdStartPlaying() {
    }

    /**
     * Called every 500 ms with the remaining pre-roll time in ms, never below 0; during content
     * the flag passed is true.
     */
    void updateAdCounter(boolean isPreAd, long timeMs);

    /*
     reason = 0： 广告结束
     reason = 1: 节目结束
    * */
    void onCompletion(int reason);

    /*
    * 贴片或者内容首次准备完毕的回调
    * reason = 0： 贴片
    * reason = 1: 节目内容
    * */
    void onPrepared(int reason);

    /**
     * Raised only when content keeps buffering past CONTENT_TIMEOUT_MS; ad buffering skips the
     * group instead.
     */
    void onTimeout();
  }
}
