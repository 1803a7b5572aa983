package com.galratix.android.lib.coresdk.network.appadmin.model;

/**
 * AppAdmin向けAPIのレスポンスの基底モデル.
 */
public class BaseModel {

    /** "OK" が正常 */
    public String result;
}
