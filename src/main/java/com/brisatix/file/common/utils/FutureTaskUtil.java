/*
 * Recovers the object originally passed to an executor's submit. It reads FutureTask.callable,
 * then the task field of that callable, through reflection. Any failure yields null instead of an
 * exception, for example a callable class without a task field.
 */
package com.brisatix.file.common.utils;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import sun.misc.Unsafe;

/**
 * @ClassName FutureTaskUtil
 * @Description 取出ThreadPoolExecutor.submit包装在FutureTask中的原任务，取不到时返回null
 */
public class FutureTaskUtil {

    public static Object getTask(FutureTask<?> futureTask) {
        if (futureTask == null) {
            return null;
        }
        try {
            Object callable = readField(futureTask, FutureTask.class, "callable");
            // The second read uses the callable's runtime class, so it finds task only when that
            // field is declared directly on that class, as in the adapter wrapping a Runnable.
            return callable == null ? null : readField(callable, callable.getClass(), "task");
        } catch (Exception e) {
            return null;
        }
    }

    private static Object readField(Object target, Class<?> clazz, String name) throws Exception {
        // A NoSuchFieldException from this lookup is thrown out of readField, and getTask turns it
        // into null.
        Field field = clazz.getDeclaredField(name);
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (RuntimeException e) {
            // JDK 9及以上不开放java.util.concurrent的私有字段，改经sun.misc.Unsafe读取
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            // Reads the field by its memory offset, which skips access checks; the offset comes
            // from the same Field that failed setAccessible.
            return unsafe.getObject(target, unsafe.objectFieldOffset(field));
        }
    }
}
