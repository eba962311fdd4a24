/*
 * Builds comma-separated records for on-demand playback events and passes each to the LogPlugin
 * singleton under node LOG_NODE_PLAY, echoing it to the Android log. A single shared instance
 * keeps the play id set by setPlayId, and every record carries that id as its last field. So
 * setPlayId should run once per playback, before any event method. Most records share one layout:
 * event code, album id, episode id, fee flag, bitrate flag, duration, then an event-specific
 * position or extra value. The flags here use 1/0 for fee and 0/1 for "HD"/other, unlike the live
 * logger's encoding.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

/**
 * IPTV 视频播放单位（点播）plugs
 */
public class UploadVodLogClass
{

  /**
   * Lazily created by getInstance; all callers share it and therefore share one play id.
   */
  private static UploadVodLogClass mUploadLogClass = null;

  private static final int LOG_NODE_PLAY = 4;

  /**
   * Fetched once in the constructor; if it is null, every method skips the upload but still writes
   * the Android log line.
   */
  private LogPlugin mLogSdk = null;

  private static final String TAG = "UploadVodLogClass";

  /**
   * Null until setPlayId runs, in which case records end in the text "null", because
   * StringBuffer.append writes a null String that way.
   */
  private String mPlayId;

  private UploadVodLogClass()
  {
    mLogSdk = LogPlugin.getInstance();
  }

  /**
   * Returns the one shared instance, creating it on the first call; the inner lock is the same
   * class lock that the static synchronized method already holds.
   */
  public static synchronized UploadVodLogClass getInstance()
  {
    if(mUploadLogClass == null)
    {
      synchronized(UploadVodLogClass.class)
      {
        if(mUploadLogClass == null)
        {
          mUploadLogClass = new UploadVodLogClass();
        }
      }
    }
    return mUploadLogClass;
  }

  public void setPlayId()
  {

    // Math.random() lies in [0,1), so 9x+1 lies in [1,10) and the cast yields 1000 to 9999; for x
    // = 0.25 the suffix is 3.25 * 1000 = 3250.
    int randomSuffix = (int)(1000 * (Math.random() * 9 + 1));

    // Each call replaces the id, so records sent after it belong to a new session, e.g.
    // "<millis>-3250".
    mPlayId = System.currentTimeMillis() + "-" + randomSuffix;

    Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);

    // Also published in Constants.vodPlayId for code outside this class.
    Constants.vodPlayId = mPlayId;
  }

  /**
   * 点播开始
   *
   * @param columnId        专辑id
   * @param elementId       节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   */
  public void vodPlayLog201T4N0_Start(String columnId, String elementId, Float fee, String bitrateType, long mediaDurationMs)
  {
    StringBuffer slog = new StringBuffer();
    // fee is a boxed Float and fee > 0 unboxes it, so a null fee throws NullPointerException. The
    // fee flag is 1 when fee is positive, else 0; the bitrate flag is 0 only for exactly "HD",
    // else 1. Example: "a1", "e2", 0f, "SD", 3600000 gives "0,a1,e2,0,1,3600000,<playId>", with no
    // position field.
    slog.append(0).append(",").append(columnId).append(",").append(elementId).append(",").append(fee > 0 ? 1 : 0).append(",").append("HD".equals(bitrateType) ? 0 : 1).append(",").append(mediaDurationMs).append(",").append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    // This log line is written whether or not the upload happened.
    Log.d(TAG, "vodPlayLog201T4N0_Start-------------->vod start log report!" + slog.toString());
  }


  /**
   * 点播seek结束
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   */
  public void vodPlayLog201T4N1_SeekEnd(String moduleId, String trackId, Float fee, String bitrateType, long mediaDurationMs, long nextPosition)
  {
    StringBuffer slog = new StringBuffer();
    // Same Float unboxing as the start record; nextPosition follows the duration, e.g.
    // "1,a1,e2,1,0,3600000,120000,<playId>" for a paid HD episode seeked to 120000.
    slog.append(1).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N1_SeekEnd-------------->seek end log report!" + slog.toString());
  }

  /**
   * 点播暂停结束
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   */
  public void vodPlayLog201T4N2_PauseEnd(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition)
  {
    StringBuffer slog = new StringBuffer();
    // fee is a primitive float here, so unboxing cannot fail; the layout matches the seek-end
    // record under code 2.
    slog.append(2).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N2_PauseEnd-------------->vod pause end log report!" + slog.toString());
  }

  /**
   * 播放结束
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   * @param exitType        退出标识
   */
  public void vodPlayLog201T4N3_VodEnd(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition, int exitType)
  {
    StringBuffer slog = new StringBuffer();
    // exitType is the only extra field, placed between nextPosition and the play id, giving nine
    // fields in all.
    slog.append(3).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(exitType).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N3_VodEnd-------------->vod end log report!" + slog.toString());
  }

  /**
   * 缓存结束
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   */
  public void vodPlayLog201T4N4_BufferEnd(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition)
  {
    StringBuffer slog = new StringBuffer();
    // Code 4 marks buffer end; its fields match those of the seek and pause records.
    slog.append(4).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N4_BufferEnd-------------->vod bufferend log report!" + slog.toString());
  }

  /**
   * 真正开始
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   * @param startTime       缓冲时间
   */
  public void vodPlayLog201T4N7_VodStart(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition, long startTime)
  {
    StringBuffer slog = new StringBuffer();
    // startTime follows nextPosition, so this record also has nine fields, with the play id last.
    slog.append(7).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(startTime).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N7_VodStart-------------->vod real start log report!" + slog.toString());
  }

  /**
   * 开始seek
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   */
  public void vodPlayLog201T4N11_SeekStart(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition)
  {
    StringBuffer slog = new StringBuffer();
    // Seek start uses code 11 with the same eight fields as seek end (code 1).
    slog.append(11).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N11_SeekStart-------------->seek start log report!" + slog.toString());
  }

  /**
   * 开始暂停
   *
   * @param moduleId        专辑id
   * @param trackId         节目id（集数）
   * @param fee             当前集价格
   * @param bitrateType     当前集清晰度
   * @param mediaDurationMs 当前集时长
   * @param nextPosition    当前播放位置
   */
  public void vodPlayLog201T4N12_PauseStart(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long nextPosition)
  {
    StringBuffer slog = new StringBuffer();
    // Pause start, code 12, mirrors the pause-end layout of code 2.
    slog.append(12).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(nextPosition).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N12_PauseStart-------------->vod pause start log report!" + slog.toString());
  }

  /**
   * 开始缓冲
   *
   * @param moduleId         专辑id
   * @param trackId          节目id（集数）
   * @param fee              当前集价格
   * @param bitrateType      当前集清晰度
   * @param mediaDurationMs  当前集时长
   * @param bufferStatusTime 当前播放位置
   */
  public void vodPlayLog201T4N13_BufferStart(String moduleId, String trackId, float fee, String bitrateType, long mediaDurationMs, long bufferStatusTime)
  {
    StringBuffer slog = new StringBuffer();
    // bufferStatusTime fills the slot that the other records use for nextPosition.
    slog.append(13).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(fee > 0 ? 1 : 0).append(",").
            append("HD".equals(bitrateType) ? 0 : 1).append(",").
            append(mediaDurationMs).append(",").
            append(bufferStatusTime).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N13_BufferStart-------------->vod bufferstart log report!" + slog.toString());
  }

  /**
   * 真实时长
   *
   * @param moduleId      专辑id
   * @param trackId       节目id（集数）
   * @param mediaRealTime 当前集真实时长
   */
  public void vodPlayLog201T4N18_RealDuration(String moduleId, String trackId, long mediaRealTime)
  {
    StringBuffer slog = new StringBuffer();
    // The shortest record has no fee, bitrate or duration: just code 18, the two ids,
    // mediaRealTime and the play id, e.g. "18,a1,e2,3550000,<playId>".
    slog.append(18).append(",").
            append(moduleId).append(",").
            append(trackId).append(",").
            append(mediaRealTime).append(",").
            append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "vodPlayLog201T4N18_RealDuration-------------->vod realDuration log report!" + slog.toString());
  }


}
