package com.bratenor.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflctDataUtil {

	/**
	 * Copies every instance field of from, declared in its class or a superclass, into to. Static
	 * and final fields are left alone, and references are copied, not the objects they point to.
	 */
	public static void shallowCopy(Object from, Object to) {
		if (from == null || to == null) {
			return;
		}
		for (Class<?> cls = from.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			if (!cls.isInstance(to)) {
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(to, field.get(from));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
