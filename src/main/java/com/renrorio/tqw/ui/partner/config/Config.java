/*
 * Gathers app-wide constants: message codes for request and location outcomes, a request timeout,
 * storage paths under external storage, temp file names, request codes for the photo, camera and
 * crop steps, and server action names as plain strings. The only work done here is building the
 * paths when the class first loads. The paths and names are non-final statics, so any code can
 * reassign them at runtime and every later reader sees the change.
 */
package com.renrorio.tqw.ui.partner.config;

import android.os.Environment;

public class Config {

	/**
	 * The five outcome codes are all distinct, so one handler can switch on them without clashes;
	 * a new code must not reuse any of these values.
	 */
	public final static int HTTP_REQUEST_SUCCESS = 10086;
	public final static int HTTP_REQUEST_FAIL = 1008611;
	public final static int HTTP_REQUEST_TIME_OUT = 1008622;
	public final static int LOCATION_SUCCESS = 1008633;
	public final static int LOCATION_FAIL = 1008644;
	public final static int REQUEST_TIME_OUT_SECOND = 15000;

	/**
	 * Declares only RED and GREEN; the trailing comma after GREEN is legal Java and adds no
	 * constant.
	 */
	public enum Theme {

		RED, GREEN,
	}

	/**
	 * Evaluated once, when Config is first loaded, by asking Environment for the external storage
	 * root; the strings keep that path afterwards. Each path ends with a slash so a file name can
	 * be appended directly.
	 */
	public static String BASE_IMG_CACHE_DIR = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/Taoqiwang/";
	/**
	 * CAMERA_TEMP, UPLOAD_TEMP and DATA_CACHE_TEMP repeat the same root plus folder rather than
	 * reading BASE_IMG_CACHE_DIR, so reassigning that field does not move them.
	 */
	public static String CAMERA_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Taoqiwang/temp/";
	public static String UPLOAD_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Taoqiwang/upload/";
	public static String DATA_CACHE_TEMP = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/Taoqiwang/datacache/";


	/**
	 * These are names, not paths; appended to a directory they give a full path, for example
	 * CAMERA_TEMP + CAMERA_FILENAME ends in "/Taoqiwang/temp/temp_camera.jpeg".
	 */
	public static String CAMERA_FILENAME="temp_camera.jpeg";
	/**
	 * Has no file extension, unlike CAMERA_FILENAME, so any extension must be added where it is
	 * used.
	 */
	public static String CROP_FILENAME="temp_crop";
	

	
	
	
	// //////////////////////////////////////request Request Code field
	// /////////////////////////////////////////
	public static final int REQUEST_PHOTO=911;
	/**
	 * The three request codes 911, 922 and 933 differ, so a result callback can tell which step
	 * answered.
	 */
	public static final int REQUEST_CAMERA=922;
	public static final int REQUEST_CROP=933;

	
	// 登录
	public static String HTTP_LOGIN = "login";
	// 获取验证码
	public static String HTTP_CODE = "code";
	// 注册
	public static String HTTP_REGISTER = "register";
	// 忘记密码
	public static String HTTP_FORGETPASS = "forgetPass";
	// 获取广告
	public static String HTTP_GET_AD = "advertisement";
	// 获取帖子分类
	public static String HTTP_GET_POST_CATEGORY = "category";
	// 获取主题帖
	public static String HTTP_GET_INDEX_POST = "topic";
	// 获取主题帖详情
	public static String HTTP_GET_POST_DETAIL = "topic_detail";
	// 删除帖子
	public static String HTTP_DELETE_POST = "DelTopic";
	// 获取楼主资料
	public static String HTTP_GET_POSTER_INFO = "userinfo";
	// 获取评论
	public static String HTTP_GET_POST_COMMENT = "commentList";
	// 评论帖子
	public static String HTTP_SEND_POST_COMMENT = "comment";
	// 赞
	public static String HTTP_POST_ZAN = "praise";
	// 取消赞
	public static String HTTP_POST_ZAN_CANCEL = "cancelPraise";
	// 收藏帖子
	public static String HTTP_POST_COLLECT = "collection";
	// 取消收藏帖子
	public static String HTTP_POST_COLLECT_CANCEL = "cancelCollection";
	// 发布帖子 编辑帖子
	public static String HTTP_SEND_POST = "topicAddForm";
	// 根据二级分类获取帖子
	public static String HTTP_GET_POST_BY_CATEGORY = "second_search_topic";
	// 获取好友列表
	public static String HTTP_GET_FRIEND = "friend";
	// 搜索手机号获取用户信息
	public static String HTTP_GET_FRIEND_BY_PHONE = "getUserByPhone";
	// 关注好友
	public static String HTTP_ATTENTION = "attention";
	// 取消关注好友
	public static String HTTP_CANCEL_ATTENTION = "cancelAttention";
	// 删除好友
	public static String HTTP_DELETE_FRIEND = "delFriend";
	// 获取相册列表
	public static String HTTP_GET_ALBUM = "photo_album";
	// 获取相册图片
	public static String HTTP_GET_ALBUM_PHOTO = "photo_album_photos";
	// 获取我的帖子列表
	public static String HTTP_GET_MYPOST = "myTopic";
	// 获取我回复的帖子列表
	public static String HTTP_GET_REPLAY_POST = "MyReply";
	// 获取我收藏的帖子列表
	public static String HTTP_GET_COLLECT_POST = "MyCollection";
	// 查询积分记录
	public static String HTTP_GET_POINTRECORD = "jifenRecord";
	// 修改个人资料
	public static String HTTP_UPDATE_USERINFO = "updateUserInfo";
	// 获取礼品列表
	public static String HTTP_GET_PRODUCT = "productList";
	// 积分兑换礼品
	public static String HTTP_GET_CONVERT_PRODUCT = "jifenForGoods";
	// 获取积分规则
	public static String HTTP_GET_POINT_RULE = "jifenRuleQuery";
	// 获取我的积分
	public static String HTTP_GET_POINT = "jifenNum";
	// 修改头像
	public static String HTTP_UPDATE_PHOTO = "updateUserPicture";
	// 修改生日
	public static String HTTP_UPDATE_MUMBIRTH = "updateUserMotherbirth";
	// 设置昵称
	public static String HTTP_UPDATE_USERNHW = "updateUserNHW";
	// 签到
	public static String HTTP_SIGN_IN = "qiandao";
	// 设置宝宝性别
	public static String HTTP_UPDATE_BABYSEX = "updateUserBabySex";
	// 设置收货地址
	public static String HTTP_UPDATE_ADDRESS = "updateUserAddress";
	// 设置备孕状态
	public static String HTTP_UPDATE_STATE = "updateUserBabyPlan";
	// 添加相册
	public static String HTTP_ADD_ALBUM = "addPhotoAlbum";
	// 修改相册名
	public static String HTTP_UPDATE_ALBUM = "updatePhotoAlbum";
	// 删除相册
	public static String HTTP_DELETE_ALBUM = "delPhotoAlbum";
	// 添加相片
	public static String HTTP_ADD_PICTURE = "addPictures";
	// 删除相片
	public static String HTTP_DELETE_PICTURE = "delPictures";
	// app更新
	public static String HTTP_GET_VERSION = "version";
    //获取知识百科
	public static String HTTP_KNOWLEDGE_BOOK = "knowledgecate";
    //跳转app关于我们
	public static String HTTP_ABOUTUS="aboutUs";

}
