/*
 * Public entry point that logs each call and forwards it unchanged to the InnerController
 * singleton, which does the work. init must come first: login, logout, pay and gift-code calls do
 * nothing, and fire no callback, until the init flow has connected to the plugin service.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.util.Log;

import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

/**
 * SDK 对外控制器
 */
public class MzwSdkController {

	private static String TAG = MzwSdkController.class.getSimpleName();

	/**
	 * The shared InnerController singleton, taken once in the constructor; every public method
	 * delegates to it.
	 */
	private InnerController mzwSdkControllerInner;

	/**
	 * 横屏
	 */
	public static final int ORIENTATION_HORIZONTAL = 2;
	/**
	 * 竖屏
	 */
	public static final int ORIENTATION_VERTICAL = 1;

	private MzwSdkController() {
		this.mzwSdkControllerInner = InnerController.getInstance();
	}

	private static class MzwSdkControllerHolder {
		private static final MzwSdkController INSTANCE = new MzwSdkController();
	}

	public static MzwSdkController getInstance() {
		return MzwSdkControllerHolder.INSTANCE;
	}

	/**
	 * 初始化
	 * @param act 主Activity
	 * @param screenOrientation 支持方向
	 * @param initCallback 初始化回调
	 */
	public void init(final Activity act, final int screenOrientation ,final MzwInitCallback initCallback) {
		Log.i("MZW_LOG_TAG", TAG + " init...");
		// The outcome arrives later through initCallback, possibly from another thread's flow, not
		// by the time this returns.
		mzwSdkControllerInner.init(act,screenOrientation,initCallback);
	}

	/**
	 * 登录
	 * @param loginCallBack 登录回调
	 */
	public void doLogin(final MzwLoignCallback loginCallBack) {
		Log.i("MZW_LOG_TAG", TAG + " doLogin...");
		// If init has not connected yet, the call is dropped and loginCallBack is never invoked.
		mzwSdkControllerInner.doLogin(loginCallBack);
	}

	/**
	 * 注销
	 */
	public void doLogout() {
		Log.i("MZW_LOG_TAG", TAG + " doLogout...");
		mzwSdkControllerInner.doLogout();
	}

	/**
	 * 支付
	 * @param mzwOrder 支付参数
	 * @param payCallBack 支付回调
	 */
	public void doPay(final MzwOrder mzwOrder, final MzwPayCallback payCallBack) {
		Log.i("MZW_LOG_TAG", TAG + " doPay...");
		// On a failed remote call payCallBack receives code 0; before init completes it receives
		// nothing.
		mzwSdkControllerInner.doPay(mzwOrder, payCallBack);
	}


	/**
	 * 领取礼包
	 * @param giftCode 礼包码
	 * @param postGiftCallBack 礼包回调
	 */
	public void doPostGiftCode(String giftCode ,final MzwPostGiftCodeCallback postGiftCallBack){
		Log.i("MZW_LOG_TAG", TAG + " doPostGiftCode...");
		this.mzwSdkControllerInner.doPostGiftCode(giftCode,postGiftCallBack);
	}

	/**
	 * 关闭
	 */
	public void destory(){
		Log.i("MZW_LOG_TAG", TAG + " destory...");
		// Unbinds the plugin service; afterwards every call is ignored until init runs again.
		this.mzwSdkControllerInner.destory();
	}
}
