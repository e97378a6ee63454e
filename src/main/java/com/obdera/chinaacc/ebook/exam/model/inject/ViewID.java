package com.obdera.chinaacc.ebook.exam.model.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View的id
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewID {
	/**
	 * Resource id that findViewById uses to fill the annotated field.
	 */
	int value();
}
