// Stand-in for the QQ SDK's error report; no share fails here, so none is made.
package com.tencent.tauth;

public class UiError {
}
