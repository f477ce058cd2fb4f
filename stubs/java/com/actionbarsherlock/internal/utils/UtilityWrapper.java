/*
 * Replacement for the one class of an outside UI library that DigitsEditText uses: its two
 * reflection helpers, written here from their callers.
 */
package com.actionbarsherlock.internal.utils;

import java.lang.reflect.Method;

public class UtilityWrapper {

	/**
	 * The named method of the class or of its nearest superclass that declares it, made
	 * accessible; null when none does.
	 */
	public static Method safelyGetSuperclassMethod(Class cls, String methodName, Class... parametersType) {
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName, parametersType);
				method.setAccessible(true);
				return method;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** The method's result on the receiver, null when the call fails. */
	public static Object safelyInvokeMethod(Method method, Object receiver, Object... args) {
		try {
			return method.invoke(receiver, args);
		} catch (Exception e) {
			return null;
		}
	}
}
