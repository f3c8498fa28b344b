package com.facebook;

/** Stand-in for a Facebook SDK 3.x Graph response. */
public class Response {
}
