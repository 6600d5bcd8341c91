package com.jaldara.sdk.service;

import com.jaldara.sdk.service.IMzwLoignCallback;
import com.jaldara.sdk.service.IMzwPayCallback;
import com.jaldara.sdk.service.IMzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

/**
 * SDK 核心插件服务
 */
interface IMzwService {
    void doInit(String initJson, int screenOrientation);

    void doUpdateAuto(String initJson);

    void doLogin(IMzwLoignCallback callBack);

    void doLogout();

    void doPay(in MzwOrder order, IMzwPayCallback callBack);

    void doPostGiftCode(String code, IMzwPostGiftCodeCallback callBack);
}
