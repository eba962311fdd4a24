/*
 * Fetches advertising data from the ad plugin for one playback and turns it into per-slot lists
 * the player can use. requestADInfo stores the request fields and builds a comma-separated list of
 * ad types from the play type (VOD or live) and the ad model. It then asks AdPlugin.getAD for a
 * response and passes it through JsonParseUtils to parseADResponseData. The parser fills one
 * shared map keyed by ad type, rewrites video material paths through getLocalAd and
 * VideoDataService.addProgram, and sums play times into three duration totals. requestADInfo must
 * come first, because it sets the context, VideoDataService and request fields that the parser and
 * reportBeforADLog read.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;
import tv.pelbevex.icntvplayersdk.playerutils.DisplayUtil;
import tv.pelbevex.icntvplayersdk.playerutils.JsonParseUtils;
import tv.pelbevex.icntvplayersdk.plugin.AdPlugin;
import tv.pelbevex.vds.VideoDataService;

/**
 * One instance keeps the parameters of its most recent requestADInfo call, which reportBeforADLog
 * reuses. It also keeps the result map and three duration totals, and each new request overwrites
 * all of them.
 */
public class PelbevexAdManager {
	private String TAG = PelbevexAdManager.class.getSimpleName();
	
	/**
	 * Set on each requestADInfo call that passes the plugin check, and used by parseADResponseData
	 * to register video ad URLs. It is called without a null check whenever a video material is
	 * parsed, so it must be non-null for responses that carry video.
	 */
	private VideoDataService mVideoDataService;
	
	// 广告分类
	public static final String AD_Type_pause = "pause";
	public static final String AD_Type_after = "after";
	public static final String AD_Type_before = "before";
	public static final String AD_Type_middle = "middle";
	public static final String AD_Type_buffer = "buffer";
	public static final String AD_Type_float = "float";
	public static final String AD_Type_before_live = "before_live";
	/**  轮播前贴片 */
	public static final String AD_Type_before_carousel = "carousel_before";
	
	/**
	 * Material types are matched with equalsIgnoreCase, so "VIDEO" or "Image" match these flags as
	 * well.
	 */
	private final String AD_FLAG_VIDEO = "video";
	private final String AD_FLAG_IMAGE = "image";
	
	private final String floatADImageViewTAG = "floatImageView";
	/**
	 * These request fields are overwritten on each requestADInfo call that gets past the null
	 * plugin check. mSeriesID, mProgramID and mExtend are later sent with every report.
	 */
	private  String mPosition = "";
	private  String mSeriesID = "";
	/**  columnId */
	private  String mColumnId = "";
	/**  节目id */
	private  String mProgramID = "";
	private  String mDuration = "";
	private  String mExtend = "";
	private Map<String, String> mExtendMap;
	
	/** 当前点播前贴片广告类型 */
	private String mBeforeADType;
	
	/** 广告数据集合 */
	private Map<String, Object> adInfoDatasMap;
	
	/**
	 * Each total is the sum of play times, after the default of 15 is applied, of the materials
	 * counted for that slot in the last parse. It reads 0 before any request, and also when the
	 * response was empty.
	 */
	public int getBeforeAdDurationTotal() {
		return beforeAdDurationTotal;
	}

	public int getMiddleAdDurationTotal() {
		return middleAdDurationTotal;
	}

	public int getAfterAdDurationTotal() {
		return afterAdDurationTotal;
	}

	/**
	 * beforeAdDurationTotal collects before, before_live and carousel_before materials alike, so a
	 * response carrying more than one of them adds them all together.
	 */
	private int beforeAdDurationTotal = 0;
	private int middleAdDurationTotal = 0;
	private int afterAdDurationTotal = 0;
	
	/**
	 * Obtained once in the constructor and never reassigned. Every method here checks it for null
	 * before use.
	 */
	private AdPlugin mAdSDK;
	
	private String mDeviceId = "";
	private String mPlatformId = "";

	private boolean isInitAdSDK = false;
	
	private Context mContext;

	/**
	 * If the plugin singleton is null, requestADInfo always returns an empty map and
	 * reportBeforADLog does nothing.
	 */
	public PelbevexAdManager() {
		mAdSDK = AdPlugin.getInstance();
	}
	

	/**
	 * 从广告sdk获取广告数据
	 *
	 * @param playType
	 *            播放类型，0：点播，1：直播
	 * @param position
	 *            position
	 * @param columnId
	 *            columnid
	 * @param seriesID
	 *            seriesID
	 * @param programID
	 *            programID 节目id
	 * @param duration
	 *            duration
	 * @param extend
	 *            extend
	 * @return 广告数据集合
	 */

	public Map<String, Object> requestADInfo(Context context, String playType, String position, String columnId, String seriesID, String programID, String duration, String extend, VideoDataService vds, int adModel) {
		Log.i(TAG, "requestADInfo: adModel=" + adModel);
		mContext = context;
		// The same map instance is reused and cleared on every call, so a map returned by an
		// earlier call is emptied when a new request starts. The ad duration totals start again
		// from 0 with it.
		if (adInfoDatasMap == null) {
			adInfoDatasMap = new HashMap<>();
		}
		adInfoDatasMap.clear();
		beforeAdDurationTotal = 0;
		middleAdDurationTotal = 0;
		afterAdDurationTotal = 0;
		// This returns before the request fields are stored, so they keep the values of the
		// previous request.
		if (mAdSDK == null) {
			Log.d(TAG, "requestADInfo----------> mAdSDK is null!"
					+ "     isInitAdSDK:" + isInitAdSDK);
			return adInfoDatasMap;
		}

		mColumnId = columnId;
		mSeriesID = seriesID;
		mProgramID = programID;
		mPosition = position;
		mDuration = duration;
		mExtend = extend;
		mExtendMap = DisplayUtil.getExtendMap(mExtend);

		mVideoDataService = vds;

		String adType = "";

		// playType is matched case-insensitively against the string form of the VOD and live
		// constants. Any other value returns the empty map without calling the plugin.
		if(playType.equalsIgnoreCase(String.valueOf(Constants.PLAY_MODEL_VOD))){
			if(adModel == Constants.AD_MODEL_ALL){
					// mBeforeADType is assigned only here and never cleared, so after one
					// full-model VOD request it stays "before" for later calls. Until then it is
					// null, and the before branch in parseADResponseData never matches. Example:
					// AD_MODEL_ALL gives adType "before,after,buffer,float,middle,pause".
					mBeforeADType=AD_Type_before;
				adType = mBeforeADType+ "," +
						AD_Type_after + "," +
						AD_Type_buffer + "," +
						AD_Type_float + "," +
						AD_Type_middle + "," +
						AD_Type_pause;
			}else if(adModel == Constants.AD_MODEL_WITHOUT_BEFORE){
				adType =
						AD_Type_after + "," +
						AD_Type_buffer + "," +
						AD_Type_float + "," +
						AD_Type_middle + "," +
						AD_Type_pause;
			}else if(adModel == Constants.AD_MODEL_WITHOUT_BEFORE_AND_AFTER){
				adType =
						AD_Type_buffer + "," +
						AD_Type_float + "," +
						AD_Type_middle + "," +
						AD_Type_pause;
			}else if(adModel == Constants.AD_MODEL_CAROUSEL){
				adType =
						AD_Type_before_carousel + "," +
						AD_Type_float;
			}else if(adModel == Constants.AD_MODEL_NONE){
				adType =
						AD_Type_float + "," +
						AD_Type_pause;
			}
			// A VOD adModel that matches none of the branches above leaves adType empty, and the
			// plugin is still asked with that empty string.
			Log.i(TAG, "vod adType = " + adType);

		}else if(playType.equalsIgnoreCase(String.valueOf(Constants.PLAY_MODEL_LIVE))){
			// Live playback asks for before_live only in the full model. The carousel model swaps
			// it for carousel_before, and every other model asks for float alone.
			if(adModel == Constants.AD_MODEL_ALL){
				adType =
						AD_Type_before_live + "," +
						AD_Type_float;
			}else if(adModel == Constants.AD_MODEL_CAROUSEL){
				adType =
						AD_Type_before_carousel + "," +
						AD_Type_float;
			}else{
				adType =
						AD_Type_float;
			}
		}else{
			return adInfoDatasMap;
		}

		String data = null;

		if (mAdSDK != null) {
			// getAD receives the request fields just stored. A null or empty result skips parsing
			// and leaves the map empty.
			data = mAdSDK.getAD(adType, mColumnId, mSeriesID, mPosition, mDuration, mExtend);
		}

		if (!TextUtils.isEmpty(data)) {
			Log.d(TAG, "requestADInfo----------------->" + data);
			// playType is passed along because carousel_before entries are filed under the VOD or
			// live before key depending on it.
			parseADResponseData(JsonParseUtils.parseAdInfo(data), playType);
		}else {
			Log.d(TAG, "requestADInfo----------------->result is null");
		}
		// Values are typed by key: List<BeforeInfo> under "before" and "before_live",
		// List<MiddleInfo> under "middle", List<AfterInfo> under "after" and List<PauseInfo> under
		// "pause". "float" holds a FloatADInfo or null and "flip" holds a FlipADInfo or null, so
		// callers must cast by key.
		return adInfoDatasMap;
	}

	/**
	 * 解析广告数据
	 *
	 * @param adInfos  广告数据
	 * @param playType 播放类型
	 */
	private void parseADResponseData(List<PlayerAdInfos> adInfos, String playType) {
		// A null or empty list returns early, leaving the map empty and the three totals at 0.
		if (adInfos != null && adInfos.size() > 0) {

			if (adInfoDatasMap == null) {
				adInfoDatasMap = new HashMap<>();
			}
			adInfoDatasMap.clear();

			//广告总时长 单位秒
			beforeAdDurationTotal = 0;
			middleAdDurationTotal =  0;
			afterAdDurationTotal =  0;

			// Each entry is checked against every type branch by its m_type. A type with no
			// branch, such as buffer, adds nothing. When two entries map to the same key, map.put
			// keeps the value from the later one.
			for (PlayerAdInfos adInfo : adInfos){
				String adTypeString = adInfo.m_type;

				// The entry is compared with mBeforeADType rather than the constant, so a "before"
				// entry is parsed only after a full-model VOD request has set that field.
				if (adTypeString.equals(mBeforeADType)) {
					Log.i(TAG, "mBeforeADType=" + mBeforeADType);
					List<BeforeInfo> beforeInfos = new ArrayList<>();
					beforeInfos.clear();
					for (PlayerAdInfo adinfo : adInfo.m_info) {
						for (MaterialInfo materialInfo : adinfo.m_material) {
							BeforeInfo beforeInfo = new BeforeInfo();
							// A non-positive play time is written back into the material as 15, so
							// the default also shows in the material handed to the player.
							// Example: play times 0, 10 and 30 add 15 + 10 + 30 = 55 to
							// beforeAdDurationTotal.
							if(materialInfo.m_playTime<=0){
								materialInfo.m_playTime =15;
							}
							beforeAdDurationTotal += materialInfo.m_playTime;
							beforeInfo.setMaterialInfo(materialInfo);
							beforeInfo.setM_aid(adinfo.m_aid);
							beforeInfo.setM_mid(adinfo.m_mid);
							beforeInfo.setMaterialInfo(materialInfo);
							// Only video materials get their path rewritten. Image materials keep
							// their original m_filePath but are still listed and counted.
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
									Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
									String localUrl =null;
									if (mAdSDK != null) {
										// A non-empty getLocalAd result is registered with code
										// 101 and sets m_localCached to 1. Otherwise the original
										// URL is registered with code 102 and m_localCached is set
										// to 0.
										localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
									}
									if (!TextUtils.isEmpty(localUrl)) {
										Log.d(TAG, "VDS----------------->get local address success");
										StringBuffer sb = new StringBuffer();
										Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

										// addProgram is expected to write the address to play into
										// sb, and that string replaces m_filePath. If nothing is
										// written, m_filePath becomes the empty string.
										mVideoDataService.addProgram(Constants.key,localUrl, 101, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
										materialInfo.m_filePath = sb.toString();

										materialInfo.m_localCached = 1;
										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
									} else {
										Log.d(TAG, "VDS----------------->get local address falled");

										StringBuffer sb = new StringBuffer();
										mVideoDataService.addProgram(Constants.key,materialInfo.m_filePath, 102, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
										materialInfo.m_filePath = sb.toString();

										materialInfo.m_localCached = 0;

										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
									}
							}
							beforeInfos.add(beforeInfo);
						}

					}
					adInfoDatasMap.put(AD_Type_before, beforeInfos);
				}
				// Middle entries follow the same steps as VOD before entries but add to
				// middleAdDurationTotal. They are matched by the constant, so no request-mode
				// field gates them.
				if (adTypeString.equals(AD_Type_middle)) {
					List<MiddleInfo> middleInfos = new ArrayList<>();
					for (PlayerAdInfo adinfo : adInfo.m_info) {

						for (MaterialInfo materialInfo : adinfo.m_material) {
							MiddleInfo middleInfo = new MiddleInfo();
							if(materialInfo.m_playTime<=0){
								materialInfo.m_playTime =15;
							}
							middleAdDurationTotal+=materialInfo.m_playTime;
							middleInfo.setMaterialInfo(materialInfo);
							middleInfo.setM_aid(adinfo.m_aid);
							middleInfo.setM_mid(adinfo.m_mid);
							middleInfo.setMaterialInfo(materialInfo);
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
									Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
									String localUrl =null;
									if (mAdSDK != null) {
										localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
									}
									if (!TextUtils.isEmpty(localUrl)) {
										Log.d(TAG, "VDS----------------->get local address success");
										StringBuffer sb = new StringBuffer();
										Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

										mVideoDataService.addProgram(Constants.key,localUrl, 101, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
										materialInfo.m_filePath = sb.toString();

										materialInfo.m_localCached = 1;
										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
									} else {
										Log.d(TAG, "VDS----------------->get local address falled");
										StringBuffer sb = new StringBuffer();
										mVideoDataService.addProgram(Constants.key,materialInfo.m_filePath, 102, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
										materialInfo.m_filePath = sb.toString();

										materialInfo.m_localCached = 0;

										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
									}
							}

							middleInfos.add(middleInfo);
						}

					}
					adInfoDatasMap.put(AD_Type_middle, middleInfos);
				}

				// Unlike the VOD before branch, non-video materials are skipped here entirely:
				// they are neither listed nor counted in beforeAdDurationTotal.
				if (adTypeString.equals(AD_Type_before_live)) {
					//只有视频可播放
					List<BeforeInfo> beforeInfos = new ArrayList<>();
					for (PlayerAdInfo adinfo : adInfo.m_info) {
						for (MaterialInfo materialInfo : adinfo.m_material) {
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
								BeforeInfo beforeInfo = new BeforeInfo();
								if(materialInfo.m_playTime<=0){
									materialInfo.m_playTime =15;
								}
								beforeAdDurationTotal+=materialInfo.m_playTime;
								beforeInfo.setMaterialInfo(materialInfo);
								beforeInfo.setM_aid(adinfo.m_aid);
								beforeInfo.setM_mid(adinfo.m_mid);

									Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
									String localUrl = null;
									if (mAdSDK != null) {
										localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
									}


									if (!TextUtils.isEmpty(localUrl)) {
										Log.d(TAG, "VDS----------------->get local address success");
										StringBuffer sb = new StringBuffer();
										Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

										mVideoDataService.addProgram(Constants.key,localUrl, 101, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
										materialInfo.m_filePath = sb.toString();
										materialInfo.m_localCached = 1;
										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

									} else {
										Log.d(TAG, "VDS----------------->get local address failed");

										StringBuffer sb = new StringBuffer();
										mVideoDataService.addProgram(Constants.key,materialInfo.m_filePath, 102, sb);
										Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
										materialInfo.m_filePath = sb.toString();

										materialInfo.m_localCached = 0;
										Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

									}
								beforeInfos.add(beforeInfo);
							}
						}

					}
					Log.i(TAG, "AD_Type_before_live beforeInfos size:" + beforeInfos.size());
					adInfoDatasMap.put(AD_Type_before_live, beforeInfos);
				}

				// Only image materials become pause entries. Their URL is kept as given, with no
				// plugin or VideoDataService step, and each starts with isShow false for the
				// caller to change.
				if (adTypeString.equals(AD_Type_pause)) {
					List<PauseInfo> pauseinInfos = new ArrayList<>();
					for (PlayerAdInfo adinfo : adInfo.m_info) {
						for (MaterialInfo materialInfo : adinfo.m_material) {
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
								Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);
								PauseInfo pauseInfo = new PauseInfo();
								pauseInfo.setImageUrl(materialInfo.m_filePath);
								pauseInfo.setM_aid(adinfo.m_aid);
								pauseInfo.setM_mid(adinfo.m_mid);
								pauseInfo.setM_id(materialInfo.m_id);
								pauseInfo.setShow(false);
								pauseinInfos.add(pauseInfo);
							}
						}
					}
					adInfoDatasMap.put(AD_Type_pause, pauseinInfos);
				}
				if (adTypeString.equals(AD_Type_float)) {
					// Both start null and are put into the map even when nothing parses. After any
					// float entry, the "float" and "flip" keys therefore exist, possibly with null
					// values.
					FloatADInfo floatADInfo = null;
					FlipADInfo flipADInfo = null;
					for (PlayerAdInfo adinfo : adInfo.m_info) {
						String ext = adinfo.m_ext;
						// Entries whose ext is null or empty are skipped. Each parsed entry
						// replaces the previous one of its kind, so only the last plain float
						// entry and the last clock entry survive.
						if (ext != null && !ext.equals("")) {
							//ext	start:start_second|interval:cycle_interval|duration:show_duration|x:X_location|y:Y_location|w:width|h:height
							FloatADInfo lastFloatADInfo = floatADInfo;
							FlipADInfo lastFlipADInfo = flipADInfo;
							try {
								// Example:
								// "start:10|interval:60|duration:5|x:100|y:50|w:300|h:200" splits
								// into seven pairs and fills those seven keys. A pair with no ':'
								// is dropped. So is a pair whose value itself contains ':', since
								// it splits into more than two parts.
								String[] pairs = ext.split("\\|");
								Map<String, String> map = new HashMap<>();
								for (String s : pairs) {
									String[] keyValue = s.split(":");
									if (keyValue.length == 2) {
										map.put(keyValue[0], keyValue[1]);
									}
								}

								// Only the exact value "clock" under the key type selects the flip
								// layout. Any other or missing type falls through to the plain
								// float layout.
								if("clock".equals(map.get("type"))) {//翻页时钟 浮层
									Log.i(TAG, "parseADResponseData: flipAD");
									// The object is assigned before its fields are parsed. A
									// missing or non-numeric key makes Integer.parseInt throw, and
									// the catch below puts back the entry kept before this one.
									flipADInfo = new FlipADInfo();
									List<String> picUrl = new ArrayList<>();
									flipADInfo.setAid(adinfo.m_aid);
									flipADInfo.setMid(adinfo.m_mid);
									// x, y, w and h are passed through DisplayUtil's p1080Adapter
									// helpers with the mContext stored by requestADInfo. duration,
									// before and interval are stored as parsed, and axis is null
									// when absent.
									int x = DisplayUtil.p1080AdapterX(mContext, Integer.parseInt(map.get("x")));
									flipADInfo.setX(x);
									int y = DisplayUtil.p1080AdapterY(mContext, Integer.parseInt(map.get("y")));
									flipADInfo.setY(y);
									int width = DisplayUtil.p1080AdapterWidth(mContext, Integer.parseInt(map.get("w")));
									flipADInfo.setW(width);
									int height = DisplayUtil.p1080AdapterHeigth(mContext, Integer.parseInt(map.get("h")));
									flipADInfo.setH(height);
									Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:"
											+ width + " height:" + height);
									flipADInfo.setDuration(Integer.parseInt(map.get("duration")));
									flipADInfo.setBefore(Integer.parseInt(map.get("before")));
									flipADInfo.setInterval(Integer.parseInt(map.get("interval")));
									flipADInfo.setAxis(map.get("axis"));
									// Every image material adds its URL to the picture list.
									// setMtid is called once per image, so the id of the last
									// image is the one kept.
									for (MaterialInfo materialInfo : adinfo.m_material) {
										if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
											flipADInfo.setMtid(materialInfo.m_id);
											picUrl.add(materialInfo.m_filePath);
										}
									}
									flipADInfo.setmPicUrl(picUrl);
								}else{//普通浮层
									Log.i(TAG, "parseADResponseData: floatAD");
									// Same scheme as the clock case, with start in place of
									// before. A missing key throws, and the catch below restores
									// the earlier entry.
									floatADInfo = new FloatADInfo();
									floatADInfo.setAid(adinfo.m_aid);
									floatADInfo.setMid(adinfo.m_mid);
									floatADInfo.setStart(Integer.parseInt(map.get("start")));
									floatADInfo.setInterval(Integer.parseInt(map.get("interval")));
									floatADInfo.setDuration(Integer.parseInt(map.get("duration")));
									int x = DisplayUtil.p1080AdapterX(mContext, Integer.parseInt(map.get("x")));
									floatADInfo.setX(x);
									int y = DisplayUtil.p1080AdapterY(mContext, Integer.parseInt(map.get("y")));
									floatADInfo.setY(y);
									int width = DisplayUtil.p1080AdapterWidth(mContext, Integer.parseInt(map.get("w")));
									floatADInfo.setW(width);
									int height = DisplayUtil.p1080AdapterHeigth(mContext, Integer.parseInt(map.get("h")));
									floatADInfo.setH(height);
									Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:"
											+ width + " height:" + height);
									// Each image material overwrites mtid and pathurl, so with
									// several images the last one wins. With no image material,
									// both stay unset.
									for (MaterialInfo materialInfo : adinfo.m_material) {
										if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
											floatADInfo.setMtid(materialInfo.m_id);
											floatADInfo.setPathurl(materialInfo.m_filePath);
										}
									}
								}
							} catch (Exception e) {
								// Integer.parseInt throws NumberFormatException for both a null
								// and a non-numeric value, and it lands here.
								e.printStackTrace();
								// The entry that failed half-way is dropped.
								floatADInfo = lastFloatADInfo;
								flipADInfo = lastFlipADInfo;
							}
						}
					}
					adInfoDatasMap.put(AD_Type_float, floatADInfo);
					adInfoDatasMap.put("flip", flipADInfo);
				}
				// After entries repeat the VOD before steps, including the default of 15 and the
				// path rewrite, and add to afterAdDurationTotal.
				if(adTypeString.equals(AD_Type_after)){
					Log.i(TAG, "AD_Type_after " );
					List<AfterInfo> afterInfos = new ArrayList<>();
					for (PlayerAdInfo adinfo : adInfo.m_info) {

						for (MaterialInfo materialInfo : adinfo.m_material) {
							AfterInfo afterInfo = new AfterInfo();
							if(materialInfo.m_playTime<=0){
								materialInfo.m_playTime =15;
							}
							afterAdDurationTotal+=materialInfo.m_playTime;
							afterInfo.setMaterialInfo(materialInfo);
							afterInfo.setM_aid(adinfo.m_aid);
							afterInfo.setM_mid(adinfo.m_mid);
							afterInfo.setMaterialInfo(materialInfo);
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
								Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
								String localUrl =null;
								if (mAdSDK != null) {
									localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
								}
								if (!TextUtils.isEmpty(localUrl)) {
									Log.d(TAG, "VDS----------------->get local address success");
									StringBuffer sb = new StringBuffer();
									Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

									mVideoDataService.addProgram(Constants.key,localUrl, 101, sb);
									Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
									materialInfo.m_filePath = sb.toString();

									materialInfo.m_localCached = 1;
									Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
								} else {
									Log.d(TAG, "VDS----------------->get local address falled");
									StringBuffer sb = new StringBuffer();
									mVideoDataService.addProgram(Constants.key,materialInfo.m_filePath, 102, sb);
									Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
									materialInfo.m_filePath = sb.toString();

									materialInfo.m_localCached = 0;

									Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
								}
							}
							afterInfos.add(afterInfo);
						}

					}
					adInfoDatasMap.put(AD_Type_after, afterInfos);
				}
				// Carousel entries are parsed like VOD before entries, with the default of 15 and
				// the sum into beforeAdDurationTotal.
				if(adTypeString.equals(AD_Type_before_carousel)){
					Log.i(TAG, "AD_Type_before_carousel" );
					List<BeforeInfo> beforeInfos = new ArrayList<>();
					beforeInfos.clear();
					for (PlayerAdInfo adinfo : adInfo.m_info) {

						for (MaterialInfo materialInfo : adinfo.m_material) {
							BeforeInfo beforeInfo = new BeforeInfo();
							if(materialInfo.m_playTime<=0){
								materialInfo.m_playTime =15;
							}
							beforeAdDurationTotal+=materialInfo.m_playTime;
							beforeInfo.setMaterialInfo(materialInfo);
							beforeInfo.setM_aid(adinfo.m_aid);
							beforeInfo.setM_mid(adinfo.m_mid);
							beforeInfo.setMaterialInfo(materialInfo);
							if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
								Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
								String localUrl =null;
								if (mAdSDK != null) {
									localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
								}
								if (!TextUtils.isEmpty(localUrl)) {
									Log.d(TAG, "VDS----------------->get local address success");
									StringBuffer sb = new StringBuffer();
									Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl.toString());

									mVideoDataService.addProgram(Constants.key,localUrl.toString(), 101, sb);
									Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
									materialInfo.m_filePath = sb.toString();

									materialInfo.m_localCached = 1;
									Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
								} else {
									Log.d(TAG, "VDS----------------->get local address falled");
									StringBuffer sb = new StringBuffer();
									mVideoDataService.addProgram(Constants.key,materialInfo.m_filePath, 102, sb);
									Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
									materialInfo.m_filePath = sb.toString();

									materialInfo.m_localCached = 0;

									Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
								}
							}
							beforeInfos.add(beforeInfo);
						}

					}
					// The list is filed under "before" for VOD and "before_live" otherwise. It
					// replaces any list stored there by an earlier entry in the same response.
					if(playType.equalsIgnoreCase(String.valueOf(Constants.PLAY_MODEL_VOD))){
						Log.i(TAG, "add AD_Type_before_carousel as vod before" );
						adInfoDatasMap.put(AD_Type_before, beforeInfos);
					}else {
						Log.i(TAG, "add AD_Type_before_carousel as live before" );
						adInfoDatasMap.put(AD_Type_before_live, beforeInfos);
					}
				}
			}
		}
	}

	/**
	 * 广告上报
	 */
	public void reportBeforADLog(String mid,String aid,String mtid, int adDuration){
		// mid, aid and mtid are turned into strings by concatenation, so a null is sent as "null".
		// Series, program and extend come from the latest requestADInfo call, and adDuration is
		// sent as its decimal string.
		if (mAdSDK != null) {
			mAdSDK.report(mid+"", aid+"", mtid+"", mSeriesID, mProgramID, adDuration+"", mExtend);
		}

	}


	/**
	 * Wraps one parsed material: the material itself sits in materialInfo next to its ad ids. The
	 * fields inherited from MaterialInfo are not filled by the parser above.
	 */
	public static class BeforeInfo extends MaterialInfo{
		String m_mid;
		String m_aid;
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
	 * Same shape as BeforeInfo, built only for middle entries.
	 */
	public static class MiddleInfo extends MaterialInfo{
		String m_mid;
		String m_aid;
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
	 * Same shape as BeforeInfo, built only for after entries.
	 */
	public static class AfterInfo extends MaterialInfo{
		String m_mid;
		String m_aid;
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
	 * Built once for each pause image. The parser never sets imageView, so it stays null until a
	 * caller attaches one.
	 */
	public static class PauseInfo {

		boolean isShow = false;
		ImageView imageView;
		String imageUrl;
		String m_mid;
		String m_aid;
		/**
		 * m_id holds the material id, while m_mid and m_aid come from the enclosing ad info.
		 */
		String m_id;

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String url) {
			this.imageUrl = url;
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
