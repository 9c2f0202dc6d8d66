// Stand-in for the Freshchat SDK (not served here).
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
