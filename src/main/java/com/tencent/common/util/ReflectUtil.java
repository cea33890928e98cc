/*
 * Looks up a field by name on the class and then each superclass in turn, returning the first
 * match or null once the hierarchy runs out.
 */
package com.tencent.common.util;

import java.lang.reflect.Field;

/**
 * 反射相关的工具类
 */
public class ReflectUtil {


    /**
     * 获取某类反射中的声明字段,包含父类
     */
    public static Field getDeclaredFieldInHierarchy(Class<?> actualClass, String fieldName) {
        while (true) {
            try {
                return actualClass != null ? actualClass.getDeclaredField(fieldName) : null;
            } catch (NoSuchFieldException | SecurityException e) {
                actualClass = actualClass.getSuperclass();
            }
        }
    }

}
