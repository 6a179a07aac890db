package com.renlavan.sdll.mylib.enums;

/*
 * 计数
 */
public enum Action {

	/**
	 * Each constant stands for one user action that is counted; the trailing comment gives the
	 * feature it belongs to.
	 */
	login,			//登录
	
	close,			//注销
	
	getbookdetail,	//访问图书
	
	currentborrow,	//当前借阅
	
	historyborrow,	//历史借阅
	
	sendBookToHomeMain,	//送书到家主页
	
	sendBookToHomeOrder,//送书到家预约
	
	pickAddress,	//取书地址
	
	currentPackage,	//当前包裹
	
	historyPackage,	//历史包裹
	
	pay4u,			//网外缴费
	
	feedback,		//意见反馈
	
	qianfei,		//网内欠费
	
	categoryMain,	//分类主页
	
	category,		//分类图书
	
	appIndex,		//首页浏览APP

	search,			//搜索
	
	selfreturn,		//自助还书
	
	selftake,		//自助取书
	
	messages,		//我的消息
	
	favorites,		//我的收藏
	
	myinfo,			//个人信息
	
	changemobile,	//修改电话
	
	onlineRead,		//在线试读 
	
}
