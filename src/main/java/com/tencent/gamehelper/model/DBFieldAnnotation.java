package com.tencent.gamehelper.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a DBItem column: primaryKey = 1 makes it the auto-increment key, defValue is the column's
 * SQL default. Read at run time by DBItem.initAutoDBInfo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBFieldAnnotation {
    int primaryKey() default 0;

    String defValue() default "";
}
