/*
 * Shared failure flag; once true, later split writes skip their download request.
 */
package com.brisatix.file.sdk.download.async.impl2;

public class Status {
    boolean isOver;
}
