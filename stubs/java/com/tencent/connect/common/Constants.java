// Stand-in for the QQ open SDK's Constants: the request code of a share's activity result.
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_QQ_SHARE = 10103;
}
