package com.solrito.common.base;

/**
 * Base of the data layer behind a BaseViewModel. It holds nothing itself; view models that need no
 * model of their own use it as their type argument.
 */
public class BaseModel {
}
