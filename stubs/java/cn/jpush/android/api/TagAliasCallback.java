// Stand-in for the JPush SDK (cn.jpush.android.api.TagAliasCallback), which can't be had here.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名与标签的结果回调，code为0表示成功
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
