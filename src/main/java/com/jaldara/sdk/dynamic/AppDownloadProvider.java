/*
 * Whatever the URI, openFile opens the one file at the app download path, read-only. getType
 * always names it an Android package. An installer handed any content URI of this provider
 * therefore reads that file. Query, insert, delete and update do nothing.
 */
package com.jaldara.sdk.dynamic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jaldara.sdk.common.utils.FileManagerUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载好的游戏安装包以 content:// 交给安装器读取，只提供这一个文件
 */
public class AppDownloadProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A missing file makes open throw FileNotFoundException, which reaches the reader through
        // the resolver.
        return ParcelFileDescriptor.open(new File(FileManagerUtils.getAppDownloadPath(getContext())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
