package com.rentetor.sdk.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记CLIENT方法，表示JS调用CLIENT方法之标识
 * 
 * 使用方法： 在JS调用CLIENT方法前进行标记
 * 
 * @CalledByJS </br> public void/String method(Params p) {}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CalledByJS {

}
