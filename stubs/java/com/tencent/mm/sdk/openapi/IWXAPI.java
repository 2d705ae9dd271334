// Stand-in for the messaging app's share interface (another app on the phone, not served by any
// registry): only the members ProductInfoDetailsActivity calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
