// Stand-in for the Taobao trade SDK's web-view UI settings: an empty settings object.
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
