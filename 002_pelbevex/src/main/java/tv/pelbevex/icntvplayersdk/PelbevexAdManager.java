/*
 * Wraps the AdSDK singleton so a player can initialise it once, fetch ads for a VOD or live
 * playback, and read the parsed results from one shared map. initAdSdk must succeed before
 * requestADInfo is useful. requestADInfo builds a comma-separated type list from playType, adModel
 * and the extend string, calls getAD, and hands the JSON reply to parseADResponseData. That method
 * fills adInfoDatasMap with per-type lists and sums the before, middle and after durations. It
 * rewrites each video material's path to the URL that VideoDataService returns, loads pause images
 * into ImageViews, and decodes float and flip ads from a pipe-separated ext string. The map and
 * totals are overwritten by each request, so callers must read them before requesting again.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.been.AdInfo;
import tv.pelbevex.been.AdInfos;
import tv.pelbevex.been.FlipADInfo;
import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.been.MaterialInfo;
import tv.pelbevex.util.DisplayUtil;
import tv.pelbevex.util.JsonParse;
import tv.pelbevex.vds.VideoDataService;

/**
 * 广告管理类
 * initAdSdk:初始化广告
 * */
public class PelbevexAdManager {
    private String TAG = PelbevexAdManager.class.getSimpleName();
    private Context mContext;
    private AdSDK mAdSDK;
    /**
     * Saved by initAdSdk and passed to AdSDK.init; nothing else in this class reads it.
     */
    private String mDeviceId = "";
    private String mPlatformId = "";
    /**
     * Stays false after a failed init, so a later initAdSdk call retries AdSDK.init; once true,
     * later calls skip init entirely.
     */
    private boolean isInitAdSDK = false;

    /**
     * These type strings are joined into the getAD request and compared against AdInfos.m_type in
     * the parser; the two prefecture values are only ever used as mBeforeADType.
     */
    public static final String AD_Type_pause = "pause";
    public static final String AD_Type_after = "after";
    public static final String AD_Type_before = "before";
    public static final String AD_Type_middle = "middle";
    public static final String AD_Type_buffer = "buffer";
    public static final String AD_Type_float = "float";
    public static final String AD_Type_before_live = "before_live";
    public static final String AD_Type_before_prefecture = "before_prefecture";
    public static final String AD_Type_middle_prefecture = "middle_prefecture";

    /**
     * Compared case-insensitively with MaterialInfo.m_type to choose how a material is handled.
     */
    private final String AD_FLAG_VIDEO = "video";
    private final String AD_FLAG_IMAGE = "image";

    private final String floatADImageViewTAG = "floatImageView";

    //广告请求 相关参数
    private String mPosition = "";
    /**
     * Saved on each request; mSeriesID and mProgramID are also sent by reportBeforADLog, so a
     * report uses the ids of the most recent request.
     */
    private String mSeriesID = "";
    private String mColumnId = "";
    private String mProgramID = "";
    private String mDuration = "";
    private String mExtend = "";
    /**
     * Parsed from mExtend on every request and may be null, which is why each lookup below checks
     * it first.
     */
    private Map<String, String> mExtendMap;
    /**
     * Supplied per request and used while parsing to register every video ad URL, so it must be
     * non-null whenever the reply holds video materials.
     */
    private VideoDataService mVideoDataService;
    /**
     * Created lazily and then reused: requestADInfo returns this same object, so a map the caller
     * got earlier is cleared and refilled by the next request.
     */
    private Map<String, Object> adInfoDatasMap;

    /**
     * Sums of m_playTime per slot, rebuilt by parseADResponseData; before_live materials also add
     * to beforeAdDurationTotal.
     */
    private int beforeAdDurationTotal = 0;
    private int middleAdDurationTotal = 0;
    private int afterAdDurationTotal = 0;

    /**
     * Set only on VOD requests, so a live request keeps the value from the last VOD request; it is
     * null before any VOD request, and equals(null) then matches nothing.
     */
    private String mBeforeADType;
    /**
     * Reflects the last reply that held at least one entry; an empty or missing reply leaves the
     * previous total untouched.
     */
    public int getBeforeAdDurationTotal()
    {
        return beforeAdDurationTotal;
    }

    public int getMiddleAdDurationTotal() {
        return middleAdDurationTotal;
    }

    public int getAfterAdDurationTotal() {
        return afterAdDurationTotal;
    }

    /**
     * AdSDK is a singleton, so every manager shares one SDK instance; both initAdSdk and
     * requestADInfo guard against it being null.
     */
    public PelbevexAdManager() {
        mAdSDK = AdSDK.getInstance();
    }

    /**
     * return:
     *      _true: 初始化成功
     *      _false: 初始化失败
     * */
    public boolean initAdSdk(Context context, String adServerAddr, String deviceID, String platformId) {

        // The context and ids are stored even when init is skipped, so later calls overwrite them.
        mContext = context;
        mDeviceId = deviceID;
        mPlatformId = platformId;

        Log.i(TAG, "initAdSdk: adServerAddr=" + adServerAddr);

        if (!isInitAdSDK) {
            if (mAdSDK != null) {
                // getExternalFilesDir returns null when shared storage is unavailable; init then
                // gets a null directory instead of throwing.
                if (mContext.getExternalFilesDir(null) != null) {
                    isInitAdSDK = mAdSDK.init(adServerAddr, mDeviceId, mPlatformId, mContext.getExternalFilesDir(null).getPath());
                } else {
                    isInitAdSDK = mAdSDK.init(adServerAddr, mDeviceId, mPlatformId, null);
                }
            } else {
                Log.d(TAG, "initAdSdk-------->mADSDK = null!");
            }
        } else {
            Log.d(TAG, "initAdSdk-------->isInitAdSDK is true");
        }

        // True if this call or any earlier call initialised the SDK.
        return isInitAdSDK;
    }

    /**
     * 向广告SDK请求广告数据
     * @param
     * adModel: 0::免费，1：代办VIP，2：VIP，3：退订VIP
     * playType:1：直播  0：点播
     *
     * return:返回广告数据Map(key：广告类型 value：Object)
     *
     * 取广告的方式，请配合这段伪代码使用
     *      List<BeforeInfo> mBeforeInfoList = (List<BeforeInfo>) map.get(adType);
     *          if(mBeforeInfoList != null && mBeforeInfoList.size()>0)
     *          {
     *              BeforeInfo mBeforeInfo = mBeforeInfoList.get(0);
     *              MaterialInfo mMaterialInfo = mBeforeInfo.getMaterialInfo();
     *          }
     * */
    public  Map<String, Object> requestADInfo(Context context, String playType,  String position, String columnId, String seriesID,
                                              String programID, String duration, String extend, VideoDataService vds, int adModel) {


        //先清空广告数据
        Log.i(TAG, "requestADInfo: adModel=" + adModel);
        // Replaces the context that loadImageView and the DisplayUtil adapters use during parsing.
        mContext = context;
        if(adInfoDatasMap == null)
            adInfoDatasMap = new HashMap<String, Object>();
        // Clearing first means every early return hands back an empty map rather than the previous
        // request's ads.
        adInfoDatasMap.clear();
        // Only a null SDK stops the request here; isInitAdSDK is not checked, so a request can
        // reach getAD on an uninitialised SDK.
        if (mAdSDK == null) {
            Log.d(TAG, "requestADInfo----------> mAdSDK is null!     isInitAdSDK:"+isInitAdSDK);
            return adInfoDatasMap;
        }

        //保存参数
        mColumnId = columnId;
        mSeriesID = seriesID;
        mProgramID = programID;
        mPosition = position;
        mDuration = duration;
        mExtend = extend;
        // Keys read below are prefectureid and isfirstrequestprefecturead.
        mExtendMap = DisplayUtil.getExtendMap(mExtend);
        mVideoDataService = vds;

        //处理视频类型
        String adType = "";
        // playType is matched ignoring case; a value that is neither VOD nor live returns the
        // empty map at the final else, though the parameters above are already saved.
        if(playType.equalsIgnoreCase(Constants.PLAY_MODEL_VOD))//代表点播
        {

            // Plain before is the default; only the prefecture check below can change it, and only
            // when adModel is AD_MODEL_ALL.
            mBeforeADType = AD_Type_before;
            if(adModel == Constants.AD_MODEL_ALL)
            {
                //先判断 当前是否属于虚拟点播，如果属于 则前贴使用prefecture广告
                //判断是否为第一次请求，如果不是第一次请求，前贴广告为中贴广告
                //是否为虚拟点播 根据extends字段 有无prefectureid  若有，该视频为虚拟点播
                //是否为第一次请求                  根据extends字段 isfirstrequestprefecturead
                if(mExtendMap != null && mExtendMap.get("prefectureid") != null && !mExtendMap.get("prefectureid").equals("") && mExtendMap.get("isfirstrequestprefecturead")!=null)
                {
                    // Example: prefectureid=p1 with isfirstrequestprefecturead=false gives
                    // middle_prefecture; any other flag value, such as true, gives
                    // before_prefecture. If the flag key is absent, the before type stays plain
                    // before.
                    if (mExtendMap.get("isfirstrequestprefecturead").equals("false"))//如果不是第一次请求
                    {
                        //虚拟点播 ， 且不是第一次请求,需要把前贴广告变为中贴广告
                        mBeforeADType = AD_Type_middle_prefecture;
                    }
                    else//第一次请求
                    {
                        //虚拟点播 ， 且是第一次请求,需要将前贴一类的广告 标记为 before_prefecture
                        mBeforeADType = AD_Type_before_prefecture;
                    }
                }

                // With no prefecture id this sends before,after,buffer,float,middle,pause; with
                // one, the first item becomes the chosen prefecture type.
                adType = mBeforeADType +","+ AD_Type_after +","+ AD_Type_buffer +","+ AD_Type_float+","+ AD_Type_middle+","+ AD_Type_pause;
            }
            else if(adModel == Constants.AD_MODEL_WITHOUT_BEFORE)
            {
                // Same list minus the before slot.
                adType = AD_Type_after+","+ AD_Type_buffer +","+ AD_Type_float+","+ AD_Type_middle+","+ AD_Type_pause;
            }
            else if(adModel == 2)
            {
                // The literal 2 drops both before and after. An adModel matching none of these
                // branches leaves adType empty, yet getAD below is still called.
                adType = AD_Type_buffer +","+ AD_Type_float+","+ AD_Type_middle+","+ AD_Type_pause;
            }

            Log.i(TAG, "vod adType = "+adType);
        }
        else if(playType.equalsIgnoreCase(Constants.PLAY_MODEL_LIVE))//代表直播
        {
            // Every adModel except AD_MODEL_WITHOUT_BEFORE asks for before_live and float;
            // mBeforeADType is not touched on this path.
            if(adModel != Constants.AD_MODEL_WITHOUT_BEFORE)
            {
                adType = AD_Type_before_live+","+ AD_Type_float; //直播前贴 浮贴广告
            }
            else
            {
                adType = AD_Type_float; //只请求浮贴广告
            }
        }
        else
        {
            return adInfoDatasMap;
        }

        //查询广告
        StringBuffer data = new StringBuffer();
        // The branch decides which arguments getAD receives; the reply is written into data either
        // way.
        if(mExtendMap != null) {
            // A non-empty prefectureid sends nulls for column, series, position and duration and
            // replaces extend with ct=prefectureId:<id>; for example prefectureid p1 gives
            // ct=prefectureId:p1.
            if(mExtendMap.get("prefectureid") != null && !mExtendMap.get("prefectureid").equals("")){
                Log.i(TAG, "requestADInfo---prefectureid != null");
                mAdSDK.getAD(adType, null,null, null, null, "ct=prefectureId:"+ mExtendMap.get("prefectureid"), data);
            }else{
                Log.i(TAG, "requestADInfo---prefectureid == null");
                // A missing or empty prefectureid sends all saved parameters and the raw extend
                // string unchanged.
                mAdSDK.getAD(adType, mColumnId,mSeriesID, mPosition, mDuration, mExtend, data);
            }
        }else{
            Log.i(TAG, "requestADInfo---mExtendMap == null");
            mAdSDK.getAD(adType, mColumnId,mSeriesID, mPosition, mDuration, mExtend, data);
        }

        //返回广告数据结构字符转
        if (data != null && !data.toString().equals("")) {
            Log.d(TAG, "requestADInfo----------------->" + data.toString());
            List<AdInfos> returnAdInfos = new ArrayList<AdInfos>();
            // The list built on the line above is replaced by the parser's result.
            returnAdInfos = JsonParse.parseAdInfo(data.toString());
            parseADResponseData(returnAdInfos);
        } else {
            Log.d(TAG, "requestADInfo----------------->result is null");
        }

        // The field itself is returned, not a copy.
        return adInfoDatasMap;
    }

    //解析广告请求到的数据
    private void parseADResponseData(List<AdInfos> adInfosList) {
        // A null or empty list leaves the map as cleared by the caller and keeps the previous
        // duration totals.
        if (adInfosList != null && adInfosList.size() > 0) {

            if(adInfoDatasMap == null)
                adInfoDatasMap = new HashMap<String, Object>();
            // The map and all three totals are reset together, so the totals only ever describe
            // this reply.
            adInfoDatasMap.clear();
            beforeAdDurationTotal = 0;
            middleAdDurationTotal = 0;
            afterAdDurationTotal = 0;

            // Each AdInfos entry is routed by its m_type string, and each branch stores one value
            // under its own key, so a later entry of the same type replaces an earlier one.
            for (AdInfos adInfo : adInfosList) {
                String adTypeString = adInfo.m_type;

                // Matches whichever before type requestADInfo chose (before, before_prefecture or
                // middle_prefecture), but the result is always stored under the before key.
                if (adTypeString.equals(mBeforeADType))
                {
                    Log.i(TAG, "mBeforeADType="+mBeforeADType);
                    //前贴、虚拟点播前贴
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    beforeInfos.clear();
                    // Every material of every AdInfo becomes one BeforeInfo, including images.
                    // Every material's play time is counted, but only video paths are rewritten.
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        for(MaterialInfo materialInfo:adinfo.m_material)
                        {
                            BeforeInfo beforeInfo = new BeforeInfo();
                            beforeAdDurationTotal+=materialInfo.m_playTime;
                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(adinfo.m_aid);
                            beforeInfo.setM_mid(adinfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);

                            // Image materials skip the URL rewrite and keep their original
                            // m_filePath.
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO))
                            {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localUrl = new StringBuffer();
                                // getLocalAd writes a local address into localUrl; a non-negative
                                // result selects the local address for registration, and a
                                // negative one falls back to the remote path.
                                int isOK = mAdSDK.getLocalAd(materialInfo.m_filePath, localUrl);
                                if(isOK >= 0)
                                {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl.toString());


                                    // The local URL is registered with VideoDataService using 101;
                                    // the playable URL comes back in sb.
                                    mVideoDataService.addProgram(Constants.key, localUrl.toString(), 101, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                                else
                                {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();
                                    // Registers the remote path with 102 instead of the local one;
                                    // sb again receives the URL to play.
                                    mVideoDataService.addProgram(Constants.key, materialInfo.m_filePath, 102, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                            }
                            beforeInfos.add(beforeInfo);
                        }
                    }
                    // Callers look up before for every before variant, which is why prefecture
                    // types need no keys of their own.
                    adInfoDatasMap.put(AD_Type_before, beforeInfos);
                    //列表中add对应类型的广告信息
                }
                // This test stands apart from the before test above; the else-if chain that
                // follows hangs off this middle test.
                if(adTypeString.equals(AD_Type_middle))
                {
                    List<MiddleInfo> middleInfos = new ArrayList<MiddleInfo>();
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        for(MaterialInfo materialInfo:adinfo.m_material)
                        {
                            MiddleInfo middleInfo = new MiddleInfo();
                            // Counts every middle material, video or image, toward
                            // middleAdDurationTotal.
                            middleAdDurationTotal+=materialInfo.m_playTime;
                            middleInfo.setMaterialInfo(materialInfo);
                            middleInfo.setM_aid(adinfo.m_aid);
                            middleInfo.setM_mid(adinfo.m_mid);
                            middleInfo.setMaterialInfo(materialInfo);

                            // Same local-then-remote URL rewrite as the before branch.
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO))
                            {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localUrl = new StringBuffer();
                                int isOK = mAdSDK.getLocalAd(materialInfo.m_filePath, localUrl);
                                if(isOK >= 0)
                                {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl.toString());


                                    mVideoDataService.addProgram(Constants.key, localUrl.toString(), 101, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                                else
                                {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();
                                    mVideoDataService.addProgram(Constants.key, materialInfo.m_filePath, 102, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                            }
                            middleInfos.add(middleInfo);
                        }
                    }
                    adInfoDatasMap.put(AD_Type_middle, middleInfos);
                    //列表中add对应类型的广告信息
                }
                else if(adTypeString.equals(AD_Type_before_live))//直播前贴
                {
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        for(MaterialInfo materialInfo:adinfo.m_material)
                        {
                            //********仅保存视频广告，暂时不保存图片广告************************************
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO))
                            {
                                BeforeInfo beforeInfo = new BeforeInfo();
                                beforeAdDurationTotal+=materialInfo.m_playTime;
                                beforeInfo.setMaterialInfo(materialInfo);
                                beforeInfo.setM_aid(adinfo.m_aid);
                                beforeInfo.setM_mid(adinfo.m_mid);
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localUrl = new StringBuffer();
                                // A negative return falls to the else branch, which registers the
                                // remote path with 102.
                                int isOK = mAdSDK.getLocalAd(materialInfo.m_filePath, localUrl);


                                if(isOK >= 0)
                                {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl.toString());


                                    mVideoDataService.addProgram(Constants.key, localUrl.toString(), 101, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                                else
                                {
                                    Log.d(TAG, "VDS----------------->get local address failed");
                                    StringBuffer sb = new StringBuffer();
                                    mVideoDataService.addProgram(Constants.key, materialInfo.m_filePath, 102, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                                beforeInfos.add(beforeInfo);
                            }
                        }
                    }
                    Log.i(TAG, "AD_Type_before_live beforeInfos size:"+beforeInfos.size());
                    // Stored even when empty, so callers can tell that a before_live entry arrived
                    // but held no video.
                    adInfoDatasMap.put(AD_Type_before_live, beforeInfos);
                    //map中add对应类型的广告信息
                }
                else if(adTypeString.equals(AD_Type_pause))
                {
                    // Only image materials become pause ads; video materials under pause are
                    // ignored.
                    List<PauseInfo> pauseinInfos = new ArrayList<PauseInfo>();
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        for(MaterialInfo materialInfo:adinfo.m_material)
                        {
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE))
                            {
                                Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);
                                PauseInfo pauseInfo = new PauseInfo();
                                // The ImageView is returned before its bitmap arrives, so it may
                                // be blank when the caller first reads it.
                                pauseInfo.setImageView(loadImageView(materialInfo.m_filePath));
                                pauseInfo.setM_aid(adinfo.m_aid);
                                pauseInfo.setM_mid(adinfo.m_mid);
                                pauseInfo.setM_id(materialInfo.m_id);
                                // Every pause ad starts hidden; the flag is left for the caller to
                                // toggle.
                                pauseInfo.setShow(false);
                                pauseinInfos.add(pauseInfo);
                            }
                        }
                    }
                    adInfoDatasMap.put(AD_Type_pause, pauseinInfos);//map中add对应类型的广告信息
                }

                else if(adTypeString.equals(AD_Type_float))
                {
                    // Both start null, and each AdInfo whose ext matches replaces the earlier one,
                    // so only the last float and the last flip entry survive.
                    FloatADInfo floatADInfo = null;
                    FlipADInfo flipADInfo = null;
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        String ext = adinfo.m_ext;
                        // An AdInfo without ext carries no layout data and is skipped entirely.
                        if(ext==null || ext.equals(""))
                        {
                            continue;
                        }

                        // Fields are name:value pairs joined by |; only their positions matter,
                        // and the text before each colon is ignored.
                        String[] params = ext.split("\\|");
                        // A first field of exactly type:clock marks a flip ad; it then needs at
                        // least nine fields, and indexes 1 to 8 are read in fixed order.
                        if(params[0].equals("type:clock"))
                        {
                            Log.i(TAG,"parseADResponseData: flipAD");
                            flipADInfo = new FlipADInfo();
                            List<String> picUrl = new ArrayList<>();
                            flipADInfo.setAid(adinfo.m_aid);
                            flipADInfo.setMid(adinfo.m_mid);

                            // Example: params[1] = x:100 splits to 100, which is passed with
                            // mContext through DisplayUtil.p1080AdapterX; indexes 2 to 4 go
                            // through the Y, width and height adapters the same way.
                            int x = DisplayUtil.p1080AdapterX(mContext,Integer.parseInt(params[1].split(":")[1]));
                            flipADInfo.setX(x);

                            int y = DisplayUtil.p1080AdapterY(mContext,Integer.parseInt(params[2].split(":")[1]));
                            flipADInfo.setY(y);

                            int width = DisplayUtil.p1080AdapterWidth(mContext,Integer.parseInt(params[3].split(":")[1]));
                            flipADInfo.setW(width);

                            int height = DisplayUtil.p1080AdapterHeigth(mContext,Integer.parseInt(params[4].split(":")[1]));
                            flipADInfo.setH(height);

                            Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:" + width + " height:" + height);

                            // Indexes 5 to 7 are used as raw integers with no adapter, and index 8
                            // is kept as text.
                            flipADInfo.setDuration(Integer.parseInt(params[5].split(":")[1]));
                            flipADInfo.setBefore(Integer.parseInt(params[6].split(":")[1]));
                            flipADInfo.setInterval(Integer.parseInt(params[7].split(":")[1]));
                            flipADInfo.setAxis(params[8].split(":")[1]);

                            // Every image material adds its path to picUrl, in order, while mtid
                            // ends up as the id of the last image.
                            for(MaterialInfo materialInfo:adinfo.m_material)
                            {
                                if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE))
                                {
                                    flipADInfo.setMtid(materialInfo.m_id);
                                    picUrl.add(materialInfo.m_filePath);
                                }
                            }
                            flipADInfo.setmPicUrl(picUrl);
                        }
                        else
                        {
                            Log.i(TAG,"parseADResponseData: floatAD");
                            if(params.length>0)
                            {
                                // A non-clock ext must have exactly seven fields, in the order
                                // start, interval, duration, x, y, w, h. Any other count leaves
                                // floatADInfo as it was, either null or the previous match.
                                if(params.length == 7)
                                {
                                    floatADInfo = new FloatADInfo();

                                    //设置adInfo
                                    floatADInfo.setAid(adinfo.m_aid);
                                    floatADInfo.setMid(adinfo.m_mid);
                                    floatADInfo.setStart(Integer.parseInt(params[0].split(":")[1]));
                                    floatADInfo.setInterval(Integer.parseInt(params[1].split(":")[1]));
                                    floatADInfo.setDuration(Integer.parseInt(params[2].split(":")[1]));

                                    int x = DisplayUtil.p1080AdapterX(mContext,Integer.parseInt(params[3].split(":")[1]));
                                    floatADInfo.setX(x);

                                    int y = DisplayUtil.p1080AdapterY(mContext,Integer.parseInt(params[4].split(":")[1]));
                                    floatADInfo.setY(y);

                                    int width = DisplayUtil.p1080AdapterWidth(mContext,Integer.parseInt(params[5].split(":")[1]));
                                    floatADInfo.setW(width);

                                    int height = DisplayUtil.p1080AdapterHeigth(mContext,Integer.parseInt(params[6].split(":")[1]));
                                    floatADInfo.setH(height);

                                    Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:" + width + " height:" + height);

                                    // If several image materials exist, the last one sets both
                                    // mtid and pathurl.
                                    for(MaterialInfo materialInfo:adinfo.m_material)
                                    {
                                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE))
                                        {
                                            floatADInfo.setMtid(materialInfo.m_id);
                                            floatADInfo.setPathurl(materialInfo.m_filePath);
                                        }
                                    }

                                }
                            }
                        }

                    }

                    // Both keys are written for every float entry, even when a value is still
                    // null, so callers must null-check float and flip separately.
                    adInfoDatasMap.put(AD_Type_float, floatADInfo);//map中add对应类型的广告信息
                    adInfoDatasMap.put("flip",flipADInfo);
                }
                else if(adTypeString.equals(AD_Type_after))
                {
                    // Same per-material handling as the before branch, counted into
                    // afterAdDurationTotal.
                    Log.i(TAG, "AD_Type_after ");
                    List<AfterInfo> afterInfos = new ArrayList<AfterInfo>();
                    for(AdInfo adinfo:adInfo.m_info)
                    {
                        for(MaterialInfo materialInfo:adinfo.m_material)
                        {
                            AfterInfo afterInfo = new AfterInfo();
                            afterAdDurationTotal+=materialInfo.m_playTime;
                            afterInfo.setMaterialInfo(materialInfo);
                            afterInfo.setM_aid(adinfo.m_aid);
                            afterInfo.setM_mid(adinfo.m_mid);
                            afterInfo.setMaterialInfo(materialInfo);

                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO))
                            {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localUrl = new StringBuffer();
                                int isOK = mAdSDK.getLocalAd(materialInfo.m_filePath, localUrl);
                                if(isOK >= 0)
                                {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl.toString());


                                    mVideoDataService.addProgram(Constants.key, localUrl.toString(), 101, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                                else
                                {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();
                                    mVideoDataService.addProgram(Constants.key, materialInfo.m_filePath, 102, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:"+sb.toString());
                                    //保存替换后的URL
                                    materialInfo.m_filePath = sb.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath+"     length:"+materialInfo.m_playTime);
                                }
                            }
                            afterInfos.add(afterInfo);
                        }
                    }
                    adInfoDatasMap.put(AD_Type_after, afterInfos);
                    //列表中add对应类型的广告信息
                }
            }
        }
    }

    /**
     * 上报广告播放日志
     */
    public void reportBeforADLog(String mid, String aid, String mtid, int adDuration) {
        // The series and program ids come from the most recent requestADInfo call; each other
        // argument is turned into text by concatenation, and the final argument is always empty.
        if (mAdSDK != null) {
            mAdSDK.report("" + mid, "" + aid, "" + mtid, mSeriesID, mProgramID, "" + adDuration, "");
        }
    }

    /**
     * Creates a view on mContext and starts an asynchronous load through the Universal Image
     * Loader singleton, which must already be configured. The view is returned at once; failures
     * and cancellations are only logged, leaving the view empty.
     */
    private ImageView loadImageView(String imgURL) {
        final ImageView loadImageView = new ImageView(mContext);
        loadImageView.setTag("imageView");

        ImageLoader.getInstance().displayImage(imgURL, loadImageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

                Log.d(TAG, "loadImageView---------------------onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                Log.d(TAG, "loadImageView---------------------onLoadingFailed:" + imageUri.toString());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Log.d(TAG, "loadImageView---------------------onLoadingComplete");
                // The bitmap is set only on successful completion, through the final local
                // captured by this listener.
                loadImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                Log.d(TAG, "loadImageView---------------------onLoadingCancelled");
            }
        });
        return loadImageView;
    }




    /**
     * Inherits MaterialInfo, but the parser fills only the materialInfo field and the ids;
     * inherited fields stay at their defaults. MiddleInfo and AfterInfo below have the same shape.
     */
    public static class BeforeInfo extends MaterialInfo{
        String m_mid;
        String m_aid;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }

        /**
         * Points to the parser's own MaterialInfo object, whose m_filePath has already been
         * rewritten for video materials.
         */
        MaterialInfo materialInfo;

    }

    public static class MiddleInfo extends MaterialInfo{
        String m_mid;
        String m_aid;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }

        MaterialInfo materialInfo;
    }

    public static class AfterInfo extends MaterialInfo{
        String m_mid;
        String m_aid;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }

        MaterialInfo materialInfo;
    }

    /**
     * Holds the preloaded ImageView for one pause image, plus the ad, mid and material ids needed
     * for reporting.
     */
    public static class PauseInfo{
        ImageView imageView;
        String m_mid;
        String m_aid;
        String m_id;
        boolean isShow = false;

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public String getM_id() {
            return m_id;
        }

        public void setM_id(String m_id) {
            this.m_id = m_id;
        }


    }

}
