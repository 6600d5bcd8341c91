package com.jaldara.sdk.service;

interface IMzwAutoUpdateCallBack {
    void onResult(int code, String message);
}
