package com.baijiayun.bjxiaomaaixue.consts;

public class ConstsProtocol {
//    REGISTER	注册
//    PROTECT	隐私保护
//    APP_REMINDER	App使用提示
//    COUPON_USE	优惠券使用
//    CHAR_SERVER	 在线客服协议
//    LOG_OFF	 注销提示

//    自定义协议编码
//    - user_register_contract 用户注册
//    - user_protect_contract 用户隐私保护
//    - app_reminder App使用提示
//    - coupon_use_contract 优惠券使用说明
//	- customer_chat_contract 客服聊天
//	- cancel_account_contract 注销账号提示

    public static final String REGISTER="user_register_contract";
    /**
     * Each value is the protocol code from the list above, not its display name. It must match
     * that code exactly.
     */
    public static final String PROTECT="user_protect_contract";
    public static final String APP_REMINDER="app_reminder";
    public static final String COUPON_USE="coupon_use_contract";
    public static final String CHAR_SERVER="customer_chat_contract";
    public static final String LOG_OFF="cancel_account_contract";


}
