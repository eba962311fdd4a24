/*
 * Fetches the ads for one program from the ad plugin and turns the reply into per-type ad entries.
 * It then feeds the pre-roll, mid-roll and post-roll entries into a player. requestADInfo stores
 * the program info, builds a comma-separated list of ad types from the play type and ad model, and
 * calls the plugin on the caller's thread. It hands the parsed reply to parseADResponseData, which
 * fills one shared cache map keyed by ad type, sending each video address through dealUrlByVDS
 * first. buildMediaSource later reads that cache for the same program info object, and
 * reportToADSystem sends play reports on a small thread pool using the stored info.
 */
package tv.pelbevex.icntvplayersdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;
import tv.pelbevex.icntvplayersdk.playerutils.JsonParseUtils;
import tv.pelbevex.icntvplayersdk.plugin.AdPlugin;
import tv.pelbevex.vds.VideoDataService;

/**
 * One shared instance holds the last requested program and its ad cache, so each requestADInfo
 * replaces what an earlier caller saw. The map that requestADInfo returns is this same cache
 * object, not a copy.
 */
class PlayerADManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PlayerADManager mInstance;
    private final static String TAG = PlayerADManager.class.getSimpleName();
    /**
     * Fetched once in the constructor; every call site checks it for null and skips the plugin
     * call when it is null.
     */
    private AdPlugin mADSdk;
    /**
     * Two fixed threads run the report tasks queued by reportToADSystem; the ad request itself
     * runs on the caller's thread.
     */
    private ExecutorService mExecutorService;
    //缓存返回的广告数据
    private Map<String,Object> mAdInfoDatasMap;

    /**暂停广告**/
    public static final String AD_Type_pause  = "pause";
    /**播放后广告**/
    public static final String AD_Type_after  = "after";
    /**播放前广告**/
    public static final String AD_Type_before = "before";
    /**中插广告**/
    public static final String AD_Type_middle = "middle";
    /**加载广告**/
    public static final String AD_Type_buffer = "buffer";
    /**常驻广告**/
    public static final String AD_Type_float  = "float";
    /**常驻贴图广告**/
    public static final String AD_Type_flip  = "flip";
    /**直播前广告**/
    public static final String AD_Type_before_live = "before_live";
    /**轮播前广告**/
    public static final String AD_Type_before_carousel = "carousel_before";

    /**
     * Values compared with MaterialInfo.m_type. Parsing matches them ignoring case, while
     * buildMediaSource and the duration sums use exact equals.
     */
    private final String AD_FLAG_VIDEO = "video";
    private final String AD_FLAG_IMAGE = "image";

	/**
	 * The before-ad type placed first in the request list: before for a VOD all-ads request,
	 * carousel_before for carousel requests. Other branches leave it as an earlier call set it and
	 * do not read it.
	 */
	private String mBeforeADType;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from building two instances.
     */
    public static PlayerADManager getInstance(){
        if (mInstance == null){
            synchronized (PlayerADManager.class){
                if (mInstance == null){
                    mInstance = new PlayerADManager();
                }
            }
        }
        return mInstance;
    }

    private PlayerADManager(){
        // A fixed pool of two threads, so at most two reports run at once and the rest wait in the
        // queue.
        mExecutorService = Executors.newFixedThreadPool(2);
        mADSdk = AdPlugin.getInstance();
    }

    //当前播放内容信息
    private NewTVPlayerInfo	mNewTVPlayerInfo;

    /**
     * Sums of the play times of video materials per ad slot, built in parseADResponseData. A play
     * time of 0 or less counts as 15. The before sum also takes live and carousel before ads, and
     * the before and post sums restart with each reply that has ads.
     */
    private int beforeAdDurationTotal = 0;
    private int middleAdDurationTotal = 0;
    private int postAdDurationTotal = 0;

    /**
     * 从AD平台获取播放广告数据信息
     */
    public Map<String,Object> requestADInfo(NewTVPlayerInfo newTVPlayerInfo){
        // Blocks the calling thread until the plugin's getAD returns. A null info returns null and
        // leaves both the cache and the stored info untouched.
        Log.i(TAG, "requestADInfo: newTVPlayerInfo" );
        if (newTVPlayerInfo == null){
        	Log.i(TAG, "requestADInfo: newTVPlayerInfo==null" );
            return  null;
        }
        // Stored before the play-type check. buildMediaSource uses it for its identity test,
        // reportToADSystem reads its content IDs, and dealUrlByVDS takes its decryption value.
        mNewTVPlayerInfo = newTVPlayerInfo;
        // The cache is created on first use and emptied by each request, so no program gets the
        // ads of an earlier one.
        if (mAdInfoDatasMap == null){
            mAdInfoDatasMap = new HashMap<String, Object>();
        }
        // Keys are the AD_Type strings. A value is a list of BeforeInfo, MiddleInfo, AfterInfo or
        // PauseInfo, or a single FloatADInfo or FlipADInfo, and readers cast it back by key.
        mAdInfoDatasMap.clear();
        int playType = newTVPlayerInfo.getPlayType();
        String adType    = null;/**广告类型**/
        String data      = null;

        int adModel = newTVPlayerInfo.getAdModel();
	    // Each VOD ad model maps to a fixed list. AD_MODEL_ALL sends
	    // "before,after,buffer,float,middle,pause", and AD_MODEL_NONE sends "float,pause". A model
	    // that matches none of these branches leaves adType null for the request.
	    if(Constants.PLAY_MODEL_VOD == playType) {/**点播**/
	        if(adModel == Constants.AD_MODEL_ALL){/**点播模式：所有广告**/
            	mBeforeADType = AD_Type_before;
	            adType 
	            	= mBeforeADType + "," + 
	            	AD_Type_after   + "," + 
	            	AD_Type_buffer  + "," +
	            	AD_Type_float   + "," + 
	            	AD_Type_middle  + "," +
	            	AD_Type_pause;

	        }else if(adModel == Constants.AD_MODEL_WITHOUT_BEFORE){
	            adType = AD_Type_after   + "," + 
	            		 AD_Type_buffer  + "," +
	            		 AD_Type_float   + "," + 
	            		 AD_Type_middle  + "," +
	            		 AD_Type_pause;

	        }else if(adModel == Constants.AD_MODEL_WITHOUT_BEFORE_AND_AFTER){
	            adType = AD_Type_buffer  + "," +
   				 		 AD_Type_float   + "," + 
   				 		 AD_Type_middle  + "," +
   				 		 AD_Type_pause;

	        }else if(adModel == Constants.AD_MODEL_CAROUSEL){/**点播模式：轮播节目**/
	        	// Carousel programs ask only for the carousel before ad and the float ad.
	        	// parseADResponseData later files the carousel list under before or before_live,
	        	// depending on play type.
	        	mBeforeADType = AD_Type_before_carousel;
		        adType = mBeforeADType   + "," + 
		   				 AD_Type_float;
	        }
	        else if(adModel==Constants.AD_MODEL_NONE){
	            adType = AD_Type_float   + "," +
	                     AD_Type_pause;
	        }

	        Log.i(TAG, "vod adType = " + adType);

	    } else if(Constants.PLAY_MODEL_LIVE == playType) {/**直播**/
	    	// Live with all ads asks for the live before ad and float. Carousel asks for
	    	// carousel_before and float, and any other model asks for float alone.
	    	if(adModel==Constants.AD_MODEL_ALL){
	    		adType = AD_Type_before_live + "," + AD_Type_float;
	    	}
			else if(adModel==Constants.AD_MODEL_CAROUSEL){
				mBeforeADType = AD_Type_before_carousel;
				adType = mBeforeADType   + "," + 
						 AD_Type_float;
			}
	    	else{
	    		adType = AD_Type_float;
	    	}
	    	
	    }else {
	    	// An unknown play type makes no request and returns the emptied cache.
	    	return mAdInfoDatasMap;
	    }
	    Log.i(TAG, "Request adType=" + adType);
	    /**获取广告内容 信息：协议 接口 */

	    if(mADSdk != null){
	        // The fourth argument goes in empty. The duration is sent in whole seconds by integer
	        // division: 5400000 ms becomes "5400", and 999 ms becomes "0".
	        data = mADSdk.getAD(adType,
	                newTVPlayerInfo.getColumnId(),
	                newTVPlayerInfo.getSeriesContentID(),
	                "",
	                 (newTVPlayerInfo.getDuration() / 1000) + "",// in seconds
	                newTVPlayerInfo.getExtend());
	    }

	    // A null or empty reply leaves the cache empty, as cleared above. Otherwise the JSON text
	    // is parsed into ad groups and the cache is filled by type.
	    if (!TextUtils.isEmpty(data)){
	        Log.i(TAG, "requestADInfoAsync data=" + data);
	        parseADResponseData(JsonParseUtils.parseAdInfo(data));
	    }else {
	        Log.i(TAG, "requestADInfoAsync result is null");
	    }
	    // The returned map is the live cache, so the next requestADInfo clears and refills the
	    // very object this caller holds.
	    return mAdInfoDatasMap;
    }


    /**
     * location is sent as its decimal string, so 3 becomes "3"; mid, aid, mtid and extend pass
     * through unchanged to the plugin's report call.
     */
    public void reportToADSystem(final String mid ,final String aid,final String mtid,final int location,final String extend){
        Log.i(TAG, "reportToADSystem: mid=" +mid + " aid=" +aid + " mtid=" + mtid);

        // The report runs on the two-thread pool, not the caller's thread. The content IDs are
        // taken here, so a request made before the task runs does not change them.
        // requestADInfo must have run with non-null info first.
        final String seriesContentID = mNewTVPlayerInfo.getSeriesContentID();
        final String programContentID = mNewTVPlayerInfo.getProgramContentID();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // With no plugin the task ends without reporting, and nothing retries it.
                if (mADSdk != null){
                    mADSdk.report(mid, aid, mtid,
                            seriesContentID,
                            programContentID,
                            String.valueOf(location),
                            extend);
                }
            }
        });
    }

    /**构建广告流媒体 逻辑：初始化广告媒体 以及广告其他标记播放时需要用到的数据变量
     * @param player*/
    public MediaSource buildMediaSource(NewTVBasePlayer player) {
        // Loads the cached ads into the player and sets its play URL. The local declared here is
        // never assigned, so the method returns null; its effect is the calls it makes on player.
        MediaSource mediasource = null;
        // Only the ads requested for this player's own program: a player whose play type asks for
        // no ads gets none of an earlier program's.
        if (mNewTVPlayerInfo != player.getPlayerInfo()){
            return  null;
        }

        // With no request made yet the cache is null, and the player gets neither ads nor a data
        // source.
        if (mAdInfoDatasMap != null) {
            Log.i(TAG, "buildMediaSource: mAdInfoDatasMap != null");
            // Each list is added in the order the reply listed its ads and materials. An absent
            // key or an empty list adds nothing.
            List<BeforeInfo> beforeInfoList = (List<BeforeInfo>)mAdInfoDatasMap.get(AD_Type_before);
            if (beforeInfoList != null && beforeInfoList.size() > 0) {
                for (int i=0;i<beforeInfoList.size();i++){
                    BeforeInfo beforeInfo = beforeInfoList.get(i);
                    // Exact, case-sensitive match: only a material typed exactly "video" goes to
                    // addPreAd, and any other type goes to addPreImageAd.
                    if (beforeInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)){
                        player.addPreAd(beforeInfo);
                    }else{
                        player.addPreImageAd(beforeInfo);
                    }
                }
            }

			// Live before ads, and carousel ones on a non-VOD program, take the same pre-roll path
			// as VOD before ads, after any VOD ones.
			List<BeforeInfo> beforeInfoList_live = (List<BeforeInfo>)mAdInfoDatasMap.get(AD_Type_before_live);
            if (beforeInfoList_live != null && beforeInfoList_live.size() > 0) {
                for (int i=0;i<beforeInfoList_live.size();i++){
                    BeforeInfo beforeInfo = beforeInfoList_live.get(i);
                    if (beforeInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)){
                        player.addPreAd(beforeInfo);
                    }else{
                        player.addPreImageAd(beforeInfo);
                    }
                }
            }
            
            // Middle entries are added with no type check. Each one carries its m_pos, which is -1
            // when the reply gave none or a non-number.
            List<MiddleInfo> middleInfoList = (List<MiddleInfo>)mAdInfoDatasMap.get(AD_Type_middle);
            if (middleInfoList != null && middleInfoList.size() > 0){
                for (int i=0;i<middleInfoList.size();i++){
                    MiddleInfo middleInfo = middleInfoList.get(i);
                    player.addMidAd(middleInfo);
                }
            }

            List<AfterInfo> afterInfoList = (List<AfterInfo>)mAdInfoDatasMap.get(AD_Type_after);
            if (afterInfoList != null && afterInfoList.size() > 0){
            	for (int i=0;i<afterInfoList.size();i++){
            		AfterInfo afterInfo = afterInfoList.get(i);
                    // Same exact "video" test as for pre-rolls, choosing between the video and the
                    // image post-roll calls.
                    if(afterInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)){
                        player.addPostAd(afterInfo);
                    }else{
                        player.addPostImageAd(afterInfo);
                    }
                }
            }
            // The program URL is set after all ads have been added. Float, flip and pause entries
            // are not used here and stay in the cache for readers of requestADInfo's result.
            player.setDataSource(mNewTVPlayerInfo.getPlayUrl());
        }
        return  mediasource;
    }
    /**
     * Turns the parsed ad groups into cache entries keyed by ad type. A null or empty list changes
     * nothing, leaving the cache as requestADInfo cleared it. Groups are handled in reply order. A
     * later group of the same type, or a carousel group that lands on the same key, replaces the
     * entry put earlier.
     */
    private void parseADResponseData(List<PlayerAdInfos> adInfosList) {
        if(adInfosList != null && adInfosList.size() > 0) {
            if(mAdInfoDatasMap == null){
                mAdInfoDatasMap = new HashMap<String, Object>();
            }
            beforeAdDurationTotal = 0;
            postAdDurationTotal = 0;
            // Cleared again here, because this method may find the cache holding entries when it
            // is reached by some path other than requestADInfo.
            mAdInfoDatasMap.clear();
            String adTypeString = null;
            for (PlayerAdInfos playerAdInfos : adInfosList) {
                adTypeString = playerAdInfos.m_type;
                // Each material of each ad becomes one BeforeInfo that points at the same
                // MaterialInfo object. That object is changed in place: its play time, file path
                // and cache flag.
                if (adTypeString.equals(AD_Type_before)) {//前贴片
                    List<BeforeInfo> adBeforeInfoList = new ArrayList<BeforeInfo>();
                    adBeforeInfoList.clear();
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info) {
                        for (MaterialInfo materialInfo : playerAdInfo.m_material) {
                            BeforeInfo beforeInfo = new BeforeInfo();
                            // A play time of 0 or less is set to 15, and only video play time is
                            // summed. For example, video materials of 0 and 30 become 15 and 30
                            // and add 45. The sum is taken before the empty-path check, so a
                            // material dropped below still counts.
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            if (materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                                beforeAdDurationTotal += materialInfo.m_playTime;
                            }
                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(playerAdInfo.m_aid);
                            beforeInfo.setM_mid(playerAdInfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);
                            // The video path is first looked up in the plugin's local ad store.
                            // The local address, or the original path when none is found, then
                            // goes through dealUrlByVDS. m_localCached records 1 or 0 for which
                            // one was used.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {//前广告视频

                                //优先使用本地缓存地址，再经VDS处理
                                Log.d(TAG,"VDS------ADInfo.m_filePath----------->AD URL:"+materialInfo.m_filePath);
                                String vdsAdress = null;
                                if(mADSdk != null){
                                    vdsAdress = mADSdk.getLocalAd(materialInfo.m_filePath);
                                }
                                if(!TextUtils.isEmpty(vdsAdress)) {
                                    Log.i(TAG,"VDS----------------->get local address success");
                                    vdsAdress = dealUrlByVDS(vdsAdress);
                                    materialInfo.m_filePath = vdsAdress;
                                    materialInfo.m_localCached = 1;
                                    Log.i(TAG,"------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }else{
                                    Log.i(TAG,"VDS----------------->get local address falled");
                                    vdsAdress = dealUrlByVDS(materialInfo.m_filePath);
                                    materialInfo.m_filePath = vdsAdress;
                                    materialInfo.m_localCached = 0;
                                    Log.i(TAG,"------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }

                            }
                            // dealUrlByVDS gives null when VDS returns no address, so such a video
                            // is left out. An image keeps its original path and stays when that
                            // path is not empty.
                            if (!TextUtils.isEmpty(materialInfo.m_filePath)){
                                adBeforeInfoList.add(beforeInfo);
                            }
                        }
                    }
                    // The list is put even when empty, so the key is present with no entries.
                    mAdInfoDatasMap.put(AD_Type_before, adBeforeInfoList);
                } else if (adTypeString.equals(AD_Type_middle)){//中贴片
                    // Same steps as before ads, but the play times go into the middle sum and each
                    // entry also gets its position.
                    List<MiddleInfo> adMiddleInfoList = new ArrayList<MiddleInfo>();
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info) {
                        for (MaterialInfo materialInfo : playerAdInfo.m_material) {
                            MiddleInfo middleInfo = new MiddleInfo();
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            if (materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                                middleAdDurationTotal += materialInfo.m_playTime;
                            }
                            middleInfo.setMaterialInfo(materialInfo);
                            middleInfo.setM_aid(playerAdInfo.m_aid);
                            middleInfo.setM_mid(playerAdInfo.m_mid);
                            // setM_pos turns the text position into an int, using -1 for empty or
                            // non-numeric text.
                            middleInfo.setM_pos(playerAdInfo.m_pos);
                            middleInfo.setMaterialInfo(materialInfo);
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {//中广告视频

                                //优先使用本地缓存地址，再经VDS处理
                                String vdsAddress = null;
                                if(mADSdk != null){
                                    vdsAddress = mADSdk.getLocalAd(materialInfo.m_filePath);
                                }
                                if(!TextUtils.isEmpty(vdsAddress)) {
                                    Log.i(TAG,"VDS----------------->get local address success");
                                    vdsAddress = dealUrlByVDS(vdsAddress);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 1;
                                    Log.i(TAG,"------->middle ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }else{
                                    Log.i(TAG,"VDS----------------->get local address falled");
                                    vdsAddress = dealUrlByVDS(materialInfo.m_filePath);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 0;
                                    Log.i(TAG,"------->middle ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }

                            }
                            if (!TextUtils.isEmpty(materialInfo.m_filePath)){
                                adMiddleInfoList.add(middleInfo);
                            }
                        }
                    }
                    mAdInfoDatasMap.put(AD_Type_middle, adMiddleInfoList);
                } else if (adTypeString.equals(AD_Type_before_live)) {//直播前贴片
                    List<BeforeInfo> adBeforeInfoList = new ArrayList<BeforeInfo>();
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info) {
                        for (MaterialInfo materialInfo : playerAdInfo.m_material) {
                            // Only materials whose type matches "video" ignoring case are taken,
                            // and images under this type are skipped. The sum below uses exact
                            // equals, so a "VIDEO" material is kept but not summed.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)){//直播只取视频素材
                                BeforeInfo beforeInfo = new BeforeInfo();
                                if (materialInfo.m_playTime <= 0) {
                                    materialInfo.m_playTime = 15;
                                }
                                if (materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                                    beforeAdDurationTotal += materialInfo.m_playTime;
                                }
                                beforeInfo.setMaterialInfo(materialInfo);
                                beforeInfo.setM_aid(playerAdInfo.m_aid);
                                beforeInfo.setM_mid(playerAdInfo.m_mid);
                                String vdsAddress = null;
                                if(mADSdk != null){
                                    vdsAddress = mADSdk.getLocalAd(materialInfo.m_filePath);
                                }
                                if(!TextUtils.isEmpty(vdsAddress)) {
                                    Log.i(TAG,"VDS----------------->get local address success");
                                    vdsAddress = dealUrlByVDS(vdsAddress);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 1;
                                    Log.i(TAG,"------->before live ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }else{
                                    Log.i(TAG,"VDS----------------->get local address falled");
                                    vdsAddress = dealUrlByVDS(materialInfo.m_filePath);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 0;
                                    Log.i(TAG,"------->before live ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }
                                // As with other video ads, a material left with no VDS address is
                                // not added.
                                if (!TextUtils.isEmpty(materialInfo.m_filePath)){
                                    adBeforeInfoList.add(beforeInfo);
                                }
                            }
                        }
                    }
                    Log.i(TAG, "AD_Type_before_live beforeInfos size:"+adBeforeInfoList.size());
                    mAdInfoDatasMap.put(AD_Type_before_live, adBeforeInfoList);
                }else if (adTypeString.equals(AD_Type_pause)){
                    // Only image materials, matched ignoring case, become pause entries. Their URL
                    // is used as given, with no local lookup or VDS step, and each starts as not
                    // shown.
                    List<PauseInfo> pauseinInfos = new ArrayList<PauseInfo>();
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info){
                        for (MaterialInfo materialInfo : playerAdInfo.m_material){
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)){
                                Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);
                                PauseInfo pauseInfo = new PauseInfo();
                                pauseInfo.setImageUrl(materialInfo.m_filePath);
                                pauseInfo.setM_aid(playerAdInfo.m_aid);
                                pauseInfo.setM_mid(playerAdInfo.m_mid);
                                pauseInfo.setM_id(materialInfo.m_id);
                                pauseInfo.setShow(false);
                                pauseinInfos.add(pauseInfo);
                            }
                        }
                    }
                    mAdInfoDatasMap.put(AD_Type_pause, pauseinInfos);
                }else if (adTypeString.equals(AD_Type_float)){
                    // At most one float entry and one flip entry survive. Each ad of a kind that
                    // parses fully replaces the one before it, so the last valid ad wins.
                    FloatADInfo floatADInfo = null;
                    FlipADInfo flipADInfo = null;
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info){
                        String m_exp = playerAdInfo.m_ext;
                        // Ads with a null or empty m_ext are skipped and leave the current entries
                        // as they are.
                        if (m_exp != null && !m_exp.equals("")){
                            FloatADInfo lastFloatADInfo = floatADInfo;
                            FlipADInfo lastFlipADInfo = flipADInfo;
                            try {
                                // m_ext is a "|"-separated list of key:value pairs; the bar is
                                // escaped because split takes a regex. A pair that does not split
                                // into exactly two parts is left out, such as one with no colon or
                                // with a colon inside the value. A repeated key keeps its last
                                // value. For example, "type:clock|x:10|y:20" gives type=clock,
                                // x=10 and y=20.
                                String[] pairs = m_exp.split("\\|");
                                Map<String, String> map = new HashMap<String, String>();
                                for (String s : pairs){
                                    String[] keyValue = s.split(":");
                                    if (keyValue.length == 2){
                                        map.put(keyValue[0], keyValue[1]);
                                    }
                                }
                                // A type of clock selects a flip entry. Any other or absent type
                                // selects a float entry, which reads start instead of before and
                                // has no axis.
                                if ("clock".equals(map.get("type"))){
                                    Log.i(TAG, "parseADResponseData: flipAD "+m_exp );
                                    //常驻贴图广告
                                    flipADInfo = new FlipADInfo();
                                    List<String> picUrl = new ArrayList<>();
                                    flipADInfo.setAid(playerAdInfo.m_aid);
                                    flipADInfo.setMid(playerAdInfo.m_mid);
                                    // A missing key gives parseInt(null) and throws
                                    // NumberFormatException, and the catch below puts back the
                                    // entry kept before this one.
                                    flipADInfo.setX(Integer.parseInt(map.get("x")));
                                    flipADInfo.setY(Integer.parseInt(map.get("y")));
                                    flipADInfo.setW(Integer.parseInt(map.get("w")));
                                    flipADInfo.setH(Integer.parseInt(map.get("h")));
                                    flipADInfo.setDuration(Integer.parseInt(map.get("duration")));
                                    flipADInfo.setBefore(Integer.parseInt(map.get("before")));
                                    flipADInfo.setInterval(Integer.parseInt(map.get("interval")));
                                    flipADInfo.setAxis(map.get("axis"));
                                    // Every image material adds its path to the picture list in
                                    // order, and the last one's id becomes the mtid.
                                    for (MaterialInfo materialInfo : playerAdInfo.m_material){
                                        if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)){
                                            flipADInfo.setMtid(materialInfo.m_id);
                                            picUrl.add(materialInfo.m_filePath);
                                        }
                                    }
                                    flipADInfo.setmPicUrl(picUrl);
                                }else {
                                    Log.i(TAG, "parseADResponseData: floatAD " + m_exp);
                                    //常驻广告
                                    floatADInfo = new FloatADInfo();
                                    floatADInfo.setAid(playerAdInfo.m_aid);
                                    floatADInfo.setMid(playerAdInfo.m_mid);
                                    floatADInfo.setStart(Integer.parseInt(map.get("start")));
                                    floatADInfo.setInterval(Integer.parseInt(map.get("interval")));
                                    floatADInfo.setDuration(Integer.parseInt(map.get("duration")));
                                    floatADInfo.setX(Integer.parseInt(map.get("x")));
                                    floatADInfo.setY(Integer.parseInt(map.get("y")));
                                    floatADInfo.setW(Integer.parseInt(map.get("w")));
                                    floatADInfo.setH(Integer.parseInt(map.get("h")));
                                    // When several image materials are present, only the last
                                    // one's id and path are kept.
                                    for (MaterialInfo materialInfo : playerAdInfo.m_material){
                                        if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                            floatADInfo.setMtid(materialInfo.m_id);
                                            floatADInfo.setPathurl(materialInfo.m_filePath);
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                // The entry that failed half-way is dropped.
                                floatADInfo = lastFloatADInfo;
                                flipADInfo = lastFlipADInfo;
                            }
                        }
                    }
                    // Both keys are put even when no entry was built, so containsKey is true with
                    // a null value.
                    mAdInfoDatasMap.put(AD_Type_float, floatADInfo);
                    mAdInfoDatasMap.put(AD_Type_flip,flipADInfo);
                }else if (adTypeString.equals(AD_Type_after)){//后贴片
                    Log.i(TAG, "AD_Type_after ");
                	// Post-roll materials follow the same steps as before ads: the default of 15,
                	// the video sum into the post total, path resolution, and dropping entries
                	// with an empty path.
                	List<AfterInfo> adAfterInfoList = new ArrayList<AfterInfo>();
                	for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info) {
                		for (MaterialInfo materialInfo : playerAdInfo.m_material) {
                			AfterInfo afterInfo = new AfterInfo();
                			if(materialInfo.m_playTime <= 0){
                				materialInfo.m_playTime = 15;
                			}
                			if (materialInfo.m_type.equals(AD_FLAG_VIDEO))
                				postAdDurationTotal += materialInfo.m_playTime;

                			afterInfo.setMaterialInfo(materialInfo);
                			afterInfo.setM_aid(playerAdInfo.m_aid);
                			afterInfo.setM_mid(playerAdInfo.m_mid);
                			afterInfo.setMaterialInfo(materialInfo);
                			if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {// 后广告视频

                                //优先使用本地缓存地址，再经VDS处理
                                String vdsAddress = null;
                                if(mADSdk != null){
                                    vdsAddress = mADSdk.getLocalAd(materialInfo.m_filePath);
                                }
                                if(!TextUtils.isEmpty(vdsAddress)) {
                                    Log.i(TAG,"VDS----------------->get local address success");
                                    vdsAddress = dealUrlByVDS(vdsAddress);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 1;
                                    Log.i(TAG,"------->after ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }else{
                                    Log.i(TAG,"VDS----------------->get local address falled");
                                    vdsAddress = dealUrlByVDS(materialInfo.m_filePath);
                                    materialInfo.m_filePath = vdsAddress;
                                    materialInfo.m_localCached = 0;
                                    Log.i(TAG,"------->after ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }


                            }
                			if (!TextUtils.isEmpty(materialInfo.m_filePath)){
                				adAfterInfoList.add(afterInfo);
                			}
                		}
                	}
                	mAdInfoDatasMap.put(AD_Type_after, adAfterInfoList);
                }else if (adTypeString.equals(AD_Type_before_carousel)){
                    Log.i(TAG, "AD_Type_before_carousel ");
                    List<BeforeInfo> adBeforeInfoList = new ArrayList<BeforeInfo>();
                    // The list is brand new, so this clear has nothing to remove.
                    adBeforeInfoList.clear();
                    for (PlayerAdInfo playerAdInfo : playerAdInfos.m_info) {
                        for (MaterialInfo materialInfo : playerAdInfo.m_material) {
                            BeforeInfo beforeInfo = new BeforeInfo();
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            if (materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                                beforeAdDurationTotal += materialInfo.m_playTime;
                            }
                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(playerAdInfo.m_aid);
                            beforeInfo.setM_mid(playerAdInfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {//前广告视频

                                //优先使用本地缓存地址，再经VDS处理
                                Log.d(TAG,"VDS------ADInfo.m_filePath----------->AD URL:"+materialInfo.m_filePath);
                                String vdsAdress = null;
                                if(mADSdk != null){
                                    vdsAdress = mADSdk.getLocalAd(materialInfo.m_filePath);
                                }
                                if(!TextUtils.isEmpty(vdsAdress)) {
                                    Log.i(TAG,"VDS----------------->get local address success");
                                    vdsAdress = dealUrlByVDS(vdsAdress);
                                    materialInfo.m_filePath = vdsAdress;
                                    materialInfo.m_localCached = 1;
                                    Log.i(TAG,"------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }else{
                                    Log.i(TAG,"VDS----------------->get local address falled");
                                    vdsAdress = dealUrlByVDS(materialInfo.m_filePath);
                                    materialInfo.m_filePath = vdsAdress;
                                    materialInfo.m_localCached = 0;
                                    Log.i(TAG,"------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }

                            }
                            if (!TextUtils.isEmpty(materialInfo.m_filePath)){
                                adBeforeInfoList.add(beforeInfo);
                            }
                        }
                    }
                    // Carousel before ads are stored under before for VOD and under before_live
                    // for any other play type, so buildMediaSource treats them as ordinary
                    // pre-rolls. This replaces any list already stored under that key by an
                    // earlier group.
                    if (mNewTVPlayerInfo.getPlayType() ==Constants.PLAY_MODEL_VOD) {
                        Log.i(TAG, "add AD_Type_before_carousel to AD_Type_before");
                        mAdInfoDatasMap.put(AD_Type_before, adBeforeInfoList);
                    }else {
                        Log.i(TAG, "add AD_Type_before_carousel to AD_Type_before_live");
                        mAdInfoDatasMap.put(AD_Type_before_live, adBeforeInfoList);
                    }

                }
            }
        }
    }

    /**
     *
     * 内容加密相关：VDS平台加密
     */
    private String dealUrlByVDS(String adUrl){

        // Resolves one ad address through the VDS service in two calls. addProgram writes a
        // converted address into sb, using the program's decryption value and mode 101. startPlay
        // then fills a definition-to-URL map from that address. A negative startPlay result or an
        // empty map gives null, which the callers see as an empty path and then drop the ad.
        Log.i(TAG, "dealUrlByVDS: ");
        StringBuffer sb = new StringBuffer();
        Log.i(TAG, "dealUrlByVDS-------------->before addProgram URL："+adUrl);

        // Needs requestADInfo to have stored non-null program info, since the decryption value is
        // read from it.
        tv.pelbevex.vds.VideoDataService.getInstance().addProgram(mNewTVPlayerInfo.getDhDecryption(), adUrl, 101, sb);//(VDS账号、当前的地址、模式、返回地址)

        Log.i(TAG, "dealUrlByVDS-------------->after addProgram Url："+sb.toString());


        // LinkedHashMap 的遍历顺序即插入顺序
        LinkedHashMap mSharpnessMap = new LinkedHashMap<>();

        // 返回值小于0说明VDS未授权该播放地址
        int startPlayReturnValue = tv.pelbevex.vds.VideoDataService.getInstance().startPlay(sb.toString(), mSharpnessMap);
        String Url = "";
        // An empty map counts as failure even when startPlay returned 0 or more.
        if (startPlayReturnValue < 0 || mSharpnessMap == null|| mSharpnessMap.size()==0){

            Log.i(TAG, "dealUrlByVDS---failed---startPlayReturnValue="+startPlayReturnValue+"---mSharpnessMap==null");

        } else {//返回值大于等于0，获取VDS平台的地址

            String definistionkey = "";
            String definistionvalue = "";

            // The last key containing "*" wins. With no such key, the value of the last entry is
            // used. For example, {720P=a, 1080P*=b, 4K=c} gives b, and {720P=a, 1080P=b} also
            // gives b.
            Iterator iter = mSharpnessMap.entrySet().iterator();
            while(iter.hasNext())
            {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry)iter.next();

                definistionkey = entry.getKey().toString();
                definistionvalue = entry.getValue().toString();
                Log.d(TAG,"dealUrlByVDS----------->definistionMap  definistionkey:"+definistionkey+"   definistionvalue:"+definistionvalue);
                //优先选择带*标记的清晰度
                if (definistionkey.indexOf("*")>=0) {
                    Url = definistionvalue;
                }
            }
            //没有带*标记的清晰度时取最后一个
            if (TextUtils.isEmpty(Url)) {
                Url = definistionvalue;
            }
            Log.i(TAG, "dealUrlByVDS: result="+Url);
            return Url;
        }
        return null;
    }

    /**
     * Pairs one pre-roll material with its ad's aid and mid. The wrapped materialInfo, not the
     * fields inherited from MaterialInfo, is what this file fills and reads.
     */
    public static class BeforeInfo  extends MaterialInfo{
        String m_aid;
        String m_mid;
        MaterialInfo materialInfo;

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
    }

    /**
     * Mid-roll entry, like BeforeInfo plus an integer position taken from the reply's text.
     */
    public static class MiddleInfo  extends MaterialInfo{
        String m_aid;
        String m_mid;
        int    m_pos;
        MaterialInfo materialInfo;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        /**
         * Null, empty or non-numeric text gives -1. For example, "30" gives 30 and "abc" gives -1.
         */
        public void setM_pos(String pos){
            if(TextUtils.isEmpty(pos)){
                m_pos = -1;
            }else{
                try{
                    m_pos = Integer.parseInt(pos);
                }catch (NumberFormatException e){
                    m_pos = -1;
                }
            }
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
    }

    /**
     * Post-roll entry holding the same data as BeforeInfo; buildMediaSource sends it to the video
     * or the image post-roll call.
     */
    public static class AfterInfo  extends MaterialInfo{
        String m_aid;
        String m_mid;
        MaterialInfo materialInfo;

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

    }

    /**
     * Pause image entry. Its URL accessors are package-private, and its isShow flag starts false
     * and is set false again at parse time.
     */
    public static class PauseInfo{
        String m_aid,m_mid,imgUrl,m_id;
        boolean isShow = false;

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        String getImageUrl(){
            return imgUrl;
        }
        void setImageUrl(String url){
            imgUrl = url;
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
