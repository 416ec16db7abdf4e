/*
 * Holds every server endpoint the app calls, as string constants grouped by feature: home
 * recommendations, teardown rankings and search, teardown models with their content and image
 * sets, topic, interest and deal pages, car brand, series and model pickers, login and
 * registration, likes, favourites, shares and comments, the user centre, and model votes. Callers
 * pass these values to HTTP requests; for example, UserInfo posts to URL_USER_INFO. Most endpoints
 * sit on the api host, while the price, city, registration and verification entries use the tool,
 * weather and reg hosts.
 */
package com.raldero.scrapsquare.utils;

/**
 * All members are static constants except COMMON_URL, so callers never need an instance. Values
 * ending in '?' are prefixes that a query string can follow directly. Values without it are bare
 * endpoints whose parameters are added by the request object.
 */
public class UrlHelper {
	/**
	 * Not an endpoint, unlike the other members. It is kept as a public constant so other classes
	 * can refer to it by name.
	 */
	public final static String DESCRIPTOR = "com.umeng.login";

	/**
	 * This is an instance field, not a static one, so the static constants cannot build on it.
	 * That is why each constant spells out its host in full, and changing this value changes none
	 * of them.
	 */
	private final String COMMON_URL = "http://api.teardown.example";

	/** 主页 */
	public static final String URL_HOME = "http://api.teardown.example/chaiche/api/recommend/home";
	/** 拆车排行-首页 */
	public static final String URL_CHAICHEPAIHANG = "http://api.teardown.example/chaiche/api/ranking/home";
	/** 拆车排行-列表 */
	public static final String URL_CHAICHEPAIHANG_LIST = "http://api.teardown.example/chaiche/api/ranking/list";
	/** 搜索 */
	public static final String URL_SEARCH_URL = "http://api.teardown.example/chaiche/api/search";

	//拆解车型_二级页面(车型数据)
	public static final String URL_CHAIJIECHEXING_CHEXINGSHUJU = "http://api.teardown.example/chaiche/api/strike/model/list";
	//拆解车型_二级页面（内容）
	public static final String URL_CHAIJIECHEXING_NEIRONG = "http://api.teardown.example/chaiche/api/strike/term/list";
	//拆解车型_详情页
	public static final String URL_CHAIJIECHEXING_DETAIL = "http://api.teardown.example/chaiche/api/strike/model/detail";
	//拆解车型_组图页
	public static final String URL_PIC_DEIAIL = "http://api.teardown.example/chaiche/api/strike/image/list";

	/** 我要看拆迁_组图 */
	public static final String URL_WONDERFUL_TOPIC_PATH = "http://api.teardown.example/chaiche/api/topic/home?";
	/** 拆迁季-拆迁_视频 */
	public static final String URL_VIDEO_LIST = "http://api.teardown.example/chaiche/api/interest/video";
	/** 拆迁季拆迁_资讯 */
	public static final String URL_ARTICLE_LIST = "http://api.teardown.example/chaiche/api/interest/article";
	/** 拆迁_分类 */
	public final static String URL_APART_CAR_SERVICE = "http://api.teardown.example/chaiche/api/interest/service/list";
	/** 我要看拆迁_品牌 */
	public final static String URL_APART_CAR_BRAND = "http://api.teardown.example/chaiche/api/brand/list";
	/** 我要看拆迁_车系 */
	public final static String URL_APART_CAR_SERIES = "http://api.teardown.example/chaiche/api/series/list";
	/** 我要看拆迁_车型 */
	public final static String URL_APART_CAR_MODEL = "http://api.teardown.example/chaiche/api/model/list";
	/** 特惠活动-活动列表 */
	public static final String URL_INTEREST_FIRST_UI_PATH = "http://api.teardown.example/chaiche/api/interest/home?";
	/** 特惠活动-活动详情 */
	public final static String URL_APART_SINGLE_DETAIL_PATH = "http://api.teardown.example/chaiche/api/strike/term/detail?";
	/**
	 * 发帖带图片版
	 */
	public final static String URL_CREATE_POSTS_PATH = "http://api.teardown.example/chaiche/api/note/add2?";
	/** 浏览器-比价 */
	public final static String URL_CAR_BRANDS = "http://tool.teardown.example/mobile/buyCarBrands.do?";
	/** 浏览器-城市列表*/
	public final static String URL_CITIES = "http://weather.teardown.example/apis/areaListByLevel";
	/** 浏览器-搜索列表 */
	public final static String URL_CAR_SEARCH_SERIES = "http://tool.teardown.example/mobile/buyCarIntelSearch.do?";
	/** 浏览器-品牌列表 */
	public final static String URL_CAR_BRANDS_SERIES = "http://tool.teardown.example/mobile/buyCarBrandDetail.do?";
	/**
	 * Car model list, on the same weather host as URL_CITIES rather than the tool host used by the
	 * other price-comparison lookups. It ends in '?' so model query parameters can be appended.
	 */
	public final static String URL_CAR_BRANDS_MODEL = "http://weather.teardown.example/apis/modelList?";
	/** 获取登陆账户 */
	public static final String URL_LOGIN_PATH = "http://api.teardown.example/chaiche/api/user/login?";

	/** 点赞 */
	public static final String URL_PRAISE_ADD  = "http://api.teardown.example/chaiche/api/praise/add";
	/** 收藏 */
	public static final String URL_COLLECT_ADD  = "http://api.teardown.example/chaiche/api/collect/add";
	/** 分享 */
	public static final String URL_SHARE_ADD  = "http://api.teardown.example/chaiche/api/share/commit";
	/** 获取评论列表 */
	public static final String URL_GET_COMMENT_DATA = "http://api.teardown.example/chaiche/api/comment/list";
	/** 添加评论 */
	public static final String URL_COMMENT_ADD = "http://api.teardown.example/chaiche/api/comment/add";
	/**  发帖评论 */
	public static final String URL_REPLEY_NOTE = "http://api.teardown.example/chaiche/api/comment/add";
	/**
	 * 回复评论
	 */
	public static final String URL_REPLEY_COMMENT = "http://api.teardown.example/chaiche/api/reply/add";

	/**
	 * 用户:获取用户资料
	 */
	public static final String URL_USER_INFO="http://api.teardown.example/chaiche/api/user/getInfo";
	/**
	 * 用户:修改用户资料
	 */
	public static final String URL_CHANGE_USER="http://api.teardown.example/chaiche/api/user/edit";
	/**
	 * 获取注册验证码……
	 */
	public static final String URL_VERIFY="http://reg.teardown.example/api/GetValidCode1.ashx?";
	/**
	 * 校验验证码
	 */
	public static final String URL_VERIFY_CHECK="http://reg.teardown.example/api/CheckValidCode.ashx?";
	/**
	 * 注册
	 */
	public static final String URL_REGISTER="http://reg.teardown.example/api/MobileRegister2.ashx?";
	/**
	 * 找回密码
	 */
	public static final String URL_FINDSECRET="http://reg.teardown.example/api/MobileResetPwd2.ashx?";
	/**
	 * Signin
	 */
	public static final String URL_SIGN_ADD_OIL_PATH = "http://api.teardown.example/chaiche/api/signin/get?";
	/**
	 * sent_产品兑换
	 */
	public static final String URL_SENT_PRODUCE_PATH = "http://api.teardown.example/chaiche/api/score/exchange?";
	/**
	 * sent_签到
	 */
	public static final String URL_SENT_SIGN_PATH = "http://api.teardown.example/chaiche/api/signin/save?";
	/**
	 * 特型活动-产品列表
	 */
	public static final String URL_PRODUCE_LIST_PATH = "http://api.teardown.example/chaiche/api/product/list?";
	/**
	 * 其他用户中心
	 */
	public static final String URL_OTHER_PERSON_CENTER = "http://api.teardown.example/chaiche/api/user/get";
	/**
	 * 我的帖子
	 */
	public static final String URL_MY_POSTS = "http://api.teardown.example/chaiche/api/user/note/list";
	/**
	 * 我收藏的帖子
	 */
	public static final String URL_MY_POSTS_ALL = "http://api.teardown.example/chaiche/api/user/collect/note/list";
	/**
	 * 我的投票
	 */
	public static final String URL_MY_VOTE = "http://api.teardown.example/chaiche/api/user/vote/list";
	/**
	 * 我的消息
	 */
	public static final String URL_MY_NEWS = "http://api.teardown.example/chaiche/api/user/message/list";
	/**
	 * 输入想要拆卸的车型－提交
	 */
	public static final String URL_MY_DEFINE_CAR = "http://api.teardown.example/chaiche/api/vote/save";
	/**
	 * 想拆的车型－列表
	 */
	public static final String URL_VOTE_CAR = "http://api.teardown.example/chaiche/api/vote/home";
	/**
	 * 我的拆迁车型－列表
	 */
	public static final String URL_MY_APART_CAR_TYPE = "http://api.teardown.example/chaiche/api/user/collect/strike/list";
	/**
	 * 删除我的收藏
	 */
	public static final String URL_DEL_MY_COLLECT = "http://api.teardown.example/chaiche/api/user/collect/del";
	/**
	 * 删除我的帖子
	 */
	public static final String URL_DEL_MY_POST = "http://api.teardown.example/chaiche/api/note/del";

	/**
	 * Same value as URL_REPLEY_COMMENT, so both names post to the reply endpoint. If the reply
	 * endpoint moves, both constants must be edited together, or callers using different names
	 * will split across two servers.
	 */
	public static final String URL_REPLY_ADD = "http://api.teardown.example/chaiche/api/reply/add";
}
