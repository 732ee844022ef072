/*
 * Stand-in for com.umeng.socialize.exception.SocializeException of the Umeng social SDK (not served
 * by any registry): the error a failed sign-in reports. The stand-in sign-in never fails, so it is
 * only named by the callers.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
