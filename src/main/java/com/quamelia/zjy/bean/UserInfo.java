/*
 * Holds one user's WeChat profile as public fields, filled by ServerApi.fetchUserInfo, in which
 * openId and unionId are required.
 */
package com.quamelia.zjy.bean;

/**
 * 微信用户资料
 */
public class UserInfo {
    public String openId;
    public String unionId;
    public String nickName;
    public String accessToken;
    public String secondAccessToken;
    public String otherToken;
    public String sex;
    public String headImgUrl;
    public String city;
    public String province;
    public String country;
}
