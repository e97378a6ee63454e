package com.obdera.chinaacc.ebook.exam.model.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 布局文件ID
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewLayout {
	/**
	 * Layout resource id that InjectManager inflates as the root of the annotated class.
	 */
	int value();
}
