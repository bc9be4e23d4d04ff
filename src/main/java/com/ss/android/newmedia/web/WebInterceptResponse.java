package com.ss.android.newmedia.web;

/**
 * A web page resource answered by the app instead of the network: its HTTP status, content type
 * (with charset) and body.
 */
public class WebInterceptResponse {
    public int statusCode;
    public String contentType;
    public byte[] data;
}
