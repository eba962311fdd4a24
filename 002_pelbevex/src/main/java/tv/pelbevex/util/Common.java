package tv.pelbevex.util;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * IFA公共参数和宏
 */
public class Common {

	/**
	 * IFA HOST 调用插件 方法参数
	 */
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_ONE   =   0X1;//显示推荐位1
	/**
	 * Host-to-plugin command codes form one contiguous range: 0X1 through 0X9 cover the nine
	 * recommend positions and the last three continue at 10, 11 and 12, so a bounds check of 1 to
	 * 12 admits every code and 0 matches none.
	 */
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_TWO    =  0X2;//显示推荐位2
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_THREE  =  0X3;//显示推荐位3
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_FOUR   =  0X4;//显示推荐位4
	/**
	 * 0X5 is plain decimal 5; for values under 10 the hex prefix changes nothing, so these nine
	 * codes equal the decimal literals 1 to 9.
	 */
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_FIVE   =  0X5;//显示推荐位5
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_SIX    =  0X6;//显示推荐位6
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_SEVEN  =  0X7;//显示推荐位7
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_EIGHT  =  0X8;//显示推荐位8
	public static final int HOST_INTERFACE_DISP_RECOMMENT_POS_NINE   =  0X9;//显示推荐位9
	/**
	 * 0XA is decimal 10, the first code after the nine position codes; a sender that passes the
	 * literal 10 and a receiver comparing against this constant agree.
	 */
	public static final int HOST_INTERFACE_ENTER_CHANNEL_PAGE        =  0XA;//进入频道页
	/**
	 * 0XB is 11. The codes are plain ints, not an enum, so the type lets a caller pass 13 or a
	 * negative number; the receiver has to handle values outside 1 to 12 itself.
	 */
	public static final int HOST_INTERFACE_DISP_SETTING_PAGE         =  0XB;//显示设置页
	/**
	 * 0XC is 12, the highest command code here; a new code has to differ from all twelve values
	 * above for a receiver to tell it apart.
	 */
	public static final int HOST_INTERFACE_ENTER_SERACH_PAGE         =  0XC;//进入搜索页
	
	/**
	 * Holds the same text, "host", as HOST_NAME below; equals treats the two as identical, and a
	 * switch cannot use both constants as case labels because duplicate labels fail to compile.
	 */
	public static final String HOST_INTERFACE_NAME                      =   "host";// 首页和插件，插件和插件 之间的接口实现类名
	/**
	 * IFA全局的接口 插件名称
	 */
	public static final String PLUGIN_UI_INTERFACE_NAME                 =    "ui"; //UI插件 接口名称
	/**
	 * "theme" is the one interface name here with no equal among the plugin name or plugin class
	 * constants below.
	 */
	public static final String PLUGIN_THEME_INTERFACE_NAME              =    "theme";//主题插件接口名称
	/**
	 * Shares the value "player" with PLUGIN_CLASS_PLAYER, so a string-keyed lookup finds the same
	 * entry under either; changing one without the other makes lookups that now coincide diverge.
	 */
	public static final String PLUGIN_PLAYER_INTERFACE_NAME             =   "player";//播放插件接口名称
	/**
	 * Same text as PLUGIN_CLASS_PAY ("pay"); PLUGIN_PELBEVEX_PAY holds a longer compound word, so
	 * equals never matches those two with each other.
	 */
	public static final String PLUGIN_PAY_INTERFACE_NAME                =   "pay";//支付插件接口名称
	
	/**
	 * IFA全局的接口  方法名称
	 */
	public static final String HOST_BREAK_POINT                         =    "break_point";//设置断点，方便播放器插件回到播放界面
	/**
	 * Sits beside HOST_BREAK_POINT and shares its "break_" prefix, so a test like
	 * startsWith("break") accepts both while equals keeps them apart.
	 */
	public static final String HOST_BREAK_EPISODE                       =    "break_episode";//设置断点剧集号，方便播放器插件回到播放界面
	/**
	 * Snake case like the two break names above; matching is by exact text, so "message_notify"
	 * and "messageNotify" are different keys.
	 */
	public static final String MESSAGE_NOTIFICATION_INTERFACE           =    "message_notify";//消息通知接口
	/**
	 * IFA 插件的名称定义
	 */
	public static final String HOST_NAME                                =   "host";
	/**
	 * Plugin name values mix forms: some equal an interface or class name, as "ui" does, others
	 * are compound words like this one; only equality with the full string identifies a plugin.
	 */
	public static final String PLUGIN_PELBEVEX_PLAYER                      =   "icntvplayer";
	/**
	 * "drpplayer" and the value above both end in "player" yet neither equals PLUGIN_CLASS_PLAYER;
	 * endsWith("player") would group them, equals would not.
	 */
	public static final String PLUGIN_DRP_PLAYER                        =	"drpplayer";
	/**
	 * Contains the letters "pay" at its end without equaling PLUGIN_PAY_INTERFACE_NAME or
	 * PLUGIN_CLASS_PAY.
	 */
	public static final String PLUGIN_PELBEVEX_PAY                         =   "icntvpay";
	/**
	 * Identical to PLUGIN_UI_INTERFACE_NAME ("ui"), so this plugin name and that interface name
	 * cannot be told apart by value.
	 */
	public static final String PLUGIN_PELBEVEX_UI                          =    "ui";
	/**
	 * "homeeuro" starts with PLUGIN_CLASS_HOME's text "home", so a startsWith check against that
	 * class name would also accept this plugin name.
	 */
	public static final String PLUGIN_HOMEEURO                          =    "homeeuro";
	/**
	 * "olympic" shares no prefix with any plugin class value below.
	 */
	public static final String PLUGIN_HOME_OLYMPIC                      =    "olympic";

	/**
	 * Plugin class values are four distinct lowercase words; "player" and "pay" equal interface
	 * name constants above, while "home" and "function" equal none.
	 */
	public static final String PLUGIN_CLASS_HOME						=	 "home";
	public static final String PLUGIN_CLASS_PLAYER						=	 "player";
	public static final String PLUGIN_CLASS_PAY							=	 "pay";
	/**
	 * "function" matches no other string constant in the class.
	 */
	public static final String PLUGIN_CLASS_FUNCTION					=	 "function";

	/**
	 * 以下为各个推荐位节目单ID
	 */
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_ONE          =    762535;//轮播位
	/**
	 * Program series IDs are plain ints; the eleven values from ONE through ELEVEN are all
	 * distinct, so any of them can key a map without collision.
	 */
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_TWO          =    1087763;//欧洲杯推荐
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_THREE        =    1089151;//热播
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_FOUR         =    1084690;//情感
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_FIVE         =    780753;//现场
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_SIX          =    1089649;//动漫
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_SEVEN        =    1069501;//综艺
	/**
	 * 8888888 is the largest of the eleven IDs, and all of them fit well inside int range (at most
	 * 2147483647), so no long is needed.
	 */
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_EIGHT        =    8888888;//剧集轮播位换藏，非真实数据源，配合视焦位使用
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_NINE         =    1077323;//影视
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_TEN          =    1085793;//益智类
	/**
	 * ELEVEN is the last ID; the host command codes above reach only nine recommend positions, and
	 * nothing in this class links an ID to a position number.
	 */
	public static final int PROGRAM_SERIES_ID_OF_RECOMMEND_ELEVEN       =    1086672;//搞笑类

	/*****************************************************************************
	 * 缓冲池设置
	 *****************************************************************************/
	public static final int BUFFER_SIZE_20K = 20 * 1024; // 20K
	/**
	 * 1 * 1024 = 1024 bytes; the product is folded at compile time, so these are compile-time
	 * constants usable as switch labels and array sizes.
	 */
	public static final int BUFFER_SIZE_1K = 1 * 1024; // 1K
	/**
	 * 2 * 1024 = 2048; with 20K (20 * 1024 = 20480) these are the sizes built by multiplication,
	 * the rest are plain literals.
	 */
	public static final int BUFFER_SIZE_2K = 2 * 1024; // 2K
	/**
	 * 256, 128, 64 and 32 are powers of two, each half of the one before; 20480 is the one size
	 * here that is not a power of two.
	 */
	public static final int BUFFER_SIZE_256 = 256; // 256
	public static final int BUFFER_SIZE_128 = 128; // 128
	public static final int BUFFER_SIZE_64 = 64; // 64
	/**
	 * 32 is the smallest size, one eighth of 256.
	 */
	public static final int BUFFER_SIZE_32 = 32; // 32
	
	/*********************************
	 * 设备参数定义
	 */
	public static String DEVICEID;        ///设备id
	/**
	 * Device fields are non-final statics with no initializer, so each reads as null until
	 * assigned; concatenation then yields the text "null", e.g. "id=" + SNS_USER_ID gives
	 * "id=null".
	 */
	public static String SNS_USER_ID;
	/**
	 * Null until set; PLATFORMID.equals(PLATFORM_ID_TCL) throws NullPointerException while it is
	 * null, whereas PLATFORM_ID_TCL.equals(PLATFORMID) simply returns false.
	 */
	public static String PLATFORMID;      ///Key － 厂商代码
	/**
	 * Also null by default; because these are plain, non-volatile statics, a value written on one
	 * thread has no guaranteed visibility on another without shared synchronization.
	 */
	public static String TEMPLATEID;      ///模板Id
	/**
	 * The text is kept exactly as assigned; nothing here normalizes case or separators, so upper-
	 * and lower-case forms of the same address compare as different strings.
	 */
	public static String DEVICED_MAC;	   //设备MAC

	// 频道参数定义
	public static final String EPG_CHANNEL_NAME = "channel_name";
	/**
	 * Channel and program keys are snake_case text matching the field name in lower case; a writer
	 * and a reader of a value must use the same constant, since keys match exactly.
	 */
	public static final String EPG_CHANNEL_ID = "channel_id";
	/**
	 * "template_id" is a key name, distinct from TEMPLATEID above, which holds a device value
	 * rather than a key.
	 */
	public static final String EPG_TEMPLATE_ID = "template_id";
	/**
	 * This key and the next share the "program_series_" prefix and differ only in their last word.
	 */
	public static final String EPG_PROGRAM_SERIES_ID = "program_series_id";
	public static final String EPG_PROGRAM_SERIES_DATA = "program_series_data";
	
	// 监听AlarmManager广播 启动播放器
	public static final String BROADCAST_ACTION_START_BOOT_PLAYER = "tv.pelbevex.ifa.start_boot_player";
	

	/********************************
	 *支付插件包名
	 */
	public static final String PAY_PLUGIN_PACKAGE_NAME = "tv.pelbevex.payment";
	
	
	/********************************
	 *播放器插件包名
	 */
	public static final String PLAYER_PLUGIN_PACKGE_NAME_STRING = "edu.gemini.tinyplayer";

	/**
	 * Package names compare as exact strings; this one shares the "tv.pelbevex." prefix with
	 * PAY_PLUGIN_PACKAGE_NAME, while PLAYER_PLUGIN_PACKGE_NAME_STRING uses a different root.
	 */
	public static final String WECHAT_PLUGIN_PACKGE_NAME_STRING = "tv.pelbevex.wechatplugin";

	/***************************************************************************
	 *定义消息回调接口状态
	 * @see 消息的定义 模块 ＋ 子模块＋ 状态（success or failed）
	 ****************************************************************************/
	/**
	 * 流程进度：获取节目集信息的返回状态
	 */
	public static final int MSG_GET_PROGRAM_SERIES_DATA_OK = 500; //获取节目集信息成功
	/**
	 * Status codes pair success and failure on consecutive values: 500 OK then 501 FAILED, and so
	 * on up to 510 and 511, with the even member first in each pair.
	 */
	public static final int MSG_GET_PROGRAM_SERIES_DATA_FAILED = 501; //获取节目集信息失败

	/**
	 * 流程进度：获取节目列表数据的返回状态
	 */
	public static final int MSG_GET_PROGRAM_LIST_DATA_OK = 502; //获取节目列表成功
	/**
	 * 502 and 503 are the second pair; a receiver that switches on these ints needs every value
	 * distinct, which holds for each code from 500 to 516 here.
	 */
	public static final int MSG_GET_PROGRAM_LIST_DATA_FAILED = 503; //获取节目列表失败

	/**
	 * 流程进度：刷新节目列表的返回状态
	 */
	public static final int MSG_UPDATE_PROGRAM_LIST_DATA_OK = 504; //刷新节目列表成功
	/**
	 * 504 and 505 follow the list pair; the numbers rise by one with no gaps all the way to 516.
	 */
	public static final int MSG_UPDATE_PROGRAM_LIST_DATA_FAILED = 505; //刷新节目列表失败

	/**
	 * 流程进度 : 加载下一页节目列表的返回状态
	 */
	public static final int MSG_LOAD_NEXT_PAGE_INFO_OK = 506; //加载成功
	/**
	 * 506 and 507 keep the even-success, odd-failure order.
	 */
	public static final int MSG_LOAD_NEXT_PAGE_INFO_FAILED = 507; //加载失败
	
	/**
	 * 流程进度: 加入收藏的返回状态 
	 */
	public static final int MSG_ADD_FAVORITE_SUCCESS = 508;		//加入收藏成功
	/**
	 * 508 success and 509 failure, the same order again.
	 */
	public static final int MSG_ADD_FAVORITE_FAILED = 509;		//加入收藏失败
	/**
	 * 流程进度 : 用户是否收藏过该条节目的返回状态  
	 */
	public static final int MSG_IS_FAVORITED_TRUE = 510;		//已经收藏
	/**
	 * 511 is the odd member of the 510/511 pair and the last code that follows the even/odd order;
	 * from 512 on the codes stand alone.
	 */
	public static final int MSG_IS_FAVORITED_FALSE = 511;		//未收藏
	
	/**
	 * 流程进度    : 详情页生长等级
	 */
	public static final int MSG_DETAIL_PAGE_GROW_GRADE = 512;
	
	/**
	 * 流程进度    :节目单页面显示文字类型广告
	 */
	public static final int MSG_PROG_LIST_PAGE_SHOW_TEXT_AD=513;									
	
	/**
	 * 流程进度    : 详情页面展示图片类型广告
	 */
	public static final int MSG_DETAIL_PAGE_SHOW_IMAGE_AD=514;
	/**
	 * 流程进度    : 展示推荐列表信息
	 */
	public static final int MSG_DETAIL_PAGE_SHOW_RECOMMEND_INFO = 515;
	
	/**
	 * 516 follows 515 as its failure counterpart, but here the success code is odd and the failure
	 * even, so parity cannot tell success from failure past 511.
	 */
	public static final int MSG_DETAIL_PAGE_SHOW_RECOMMEND_FAIL = 516;


	/**
	 * SNS 收藏操作类型
	 */
	public static final String SNS_ADD_FAVORITE = "addFavorite";
	/**
	 * camelCase, unlike the snake_case keys above; exact matching means "delFavorite" and
	 * "del_favorite" are different values.
	 */
	public static final String SNS_DEL_FAVORITE = "delFavorite";
	/**
	 * Four distinct operation names in total; "isFavorite" and "queryFavorite" differ from the
	 * add/del pair only in their leading verb.
	 */
	public static final String SNS_IS_FAVORITE = "isFavorite";
	public static final String SNS_QUERY_FAVORITE = "queryFavorite";
	/**
	 *SNS 服务器 
	 */
	public static final String SNS_SERVER_HOST=	"http://sns.portal.example"; //生产环境


	/**
	 * @设备参数周定义
	 */
	public static float DEVICE_PARAM_SCALE_DENSITY = 1;
	/**
	 * Density starts at 0.0f while DEVICE_PARAM_SCALE_DENSITY starts at 1; a size multiplied by
	 * DEVICE_PARAM_DENSITY before assignment comes out 0, e.g. 48 * 0.0f = 0.0f.
	 */
	public static float DEVICE_PARAM_DENSITY;
	/**
	 * Width defaults to 0; integer division by it before assignment throws ArithmeticException,
	 * while float division gives Infinity or NaN.
	 */
	public static int DEVICE_PARAM_WIDTH;  //屏幕宽度
	/**
	 * Height also defaults to 0 and has the same division edge case as width.
	 */
	public static int DEVICE_PARAM_HEIGHT; //屏幕高度
	/**
	 * DPI is an int with default 0; unlike the density fields it has no fractional part.
	 */
	public static int DEVICE_PARAM_DPI;
	
	
	/*************************************
	 * 日志上报数据定义
	 */
	/*日志埋点节点定义*/
	public static final int  LOG_NODE_HOME_PAGE		=0;	//首页
	/**
	 * LOG_NODE_HOME_PAGE is 0, the default of any int field, so an unset node variable cannot be
	 * told apart from the home-page node. The node codes form groups: 0 to 14, 40 to 46, 66 and
	 * 67, 87 and 88, and 99, and every code is distinct.
	 */
	public static final int  LOG_NODE_CHANNEL		=1;	//频道
	public static final int  LOG_NODE_SEARCH		=2;	//搜索
	public static final int  LOG_NODE_DETAIL		=3;	//节目详情
	public static final int  LOG_NODE_PLAY			=4;	//播放
	public static final int  LOG_NODE_COLLECTION	=5;	//收藏
	public static final int  LOG_NODE_ADVERT		=6;	//广告
	public static final int  LOG_NODE_PAYMENT		=7;	//支付
	public static final int  LOG_NODE_USER_CENTER	=8;	//用户中心
	public static final int  LOG_NODE_WECHAR		=9;	//微信
	public static final int  LOG_NODE_AUTHEN		=10;	//鉴权
	public static final int  LOG_NODE_TOPIC			=11;	//专题
	public static final int  LOG_NODE_PURSUE 		=12;	//追剧
	public static final int  LOG_NODE_ACTOR			=13;	//演职人员	
	/**
	 * 14 ends the first group; 15 to 39 are unused, so the next code jumps to 40.
	 */
	public static final int  LOG_NODE_RETRIEVE		=14;	//检索	
	/**
	 * 40 opens the second group, which runs without gaps to 46.
	 */
	public static final int  LOG_NODE_PREFECTURE	=40;	//专区	
	public static final int  LOG_NODE_CAROUSEL		=41;	//轮播图
	public static final int  LOG_NODE_SUBSCRIBE		=42;	//订购
	public static final int  LOG_NODE_PLAY_SETTING	=43;	//播放设置
	public static final int  LOG_NODE_MSG_CENTER	=44;	//消息中心
	public static final int  LOG_NODE_APPOINTMENT 	=45;	//预约	
	/**
	 * 46 is the last code of the 40s group.
	 */
	public static final int  LOG_NODE_FLOAT_LAYER 	=46;	//浮层	
	
	/**
	 * 87 and 88 are adjacent; they are declared before 99, and the group after 99 goes back down
	 * to 66, so declaration order does not follow numeric order.
	 */
	public static final int  LOG_NODE_VERSION_INFO =87;	//版本升级	
	public static final int  LOG_NODE_OPEN_CLOSE	=88;	//开关机
	
	/**
	 * 99 is the largest node code; a range check must reach 99 to admit every code, yet values
	 * such as 20 inside that range are undefined.
	 */
	public static final int  LOG_NODE_RUNNING     =99;	//服务启动关闭
	
	/**
	 * 66 and 67 are declared after 99 but sit numerically between the 40s group and 87.
	 */
	public static final int  LOG_NODE_EURO_CUP 	=66;		//欧洲杯动态
	public static final int  LOG_NODE_EURO_CUP_DIRECTION =67;	//欧洲杯确定阵营
	
	/**
	 * The version is an int defaulting to 0 until assigned, so a 0 read back cannot be told apart
	 * from a version never set.
	 */
	public static int OPERATION_DATA_VERSION;
	/**
	 * The cache path is null until assigned; new File((String) null) throws NullPointerException,
	 * so a path built from it before assignment fails.
	 */
	public static String OPERATION_DATA_CACHE_DIR;

	/**
	 * Account number and token are null until set and the login flag defaults to false; these are
	 * separate fields with no lock, so during an update from another thread a reader can see a new
	 * token next to an old login flag.
	 */
	public static String ASIA_INFO_USER_NO;
	public static String ASIA_INFO_USER_TOKEN;
	/**
	 * A primitive boolean, so it can never be null, unlike the boxed Boolean flags further down.
	 */
	public static boolean ASIA_INFO_USER_LOGIN_STATUS;

	/**
	 * One HashMap instance is created at class load and shared by every caller; HashMap is not
	 * synchronized, so concurrent puts from different threads must be coordinated by the callers.
	 * The field is not final, and a reassignment would not reach code still holding the old map.
	 */
	public static Map<String,String> USERCENTER_INFO = new HashMap<String,String>();


	/**
	 * These log values are Strings, not ints, so they should be compared with equals; == on "4"
	 * only holds between interned literals, not against a string built or parsed at runtime.
	 */
	public static final String LOG_SDK_DATA_SOURCE	=	"4";	// 数据源
	public static final String LOG_SDK_FSOURCE		=   "6";  // 应用场景
	/**
	 * App codes "1" to "4" run consecutively across these four lines.
	 */
	public static final String LOG_APP_CODE_EURO_CUP_UI		=	"1";//应用code 欧洲杯UI
	public static final String LOG_APP_CODE_OLYMPIC_UI		=   "2";  // 奥运UI
	public static final String LOG_APP_CODE_IFA_P_UI		=   "3";  // IFA_P UI
	/**
	 * Its value "4" equals LOG_SDK_DATA_SOURCE's; if both kinds of value go into one field, the
	 * value alone does not say which constant it came from.
	 */
	public static final String LOG_APP_CODE_NEWTV_20		=   "4";  // NewTV2.0

	/**
	 * 手机号长度
	 */
	public static final int PHONE_NUM_LENGTH = 11;

	/**
	 * 同步信号量（公平，单许可）
	 */
	public static Semaphore mSemaphoreUnit = new Semaphore(1,true);

	/**
	 * A boxed Boolean, set to Boolean.FALSE by autoboxing; it can also hold null, and unboxing
	 * null in an if or ! expression throws NullPointerException.
	 */
	public static Boolean isPlayerPlugShow=false;

	/**
	 * 广告SDK初始化结果反馈
	 */
	public static boolean isAdSdkInitComplete = false;
	/**
	 * IFA 首页跳转flag
	 */
	public static final String HOME_PAGE_FLAG_WECHAT_TV					=   "weixindianshi";
	
	/**
	 * Home-page flag values are lowercase romanized words; comparison is exact, so a stray space
	 * or capital letter leaves a flag unrecognized.
	 */
	public static final String HOME_PAGE_FLAG_USER_CENTER				=   "yonghuzhongxin";
	
	/**
	 * The three home-page flag values are distinct from each other.
	 */
	public static final String HOME_PAGE_FLAG_APP_STORE				    =   "yingyongshangcheng";
	
	/**
	 * A non-ASCII literal; the source must be compiled with the file's actual encoding, or the
	 * constant's characters will differ from the text it is compared with.
	 */
	public static final String HOME_PAGE_TEXT_NAV_SHOUYE				=   "首页";
	
	/**
	 * "detail" is lowercase while the next action value "EPGList" is mixed case; equals is
	 * case-sensitive, so "epglist" would not match it.
	 */
	public static final String HOME_PAGE_FLAG_ACTION_DETAIL				=   "detail";
	
	public static final String HOME_PAGE_FLAG_ACTION_EPGLIST				=   "EPGList";
	
	/**
	 * User-center section names are eight distinct lowercase words, login through about plus
	 * subscribe further down.
	 */
	public static final String USERCENTER_LOGIN								= 	"login";
	public static final String USERCENTER_HISTORY								= 	"history";
	/**
	 * "favorite" is a section name and differs from the camelCase operation names such as
	 * "addFavorite".
	 */
	public static final String USERCENTER_FAVORITE							= 	"favorite";
	public static final String USERCENTER_ORDER								= 	"order";
	public static final String USERCENTER_RECORDER							= 	"recorder";
	/**
	 * "message" is unrelated by value to MESSAGE_NOTIFICATION_INTERFACE, whose text is
	 * "message_notify".
	 */
	public static final String USERCENTER_MESSAGE							= 	"message";
	public static final String USERCENTER_ABOUT								= 	"about";

	/**
	 * Declared apart from the seven above, but it is the eighth value of the same set of section
	 * names.
	 */
	public static final String USERCENTER_SUBSCRIBE								= 	"subscribe";
	/**
	 * 当前系统时间与服务器时间的时间差（毫秒）
	 */
	public static long TIME_DIFF_IN_MILLSECONDS = 0;
	/**
	 * 主题UI 字体定义  
	 */
	
	public static Typeface TYPEFACE_LTZCH;     //UI插件 默认字体
	/**
	 * The font keys differ by one letter, "ltzch" against "ltzh"; a one-character slip in a
	 * retyped literal selects the other key or none, so lookups go through the constants.
	 */
	public static final String KEY_TYPEFACE_LTZCH = "ltzch";//UI插件 默认字体  对应 ltzch
	public static final String KEY_TYPEFACE_LTZH = "ltzh";//UI插件 默认字体  对应 ltzh
	
	/**
	 * Live is 1 and the other type is 0; since 0 is the int default, an unset play-type field
	 * reads as PLAYER_PLAY_TYPE_ORDER, never as live.
	 */
	public static final int PLAYER_PLAY_TYPE_LIVE = 1; 		//播放类型：直播
	public static final int PLAYER_PLAY_TYPE_ORDER = 0; 	//播放类型：回看
	
	
///////////  国家名称定义  ///////////////
 	
	public static final String NATION_NAME_GERMANY = "Germany"; //德国
	/**
	 * Euro-set names are capitalized English words, some with spaces; the Olympic set below uses
	 * lower case and underscores, so "Germany" and "germany" are unequal under equals but equal
	 * under equalsIgnoreCase.
	 */
	public static final String NATION_NAME_FRANCE = "France";	//法国
	public static final String NATION_NAME_ROMANIA = "Romania";	//罗马尼亚
	public static final String NATION_NAME_ALBANIA = "Albania";	//阿尔巴尼亚
	public static final String NATION_NAME_ENGLAND = "England";	//英格兰
	public static final String NATION_NAME_RUSSIA = "Russia";	//俄罗斯
	/**
	 * "Welsh" is the exact text any matching input must contain.
	 */
	public static final String NATION_NAME_WELSH = "Welsh";		//威尔士
	public static final String NATION_NAME_SLOVAKIA = "Slovakia";	//斯洛伐克
	public static final String NATION_NAME_UKRAINE = "Ukraine";	//乌克兰
	public static final String NATION_NAME_POLAND = "Poland";	//波兰
	public static final String NATION_NAME_SPAIN = "Spain";		//西班牙
	public static final String NATION_NAME_CZECH = "Czech";		//捷克
	public static final String NATION_NAME_TURKEY = "Turkey";	//土耳其
	public static final String NATION_NAME_CROATIA = "Croatia";	//克罗地亚
	public static final String NATION_NAME_BELGIUM = "Belgium";	//比利时
	public static final String NATION_NAME_ITALY = "Italy";	 	//意大利
	public static final String NATION_NAME_IRELAND = "Ireland";	//爱尔兰
	public static final String NATION_NAME_SWEDEN = "Sweden";	//瑞典
	public static final String NATION_NAME_PORTUGAL = "Portugal";	//葡萄牙
	public static final String NATION_NAME_ICELAND = "Iceland";	//冰岛
	public static final String NATION_NAME_AUSTRIA = "Austria";	//奥地利
	public static final String NATION_NAME_HUNGARY = "Hungary";	//匈牙利
	public static final String NATION_NAME_SWITZERLAND = "Switzerland";	//瑞士
	/**
	 * The only Euro-set value with a space; turning it into the Olympic style would need
	 * lower-casing plus replacing the space with an underscore.
	 */
	public static final String NATION_NAME_NORTHERN_IRELAND = "Northern Ireland";	//北爱尔兰
	/**
	 * Olympic-set keys are lower_snake_case; multiword names join words with underscores, e.g.
	 * "american_samoa".
	 */
	public static final String OLYMPIC_NATION_NAME_AUSTRALIA = "australia";	                                         //澳大利亚
	public static final String OLYMPIC_NATION_NAME_AMERICAN_SAMOA = "american_samoa";	                                 //美属萨摩亚
	public static final String OLYMPIC_NATION_NAME_GUINEA_BISSAU = "guinea_bissau";	                                     //几内亚比绍
	public static final String OLYMPIC_NATION_NAME_UGANDA = "uganda";	                                                 //乌干达
	public static final String OLYMPIC_NATION_NAME_BELARUS = "belarus";	                                                 //白俄罗斯
	public static final String OLYMPIC_NATION_NAME_FEDERATED_STATES_OF_MICRONESIA = "federated_states_of_micronesia";	 //密克罗尼西亚
	public static final String OLYMPIC_NATION_NAME_NICARAGUA = "nicaragua";	                                             //尼加拉瓜
	public static final String OLYMPIC_NATION_NAME_LUXEMBOURG = "luxembourg";	                                         //卢森堡
	public static final String OLYMPIC_NATION_NAME_ST_VINCENT_AND_THE_GRENADINES = "st_vincent_and_the_grenadines";      //圣文森特和格林纳丁斯
	public static final String OLYMPIC_NATION_NAME_GEORGIA = "georgia";	                                                 //格鲁吉亚
	public static final String OLYMPIC_NATION_NAME_ZIMBABWE = "zimbabwe";	                                             //津巴布韦
	public static final String OLYMPIC_NATION_NAME_BURUNDI = "burundi";	                                                 //布隆迪
	public static final String OLYMPIC_NATION_NAME_ISRAEL = "israel";	                                                 //以色列
	public static final String OLYMPIC_NATION_NAME_NETHERLANDS = "netherlands";	                                         //荷兰
	public static final String OLYMPIC_NATION_NAME_BOLIVIA = "bolivia";	                                                 //玻利维亚
	public static final String OLYMPIC_NATION_NAME_ERITREA = "eritrea";	                                                 //厄立特里亚
	public static final String OLYMPIC_NATION_NAME_MADAGASCAR = "madagascar";	                                         //马达加斯加
	public static final String OLYMPIC_NATION_NAME_COLOMBIA = "colombia";	                                             //哥伦比亚
	public static final String OLYMPIC_NATION_NAME_SOUTH_SUDAN = "south_sudan";	                                         //南苏丹
	public static final String OLYMPIC_NATION_NAME_ANGOLA = "angola";	                                                 //安哥拉
	/**
	 * Poland appears in both sets, "Poland" above and "poland" here; a lookup that mixes the two
	 * sets has to normalize case first.
	 */
	public static final String OLYMPIC_NATION_NAME_POLAND = "poland";	                                                 //波兰
	public static final String OLYMPIC_NATION_NAME_AZERBAIJAN = "azerbaijan";	                                         //阿塞拜疆
	public static final String OLYMPIC_NATION_NAME_MONTENEGRO_REPUBLIC_OF = "montenegro_republic_of";	                 //黑山
	public static final String OLYMPIC_NATION_NAME_ITALY = "italy";	                                                     //意大利
	public static final String OLYMPIC_NATION_NAME_PALESTINE = "palestine";	                                             //巴勒斯坦
	public static final String OLYMPIC_NATION_NAME_MOZAMBIQUE = "mozambique";	                                         //莫桑比克
	public static final String OLYMPIC_NATION_NAME_DOMINICA = "dominica";	                                             //多米尼克
	public static final String OLYMPIC_NATION_NAME_SAINT_KITTS_AND_NEVIS = "saint_kitts_and_nevis";	                     //圣基茨和尼维斯
	public static final String OLYMPIC_NATION_NAME_GAMBIA = "gambia";	                                                 //冈比亚
	public static final String OLYMPIC_NATION_NAME_PALAU = "palau";	                                                     //帕劳
	public static final String OLYMPIC_NATION_NAME_KENYA = "kenya";	                                                     //肯尼亚
	public static final String OLYMPIC_NATION_NAME_FRANCE = "france";	                                                 //法国
	public static final String OLYMPIC_NATION_NAME_SENEGAL = "senegal";	                                                 //塞内加尔
	public static final String OLYMPIC_NATION_NAME_TANZANIA_UNITED_REPUBLIC_OF = "tanzania_united_republic_of";	         //坦桑尼亚
	public static final String OLYMPIC_NATION_NAME_CYPRUS = "cyprus";	                                                 //塞普路斯
	public static final String OLYMPIC_NATION_NAME_SIERRA_LEONE = "sierra_leone";	                                     //塞拉里昂
	public static final String OLYMPIC_NATION_NAME_VANUATU = "vanuatu";	                                                 //瓦努阿图
	public static final String OLYMPIC_NATION_NAME_BULGARIA = "bulgaria";	                                             //保加利亚
	public static final String OLYMPIC_NATION_NAME_MARSHALL_ISLANDS = "marshall_islands";	                             //马绍尔群岛
	public static final String OLYMPIC_NATION_NAME_URUGUAY = "uruguay";	                                                 //乌拉圭
	public static final String OLYMPIC_NATION_NAME_EQUATORIAL_GUINEA = "equatorial_guinea";	                             //赤道几内亚
	public static final String OLYMPIC_NATION_NAME_CONGO_THE_DEM_REPUBLIC_OF = "congo_the_dem_republic_of";	             //刚果（金）
	public static final String OLYMPIC_NATION_NAME_PAKISTAN = "pakistan";	                                             //巴基斯坦
	public static final String OLYMPIC_NATION_NAME_ECUADOR = "ecuador";	                                                 //厄瓜多尔
	public static final String OLYMPIC_NATION_NAME_CHAD = "chad";	                                                     //乍得
	public static final String OLYMPIC_NATION_NAME_BRAZIL = "brazil";	                                                 //巴西
	public static final String OLYMPIC_NATION_NAME_BOSNIA_AND_HERZEGOVINA = "bosnia_and_herzegovina";	                 //波斯尼亚和黑塞哥维那
	public static final String OLYMPIC_NATION_NAME_CANADA = "canada";	                                                 //加拿大
	/**
	 * Some keys carry a qualifier after the country word, such as "_islamic_republic_of", so a
	 * lookup built from the short name "iran" finds nothing.
	 */
	public static final String OLYMPIC_NATION_NAME_IRAN_ISLAMIC_REPUBLIC_OF = "iran_islamic_republic_of";	             //伊朗
	public static final String OLYMPIC_NATION_NAME_MALDIVES = "maldives";	                                             //马尔代夫
	public static final String OLYMPIC_NATION_NAME_BELGIUM = "belgium";	                                                 //比利时
	public static final String OLYMPIC_NATION_NAME_CZECH_REPUBLIC = "czech_republic";	                                 //捷克
	public static final String OLYMPIC_NATION_NAME_ALBANIA = "albania";	                                                 //阿尔巴尼亚
	public static final String OLYMPIC_NATION_NAME_ARMENIA = "armenia";	                                                 //亚美尼亚
	public static final String OLYMPIC_NATION_NAME_PUERTO_RICO = "puerto_rico";	                                         //波多黎各
	public static final String OLYMPIC_NATION_NAME_NAURU = "nauru";	                                                     //瑙鲁
	public static final String OLYMPIC_NATION_NAME_VIRGIN_ISLANDS_US = "virgin_islands_us";	                             //美属维尔京群岛
	public static final String OLYMPIC_NATION_NAME_ANDORRA = "andorra";	                                                 //安道尔
	public static final String OLYMPIC_NATION_NAME_LITHUANIA = "lithuania";	                                             //立陶宛
	public static final String OLYMPIC_NATION_NAME_IRAQ = "iraq";	                                                     //伊拉克
	public static final String OLYMPIC_NATION_NAME_AFGHANISTAN = "afghanistan";	                                         //阿富汗
	public static final String OLYMPIC_NATION_NAME_SYRIAN_ARAB_REPUBLIC = "syrian_arab_republic";	                     //叙利亚
	public static final String OLYMPIC_NATION_NAME_CAYMAN_ISLANDS = "cayman_islands";	                                 //开曼群岛
	public static final String OLYMPIC_NATION_NAME_TURKEY = "turkey";	                                                 //土耳其
	public static final String OLYMPIC_NATION_NAME_ALGERIA = "algeria";	                                                 //阿尔及利亚
	public static final String OLYMPIC_NATION_NAME_GUINEA = "guinea";	                                                 //几内亚
	public static final String OLYMPIC_NATION_NAME_SINGAPORE = "singapore";	                                             //新加坡
	public static final String OLYMPIC_NATION_NAME_IRELAND = "ireland";	                                                 //爱尔兰
	public static final String OLYMPIC_NATION_NAME_MAURITANIA = "mauritania";	                                         //毛里塔尼亚
	public static final String OLYMPIC_NATION_NAME_MAURITIUS = "mauritius";	                                             //毛里求斯
	public static final String OLYMPIC_NATION_NAME_BAHRAIN = "bahrain";	                                                 //巴林
	public static final String OLYMPIC_NATION_NAME_TUNISIA = "tunisia";	                                                 //突尼斯
	public static final String OLYMPIC_NATION_NAME_ARUBA = "aruba";	                                                     //阿鲁巴岛
	public static final String OLYMPIC_NATION_NAME_QATAR = "qatar";	                                                     //卡塔尔
	public static final String OLYMPIC_NATION_NAME_UNITED_ARAB_EMIRATES = "united_arab_emirates";	                     //阿联酋
	public static final String OLYMPIC_NATION_NAME_SAO_TOME_AND_PRINCIPE = "sao_tome_and_principe";	                     //圣多美普林西比
	public static final String OLYMPIC_NATION_NAME_RWANDA = "rwanda";	                                                 //卢旺达
	public static final String OLYMPIC_NATION_NAME_HUNGARY = "hungary";	                                                 //匈牙利
	public static final String OLYMPIC_NATION_NAME_ROMANIA = "romania";	                                                 //罗马尼亚
	public static final String OLYMPIC_NATION_NAME_BAHAMAS = "bahamas";	                                                 //巴哈马
	public static final String OLYMPIC_NATION_NAME_LAO_PEOPLES_DEMOCRATIC_REPUBLIC = "lao_peoples_democratic_republic";	 //老挝
	public static final String OLYMPIC_NATION_NAME_GUYANA = "guyana";	                                                 //圭亚那
	public static final String OLYMPIC_NATION_NAME_GERMANY = "germany";	                                                 //德国
	public static final String OLYMPIC_NATION_NAME_BENIN = "benin";	                                                     //贝宁
	public static final String OLYMPIC_NATION_NAME_CROATIA = "croatia";	                                                 //克罗地亚
	public static final String OLYMPIC_NATION_NAME_SERBIA_REPUBLIC_OF = "serbia_republic_of";	                         //塞尔维亚
	public static final String OLYMPIC_NATION_NAME_LIECHTENSTEIN = "liechtenstein";	                                     //列支敦士登
	public static final String OLYMPIC_NATION_NAME_SPAIN = "spain";	                                                     //西班牙
	public static final String OLYMPIC_NATION_NAME_ANTIGUA_AND_BARBUDA = "antigua_and_barbuda";	                         //安提瓜和巴布达
	public static final String OLYMPIC_NATION_NAME_COOK_ISLANDS = "cook_islands";	                                     //库克群岛
	public static final String OLYMPIC_NATION_NAME_INDIA = "india";	                                                     //印度
	public static final String OLYMPIC_NATION_NAME_MALAYSIA = "malaysia";	                                             //马来西亚
	public static final String OLYMPIC_NATION_NAME_GHANA = "ghana";	                                                     //加纳
	public static final String OLYMPIC_NATION_NAME_TUVALU = "tuvalu";	                                                 //图瓦卢
	public static final String OLYMPIC_NATION_NAME_SURINAME = "suriname";	                                             //苏里南
	public static final String OLYMPIC_NATION_NAME_CAMBODIA = "cambodia";	                                             //柬埔寨
	public static final String OLYMPIC_NATION_NAME_INDONESIA = "indonesia";	                                             //印尼
	public static final String OLYMPIC_NATION_NAME_LIBYA = "libya";	                                                     //利比亚
	public static final String OLYMPIC_NATION_NAME_MEXICO = "mexico";	                                                 //墨西哥
	public static final String OLYMPIC_NATION_NAME_SOMALIA = "somalia";	                                                 //索马里
	public static final String OLYMPIC_NATION_NAME_MALTA = "malta";	                                                     //马耳他
	public static final String OLYMPIC_NATION_NAME_SLOVAKIA = "slovakia";	                                             //斯洛伐克
	public static final String OLYMPIC_NATION_NAME_NAMIBIA = "namibia";	                                                 //纳米比亚
	public static final String OLYMPIC_NATION_NAME_GUAM = "guam";	                                                     //关岛
	public static final String OLYMPIC_NATION_NAME_GRENADA = "grenada";	                                                 //格林纳达
	public static final String OLYMPIC_NATION_NAME_GREECE = "greece";	                                                 //希腊
	public static final String OLYMPIC_NATION_NAME_BELIZE = "belize";	                                                 //伯利兹
	public static final String OLYMPIC_NATION_NAME_PERU = "peru";	                                                     //秘鲁
	public static final String OLYMPIC_NATION_NAME_MONGOLIA = "mongolia";	                                             //蒙古国
	public static final String OLYMPIC_NATION_NAME_KYRGYZSTAN = "kyrgyzstan";	                                         //吉尔吉斯斯坦
	/**
	 * "russian_federation" is not the Olympic form of the Euro-set "Russia"; even after
	 * lower-casing, "russia" differs from it, so case folding alone cannot match the two sets.
	 */
	public static final String OLYMPIC_NATION_NAME_RUSSIAN_FEDERATION = "russian_federation";	                         //俄罗斯
	public static final String OLYMPIC_NATION_NAME_LATVIA = "latvia";	                                                 //拉脱维亚
	public static final String OLYMPIC_NATION_NAME_UKRAINE = "ukraine";	                                                 //乌克兰
	public static final String OLYMPIC_NATION_NAME_NEW_ZEALAND = "new_zealand";	                                         //新西兰
	public static final String OLYMPIC_NATION_NAME_FIJI = "fiji";	                                                     //斐济
	public static final String OLYMPIC_NATION_NAME_COMOROS = "comoros";	                                                 //科摩罗（群岛）
	public static final String OLYMPIC_NATION_NAME_OMAN = "oman";	                                                     //阿曼
	public static final String OLYMPIC_NATION_NAME_TIMOR_LESTE_DEMOCRATIC_REP_OF = "timor_leste_democratic_rep_of";	     //东帝汶
	public static final String OLYMPIC_NATION_NAME_SWEDEN = "sweden";	                                                 //瑞典
	public static final String OLYMPIC_NATION_NAME_ARGENTINA = "argentina";	                                             //阿根廷
	public static final String OLYMPIC_NATION_NAME_SAN_MARINO = "san_marino";	                                         //圣马力诺
	public static final String OLYMPIC_NATION_NAME_SEYCHELLES = "seychelles";	                                         //塞舌尔群岛
	public static final String OLYMPIC_NATION_NAME_BRUNEI_DARUSSALAM = "brunei_darussalam";	                             //文莱
	public static final String OLYMPIC_NATION_NAME_SAINT_LUCIA = "saint_lucia";	                                         //圣卢西亚
	public static final String OLYMPIC_NATION_NAME_PARAGUAY = "paraguay";	                                             //巴拉圭
	public static final String OLYMPIC_NATION_NAME_NEPAL = "nepal";	                                                     //尼泊尔
	public static final String OLYMPIC_NATION_NAME_GABON = "gabon";	                                                     //加蓬
	public static final String OLYMPIC_NATION_NAME_PORTUGAL = "portugal";	                                             //葡萄牙
	public static final String OLYMPIC_NATION_NAME_LIBERIA = "liberia";	                                                 //利比里亚
	public static final String OLYMPIC_NATION_NAME_KIRIBATI = "kiribati";	                                             //基里巴斯
	public static final String OLYMPIC_NATION_NAME_LESOTHO = "lesotho";	                                                 //莱索托
	public static final String OLYMPIC_NATION_NAME_MALAWI = "malawi";	                                                 //马拉维
	public static final String OLYMPIC_NATION_NAME_UZBEKSTAN = "uzbekstan";	                                             //乌兹别克斯坦
	public static final String OLYMPIC_NATION_NAME_SUDAN = "sudan";	                                                     //苏丹
	public static final String OLYMPIC_NATION_NAME_BRITISH_VIRGIN_ISLANDS = "british_virgin_islands";	                 //英属维尔京群岛
	public static final String OLYMPIC_NATION_NAME_LEBANON = "lebanon";	                                                 //黎巴嫩
	public static final String OLYMPIC_NATION_NAME_GUATEMALA = "guatemala";	                                             //危地马拉
	public static final String OLYMPIC_NATION_NAME_KOREA_DEMO_PEOPLES_REP_OF = "korea_demo_peoples_rep_of";	             //朝鲜
	public static final String OLYMPIC_NATION_NAME_ESTONIA = "estonia";	                                                 //爱沙尼亚
	public static final String OLYMPIC_NATION_NAME_BERMUDA = "bermuda";	                                                 //百慕大
	public static final String OLYMPIC_NATION_NAME_THAILAND = "thailand";	                                             //泰国
	public static final String OLYMPIC_NATION_NAME_UNITED_STATES_OF_AMERICA = "united_states_of_america";	             //美国
	public static final String OLYMPIC_NATION_NAME_HAITI = "haiti";	                                                     //海地
	public static final String OLYMPIC_NATION_NAME_CHINESE_TAIPEI = "chinese_taipei";	                                 //台湾
	public static final String OLYMPIC_NATION_NAME_ZAMBIA = "zambia";	                                                 //赞比亚
	public static final String OLYMPIC_NATION_NAME_DJIBOUTI = "djibouti";	                                             //吉布提
	public static final String OLYMPIC_NATION_NAME_KUWAIT = "kuwait";	                                                 //科威特
	public static final String OLYMPIC_NATION_NAME_TAJIKISTAN = "tajikistan";	                                         //塔吉克斯坦
	public static final String OLYMPIC_NATION_NAME_MOLDOVA_REPUBLIC_OF = "moldova_republic_of";	                         //马尔多瓦
	public static final String OLYMPIC_NATION_NAME_SOUTH_AFRICA = "south_africa";	                                     //南非
	public static final String OLYMPIC_NATION_NAME_BURKINA_FASO = "burkina_faso";	                                     //布基纳法索
	public static final String OLYMPIC_NATION_NAME_SRI_LANKA = "sri_lanka";	                                             //斯里兰卡
	public static final String OLYMPIC_NATION_NAME_SAUDI_ARABIA = "saudi_arabia";	                                     //沙特
	public static final String OLYMPIC_NATION_NAME_SOLOMON_ISLANDS = "solomon_islands";	                                 //所罗门群岛
	public static final String OLYMPIC_NATION_NAME_MOROCCO = "morocco";	                                                 //摩洛哥
	public static final String OLYMPIC_NATION_NAME_TURKMENISTAN = "turkmenistan";	                                     //土库曼斯坦
	public static final String OLYMPIC_NATION_NAME_EL_SALVADOR = "el_salvador";	                                         //萨尔瓦多
	public static final String OLYMPIC_NATION_NAME_FINLAND = "finland";	                                                 //芬兰
	public static final String OLYMPIC_NATION_NAME_CUBA = "cuba";	                                                     //古巴
	public static final String OLYMPIC_NATION_NAME_VIETNAM = "vietnam";	                                                 //越南
	public static final String OLYMPIC_NATION_NAME_EGYPT = "egypt";	                                                     //埃及
	public static final String OLYMPIC_NATION_NAME_SLOVENIA = "slovenia";	                                             //斯洛文尼亚
	public static final String OLYMPIC_NATION_NAME_SWITZERLAND = "switzerland";	                                         //瑞士
	public static final String OLYMPIC_NATION_NAME_HONDURAS = "honduras";	                                             //洪都拉斯
	public static final String OLYMPIC_NATION_NAME_MONACO = "monaco";	                                                 //摩纳哥
	public static final String OLYMPIC_NATION_NAME_YEMEN = "yemen";	                                                     //也门
	public static final String OLYMPIC_NATION_NAME_NIGER = "niger";	                                                     //尼日尔
	public static final String OLYMPIC_NATION_NAME_JAPAN = "japan";	                                                     //日本
	public static final String OLYMPIC_NATION_NAME_BHUTAN = "bhutan";	                                                 //不丹
	public static final String OLYMPIC_NATION_NAME_KOREA_REPUBLIC_OF = "korea_republic_of";	                             //韩国
	public static final String OLYMPIC_NATION_NAME_NORWAY = "norway";	                                                 //挪威
	public static final String OLYMPIC_NATION_NAME_NIGERIA = "nigeria";	                                                 //尼日利亚
	public static final String OLYMPIC_NATION_NAME_JORDAN = "jordan";	                                                 //约旦
	public static final String OLYMPIC_NATION_NAME_KOSOVO_PROVISIONALLY_RECOGNISED = "kosovo_provisionally_recognised"; //科索沃
	public static final String OLYMPIC_NATION_NAME_SWAZILAND = "swaziland";	                                             //斯威士兰
	public static final String OLYMPIC_NATION_NAME_CAPE_VERDE = "cape_verde";	                                         //佛得角
	public static final String OLYMPIC_NATION_NAME_BOTSWANA = "botswana";	                                             //博茨瓦纳
	public static final String OLYMPIC_NATION_NAME_CAMEROON = "cameroon";	                                             //喀麦隆
	public static final String OLYMPIC_NATION_NAME_CHILE = "chile";	                                                     //智利
	public static final String OLYMPIC_NATION_NAME_ETHIOPIA = "ethiopia";	                                             //埃塞俄比亚
	public static final String OLYMPIC_NATION_NAME_MYANMAR = "myanmar";	                                                 //缅甸
	public static final String OLYMPIC_NATION_NAME_DOMINICAN_REPUBLIC = "dominican_republic";	                         //多米尼加共和国
	public static final String OLYMPIC_NATION_NAME_CENTRAL_AFRICAN_REPUBLIC = "central_african_republic";	             //中非共和国
	public static final String OLYMPIC_NATION_NAME_CHINA = "china";	                                                     //中国
	/**
	 * At 37 characters, the longest string constant in the class.
	 */
	public static final String OLYMPIC_NATION_NAME_FORMER_YUGOSLAV_REPUBLIC_OF_MACEDONIA = "former_yugoslav_republic_of_macedonia"; //前南斯拉夫马其顿
	public static final String OLYMPIC_NATION_NAME_HONG_KONG_CHINA = "hong_kong_china";	                                 //香港
	public static final String OLYMPIC_NATION_NAME_BANGLADESH = "bangladesh";	                                         //孟加拉国
	public static final String OLYMPIC_NATION_NAME_DENMARK = "denmark";	                                                 //丹麦
	public static final String OLYMPIC_NATION_NAME_IVORY_COAST = "ivory_coast";	                                         //科特迪瓦
	public static final String OLYMPIC_NATION_NAME_PANAMA = "panama";	                                                 //巴拿马
	public static final String OLYMPIC_NATION_NAME_MALI = "mali";	                                                     //马里
	public static final String OLYMPIC_NATION_NAME_SAMOA = "samoa";	                                                     //萨摩亚
	/**
	 * "great_britain" has no same-word counterpart in the Euro set, which has "England", "Welsh"
	 * and "Northern Ireland" instead.
	 */
	public static final String OLYMPIC_NATION_NAME_GREAT_BRITAIN = "great_britain";	                                     //英国
	public static final String OLYMPIC_NATION_NAME_KAZAKHSTAN = "kazakhstan";	                                         //哈萨克
	public static final String OLYMPIC_NATION_NAME_BARBADOS = "barbados";	                                             //巴巴多斯
	public static final String OLYMPIC_NATION_NAME_CONGO = "congo";	                                                     //刚果
	public static final String OLYMPIC_NATION_NAME_TOGO = "togo";	                                                     //多哥
	public static final String OLYMPIC_NATION_NAME_PAPUA_NEW_GUINEA = "papua_new_guinea";	                             //巴布亚新几内亚
	public static final String OLYMPIC_NATION_NAME_TRINIDAD_AND_TOBAGO = "trinidad_and_tobago";	                         //特立尼达和多巴哥
	public static final String OLYMPIC_NATION_NAME_AUSTRIA = "austria";	                                                 //奥地利
	public static final String OLYMPIC_NATION_NAME_TONGA = "tonga";	                                                     //汤加
	public static final String OLYMPIC_NATION_NAME_ICELAND = "iceland";	                                                 //冰岛
	public static final String OLYMPIC_NATION_NAME_VENEZUELA = "venezuela";	                                             //委内瑞拉
	public static final String OLYMPIC_NATION_NAME_PHILIPPINES = "philippines";	                                         //菲律宾
	public static final String OLYMPIC_NATION_NAME_JAMAICA = "jamaica";	                                                 //牙买加
	/**
	 * "costa_rica" closes the Olympic list, which is not in alphabetical order, so a binary search
	 * over these values would need sorting first.
	 */
	public static final String OLYMPIC_NATION_NAME_COSTA_RICA = "costa_rica";	                                         //哥斯达黎加
	
	/**
	 *standard log  运行日志 是否开启
	 */
	public static Boolean isOpenADSDKRunningLog=true;
	/**
	 * A boxed Boolean like isPlayerPlugShow, starting at true; it can be set to null, and reading
	 * null in a condition throws NullPointerException on unboxing.
	 */
	public static Boolean isOpenRunningLog=true;

	/*****************
	 *新用户中心状态判断
	 */
	public static boolean isAuthSuccess;
	/**
	 * Both auth flags default to false, so before any assignment the state reads as not complete
	 * and not successful; isAuthSuccess alone cannot separate a failed check from one that has not
	 * yet run.
	 */
	public static boolean isAuthComplete; //用户中心鉴权是否完成

	/**
	 * Error code text, null until assigned; it is a String, so a numeric comparison needs parsing,
	 * and Integer.parseInt(null) throws NumberFormatException.
	 */
	public static String errCode;
	
	/**
	 * 跳转动作
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_KEY				= "action";
	
	/**
	 * Differs from EXTERNAL_REDIRECT_ACTION_KEY only by a trailing "s"; a map lookup with one key
	 * never returns a value stored under the other.
	 */
	public static final String EXTERNAL_REDIRECT_ACTION_KEY_HISENSE				= "actions";
	/**
	 * 跳转附加参数
	 */
	public static final String EXTERNAL_REDIRECT_PARAMS_KEY = "params";

	/**
	 * Parameter names are camelCase; "programSetId" differs in case from the action value
	 * "programset", so the two strings are not interchangeable.
	 */
	public static final String EXTERNAL_REDIRECT_PARAMS_PROGRAMSETID = "programSetId";
	
	/**
	 * "topicId" begins with the action value "topic" and adds the "Id" suffix.
	 */
	public static final String EXTERNAL_REDIRECT_PARAMS_TOPIC_ID = "topicId";
	
	/**
	 * Its text is "narBarId", built on the same "narBar" root as EXTERNAL_REDIRECT_ACTION_NAVBAR;
	 * incoming parameters match it only when spelled exactly so.
	 */
	public static final String EXTERNAL_REDIRECT_PARAMS_NAVBAR_ID = "narBarId";
	
	/**
	 * 跳转动作 - 播放
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_PLAY = "play";
	
	/**
	 * 跳转动作 - 专题
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_TOPIC = "topic";
	
	/**
	 * 跳转动作 - 导航接点
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_NAVBAR = "narBar";
	
	/**
	 * 跳转动作 - 直播
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_LIVE = "live";
	
	/**
	 * 跳转动作 - 用户中心订阅栏目
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_COLUMN = "column";
	
	
	/**
	 * 跳转动作 - 节目集
	 */
	
	public static final String EXTERNAL_REDIRECT_ACTION_PROGRAMSET = "programset";
	
	/**
	 * 各厂商统一Identifier
	 */
	public static final String PLATFORM_ID_CNTV = "pelbevex01ifap";
	/**
	 * The eleven identifiers on these lines share one common prefix followed by a number and a
	 * suffix, while the identifier declared just before them does not; equals is case-sensitive,
	 * so an input differing in one letter's case matches none.
	 */
	public static final String PLATFORM_ID_TCL = "NewTV01TCL";
	public static final String PLATFORM_ID_SKYWORTH = "NewTV02Skyworth";
	public static final String PLATFORM_ID_HISENSE = "NewTV04Hisense";
	public static final String PLATFORM_ID_YUNLIAN = "NewTV40YunLian";
	/**
	 * The numeric parts are not in declaration order (100 here, 33 on the next line), so the order
	 * of declaration says nothing about the numbers.
	 */
	public static final String PLATFORM_ID_TENCENT = "NewTV100Tencent";
	public static final String PLATFORM_ID_XIAOMI = "NewTV33XiaoMi";
	/**
	 * A prefix test alone cannot separate these identifiers; only a full equals check picks out
	 * one of them.
	 */
	public static final String PLATFORM_ID_GDMOBILE = "NewTV101GDMobile";
	public static final String PLATFORM_ID_JIN_TONG = "NewTV38JinTong";
	public static final String PLATFORM_ID_KONKA = "NewTV05Konka";
	public static final String PLATFORM_ID_MIGU_ = "NewTV104MiGuShiXun";
	/**
	 * 105 is the highest number among these identifiers, and the numbers have gaps, so they cannot
	 * serve as contiguous indices.
	 */
	public static final String PLATFORM_ID_FUJIAN_MOBILE = "NewTV105FuJianMobile";
	
	
}
