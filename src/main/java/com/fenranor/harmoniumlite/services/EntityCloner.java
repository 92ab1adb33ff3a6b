/*
 * Makes a new entity in the world and gives it a shallow copy of each component of a source
 * entity. cloneEntity gathers the source's components into a fresh bag and adds a copy of each
 * through the clone's edit. copy builds each component with its no-argument constructor, then sets
 * every non-static field to the value the original holds.
 */
package com.fenranor.harmoniumlite.services;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.utils.Bag;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Makes new entities that carry copies of another entity's components; the copies share the
 * objects the originals refer to, so a caller replaces what must not be shared.
 */
public class EntityCloner {
    private final World world;

    public EntityCloner(World world) {
        this.world = world;
    }

    public Entity cloneEntity(Entity entity) {
        Entity clone = world.createEntity();
        EntityEdit edit = clone.edit();
        Bag<Component> components = entity.getComponents(new Bag<Component>());
        for (Component component : components) {
            edit.add(copy(component));
        }
        return clone;
    }

    private Component copy(Component component) {
        try {
            // The component class needs a no-argument constructor that reflection may call; any
            // reflective failure becomes an IllegalStateException that names the class.
            Component copy = component.getClass().getDeclaredConstructor().newInstance();
            // The walk goes from the concrete class up through its superclasses and stops before
            // Component, so fields of every class in between are copied.
            for (Class<?> type = component.getClass(); type != Component.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Static fields belong to the class rather than to an instance, so they are
                    // left alone.
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(component));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + component.getClass().getName(), e);
        }
    }
}
