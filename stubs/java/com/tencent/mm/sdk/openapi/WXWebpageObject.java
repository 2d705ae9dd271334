// Stand-in for the messaging app's web page share object: the page URL to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
