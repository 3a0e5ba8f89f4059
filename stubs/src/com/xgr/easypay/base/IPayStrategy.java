/* Stand-in for com.xgr.easypay's IPayStrategy (not served here): marks a payment channel whose order info has type T. */
package com.xgr.easypay.base;

public interface IPayStrategy<T> {
}
