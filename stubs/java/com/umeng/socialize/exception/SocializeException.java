// Stand-in for Umeng social's SocializeException (com.umeng.socialize.exception), which no registry serves.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
