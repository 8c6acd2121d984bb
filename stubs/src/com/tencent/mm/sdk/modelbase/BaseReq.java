// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request that the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
