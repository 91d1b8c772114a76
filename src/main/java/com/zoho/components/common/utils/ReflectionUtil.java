package com.zoho.components.common.utils;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectionUtil {
	
	/**
	 * Get the object instance for the classname specified
	 * @param className {@link String} name of the class to instantiate.
	 * @return {@link Object} created for the classname specified.
	 */
	public static Object getNewInstance(String className) {
		Object object = null;
		try {
			Class[] parameterClasses = new Class[0];
			Object[] parameterObjects = new Object[0];
			Class<?> classObj = Class.forName(className);
			// getDeclaredConstructor also finds non-public constructors. Calling an inaccessible
			// one raises IllegalAccessException, which ends in null.
			Constructor<?> constructor = classObj.getDeclaredConstructor(parameterClasses);
			object = constructor.newInstance(parameterObjects);
		} catch (ClassNotFoundException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		} catch (NoSuchMethodException | SecurityException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		}
		return object;
	}
	
	/**
	 * Get the object instance for the classname specified
	 * @param className {@link String} name of the class to instantiate.
	 * @param parameterClasses {@link Class} array to find required constructor.
	 * @param parameterObjects {@link Object} array of objects which are used for creating instance.
	 * @return {@link Object} created for the classname specified.
	 */
	public static Object getNewInstance(String className, Class[] parameterClasses, Object[] parameterObjects) {
		Object object = null;
		try {
			Class<?> classObj = Class.forName(className);
			Constructor<?> constructor = classObj.getDeclaredConstructor(parameterClasses);
			object = constructor.newInstance(parameterObjects);
		} catch (ClassNotFoundException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		} catch (NoSuchMethodException | SecurityException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			LoggerUtil.log(ReflectionUtil.class, "getNewInstance", Level.INFO, "EXCEPTION_GETTING_INSTANCE", e);
		}
		return object;
	}
}
