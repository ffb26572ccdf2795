package com.elmelia.smarthome.enums;

/**
 * Web 服务接口的结果码，WebServiceApiImpl 按各接口的 result 映射。
 */
public enum PCM_ErrorCode_e {
	PCM_OK, // 成功
	PCM_FAILUR, // 失败
	PCM_ERR_BAD_PARAM, // 参数错误
	PCM_ERR_CAPTCHA_ERROR, // 验证码错误
	PCM_ERR_DEVICE_NO_EXIST, // 主机不存在
	PCM_ERR_DEVICE_OFFLINE, // 主机不在线
	PCM_ERR_LOGIN_EXPIRED, // 登录已过期
	PCM_ERR_NET_OVERTIME, // 网络超时
	PCM_ERR_OLDPSW_FAILUR, // 旧密码错误
	PCM_ERR_PWD_FAILUR, // 密码错误
	PCM_ERR_REQUEST_TIMEOUT, // 请求超时
	PCM_ERR_SERVER_FAILUR, // 服务器错误
	PCM_ERR_USERID_EXIST, // 用户名已存在
	PCM_ERR_USERID_NOT_EXIST, // 用户名不存在
	PCM_ERR_WAITTING_FOR_AUTH // 等待授权
}
