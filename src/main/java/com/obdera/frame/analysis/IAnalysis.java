/*
 * Contract for uploading statistics passed as strings, with a release hook for cleanup.
 */
package com.obdera.frame.analysis;

/**
 * 统计数据上传
 */
public interface IAnalysis {
	void upload(String... args);

	void release();
}
