package com.jaldara.sdk.service;

interface IMzwPayCallback {
    void onResult(int code, String message);
}
