package com.jaldara.sdk.service;

interface IMzwLoignCallback {
    void onResult(int code, String message);
}
