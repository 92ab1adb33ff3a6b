/*
 * Builds an Aspect.Builder for a system class from its All, One and Exclude annotations, adding
 * each annotation's types to the builder it finds, and turns any reflection failure into an
 * unchecked RuntimeException.
 */
package com.artemis.utils.reflect;

import com.artemis.Aspect;
import com.artemis.BaseSystem;
import com.artemis.annotations.All;
import com.artemis.annotations.Exclude;
import com.artemis.annotations.One;

public class SystemMetadata {
	private final Class<? extends BaseSystem> systemType;

	public SystemMetadata(Class<? extends BaseSystem> systemType) {
		this.systemType = systemType;
	}

	public Aspect.Builder getAspect() {
		try {
			Aspect.Builder builder = Aspect.all();

			All all = ClassReflection.getAnnotation(systemType, All.class);
			if (all != null) builder.all(all.value());

			One one = ClassReflection.getAnnotation(systemType, One.class);
			if (one != null) builder.one(one.value());

			Exclude exclude = ClassReflection.getAnnotation(systemType, Exclude.class);
			if (exclude != null) builder.exclude(exclude.value());

			// Null means the class carries none of the three annotations; a class with only
			// Exclude still gets a builder started from Aspect.all().
			return (all == null && exclude == null && one == null) ? null : builder;
		} catch (ReflectionException e) {
			throw new RuntimeException(e);
		}
	}
}
