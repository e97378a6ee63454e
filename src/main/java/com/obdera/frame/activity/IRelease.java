/*
 * Declares a single release hook for objects that hold resources to free.
 */
package com.obdera.frame.activity;

/**
 * 释放资源
 */
public interface IRelease {
	void release();
}
