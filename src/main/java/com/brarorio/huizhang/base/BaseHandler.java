/*
 * Empty class with no fields or methods.
 */
package com.brarorio.huizhang.base;

public class BaseHandler {
}
