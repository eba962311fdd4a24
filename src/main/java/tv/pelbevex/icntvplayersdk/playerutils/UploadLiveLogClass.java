/*
 * Builds comma-separated records for live channel playback events and passes each to the LogPlugin
 * singleton under node LOG_NODE_PLAY, also echoing it to the Android log. One shared instance
 * holds the current play id. So setPlayId should run at the start of each playback, before the
 * event methods, to tag all of that playback's records with the same trailing id.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

/**
 * IPTV 视频播放单位（直播）plugs
 */
public class UploadLiveLogClass
{

  private static UploadLiveLogClass mUploadLogClass = null;

  private static final int LOG_NODE_PLAY = 4;

  private LogPlugin mLogSdk = null;

  private String  TAG = "UploadLiveLogClass";

  /**
   * Null until setPlayId runs; StringBuffer.append writes a null String as the text "null", so
   * records sent earlier end in "null".
   */
  private String mPlayId;

  private UploadLiveLogClass()
  {
    mLogSdk = LogPlugin.getInstance();
  }

  /**
   * Creates the shared instance on the first call and returns that same object afterwards; the
   * inner block takes the class lock that the static synchronized method already holds.
   */
  public static synchronized UploadLiveLogClass getInstance()
  {

    if(mUploadLogClass == null)
    {

      synchronized(UploadLiveLogClass.class)
      {
        if(mUploadLogClass == null)
        {
          mUploadLogClass = new UploadLiveLogClass();
        }
      }
    }

    return mUploadLogClass;
  }

  public void setPlayId()
  {

    // Math.random() lies in [0,1), so the factor lies in [1,10) and the cast yields 1000 to 9999;
    // for example 0.5 gives 5.5 * 1000 = 5500.
    int randomSuffix = (int)(1000 * (Math.random() * 9 + 1));

    mPlayId = System.currentTimeMillis() + "-" + randomSuffix;

    Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);

    // Also stored in Constants.livePlayId for readers outside this class.
    Constants.livePlayId = mPlayId;
  }

  /**
   * 直播开始
   *
   * @param elementId  频道id
   * @param fee        当前频道价格
   * @param resolution 当前频道清晰度
   */
  public void liveUploadLog_N21(String elementId, float fee, String resolution)
  {

    StringBuffer slog = new StringBuffer();
    // Fee flag is 2 when fee is positive, else 1; resolution flag is 1 only for exactly "HD", and
    // any other value, null included, gives 2. Example: "c7", 0, "SD" gives "21,c7,1,2,<playId>".
    slog.append(21).append(",").append(elementId).append(",").append(fee > 0 ? 2 : 1).append(",").append("HD".equals(resolution) ? 1 : 2).append(",").append(mPlayId);
    // A null plugin skips only the upload; the Android log line below is still written.
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }
    Log.d(TAG, "liveUploadLog_21-------------->live start log report!" + slog.toString());
  }

  /**
   * 直播退出
   *
   * @param elementId  频道id
   * @param exit_type  退出标识
   * @param fee        当前频道价格
   * @param resolution 当前频道清晰度
   */
  public void liveUploadLog_N22(String elementId, int exit_type, float fee, String resolution)
  {

    StringBuffer slog = new StringBuffer();
    // exit_type sits just before the play id: fee 1.5, "HD" and exit 3 give
    // "22,c7,2,1,3,<playId>".
    slog.append(22).append(",").append(elementId).append(",").append(fee > 0 ? 2 : 1).append(",").append("HD".equals(resolution) ? 1 : 2).append(",").append(exit_type).append(",").append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }

    Log.d(TAG, "liveUploadLog_22-------------->live stop log reort!" + slog.toString());
  }

  /**
   * 直播缓冲结束
   *
   * @param elementId  频道id
   * @param fee        当前频道价格
   * @param resolution 当前频道清晰度
   */
  public void liveUploadLog_N23(String elementId, float fee, String resolution)
  {
    StringBuffer slog = new StringBuffer();
    slog.append(23).append(",").append(elementId).append(",").append(fee > 0 ? 2 : 1).append(",").append("HD".equals(resolution) ? 1 : 2).append(",").append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }

    Log.d(TAG, "liveUploadLog_23-------------->live bufferend log report!" + slog.toString());
  }

  /**
   * 直播真正开始
   *
   * @param elementId  频道id
   * @param fee        当前频道价格
   * @param resolution 当前频道清晰度
   * @param startTime  缓冲时间
   */
  public void liveUploadLog_N24(String elementId, float fee, String resolution, long startTime)
  {

    StringBuffer slog = new StringBuffer();
    // startTime is written as a raw long after the two flags and before the play id.
    slog.append(24).append(",").append(elementId).append(",").append(fee > 0 ? 2 : 1).append(",").append("HD".equals(resolution) ? 1 : 2).append(",").append(startTime).append(",").append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }

    Log.d(TAG, "liveUploadLog_24-------------->live real start log report!" + slog.toString());
  }

  /**
   * 直播开始缓冲
   *
   * @param elementId  频道id
   * @param fee        当前频道价格
   * @param resolution 当前频道清晰度
   */
  public void liveUploadLog_N28(String elementId, float fee, String resolution)
  {
    StringBuffer slog = new StringBuffer();
    slog.append(28).append(",").append(elementId).append(",").append(fee > 0 ? 2 : 1).append(",").append("HD".equals(resolution) ? 1 : 2).append(",").append(mPlayId);
    if(mLogSdk != null)
    {
      mLogSdk.logUpload(LOG_NODE_PLAY, slog.toString());
    }

    Log.d(TAG, "liveUploadLog_28-------------->live bufferstart log report!" + slog.toString());
  }


}
