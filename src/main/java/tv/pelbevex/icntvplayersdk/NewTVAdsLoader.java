/*
 * Feeds a schedule of pre-roll, mid-roll and post-roll ads into ExoPlayer's ad insertion, acting
 * both as the AdsLoader and as a listener on the player. The add methods collect ads into AdUtil
 * groups, and prepare sorts them. seekToHistoryPosition can move the pre-roll group to a resume
 * point. start then turns the groups into an AdPlaybackState and sends it through
 * updateAdPlaybackState. Player callbacks drive updateNewTvAdStatus, which tracks the playing
 * group and ad, marks ads played, sends ad logs and calls AdsLoaderCallback. AdUtil list positions
 * are used directly as AdPlaybackState group indexes, so the list order at start fixes that
 * mapping.
 */
package tv.pelbevex.icntvplayersdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

/* <------------------------------------------------------------------------------
 * AdsLoader（ExoPlayer） 在这里主要用来 在 ExoPlayer 中获得，设置广告的状态；
 * 比如可以在 onPlayerStateChanged 方法获得，是否在播放广告，缓冲状态；
 * 提供改变广告的状态的方法，播放广告，跳过广告等
 *                AdsLoaderCallback
 *                      ^
 *                      |
 *  Player-----------NewTvAdsLoader---------ExoPlayer-------
 *                      ^       Render,Source,AdsLoader
 *                      （添加排期广告,等）
 * ------------------------------------------------------------------------------>
 */
final class NewTVAdsLoader implements Player.EventListener,AdsLoader {
    private static final String TAG = NewTVAdsLoader.class.getSimpleName();
    private  static  final  boolean DEBUG =  true;
    /**
     * Given by start and cleared by stop; updateAdPlaybackState only reaches ExoPlayer while this
     * is set.
     */
    private AdsLoader.EventListener eventListener;

    /**
     * Set by setPlayer and cleared by stop. start and updateNewTvAdStatus use it without a null
     * check, while the handler checks it before each use.
     */
    private Player player;
    /**
     * Stays -1 until onTimelineChanged sees a known duration; skipMidAdLongerThanDuration does
     * nothing while it is -1.
     */
    private long mContentDurationUs = -1L;
    /**
     * Reused scratch object for timeline.getPeriod, so no Period is allocated per timeline change.
     */
    private final Timeline.Period period;
    /**
     * Index of the ad group now playing, shared by AdUtil.mAdGroups and adPlaybackState, or -1
     * (C.INDEX_UNSET) during content. The countdown, the ad logs and the type getters all read it.
     */
    private int currentGroupIndex = -1;
    /**
     * Group that was playing before the current one; compared with mFirstPreAdIndex to tell
     * whether the group that just ended was the pre-roll.
     */
    private int lastGroupIndex = 0;
    /**
     * Ad index within the group as reported by the player while an ad plays, else C.INDEX_UNSET;
     * the previous value is kept across updates to detect an ad ending.
     */
    private int currentAdIndexInAdGroup = -1;
    /**
     * Index of the ad that just ended, set just before dealWithAdFinishLog reads it.
     */
    private int lastAdIndexInAdGroup = -1;

    /**
     * AdPlaybackState is immutable. Each with... call returns a new instance that must be stored
     * back here, and ExoPlayer only sees it after updateAdPlaybackState.
     */
    private AdPlaybackState adPlaybackState;
    private AdsLoaderHandler mHandler = new AdsLoaderHandler();
    AdsLoaderCallback mAdsLoaderCallback;

    /**
     * Value of player.isPlayingAd from the previous update, compared with the new one to find
     * ad-to-content and content-to-ad edges.
     */
    private boolean playingAd;
    /**
     * Set on the first STATE_READY after start, which resets it. Until then getCurrentPlayingType
     * treats a pending pre-roll as playing, and ad/content switches do not restart the countdown.
     */
    private boolean firstLoadingFinish;
    /**
     * Makes the content buffering timeout arm at most once, on the first update that finds content
     * playing.
     */
    private boolean firstPlayingContent;
    /**
     * Set when the pre-roll ends while content is not yet ready, so the next STATE_READY reports
     * onPrepared(1).
     */
    private boolean shouldCheckContentPrepareStatus;

    /**
     * Delays in ms for the one-shot buffering checks: 60 s of content buffering calls onTimeout,
     * 10 s of ad buffering skips the whole ad group.
     */
    int CONTENT_TIMEOUT_MS = 60000;
    int AD_TMEOUT_MS = 10000;

    /**
     * Supplies the series and program ids passed to every ad log, so it must be set before start
     * sends the first one.
     */
    private NewTVPlayerInfo mNewTVPlayerInfo;

    private boolean mHasReady;
    /**
     * Set in prepareAdsForPlayback; the first pre-roll N1 log passes the milliseconds from then to
     * the first STATE_READY.
     */
    private long mADStartTime;
    /**
     * Content length in ms from player info, used by addMidAd to turn a percentage into a start
     * time before the real duration is known.
     */
    private int mPlayerInfoContentDurationMs;
    /**
     * Resume position in microseconds; -1 means none. It drives pre-roll placement, skipping of
     * earlier mid groups and the HLS-aligned seek.
     */
    private long mHistroyPositionUs = -1L;
    /**
     * Last seek target seen by updateMidAdState, so the next call can tell a forward seek from a
     * backward one.
     */
    private long mSeekPositionUs = 0;
    /**
     * Makes the HLS segment alignment run once, on the first HLS manifest.
     */
    private boolean hasAdjustMidAdInsertPosition;
    /**
     * Set by release; start then registers as listener but no longer rebuilds the ad state.
     */
    private boolean released;
    private Object adsId;

    /**
     * Takes the content length in milliseconds; zero or less makes addMidAd drop every mid ad.
     */
    NewTVAdsLoader(int mPlayerInfoContentDuration) {
        this.period = new Timeline.Period();
        this.mPlayerInfoContentDurationMs = mPlayerInfoContentDuration;
        Log.i(TAG,"mPlayerInfoContentDurationMs  ="+ mPlayerInfoContentDurationMs);
    }

    /*
     * ------------------------------------------------------------------------------
     * 广告设置部分
     * ------------------------------------------------------------------------------
    */


    private AdUtil mAdUtil = new AdUtil();

    /*
     * ------------------------------------------------------------------------------
     * 三种广告的类型 PRE（前贴），POST（后贴），MID（中贴）
    */
    static final int AD_TYPE_PRE = 1;
    /**
     * Group types stored in AdGroup.mType; AD_TYPE_PRE and AD_TYPE_POST are also passed to
     * onCompletion.
     */
    static final int AD_TYPE_POST = 2;
    static final int AD_TYPE_MID = 3;


    /**
     * True once addPreAd has run, until release clears AdUtil.
     */
    protected boolean hasPreAd() {
        return mAdUtil.hasPreAd();
    }

    /*
     * ------------------------------------------------------------------------------
     * 排期广告信息
    */
    private class AdInfo {
        /**
         * Gives the file path used as the ad URI, the id used in logs, and m_playTime, which is
         * multiplied by 1000 and so treated as seconds.
         */
        MaterialInfo materialInfo;
        String m_mid;
        String m_aid;

        AdInfo(String m_aid, String m_mid, MaterialInfo materialInfo) {
            this.m_aid = m_aid;
            this.m_mid = m_mid;
            this.materialInfo = materialInfo;
        }
    }

    /**
     * One ExoPlayer ad group: its start in the content, the summed play time of its ads for the
     * countdown, and its ads in play order.
     */
    private class AdGroup {
        int mType;
        /**
         * 0 for pre-roll, the resume position after seekToHistoryPosition, and Long.MIN_VALUE for
         * post-roll. ExoPlayer reads Long.MIN_VALUE as the end of the content
         * (C.TIME_END_OF_SOURCE).
         */
        long mStartPositionUs;
        /**
         * Sum of m_playTime * 1000 over the group's ads, so a 15 s and a 30 s ad give 45,000.
         */
        long mTotalDurationMs;
        ArrayList<AdInfo> mAdInfos = new ArrayList<>();

        AdGroup(int type) {
            this.mType = type;
        }

        void clear() {
            mAdInfos.clear();
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * 跟 ExoPlayer 的状态处理部分
    */
    @Override
    public void onPositionDiscontinuity(int reason) {
        // ExoPlayer reports each move between ads, and between ads and content, as a position
        // discontinuity, so every one rechecks which ad is playing.
        Log.i(TAG,"onPositionDiscontinuity  reason="+reason);
        updateNewTvAdStatus();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG,"onPlayerStateChanged "+playbackState);
        // READY handles first-load and post-pre-roll readiness and cancels the timeouts; ENDED
        // reports completion of the whole content.
        switch (playbackState) {
            case Player.STATE_READY:
                //第一次缓冲完成
                if (!firstLoadingFinish) {
                    // Only the first READY after start starts the countdown loop and reports
                    // onPrepared. It passes 0 when the pre-roll is what became ready and 1 when
                    // content did.
                    firstLoadingFinish = true;
                    //更新广告
                    mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
                    //在 AdsLoaderHandler 中处理回调到外部的广告状态
                    mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);

                    // The first ad of the first pre-roll group gets its N1 log and ad-system
                    // report here, at first READY. dealWithAdStartLog skips that same ad, so it is
                    // logged once.
                    if (mAdUtil.hasPreAd() && player != null && player.isPlayingAd()) {
                        // we start to play the ad
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(0);
                        }
                        //准备播放广告，发出曝光
                        AdInfo adInfo = mAdUtil.mAdGroups.get(mAdUtil.mFirstPreAdIndex).mAdInfos.get(0);
                        // The N1 call passes the milliseconds since prepareAdsForPlayback stamped
                        // mADStartTime, where the other N1 calls pass 0.
                        Log.i(TAG,"ADLOG start first Pre Ad N1");
                        //向 UploadADLogClass 发送广告日志
                        UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), (System.currentTimeMillis() - mADStartTime),
                                adInfo.m_mid,
                                adInfo.m_aid,
                                adInfo.materialInfo.m_id);
                        //向 PlayerADManager 上报广告播放
                        PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id, adInfo.materialInfo.m_playTime, null);
                    } else {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(1);
                        }
                    }
                }

                //前贴广告结束后内容缓冲完成
                if (shouldCheckContentPrepareStatus) {
                    // Pre-roll ended while content was still buffering; this READY is the content
                    // being ready.
                    shouldCheckContentPrepareStatus = false;
                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onPrepared(1);
                    }
                }
                //移除超时检测
                if (mHandler.hasMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS)) {
                    Log.i(TAG, "remove content timeout checking");
                    mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                }
                // Both checks are cleared on any READY, so a timeout only fires when buffering
                // lasts the whole delay with no READY in between.
                if (mHandler.hasMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS)) {
                    Log.i(TAG, "remove ad timeout checking");
                    mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                }
                break;
              //播放结束
            case Player.STATE_ENDED:
                // With post ads, the last ad of the last group is logged as finished. sortAdGroup
                // keeps the post group last, so this is the final post ad.
                Log.i(TAG, "onPlayerStateChanged STATE_ENDED" + playbackState);
               //如果有后贴广告
                if (mAdUtil.hasPostAd()) {
                    // report last post ad finish
                    //播放后贴广告
                    AdGroup adGroup = mAdUtil.mAdGroups.get(mAdUtil.mAdGroups.size() - 1);
                    AdInfo adInfo = adGroup.mAdInfos.get(adGroup.mAdInfos.size() - 1);
                    Log.i(TAG, "ADLOG  report last post Ad finish");
                    //向 UploadADLogClass 发送广告播放结束日志
                    UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), adInfo.materialInfo.m_playTime * 1000,
                            adInfo.m_mid,
                            adInfo.m_aid,
                            adInfo.materialInfo.m_id,
                            adInfo.materialInfo.m_localCached);
                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onCompletion(AD_TYPE_POST);
                    }
                } else {
                    //如果没有后贴广告，播放结束
                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onCompletion(AD_TYPE_PRE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * 处理广告播放结束日志 如果没有广告组 直接返回。否则发送广告终止日志
    */
    private void dealWithAdFinishLog() {
        // Reads currentGroupIndex, which updateNewTvAdStatus still holds for the group just left,
        // and lastAdIndexInAdGroup, set just before the call. Exceptions such as an index out of
        // range are printed and swallowed, so they do not reach the player callback.
        try {
            if (mAdUtil.mAdGroups.size() <= 0) {
                return;
            }
            int adGroupIdx = currentGroupIndex;
            int adIdxInAdGroup = lastAdIndexInAdGroup;
            // Either index being -1 means no ad was being tracked, so there is nothing to log.
            if (adGroupIdx != -1 && adIdxInAdGroup != -1) {
                Log.i(TAG, "ADLOG  finish the ad play adGroupIndex=" + adGroupIdx + " AdIndexInAdGroup = " + adIdxInAdGroup);
                AdInfo adInfo = mAdUtil.mAdGroups.get(adGroupIdx).mAdInfos.get(adIdxInAdGroup);
                // Reports the material's full play time in ms rather than the time actually
                // watched.
                UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), adInfo.materialInfo.m_playTime * 1000,
                        adInfo.m_mid,
                        adInfo.m_aid,
                        adInfo.materialInfo.m_id,
                        adInfo.materialInfo.m_localCached);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * 处理广告播放开始日志 如果没有广告组 直接返回。否则发送广告开始日志
    */

    private void dealWithAdStartLog() {
        // Sends the N0 and N1 logs and the ad-system report for the ad that just started, at
        // currentGroupIndex and currentAdIndexInAdGroup. Exceptions are printed and swallowed.
        try {
            if (mAdUtil.mAdGroups.size() <= 0) {
                return;
            }
            int adGroupIdx = currentGroupIndex;
            int adIdxInAdGroup = currentAdIndexInAdGroup;
            if (adGroupIdx != -1 && adIdxInAdGroup != -1) {
                AdInfo adInfo = mAdUtil.mAdGroups.get(adGroupIdx).mAdInfos.get(adIdxInAdGroup);
                // That ad already got N0 in prepareAdsForPlayback and N1 at first READY, so it is
                // skipped here.
                if (mAdUtil.hasPreAd() && mAdUtil.mFirstPreAdIndex == adGroupIdx && currentAdIndexInAdGroup == 0) {
                    // 发送过了就不发送了
                } else {
                    Log.i(TAG, "ADLOG  start the ad play adGroupIndex=" + adGroupIdx + " AdIndexInAdGroup = " + adIdxInAdGroup);
                    // 广告未播放
                    UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), -1,
                            adInfo.m_mid,
                            adInfo.m_aid,
                            adInfo.materialInfo.m_id,
                            adInfo.materialInfo.m_localCached);
                    // 发送广告播放日志
                    UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), 0,
                            adInfo.m_mid,
                            adInfo.m_aid,
                            adInfo.materialInfo.m_id);
                    PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id, adInfo.materialInfo.m_playTime, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * ------------------------------------------------------------------------------
     * 时间线变化时更新内容时长，并按 HLS 分片时长对齐中贴广告位置和历史播放位置
    */

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        if (DEBUG) {
            Log.i(TAG, "onTimelineChanged " + reason);
        }
        // An empty timeline comes when the player is stopped with reset; there is nothing to
        // update.
        if (timeline.isEmpty()) {
            return;
        }
        // Only single-period content is handled; a multi-period timeline fails the checkArgument
        // assertion.
        Assertions.checkArgument(timeline.getPeriodCount() == 1);
        // Also retrieve the content duration.
        long contentDurationUs = timeline.getPeriod(0, period).durationUs;
        // Only a known duration that differs from the last one is applied, so repeated timeline
        // updates don't resend state. Mid groups past the end are skipped before the state is
        // sent.
        if (contentDurationUs != C.TIME_UNSET && mContentDurationUs != contentDurationUs) {
            adPlaybackState = adPlaybackState.withContentDurationUs(contentDurationUs);
            mContentDurationUs = contentDurationUs;
            skipMidAdLongerThanDuration();
            updateAdPlaybackState();
        }

        // Mid groups are rounded down to a multiple of the first segment's duration so each starts
        // on a segment boundary.
        if (manifest instanceof HlsManifest) {
            if (!hasAdjustMidAdInsertPosition && needAdjustAdGroupPosition()) {
                List<HlsMediaPlaylist.Segment> segments = ((HlsManifest) manifest).mediaPlaylist.segments;
                long[] adGroupTimesUs = mAdUtil.getAdGroupTimesUs();
                Log.e("AD-ADJUST", "Origin group times = " + Arrays.toString(adGroupTimesUs));
                // The first segment's duration alone is used as the grid for every mid group and
                // for the resume position.
                long duration = segments.get(0).durationUs;
                for (int c = 0; c < adGroupTimesUs.length; ++c) {
                    if (mAdUtil.mAdGroups.get(c).mType == AD_TYPE_MID) {
                        long timeUs = adGroupTimesUs[c];
                        // Integer division truncates; for example, 125,000,000 us with 10,000,000
                        // us segments gives 120,000,000 us.
                        long newTimeUs = timeUs / duration * duration;
                        adGroupTimesUs[c] = newTimeUs;
                        mAdUtil.mAdGroups.get(c).mStartPositionUs = newTimeUs;
                    }
                }
                // Without a pre-roll, the player is sought to the aligned resume point. With a
                // pre-roll, seekToHistoryPosition has already moved that group to the resume
                // position.
                if (mHistroyPositionUs > 0 && !mAdUtil.hasPreAd()) {
                    // the first segment's duration is good for aligning
                    long alignedPositionUs = mHistroyPositionUs / duration * duration;
                    player.seekTo(C.usToMs(alignedPositionUs));
                }
                Log.e("AD-ADJUST", "Adjust group times = " + Arrays.toString(adGroupTimesUs));
                hasAdjustMidAdInsertPosition = true;
                // AdPlaybackState cannot change group times in place, so the whole state is
                // rebuilt with the new times and then sent.
                adPlaybackState = withAdGroupTimes(adPlaybackState, adGroupTimesUs);
                updateAdPlaybackState();
            }
        }
        // Runs on every non-empty timeline change, after the ad state is published, so ad tracking
        // sees the latest groups.
        updateNewTvAdStatus();
    }

    /**
     * Alignment is needed when mid groups exist or when a resume seek must land on a segment
     * boundary.
     */
    protected boolean needAdjustAdGroupPosition() {
        return mAdUtil.hasMidAd()||mHistroyPositionUs>0;
    }



    @Override
    public void setSupportedContentTypes(int... contentTypes) {

    }

    /**
     * Must be called with a player before start, which reads its looper and registers on it.
     */
    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, AdsLoader.EventListener eventListener) {
        // The player must use the main looper, since ad state and the handler are touched from its
        // callbacks without locking.
        Assertions.checkArgument(player.getApplicationLooper() == Looper.getMainLooper());
        this.adsId = adsId;
        this.eventListener = eventListener;
        player.addListener(this);
        // The next READY is then treated as the first load again, so onPrepared and the countdown
        // fire for this session.
        firstLoadingFinish =false;
        if (released) {
            Log.i(TAG,"player is release ignore attachPlayer");
            return;
        }
        // Builds and sends the ad state from the current AdUtil groups, so prepare and
        // seekToHistoryPosition must already have run.
        prepareAdsForPlayback();
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, AdsLoader.EventListener eventListener) {
        // Stops the countdown loop. Queued timeout messages are left in place, but the handler
        // ignores them once player is null.
        mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
        player.removeListener(this);
        player = null;
        this.eventListener = null;
        Log.i(TAG,"detachPlayer");
    }

    /**
     * Sends an empty AdPlaybackState.NONE while a listener may still be attached, drops every
     * handler message and empties the groups; released then stops start from rebuilding.
     */
    @Override
    public void release() {
        //clear ads resource
        released =true;
        adPlaybackState = AdPlaybackState.NONE;
        updateAdPlaybackState();
        mHandler.removeCallbacksAndMessages(null);
        mAdUtil.clear();
    }


    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        // The failed ad is marked as a load error so ExoPlayer moves past it. currentGroupIndex is
        // reset, so the loader counts playback as content until the next update sees an ad group
        // again.
        Log.w(TAG, "Prepare the Ads Error, skip it");
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);
        currentGroupIndex = -1;
        updateAdPlaybackState();
    }
    /*
     * ------------------------------------------------------------------------------
     * player提前排序广告
    */
    void prepare() {
        // Needed after all add calls and before start, because prepareAdsForPlayback maps list
        // positions to ad group indexes.
        mAdUtil.sortAdGroup();
    }
    /*
     * ------------------------------------------------------------------------------
     * 添加（前贴，中贴，后贴）广告
     */

    void addPreAd(PlayerADManager.BeforeInfo info) {
        Log.i(TAG,"addPreAd "+info);
        mAdUtil.addPreAd(info);
    }

    void addMidAd(PlayerADManager.MiddleInfo info) {
        // Mid ads may be rejected inside AdUtil when the content duration or m_pos is out of
        // range.
        Log.i(TAG,"addMidAd "+info.m_pos);
        mAdUtil.addMidAd(info);
    }
    void addPostAd(PlayerADManager.AfterInfo info) {
        Log.i(TAG,"addPostAd "+info);
        mAdUtil.addPostAd(info);
    }

    /*
     * ------------------------------------------------------------------------------
     *  跳转到历史播放位置
     */

    void seekToHistoryPosition(long positionUs) {
        // Zero or less means there is no resume point. The position is still recorded when there
        // are no groups, for the HLS seek and skipMidAdForHistory.
        if (positionUs <= 0) {
            return;
        }
        // 如果播放记录大于0 ，走此分支
        mHistroyPositionUs = positionUs;
        Log.i(TAG,"seekToHistoryPosition "+positionUs +" Us");
        if (mAdUtil.mAdGroups.size() == 0) {
            return;
        }
        // The pre-roll group is moved from 0 to the resume position and the list re-sorted, which
        // can put mid groups before it. Example: pre at 0, mid at 300 s and a resume at 600 s give
        // mid, pre, post with mFirstPreAdIndex 1, and the mid is skipped later.
        if (mAdUtil.mAdGroups.get(0).mType == AD_TYPE_PRE) {
              // 将播放的时间赋值给“前贴广告” 的广告开始播放时间
            mAdUtil.mAdGroups.get(0).mStartPositionUs = positionUs;
            mAdUtil.sortAdGroup();
            for (int i = 0; i < mAdUtil.mAdGroups.size(); ++i) {
                AdGroup g = mAdUtil.mAdGroups.get(i);
                if (g.mType == AD_TYPE_PRE) {
                    Log.i(TAG,"the pre ad index ="+i);
                    mAdUtil.mFirstPreAdIndex = i;
                    break;
                }
            }
        }
    }
    /*
     * ------------------------------------------------------------------------------
     * 跳过当前广告
    */

    void skipCurrentAd() {
        // Skips every remaining ad in the current group, not just the playing one, so ExoPlayer
        // goes back to content.
        if (currentGroupIndex != -1) {
            Log.i(TAG,"skip Current Ads");
            adPlaybackState = adPlaybackState.withSkippedAdGroup(currentGroupIndex);
            currentGroupIndex = -1;
            updateAdPlaybackState();
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * 跳过开始位置超过内容时长的中贴广告
    */

    void skipMidAdLongerThanDuration() {
        // Called from onTimelineChanged, which sends the state afterwards. Mid groups are any
        // groups that are neither pre nor post, and one starting after the content end would never
        // be reached.
        if (mContentDurationUs != -1L) {
            for (int i = 0; i < mAdUtil.mAdGroups.size(); ++i) {
                AdGroup g = mAdUtil.mAdGroups.get(i);
                if (g.mType != AD_TYPE_PRE && g.mType != AD_TYPE_POST) {
                    if (g.mStartPositionUs > mContentDurationUs) {
                        Log.i(TAG, "Skip the mid ad that start longer than duration, start at " + g.mStartPositionUs / 1000 + " Ms");
                        adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                    }
                }
            }
        }
    }

    /******************************AdsLoaderCallback Start**********************************************/
    interface AdsLoaderCallback {
        /**
         * Receives AD_TYPE_POST or AD_TYPE_PRE when content ends, 0 when the first pre-roll group
         * ends, and AD_TYPE_MID when any other group ends.
         */
        void onCompletion(int completionType);
        /**
         * Receives 0 when the first READY finds the pre-roll playing, and 1 when content is ready.
         */
        void onPrepared(int type);
        /**
         * Called when content has buffered for CONTENT_TIMEOUT_MS without reaching READY.
         */
        void onTimeout();
        /**
         * Receives the milliseconds left in the current group about every 500 ms during ads, then
         * false and 0 once ads stop.
         */
        void updateAdCounter(boolean isPlayingAd, long timeLeft);
        /**
         * Called on each ad-start edge, before the start logs are sent.
         */
        default void onAdStartPlaying(){}

    }
  /******************************AdsLoaderCallback end**********************************************/

    void setAdsLoaderCallback(AdsLoaderCallback cb) {
        this.mAdsLoaderCallback = cb;
    }

    /**
     * Any tracked ad group counts as ad playback; -1 counts as content.
     */
    int getCurrentMediaSourceType() {
        if (currentGroupIndex == -1) {
            return PlayerConstants.TYPE_CONTENT;
        } else {
            return 1;
        }
    }
    /*
     * ------------------------------------------------------------------------------
     * 监听广告播放状态，例如播放中，结束播放，获取播放位置等
    */


    private void updateNewTvAdStatus() {
        // Each call compares the previous playingAd and ad index with the player's current ones to
        // find three edges: an ad ended, an ad started, or ad playback gave way to content. It
        // runs after every discontinuity and timeline change, which is when ExoPlayer changes the
        // ad index.
        Log.i(TAG,"updateNewTvAdStatus "+ NewTVBasePlayer.getCallers(1));
        boolean wasPlayingAd = playingAd;
        //监听广告是否正在播放
        playingAd = player.isPlayingAd();
        // played only once
          //第一次进入，进行内容超时检测（一分钟）
        if (!firstPlayingContent && !playingAd) {
            // Content is seen for the first time. If it is buffering, the 60 s content timeout is
            // armed, and READY cancels it.
            Log.i(TAG,"first time to play content playback state = "+player.getPlaybackState());
            firstPlayingContent = true;
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                Log.i(TAG,"start content timeout checking");
                mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS,CONTENT_TIMEOUT_MS);
            }
        }
      //广告播放完之后，回调广告播放结束
        int oldPlayingAdIndexInAdGroup = currentAdIndexInAdGroup;
        //监听广告是否正在播放，如果正在播放，获得当前播放广告的 index
        currentAdIndexInAdGroup = playingAd ? player.getCurrentAdIndexInAdGroup() : C.INDEX_UNSET;
        // An ad ended if an ad was playing and the index changed, including to C.INDEX_UNSET when
        // content resumes. Going from index 0 to 1 in one group counts as both an end and a start.
        boolean adFinished = wasPlayingAd && currentAdIndexInAdGroup != oldPlayingAdIndexInAdGroup;
        Log.i(TAG,"oldPlayingAdIndexInAdGroup="+oldPlayingAdIndexInAdGroup+" currentAdIndexInAdGroup="+currentAdIndexInAdGroup);
        if (adFinished) {
            lastAdIndexInAdGroup = oldPlayingAdIndexInAdGroup;
            //处理广告结束的日志
            dealWithAdFinishLog();
            if (currentGroupIndex != -1) {
                // Ads play in order, so the first ad still to play in the group is the one that
                // just ended and is marked played. When all are done, getFirstAdIndexToPlay
                // returns count and nothing changes. The resume position is reset so the next ad
                // starts at 0.
                int playAdIndex =adPlaybackState.adGroups[currentGroupIndex].getFirstAdIndexToPlay();
                if (playAdIndex!=adPlaybackState.adGroups[currentGroupIndex].count){
                     Log.i(TAG,"mark ad as played   currentGroupIndex="+currentGroupIndex+" adIndexInAdGroup="+playAdIndex);
                     adPlaybackState = adPlaybackState.withPlayedAd(currentGroupIndex, playAdIndex).withAdResumePositionUs(0);
                     updateAdPlaybackState();
                }

              // Leaving ads entirely: the group is remembered in lastGroupIndex for the completion
              // checks below, and current tracking is cleared.
              if (!playingAd) {
                  lastGroupIndex = currentGroupIndex;
                  currentGroupIndex = C.INDEX_UNSET;
              }
            }
        }
        // Entering a new group. If it is buffering, a 10 s timer will skip the group unless READY
        // comes first.
        if (playingAd && currentGroupIndex != player.getCurrentAdGroupIndex()) {
            lastGroupIndex = currentGroupIndex;
            currentGroupIndex = player.getCurrentAdGroupIndex();
            Log.i(TAG,"current Ad group index ="+currentGroupIndex+" playback state="+player.getPlaybackState());
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                Log.i(TAG,"start ad timeout checking");
                mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_AD_LOADING_STATUS,AD_TMEOUT_MS);
            }
        }

        //将广告播放日志发送到服务
        boolean adStart = (!wasPlayingAd || adFinished) && playingAd;
        // An ad starts when ads begin from content, or when the next ad follows one that ended.
        if (adStart) {
            if (mAdsLoaderCallback != null) {
                mAdsLoaderCallback.onAdStartPlaying();
            }
            dealWithAdStartLog();
        }
        // Ads gave way to content; lastGroupIndex tells whether the group that ended was the first
        // pre-roll.
        if (wasPlayingAd && !playingAd) {
            if (mAdUtil.hasPreAd() && lastGroupIndex == mAdUtil.mFirstPreAdIndex) {
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onCompletion(0);
                }
            } else {
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onCompletion(AD_TYPE_MID);
                }
            }
        }

        // After the first pre-roll group ends, content readiness is reported at once if the player
        // is READY, and otherwise deferred to the next STATE_READY.
        if (wasPlayingAd && !playingAd && mAdUtil.hasPreAd() && lastGroupIndex == mAdUtil.mFirstPreAdIndex) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onPrepared(1);
                }
            } else {
                shouldCheckContentPrepareStatus = true;
            }
        }
        // Any switch between ad and content after first load restarts the countdown loop. The loop
        // keeps ticking while an ad plays and sends a single zero when none does.
        if (wasPlayingAd ^ playingAd) {
           if (firstLoadingFinish) {
               mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
               mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
           }
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * 准备开始播放广告，将广告的播放状态监听到
    */


    private void prepareAdsForPlayback() {
        // Group i of the state is AdUtil group i, with one ad per AdInfo and its material file
        // path as the URI. Skips for the resume point are applied before the first send.
        long[] adGroupTimesUs = mAdUtil.getAdGroupTimesUs();
        adPlaybackState = new AdPlaybackState(adsId, adGroupTimesUs);
        for(int i=0;i < adPlaybackState.adGroupCount;++i){
            adPlaybackState = adPlaybackState.withAdCount(i,mAdUtil.mAdGroups.get(i).mAdInfos.size());
            for (int j = 0; j < mAdUtil.mAdGroups.get(i).mAdInfos.size(); j++) {
                adPlaybackState = adPlaybackState.withAdUri(i, j, Uri.parse(mAdUtil.mAdGroups.get(i).mAdInfos.get(j).materialInfo.m_filePath));
            }
        }
       skipMidAdForHistory();
       updateAdPlaybackState();
        // Starts the clock for the first pre-roll N1 log, which onPlayerStateChanged sends at
        // first READY.
        mADStartTime = System.currentTimeMillis();
        //准备开始播放前贴广告，发送广告日志
        if (mAdUtil.hasPreAd()){
            // mFirstPreAdIndex points at the pre-roll group even after seekToHistoryPosition moved
            // it.
            AdInfo adInfo = mAdUtil.mAdGroups.get(mAdUtil.mFirstPreAdIndex).mAdInfos.get(0);
            Log.i(TAG,"ADLOG  start to play first Pre Ad");
            //发送广告未播放日志
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), -1,
                    adInfo.m_mid,
                    adInfo.m_aid,
                    adInfo.materialInfo.m_id,
                    adInfo.materialInfo.m_localCached);
        }
    }
    /*
     * ------------------------------------------------------------------------------
     * 根据 seek 位置更新中贴广告的跳过状态
    */

    void updateMidAdState(long seekPositionUs){
        // Takes a new seek target. A backward seek makes skipped mid groups after the target
        // available again; a forward seek skips mid groups at or before it. Example: from 0, a
        // seek to 600 s skips a group at 300 s, and a seek back to 100 s restores it.
        if (!mAdUtil.hasMidAd()) {
            return;
        }
        Log.i(TAG,"updateMidAdState  seekPositionMs="+ seekPositionUs /1000);
        boolean needUpdate =false;
        for(int i=0;i<mAdUtil.mAdGroups.size();++i ){
            AdGroup g = mAdUtil.mAdGroups.get(i);
            if (g.mType == AD_TYPE_MID) {
                if (mSeekPositionUs > seekPositionUs) {
                    if (g.mStartPositionUs > seekPositionUs) {
                        adPlaybackState = withAllAdsSkippedToAvailable(adPlaybackState, i);
                        Log.i(TAG,"mark the midad from skiped to available,startPositionMs="+ g.mStartPositionUs/1000);
                        needUpdate=true;
                    }
                } else if (mSeekPositionUs < seekPositionUs) {
                    if (g.mStartPositionUs <= seekPositionUs) {
                        Log.i(TAG,"mark the midad as skiped, startPositionMs="+ g.mStartPositionUs/1000);
                        adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                        needUpdate=true;
                    }
                }
            }
        }
        // Stored even when nothing changed, so the next call compares against this target.
        mSeekPositionUs =seekPositionUs;
        if (needUpdate) {
            updateAdPlaybackState();
        }
    }


    void skipMidAdForHistory() {
        // Skips each mid group at or before the resume position so resuming does not play ads from
        // earlier content. It also seeds mSeekPositionUs with that position. It only changes
        // adPlaybackState; the caller sends it.
        if (mHistroyPositionUs <= 0) {
            Log.i(TAG,"mHistroyPositionUs <=0, ignore");
            return;
        }
       if (!mAdUtil.hasMidAd()) {
               Log.i(TAG, "don't have mid ad, ignore");
               return;
       }
              mSeekPositionUs = mHistroyPositionUs;
              for (int i=mAdUtil.mAdGroups.size()-1;i>=0;--i) {
                  AdGroup g = mAdUtil.mAdGroups.get(i);

                      if(g.mType != AD_TYPE_POST) {
                          Log.i(TAG,"check   ad="+ g.mStartPositionUs+" hi="+mHistroyPositionUs);
                        if (g.mStartPositionUs <= mHistroyPositionUs && g.mType == AD_TYPE_MID) {
                              Log.i(TAG,"mark the mid ad as skip, don't play it ;Index = "+ i);
                              adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                        }
                      }
              }
    }
    /**
     * The same state with the ad groups at new times; the group count stays the same.
     */
    private static AdPlaybackState withAdGroupTimes(AdPlaybackState state, long[] adGroupTimesUs) {
        return rebuildAdPlaybackState(state, adGroupTimesUs, C.INDEX_UNSET);
    }

    /**
     * The same state with the skipped ads of one group available again, so the group plays when
     * playback reaches it.
     */
    private static AdPlaybackState withAllAdsSkippedToAvailable(AdPlaybackState state, int adGroupIndex) {
        return rebuildAdPlaybackState(state, state.adGroupTimesUs, adGroupIndex);
    }

    /**
     * AdPlaybackState only moves an ad on from available (to played, skipped or error) and keeps
     * its group times, so a new state is built and each group's ad count, URIs, ad states and
     * durations are copied into it, then the resume position and content duration. The skipped
     * ads of availableGroupIndex stay available.
     */
    private static AdPlaybackState rebuildAdPlaybackState(AdPlaybackState state, long[] adGroupTimesUs, int availableGroupIndex) {
        AdPlaybackState newState = new AdPlaybackState(state.adsId, adGroupTimesUs);
        long[][] adDurationsUs = new long[state.adGroupCount][];
        for (int i = 0; i < state.adGroupCount; i++) {
            AdPlaybackState.AdGroup group = state.adGroups[i];
            adDurationsUs[i] = group.durationsUs;
            // A fresh state has every ad available, so only played, skipped and error states need
            // copying.
            if (group.count > 0) {
                newState = newState.withAdCount(i, group.count);
            }
            for (int j = 0; j < group.count; j++) {
                if (group.uris[j] != null) {
                    newState = newState.withAdUri(i, j, group.uris[j]);
                }
                if (group.states[j] == AdPlaybackState.AD_STATE_PLAYED) {
                    newState = newState.withPlayedAd(i, j);
                } else if (group.states[j] == AdPlaybackState.AD_STATE_SKIPPED && i != availableGroupIndex) {
                    newState = newState.withSkippedAd(i, j);
                } else if (group.states[j] == AdPlaybackState.AD_STATE_ERROR) {
                    newState = newState.withAdLoadError(i, j);
                }
            }
        }
        // Durations are copied as a block at the end, along with the old resume position and
        // content duration.
        return newState.withAdDurationsUs(adDurationsUs)
                .withAdResumePositionUs(state.adResumePositionUs)
                .withContentDurationUs(state.contentDurationUs);
    }

    /**
     * ExoPlayer only sees adPlaybackState through this call. Changes made while no listener is
     * attached are not sent.
     */
    private void updateAdPlaybackState() {
        if (eventListener != null) {
            eventListener.onAdPlaybackState(adPlaybackState);
        }
    }
    /**
     * Must be set before start, since every ad log reads its ids.
     */
    public void setNewTVPlayerInfo(NewTVPlayerInfo mNewTVPlayerInfo) {
        this.mNewTVPlayerInfo = mNewTVPlayerInfo;
    }

    /**
     * Maps the tracked group's type to a NewTVPlayerInterface type. An exception such as an index
     * out of range leaves CONTENT_TYPE.
     */
    int getCurrentPlayingType() {
        int type = NewTVPlayerInterface.CONTENT_TYPE;
        try {
            // if it's playing an ad now
            if (currentGroupIndex >= 0) {
                AdGroup dadGroup = mAdUtil.mAdGroups.get(currentGroupIndex);
                switch (dadGroup.mType) {
                    case AD_TYPE_MID:
                        type = NewTVPlayerInterface.MID_AD_TYPE;
                        break;
                    case AD_TYPE_POST:
                        type = NewTVPlayerInterface.POST_AD_TYPE;
                        break;
                    case AD_TYPE_PRE:
                        type = NewTVPlayerInterface.PRE_AD_TYPE;
                        break;
                }
            } else {
                // before the first loading finishes, a pending pre ad counts as playing the pre ad
                if (mAdUtil.hasPreAd() && !firstLoadingFinish) {
                    type = NewTVPlayerInterface.PRE_AD_TYPE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
    //AdUtil 管理排期广告分组
    private class AdUtil {
        /**
         * Each flag records that at least one ad of that kind was accepted. Only clear resets
         * them.
         */
        private boolean mHasPre;
        private boolean mHasPost;
        private boolean mHasMid;
        private ArrayList<AdGroup> mAdGroups = new ArrayList<>();
        /**
         * 0 until seekToHistoryPosition re-sorts the list and moves the pre-roll group.
         */
        private int mFirstPreAdIndex = 0;// the first pre ad index of the total advertisements

        /**
         * All pre ads share the group at list position 0, which is only created when the list is
         * empty. A pre ad added after a mid or post ad joins whatever group is first.
         */
        void addPreAd(PlayerADManager.BeforeInfo info) {
            mHasPre = true;
            if (mAdGroups.size() == 0) {
                mAdGroups.add(new AdGroup(AD_TYPE_PRE));
            }
            AdGroup preAdGroup = mAdGroups.get(0);
            preAdGroup.mStartPositionUs = 0;
            preAdGroup.mTotalDurationMs += info.materialInfo.m_playTime * 1000;
            preAdGroup.mAdInfos.add(new AdInfo(info.m_aid, info.m_mid, info.materialInfo));
        }

        void addMidAd(PlayerADManager.MiddleInfo info) {
            // m_pos is a percentage of the content length in 0..100; 0 and 100 are moved to 1 and
            // 99 in info itself. Ads with the same computed start share a group. Example:
            // 3,600,000 ms at 25 gives 900,000,000 us.
            if (mPlayerInfoContentDurationMs <= 0) {
                Log.i(TAG,"The content duration is wrong, ignore mid ad");
                return;
            }
            if (info.m_pos> 100 || info.m_pos < 0) {
                Log.i(TAG,"mid pos is wrong :"+info.m_pos);
                return;
            }
            if (info.m_pos == 100) {//keep the mid ad away from the very start and end
                info.m_pos = 99;
            }else if (info.m_pos == 0) {
                info.m_pos =1;
            }
            mHasMid = true;
            //按内容时长的百分比计算中贴广告位置
            long startPosUs = mPlayerInfoContentDurationMs * info.m_pos / 100 * 1000L;
            AdGroup midAdGroup = null;
            for (AdGroup g : mAdGroups) {
                if (g.mType == AD_TYPE_MID
                        && g.mStartPositionUs == startPosUs) {
                    midAdGroup = g;
                    break;
                }
            }
            if (midAdGroup == null) {
                midAdGroup = new AdGroup(AD_TYPE_MID);
                midAdGroup.mStartPositionUs = startPosUs;
                mAdGroups.add(midAdGroup);
            }
            midAdGroup.mTotalDurationMs += info.materialInfo.m_playTime * 1000;
            midAdGroup.mAdInfos.add(new AdInfo(info.m_aid, info.m_mid, info.materialInfo));
        }

        void addPostAd(PlayerADManager.AfterInfo info) {
            mHasPost = true;
            // Consecutive post ads share the last group, but a post ad added after a mid ad starts
            // a new post group. The Long.MIN_VALUE start makes sortAdGroup put it last.
            if (mAdGroups.size() == 0) {
                mAdGroups.add(new AdGroup(AD_TYPE_POST));
            } else {
                AdGroup lastGroup = mAdGroups.get(mAdGroups.size() - 1);
                if (lastGroup.mType != AD_TYPE_POST) {
                    mAdGroups.add(new AdGroup(AD_TYPE_POST));
                }
            }
            AdGroup postAdGroup = mAdGroups.get(mAdGroups.size() - 1);
            postAdGroup.mStartPositionUs = Long.MIN_VALUE;
            postAdGroup.mTotalDurationMs += info.materialInfo.m_playTime * 1000;
            postAdGroup.mAdInfos.add(new AdInfo(info.m_aid, info.m_mid, info.materialInfo));
        }

        /**
         * Orders groups by start time, with post groups (Long.MIN_VALUE) last; for example pre at
         * 0, mid at 900 s, then post. This order becomes the AdPlaybackState group order.
         */
        void sortAdGroup() {
            Collections.sort(mAdGroups, new Comparator<AdGroup>() {
                @Override
                public int compare(AdGroup o1, AdGroup o2) {
                    // the post ad group (Long.MIN_VALUE) always goes last
                    if (o1.mStartPositionUs == Long.MIN_VALUE) {
                        return 1;
                    } else if (o2.mStartPositionUs == Long.MIN_VALUE) {
                        return -1;
                    } else {
                        return (o1.mStartPositionUs > o2.mStartPositionUs ? 1 : -1);
                    }
                }
            });
            for (AdGroup group : mAdGroups) {
                Log.i(TAG, " type=" + group.mType + " adGroup.mStartDurationUs=" + group.mStartPositionUs);
            }
        }

        /**
         * Index i holds the start of group i, matching the order that prepareAdsForPlayback and
         * the alignment rely on.
         */
        long [] getAdGroupTimesUs() {
            long[] adGroupTimesUs = new long[mAdGroups.size()];
            for (int i = 0; i < mAdGroups.size(); ++i) {
                adGroupTimesUs[i] = mAdGroups.get(i).mStartPositionUs;
            }
            return adGroupTimesUs;
        }

        boolean hasPreAd() {
            return mHasPre;
        }

        boolean hasPostAd() {
            return mHasPost;
        }

        boolean hasMidAd() {
            return mHasMid;
        }



        /**
         * Empties every group's ad list and then the group list, so hasPreAd and the others report
         * false again.
         */
        void clear() {
            for (AdGroup group : mAdGroups) {
                group.clear();
            }
            mAdGroups.clear();
            mHasPre = mHasPost = mHasMid = false;
        }
    }

    /************************************AdsLoaderHandler*******************************************/
    private class AdsLoaderHandler extends Handler {
        /**
         * UPDATE_AD_STATUS reschedules itself every 500 ms while an ad plays. The two checks are
         * one-shot delayed messages armed in updateNewTvAdStatus and removed on READY.
         */
        static final int UPDATE_AD_STATUS = 1;
        static final int CHECK_AD_LOADING_STATUS = 2;
        static final int CHECK_CONTENT_LOADING_STATUS = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新广告剩余时间倒计时
                case UPDATE_AD_STATUS:
                    if (player != null) {
                        if (player.isPlayingAd() && NewTVAdsLoader.this.currentGroupIndex >= 0) {
                            AdGroup group = mAdUtil.mAdGroups.get(NewTVAdsLoader.this.currentGroupIndex);
                            // Time left is the group total plus 200 ms, minus the play times of
                            // earlier ads, minus the position in the current ad. Example: ads of
                            // 15 s and 30 s, on ad 1 at 5,000 ms, give 45,000 + 200 − 15,000 −
                            // 5,000 = 25,200.
                            long timeLeft = group.mTotalDurationMs+200;
                            for (int i = 0; i < NewTVAdsLoader.this.currentAdIndexInAdGroup; ++i) {
                                timeLeft -= group.mAdInfos.get(i).materialInfo.m_playTime * 1000;
                            }
                            timeLeft -= player.getCurrentPosition();
                            // Clamped so a position past the material's stated play time never
                            // shows a negative count.
                            if (timeLeft < 0) {
                                timeLeft = 0;
                            }
                            if (mAdsLoaderCallback != null) {
                                mAdsLoaderCallback.updateAdCounter(playingAd,timeLeft);
                            }
                            NewTVAdsLoader.this.mHandler.removeMessages(UPDATE_AD_STATUS);
                            NewTVAdsLoader.this.mHandler.sendEmptyMessageDelayed(UPDATE_AD_STATUS, 500);
                        } else {
                            if (mAdsLoaderCallback != null) {
                                // Outside ads the loop reports zero once and does not reschedule.
                                mAdsLoaderCallback.updateAdCounter(false, 0L);
                            }
                        }
                    }
                    break;
                //广告缓冲超时，跳过当前广告
                case CHECK_AD_LOADING_STATUS:
                    // Fires AD_TMEOUT_MS after a group began buffering; if an ad is still
                    // buffering then, the whole current group is skipped.
                    if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING && player.isPlayingAd()) {
                        skipCurrentAd();
                    }
                    break;
                //内容缓冲超时，回调 onTimeout
                case CHECK_CONTENT_LOADING_STATUS:

                    // Fires CONTENT_TIMEOUT_MS after content began buffering. onTimeout is called
                    // only if content, not an ad, is still buffering.
                    if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING && !player.isPlayingAd()) {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onTimeout();
                        }
                    }
                    break;
            }
        }
    }
    /*********************************** AdsLoaderHandler end***********************************************/
}
