/*
 * Holds the fixed Weibo SDK settings that SinaWeibo.share passes to the share API and to AuthInfo:
 * the app key, the redirect page and the OAuth scope list, whose entries are separated by commas.
 */
package com.privaria.smarthome.Share;

public interface Constants {

/**
 * 第三方应用在微博开放平台的 APP_KEY
 */
public static final String APP_KEY = "YOUR_SINA_APP_KEY";

/**
 * 授权回调页
 */
public static final String REDIRECT_URL ="http://www.sina.com";
/**
 * OAuth2.0 授权时申请的 Scope 权限，多个权限用逗号分隔
 */
public static final String SCOPE = 
		"email,direct_messages_read,direct_messages_write,"
        +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
        +"follow_app_official_microblog,"
        + "invitation_write";
}
