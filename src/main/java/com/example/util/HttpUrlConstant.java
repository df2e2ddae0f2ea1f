/*
 * Builds each server endpoint as one shared base address joined to a fixed path, and holds a few
 * mutable static values that any class can read or write. On first use the class runs its static
 * initializers top to bottom: url_Line is resolved from the system property or its default,
 * URL_STRING copies it, and each endpoint constant concatenates URL_STRING with its path. The base
 * comes from a runtime lookup, so none of these strings are compile-time constants. Other classes
 * therefore read them at run time rather than inlining them, and the property has to be set before
 * anything first touches this class.
 */
package com.example.util;

public class HttpUrlConstant {
	public static String url = "http://192.168.31.35:8181/agent";
	public static String urlg = "http://192.168.31.35:8889/agent";
	public static String url_text2 = "http://staging.example/agent"; //测试环境
	public static String url_test = "http://203.0.113.10:10080/agent"; //测试环境
	/**
	 * URL_STRING copies this once when the class loads, so reassigning url_Line later changes no
	 * endpoint constant. It must stay declared above URL_STRING, since Java rejects a forward
	 * reference in a static initializer. The system property fubaagent.server, when set, takes
	 * the place of the production address.
	 */
	public static String url_Line = System.getProperty("fubaagent.server", "https://www.prod-service.example/agent"); // 线上环境

	/**
	 * Public, non-final and without an initializer, so sessionid is null until some caller assigns
	 * it, and any class may overwrite it later.
	 */
	public static String sessionid;
	/**
	 * Also starts as null; nothing in this class ever writes cookieval, so its value comes
	 * entirely from callers.
	 */
	public static String cookieval;
	/**
	 * Starts as null, like the two fields above, and is set only by outside code.
	 */
	public static String zXingCode;
	/**
	 * An int field with no initializer, so tag reads 0 until a caller assigns it.
	 */
	public static int tag;
	/** 各个接口的URL地址 **/
	public static final String URL_STRING = url_Line;

	// 获取银行列表的名字和银行卡号
	public static final String BANKNAME = URL_STRING+"/app/AgentBank/discriminateBankNo";

	//营业时间
	public static final String ON = URL_STRING+"/app/Alogin/switchOn_Off";

	/**
	 * 判断app版本更新
	 */
	public static final String VERSION = URL_STRING+"/app/Alogin/force/update/";
	/**
	 * Like every endpoint here, the full address is the base plus this path: with the property
	 * unset, it is the default base followed by /app/Salesman/selectSalemanRegionNew.
	 */
	public static final String RegionNew = URL_STRING+"/app/Salesman/selectSalemanRegionNew";
	/****营业额分析****/
	public static final String JYFX = URL_STRING+"/app/AgentprofitAPP/selectAgentDataCenter";
	/**
	 * Falls under the same section comment as JYFX, but routes to the AgentStatistics controller
	 * instead of AgentprofitAPP.
	 */
	public static final String JYFX_SALE = URL_STRING+"/app/AgentStatistics/selectSalemanDataCenter";
	/*****
	 * 验证码
	 ****************/
	// 获取验证码
	public static final String YZCODE_DATA = URL_STRING+"/app/checkcode/getCode";
	//忘记密码验证码
	public static final String ForgetYZCODE_DATA = URL_STRING+"/app/checkcode/getCode";



	/**
	 * Sits under /app/UserBonus, the controller also used by LICENSE_DATA, DELECTREDBAG and the
	 * red-packet statistics routes further down.
	 */
	public static final String FIRST = URL_STRING+"/app/UserBonus/selectRedbagFirstStore";



	/*****
	 * 注册
	 ****************/
	// 注册
	public static final String REGISTER_DATA = URL_STRING+"/app/Aregister/AregisterCheck";

	/*****
	 * 登录
	 ****************/
	// 登录
	public static final String LOGIN_DATA = URL_STRING+"/app/Alogin/AloginCheck";
	/**
	 * Shares the /app/Alogin prefix with LOGIN_DATA, ON, VERSION, the logout routes,
	 * SEARCHAGENTMONEY_DATA and the consent routes at the end of the class.
	 */
	public static final String LOGIN_YZM = URL_STRING+"/app/Alogin/agQuickLogin";
	//业务员验证码登录
	public static final String SALELOGIN_YZM = URL_STRING+"/app/Salesman/salemanQuickLogin";

	/**
	 * One of three /app/region routes, together with MANAGEAGENTS_DATA and AREAADRESS.
	 */
	public static final String AREA = URL_STRING+"/app/region/selectRegions";

	// 业务员验证登录接口
	public static final String LOGINSALE_DATA = URL_STRING+"/app/Salesman/AloginCheck";

	//退出登录
	public static final String OUTLOGINSALE_DATA = URL_STRING+"/app/Alogin/out_login";
	// 业务员退出登录接口
	public static final String SALEOUTLOGINSALE_DATA = URL_STRING +"/app/Alogin/out_login";

	/**
	 * The only constant here that routes to the ordersAPP controller.
	 */
	public static final String HDP_DATA = URL_STRING+"/app/ordersAPP/selectAgentSlideImg";

	/***
	 * 首页
	 **/
	public static final String SALWWAITCOUNT = URL_STRING+"/app/Salesman/selectSalemanTodoCount";

	/**
	 * Shares /app/AgentTodo with WAITTODO_DATA, while SALWWAITCOUNT above goes to the Salesman
	 * controller.
	 */
	public static final String AGENTWAITCOUNT = URL_STRING+"/app/AgentTodo/appAgentTodoCount";

	/** 业务员账号管理start */
	// 查询业务员账号列表接口
	public static final String SALEMANLIST_DATA = URL_STRING+"/app/selectSaleman/selectSaleList";

	// 根据业务员ID查询其他业务员
	public static final String SLAECHOIESLIST = URL_STRING+"/app/selectSaleman/selectOtherSalemanBysalemanId";

	// 【业务员模块】根据用户获取业务员权限 删除
	public static final String AUTHDELETE = URL_STRING+"/app/agentAuth/deleteAgentAuthRegions";

	// 【业务员模块】根据用户获取业务员权限
	public static final String AGENTAUTH = URL_STRING+"/app/agentAuth/selectAgentAuthRegions";

	// 【业务员模块】根据用户获取业务员权限 增加权限
	public static final String ADDAUTH = URL_STRING+"/app/agentAuth/addAgentAuth";

	/**
	 * The fourth route under /app/agentAuth, next to the select, add and delete routes above it.
	 */
	public static final String SELECTAUTH = URL_STRING+"/app/agentAuth/selectAgentAuthDetails";

	// 新增业务员账户信息接口
	public static final String ADDSALEMAN_DATA = URL_STRING+"/app/selectSaleman/insertSaleman";

	// 删除业务员账户信息接口
	public static final String DELETESALEMAN_DATA = URL_STRING+"/app/selectSaleman/deleteSaleman";
		//业务停用
	public static final String SALEDELE2 = URL_STRING+"/app/selectSaleman/updateSalemanDelFlag";

	// 修改业务员账户信息接口
	public static final String UPDATESALEMAN_DATA = URL_STRING+"/app/selectSaleman/updateSaleman";
	/** 业务员账号管理end */
	// 意见反馈接口
	public static final String FEEDBACK_DATA = URL_STRING+"/app/AgentQuestion/insertQuestion";

	// 新增意见反馈接口
	public static final String SALEFEEDBACK_DATA = URL_STRING+"/app/AgentQuestion/insertQuestionSale";

	// 运营后台广告发送接口版本
	public static final String ADVERTISMENT_DATA = URL_STRING+"/app/mediaad/sendMediaAd";

	// 代理商商家进驻,商家入驻新接口,更改为查询商家是否注册
	public static final String AGENTSRUZHU_DATA = URL_STRING+"/app/agent/selectAgentCorpLike";

	// 代理商商家进驻,商家入驻新接口,更改为查询商家是否注册
	public static final String AGENTSRUZHU_NUM = URL_STRING+"/app/agent/CountAgentCorpLike";

	// 代理商商家进驻,商家入驻新接口,更改为查询商家是否注册
	public static final String SALESRUZHU_NUM = URL_STRING+"/app/agent/CountSalemanCorpLike";

	// 业务员商家入驻入驻入驻
	public static final String SALESMANSRUZHU_DATA = URL_STRING+"/app/SalesmansSelectLike";

	// 获取商家入驻信息
	public static final String MERDETAIL_DATA = URL_STRING+"/app/agent/selectAgentCorpDetails";


	/**
	 * Its path has no controller segment between /app and the method name. The same holds for
	 * SALESMANSRUZHU_DATA, ADDDIS, CONFIDENIMAGES, CONFIDENUPDETSIMSGE and UPDATEADDRESS.
	 */
	public static final String UPDATENAME = URL_STRING+"/app/salemanModifyStoreInfo";

	// 代理商商家进驻,商家注销接口
	public static final String AGENTSDELETE_DATA = URL_STRING+"/app/agent/AgentDeleteCorp";

	// 代理商商家进驻,删除商家接口（数字）
	public static final String AGENTSUP_DATA = URL_STRING+"/app/agent/AgentReCorp";

	// 获取商家信息
	public static final String LICENSE_DATA = URL_STRING+"/app/UserBonus/selectCplicense";

	// 修改登陆密码
	public static final String UPWD_DATA = URL_STRING+"/app/AgentLogin/changeLpwd";

	// 修改登陆密码
	public static final String SALEUPWD_DATA = URL_STRING+"/app/AgentLogin/saleChangeLpwd";

	// 修改支付密码
	public static final String PAYUPWD_DATA = URL_STRING+"/app/AgentLogin/changePaypwd";

	// 忘记支付密码
	public static final String FORGETPAYPWD_DATA = URL_STRING+"/app/AgentLogin/changeFpaypwd";

	// 忘记登陆密码
	public static final String FORGETPWD_DATA = URL_STRING+"/app/AgentLogin/changeFloginpwd";

	//业务员忘记登录密码
	public static final String SALEFORGETPWD_DATA = URL_STRING+"/app/AgentLogin/SaleChangeFloginpwd";

	// 上传头像
	public static final String UPLOAD_DATA = URL_STRING+"/app/Vupload/upload";
	/**
	 * The second route under /app/Vupload, beside UPLOAD_DATA; both are plain address strings, so
	 * how the content is sent is left to the caller.
	 */
	public static final String UDDATE_IMG = URL_STRING+"/app/Vupload/uploadImg";
		
	/**
	 * Opens the /app/enter group, which also holds PROMOTEMEAL, PROMOTE, PROMOTESIGN, ISPROMOTE,
	 * FIRSRNUM and selamantaocan.
	 */
	public static final String ADDMEALTYPE = URL_STRING+"/app/enter/findEnterFees";
	
	/**
	 * Under /app/marketSaleman, along with MARKET, selectCorpAddress, upgradeStoreMeal and
	 * selamanmakertaocan.
	 */
	public static final String ADDSHIPPING = URL_STRING+"/app/marketSaleman/selectStoreMeals";
	
	public static final String PROMOTEMEAL = URL_STRING+"/app/enter/upgradedEnterFees";
	
	public static final String PROMOTE = URL_STRING+"/app/enter/ensureUpgradedEnterFeess";
	
	public static final String PROMOTESIGN = URL_STRING+"/app/enter/upgradeStoreSign";

	public static final String ISPROMOTE = URL_STRING+"/app/enter/judgeUpgradedEnterFees";
	// 新增商户
	public static final String ADDMERCHMGR_DATA = URL_STRING+"/app/Salesman/addSaleCorp";
	
	/**
	 * Differs from ADDMERCHMGR_DATA only in its final segment, updateSaleCorp instead of
	 * addSaleCorp. ADDSTOREPHONE below ends in ?cpAccount=, so text a caller appends becomes that
	 * query value; appending 123 gives .../selectCorpDetailByAccount?cpAccount=123.
	 */
	public static final String UPDATEMERCHMGR_DATA = URL_STRING+"/app/Salesman/updateSaleCorp";

	//输入商家Id查询商家
	public static final String ADDSTOREPHONE = URL_STRING+"/app/Salesman/selectCorpDetailByAccount?cpAccount=";

	// 【业务员】根据年代查看不同月份红包
	public static final String SELECTBONUSS_DATA = URL_STRING+"/app/UserBonus/findRedBagCounList";

	// 【代理商】商家ID获取商家信息
	public static final String SELECTDELIVERY_DATA = URL_STRING+"/app/agent/CorpRbDetail";

	// 代理商购买红包
	public static final String PURCHASEBONUSS_DATA = URL_STRING+"/app/agent/selectCorpRedBagForBuy";

	// 获取商家发放、过期、使用的红包金额
	public static final String SELECTBONUSSCOUNT_DATA = URL_STRING+"/app/agent/agentCorpRedbagD";

	// 获取代办事项接口
	public static final String WAITTODO_DATA = URL_STRING+"/app/AgentTodo/appAgentTodo";

	// 给代办事项的点击事件
	public static final String UPDATEAPPAGENTTODO_DATA = URL_STRING+"/app/CorpRedBag/agentCheckRedbag";

	// 业务员点击邀请按钮的点击事件
	public static final String SALESMANTODO_DATA = URL_STRING+"/app/Salesman/selectSalemanTodo";

	// 业务员点击邀请按钮的接口
	public static final String SALESMANUPDATETODO_DATA = URL_STRING+"/app/CorpRedBag/checkCorpRedbag";

	// 红包统计的接口
	public static final String HONGBAO_DATA = URL_STRING+"/app/UserBonus/getAgentMerchantBonus";

	// 红包发放明细接口
	public static final String BONUSDETAIL_DATA = URL_STRING+"/app/CorpRedBag/searchRedbagDetail";
		/**
		 * The extra indentation is only formatting. This is an ordinary member under
		 * /app/UserBonus, like SALEMANHONGBAO_DATA and GETMERCHANTINFOS_DATA below.
		 */
		public static final String DELECTREDBAG = URL_STRING+"/app/UserBonus/deleteSalemanRedbag";
	// 红包统计的接口
	public static final String SALEMANHONGBAO_DATA = URL_STRING+"/app/UserBonus/getSalamanMerchantBonus";

	// 邀请商家成功后（支付红包）展示商家的信息
	public static final String GETMERCHANTINFOS_DATA = URL_STRING+"/app/UserBonus/getMerchantInfos";

	// 创建红包
	public static final String CREATBONUS_DATA = URL_STRING+"/app/CorpRedBag/salemanCreateRedBag";

	/**************************************** 业务员统计start *********************************************/
	// 代理商利润接口
	public static final String AGENTPROFIT_DATA = URL_STRING+"/app/AgentprofitAPP/selectAgentProfit";
	// 电子使用明细
	public static final String SELECTPROFIT_DATA = URL_STRING+"/app/AgentprofitAPP/UserAgentProfit";
		// 活动
	public static final String SELECTSHOP_DATA = URL_STRING+"/app/AgentprofitAPP/selectProductProfit";


	// 根据年代查看不同月份收入
	public static final String GRADEPROFIT_DATA = URL_STRING+"/app/AgentprofitAPP/selectGradeProfit";

	// 利润明细接口
	public static final String USERREALPROFIT_DATA = URL_STRING+"/app/AgentprofitAPP/UserRealProfit";

	// 获取数据中心中心默认的展示数据
	public static final String AGENTDATA_DATA = URL_STRING+"/app/AgentprofitAPP/selectNewAgentData";
	// 获取数据中心展示选中的dataType数据展示
	public static final String AGENTRANKING_DATA = URL_STRING+"/app/AgentprofitAPP/selectNewStoreRanking";
	// 根据具体的名称和时间进行查询数据
	public static final String AGENTGUIDE_DATA = URL_STRING+"/app/AgentprofitAPP/selectAgentGuide";
	// 获取数据中心默认的展示数据
	public static final String SALESMANDATA_DATA = URL_STRING+"/app/AgentStatistics/selectNewSalemanData";
	// 获取数据中心展示的dataType数据展示
	public static final String SALESMANRANKING_DATA = URL_STRING+"/app/AgentStatistics/selectSaleNewStoreRanking";
	// 要验证的方法数据展示
	public static final String SALESMANGUIDE_DATA = URL_STRING+"/app/AgentStatistics/selectSalesmanGuide";
	/************************************ 业务员统计end *****************************************/

	// 微信支付接口
	public static final String WEIXIN_PAY = URL_STRING+"/app/pay/weixin/getWxPayParam";

	// 获取充值的接口
	public static final String RECHARGE_DATA = URL_STRING+"/app/agpreload/insertPreloadOrder";

	/**************************************
	 * 代理商我的钱包start
	 *********************************************/
	// 查询代理商账户金额信息接口
	public static final String SELECTAGENTSALESACCOUNT_DATA = URL_STRING+"/app/AgentWithraw/SelectAgentmoney";

	// 获取代理商提现的
	public static final String AGENTTIXIAN = URL_STRING+"/app/AgentWithraw/selectNewestWithrawBankNo";

	// 点击提现按钮的接口
	public static final String INSERTAGENTSWITHDRAW_DATA = URL_STRING+"/app/AgentWithraw/insertAgentwithdraw";

	// 查看代理商提现账户
	public static final String AGENTSWITHDRAW_DATA = URL_STRING+"/app/AgentWithraw/SelectDetails";

	// 业务员红包提现查看账户的接口
	public static final String SELECTSALESMANSWITHDRAW_DATA = URL_STRING+"/app/AgentsMoney/selectSalesmanswithdraw";

	// 代理商我的充值记录
	public static final String RECHARGERECORD_DATA = URL_STRING+"/app/agpreload/selectPreloadOrder";
		// 获取代理商流水和余额
	public static final String DETAILS = URL_STRING+"/app/AgentWithraw/AgentbalanceDetails";
	/**
	 * These three constants have no section comment: SX goes to /app/storeType, CODE to
	 * /app/Salesman, and MEDIA to /app/mediaad, the controller that ADVERTISMENT_DATA also uses.
	 */
	public static final String SX = URL_STRING+"/app/storeType/selectStoreType";
	public static final String CODE = URL_STRING+"/app/Salesman/checkStorePayCode?payCode";
	public static final String MEDIA = URL_STRING+"/app/mediaad/selectMediaAd";

	// 获取代理商系统信息
	public static final String MESSAG_DATA = URL_STRING+"/app/ASmsg/selectAgentUnreadMsgCount";

	// 获取业务员系统消息
	public static final String SALEMESSAG_DATA = URL_STRING+"/app/ASmsg/selectASUnreadMsgCount";

	// 代理商消息消息
	public static final String MESSAGEINFOS_DATA = URL_STRING+"/app/ASmsg/getAgentMsg";

	// 业务员消息
	public static final String SALEMESSAGEINFOS_DATA = URL_STRING+"/app/ASmsg/getASMsg";


	//代理商添加银行卡
	public static final String ADD_CARD = URL_STRING+"/app/AgentBank/insertAgentBank";
	//代理商显示银行卡列表
	public static final String SHOW_CARD = URL_STRING+"/app/AgentBank/selectBankList";

	//代理商删除银行卡列表
	public static final String	DELETE_CARD = URL_STRING+"/app/AgentBank/deleteAgentBank";

	//代理商消息清除
	public static final String MESSAGECLEAR_DATA = URL_STRING+"/app/ASmsg/delMsg";
	
	/**
	 * Under /app/ASmsg with the other message routes, including MESSAGECLEAR_DATA above and
	 * CLEARINFORMATION further down.
	 */
	public static final String MESSAGE_SHOW = URL_STRING+"/app/ASmsg/updateMsgStatus";
	//代理商下级代理信息
	public static final String MANAGEAGENTS_DATA = URL_STRING+"/app/region/selectFirstRegions";

	//查询代理商利润和钱包
	public static final String CHANGEMONEY_DATA = URL_STRING+"/app/AgentprofitAPP/selectAgentAllProfitAndMoney";

	public static final String SEARCHAGENTMONEY_DATA = URL_STRING+"/app/Alogin/searchagentmoney";

	public static final String  AREAADRESS = URL_STRING+"/app/region/selectAllRegion";

	/**
	 * The only route under /app/salemanProduct; the product constants on the following lines use
	 * /app/agentProduct instead.
	 */
	public static final String SALESHOP = URL_STRING+"/app/salemanProduct/selectSalemanProductList";
	
	/**
	 * This and the next two routes all end in ByProductId and share the agentProduct prefix, so
	 * they differ only in the action word of the last segment.
	 */
	public static final String SALESHOPDETAIL = URL_STRING+"/app/agentProduct/selectProductDetailByProductId";
	public static final String SALESHOPSHEN = URL_STRING+"/app/agentProduct/auditingProductByProductId";
	public static final String PRODUCTXIAJIA = URL_STRING+"/app/agentProduct/undercarriageProductByProductId";
	public static final String SALEMYSHOP = URL_STRING+"/app/agentProduct/selectProductByStoreId";
	public static final String AGENTMYSHOP = URL_STRING+"/app/agentProduct/selectAgentProductList";
	public static final String AGENTALLSHOP = URL_STRING+"/app/agentProduct/selectAgentAllProductList";
	
	
	/**
	 * These three routes call AgentprofitAPP. SALEJYZNRED and SLAEJYZNNUM below call
	 * AgentStatistics with matching method names: selectStoreTypeByRedbag becomes
	 * selectSaleStoreTypeByRedbag, and selectRedbagUsed becomes selectSalemanRedbagUsed.
	 */
	public static final String JYZNNUM = URL_STRING+"/app/AgentprofitAPP/selectRedbagUsed";
	
	public static final String JYZNRED = URL_STRING+"/app/AgentprofitAPP/selectStoreTypeByRedbag";
	
	public static final String JSZNCKGD = URL_STRING+"/app/AgentprofitAPP/selectUseRedbagByStoreType";

	public static final String SALEJYZNRED = URL_STRING+"/app/AgentStatistics/selectSaleStoreTypeByRedbag";

	public static final String SLAEJYZNNUM = URL_STRING+"/app/AgentStatistics/selectSalemanRedbagUsed";

	public static final String ADDDIS = URL_STRING+"/app/agentSetRate";
	
	/**
	 * The salemanAddStore constants map to numbered steps. ADDONE goes to step1ModifyAddress,
	 * ADDTOW to step2 and ADDFOUR to step3.
	 */
	public static final String ADDONE = URL_STRING+"/app/salemanAddStore/step1ModifyAddress";

	public static final String ADDTOW = URL_STRING+"/app/salemanAddStore/step2";

	public static final String ADDFOUR = URL_STRING+"/app/salemanAddStore/step3";


	/**
	 * Update form of the step-one route, in the same /app/salemanAddStore group as MERCHANTPERFECT
	 * below.
	 */
	public static final String ADDSRZONE= URL_STRING+"/app/salemanAddStore/updateStep1ModifyAddress";

	public static final String MERCHANTPERFECT= URL_STRING+"/app/salemanAddStore/salemanPerfectStoreInfo";
	public static final String  FIRSRNUM = URL_STRING+"/app/enter/setPriorityDeliveryNum";

	/**
	 * The only route under /app/storeregister.
	 */
	public static final String SEARCHADD= URL_STRING+"/app/storeregister/searchAddrHint";
	public static final String CLEARINFORMATION= URL_STRING+"/app/ASmsg/emptyAllMessage";
		/**
		 * The first of three /app/agentRewardMoney routes; the extra indentation here and on the
		 * next two lines is only formatting.
		 */
		public static final String SELECTSIGNSTORE = URL_STRING+"/app/agentRewardMoney/selectRewardList";
		public static final String SELECTMONRY = URL_STRING+"/app/agentRewardMoney/selectAgentVariousMoneyNew";
			public static final String SIGNREWARD = URL_STRING+"/app/agentRewardMoney/oneKeyWithdrawReward";

	public static final String CONFIDENIMAGES = URL_STRING+"/app/selectStoreImg";
	public static final String CONFIDENUPDETSIMSGE = URL_STRING+"/app/salemanModifyStoreImg";
		public static final String UPDATEADDRESS = URL_STRING+"/app/salemanModifyStoreAddress";
		public static final String MARKET = URL_STRING+"/app/marketSaleman/mealSwitch";
		/**
		 * From here on some field names are lowerCamelCase and match their final path segment
		 * exactly, as with selectSalemanReward, salemanWithdraw and forgetSalemanPayPwd. Java
		 * field names are case-sensitive, so callers must use these spellings.
		 */
		public static final String selectCorpAddress= URL_STRING+"/app/marketSaleman/selectCorpAddress";
 //银行卡信息
		public static final String SELECTBANKLIST = URL_STRING+"/app/salemanMoney/selectSalemanBankList";
		//删除银行卡信息
				public static final String DELECTBANKLICT = URL_STRING+"/app/salemanMoney/deleteSalemanBank";
					//添加银行卡信息
		public static final String ADDBANK = URL_STRING+"/app/salemanMoney/addSalemanBank";
					// 获取业务员提现信息
		public static final String SLESCTSALEMONEY = URL_STRING+"/app/salemanMoney/selectSalemanMoney";
			//显示 赏金列表
			public static final String selectSalemanReward = URL_STRING+"/app/salemanMoney/selectSalemanReward";
			//获取 明细
		public static final String selectSalemanMoneyRecord = URL_STRING+"/app/salemanMoney/selectSalemanMoneyRecord";
			//显示 提现列表
		public static final String salemanWithdrawRecord = URL_STRING+"/app/salemanMoney/salemanWithdrawRecord";
		/**
		 * Under /app/salemanMoney, like the bank-card, reward, record and withdraw-list routes
		 * above.
		 */
		public static final String salemanWithdraw = URL_STRING+"/app/salemanMoney/salemanWithdraw";

		public static final String upgradeStoreMeal = URL_STRING+"/app/marketSaleman/upgradeStoreMeal";
		public static final String forgetSalemanPayPwd = URL_STRING+"/app/salemanPwd/forgetSalemanPayPwd";
		//修改业务员支付密码
		public static final String updateSalemanPayPwd = URL_STRING+"/app/salemanPwd/updateSalemanPayPwd";
		//免费入驻展示培训信息
		public static final String selamanmakertaocan = URL_STRING+"/app/marketSaleman/selectMealInfoByMealId";
	//	付费加驻展示培训信息
		public static final String selamantaocan = URL_STRING+"/app/enter/selectFeeInfoByFeeId";
//		修改营业执照
		public static final String UPDEATYINYE = URL_STRING+"/app/agent/updatecorpbusinesslicensecoding/";
		/**
		 * Starts five /app/entry routes that run through MERCHANTJINJIAN2. UPDEATYINYE above, and
		 * ISXIEYI and UPDATEXIEYI below, end in a slash, so any text a caller appends becomes a
		 * further path segment.
		 */
		public static final String GETBANK = URL_STRING+"/app/entry/searchbanknameandid";
		public static final String GETBANKLIST = URL_STRING+"/app/entry/searchcorpbanklistbyphoneandstoreid";
		public static final String GETBANKSUBBRANCH = URL_STRING+"/app/entry/searchbankbranchlist";
		public static final String MERCHANTJINJIAN = URL_STRING+"/app/entry/completeStoreEntryImg";
		public static final String MERCHANTJINJIAN2 = URL_STRING+"/app/entry/completeStoreEntryCollectImg";

		/**
		 * Points to an HTML file under /static rather than an /app route. It is still built on
		 * URL_STRING, so overriding the base property moves this page as well.
		 */
		public static final String YINSHIXIEYI = URL_STRING+"/static/template/privacyAgreement.html";

		//是否同意协议
		public static final String ISXIEYI = URL_STRING+"/app/Alogin/getIsconsent/";
		//同意协议
		public static final String UPDATEXIEYI = URL_STRING+"/app/Alogin/updateIsconsent/";
}
