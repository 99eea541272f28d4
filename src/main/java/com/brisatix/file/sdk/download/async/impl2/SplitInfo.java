/*
 * Cache slot for one split: the monitor used and the downloaded package.
 */
package com.brisatix.file.sdk.download.async.impl2;

import com.brisatix.file.bean.SplitDownLoadInfo;

public class SplitInfo {
    Object lock;
    SplitDownLoadInfo dataPackage;
}
