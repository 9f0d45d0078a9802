/*
 * Defines the string keys for passing values between screens, plus a page size of 24. Each key's
 * text is the same as its constant's name, so a new key only has to keep that text unique among
 * these constants.
 */
package com.beldanor.kgezhiwang.service;

/**
 * Intent 用到的key
 */
public interface ExtraKeys {
    public static final int PAGE_SIZE = 24;
    /** 音乐对象 **/
    public static final String KEY_MATCH = "KEY_MATCH";
    /** 记录对象 **/
    public static final String KEY_RECORD = "KEY_RECORD";
    /** 名字，用户名，网点名 **/
    public static final String KEY_NAME = "KEY_NAME";
    /** id **/
    public static final String KEY_ID = "KEY_ID";
    /** 排行榜页标题 **/
    public static final String KEY_TITLE = "KEY_TITLE";
    /** 最佳歌手的id **/
    public static final String KEY_BESTSINGER = "KEY_BESTSINGER";
    /** 分类 **/
    public static final String KEY_CLASS = "KEY_CLASS";
    /** 头像地址 **/
    public static final String KEY_HEADIMG = "KEY_HEADIMG";
    /** 关注 **/
    public static final String KEY_USERFOCUS = "KEY_USERFOCUS";
    /** 标志位 标示由哪个fragment跳转过来 **/
    public static final String KEY_FRAGMENT_FLAG = "KEY_FRAGMENT_FLAG";
}
