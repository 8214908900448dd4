/*
 * Reaches members that would otherwise be inaccessible through reflection: it reads a field, calls
 * an instance or static method, or builds an object through a declared constructor. Each helper
 * resolves the class, looks up the member declared on it, and turns off access checks with
 * setAccessible. On any exception it logs the message and returns null, so a null result can mean
 * either a failure or a genuinely null value.
 */
package app.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import logging.LogUtil;

/**
 * Reflect 工具类
 *
 */
public class ReflectUtil {

    /**
     * 反射 获取 某个变量的值
     */
    public static Object getFieldValue(Object object, String fieldName) {
        try {
            // Only members declared on the object's own runtime class are found; a field or method
            // inherited from a superclass raises NoSuchFieldException or NoSuchMethodException and
            // yields null.
            Class clazz = Class.forName(object.getClass().getName());
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);

            return f.get(object);
        } catch (Exception e) {
            LogUtil.error("CloudReflectUtil","getFieldValue exception " + e.getMessage());
            return null;
        }
    }

    /**
     * 反射 调用某个对象方法
     */
    public static Object invokeMethod(Object object, String methodName, Class[] args, Object[] value) {
        try {
            Class clazz = Class.forName(object.getClass().getName());
            Method method = clazz.getDeclaredMethod(methodName, args);
            method.setAccessible(true);

            return method.invoke(object, value);
        } catch(Exception e) {
            LogUtil.error("CloudReflectUtil","invokeMethod exception " + e.getMessage());
            return null;
        }
    }


    /**
     * 反射 调用某个静态方法
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] args, Object[] value) {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, args);
            method.setAccessible(true);

            // A null receiver is what Method.invoke expects for a static method.
            return method.invoke(null, value);
        } catch(Exception e) {
            LogUtil.error("CloudReflectUtil","invokeStaticMethod1 exception " + e.getMessage());
            return null;
        }
    }

    /**
     * 创建 对象
     */
    public static Object newInstance(String clazzName, Class[] args, Object[] value) {
        try {
            Class clazz = Class.forName(clazzName);
            Constructor<?> ctor = clazz.getDeclaredConstructor(args);
            ctor.setAccessible(true);

            return ctor.newInstance(value);
        } catch(Exception e) {
            LogUtil.error("CloudReflectUtil","newInstance exception " + e.getMessage());
            return null;
        }
    }

}
