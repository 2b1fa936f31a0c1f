package com.quarilia.data.constants;

/**
 * 常量
 *
 */
public interface ConstantsCommon {


	/** "MT1001" -- 注册移动端 */
	String REGISTERMOBILE = "MT1001";

	/** "MT1003" -- 交易登录 */
	String LOGINTRANS = "MT1003";

	/** "MT1002" -- 检查更新 */
	String CHECKUPDATE = "MT1002";

	/** "MT1004" -- 修改密码 */
	String CHANGEPASSWORD = "MT1004";

	/** "MT1005" -- 验证码验证 */
	String CHECKCODE = "MT1005";

	/** "MT1006" -- 检查网络 */
	String CHECKNETWORK = "MT1006";

	/** "MT1014" -- 轮播图片及新闻 */
	String GET_AD_PIC_NEWS = "MT1014";

}
