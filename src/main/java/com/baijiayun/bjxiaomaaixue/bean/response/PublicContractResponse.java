package com.baijiayun.bjxiaomaaixue.bean.response;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.bean.PublicContractBean;

/**
 * 网校协议接口返回
 */
public class PublicContractResponse extends BaseResponse<PublicContractBean> {
}
