package com.jaldara.sdk.service;

parcelable MzwOrder;
