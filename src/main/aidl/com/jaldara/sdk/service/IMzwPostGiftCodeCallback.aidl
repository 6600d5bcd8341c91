package com.jaldara.sdk.service;

interface IMzwPostGiftCodeCallback {
    void onResult(int code, String message);
}
