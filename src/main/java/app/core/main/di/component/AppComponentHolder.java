/*
 * Builds and hands out the app's objects by reflection. The constructor seeds a map with the
 * module's objects and a view-model factory. get returns a mapped object, or else builds the class
 * through a chosen constructor, resolving each parameter by calling get recursively, then fills
 * its @Inject members. Only results of @Singleton classes are kept in the map. inject walks a
 * target's class chain and fills each @Inject field and calls each @Inject method, with every
 * value coming from get.
 */
package app.core.main.di.component;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.core.main.data.DataManager;
import app.core.main.di.module.AppModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's object graph. inject(target) fills every @Inject field (and calls every @Inject method) of the target and its
 * superclasses: with the module's objects, or by building the field's class through its @Inject
 * constructor (once per process where the class is @Singleton). View models come from the
 * ViewModelProvider.Factory it hands out, built the same way.
 */
public class AppComponentHolder {
    /**
     * Keyed by the exact requested class, so a request for a subtype or supertype of a mapped
     * class is not served from here and goes through constructor lookup instead.
     */
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    /**
     * The module is called once per binding here, so each of these objects, the DataManager
     * included, is shared by everything the holder builds.
     */
    AppComponentHolder(AppModule module) {
        singletons.put(AppModule.class, module);
        singletons.put(Application.class, module.provideApplication());
        singletons.put(Context.class, module.provideContext());
        singletons.put(DataManager.class, module.provideDataManager());
        // The factory resolves view models through get, so a view model's constructor dependencies
        // come from this graph, and one without @Singleton is built fresh on each create.
        singletons.put(ViewModelProvider.Factory.class, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return get(modelClass);
            }
        });
    }

    public void inject(Object target) {
        // The walk starts at the runtime class and stops before Object, so @Inject members
        // declared in superclasses are filled too, subclass members first.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        // The field's declared type, with generic arguments erased, is the key
                        // passed to get.
                        field.set(target, get(field.getType()));
                    } catch (IllegalAccessException e) {
                        // Wrapped as an unchecked exception, so a failed injection stops the
                        // caller instead of leaving the field unset.
                        throw new IllegalStateException("Cannot inject " + field, e);
                    }
                }
            }
            for (java.lang.reflect.Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Inject.class) && !Modifier.isStatic(method.getModifiers())) {
                    // Arguments are resolved by get in parameter order, each one building or
                    // fetching an object just like a field would.
                    Object[] args = new Object[method.getParameterCount()];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = get(method.getParameterTypes()[i]);
                    }
                    try {
                        method.setAccessible(true);
                        method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot inject " + method, e);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        Object known = singletons.get(type);
        if (known != null) {
            return (T) known;
        }
        // Example: for UserRepository, which is not mapped, its @Inject constructor is chosen, its
        // DataManager parameter resolves to the module's object, and the @Singleton result is
        // stored so later calls return that same instance.
        Constructor<?> constructor = injectableConstructor(type);
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = get(parameterTypes[i]);
        }
        try {
            constructor.setAccessible(true);
            T instance = (T) constructor.newInstance(args);
            // Members are filled before the instance is cached or returned, so no caller ever sees
            // it half-injected.
            inject(instance);
            // Classes without @Singleton are never stored, so each request builds a new instance.
            if (type.isAnnotationPresent(Singleton.class)) {
                singletons.put(type, instance);
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside the constructor arrives as InvocationTargetException, a
            // ReflectiveOperationException, and is reported here with the class name.
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private static Constructor<?> injectableConstructor(Class<?> type) {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        for (Constructor<?> constructor : constructors) {
            // If several constructors carry @Inject, the first one in the order reflection returns
            // them wins.
            if (constructor.isAnnotationPresent(Inject.class)) {
                return constructor;
            }
        }
        // A class whose only constructor is private still qualifies here, because get makes the
        // chosen constructor accessible.
        if (constructors.length == 1 && !Modifier.isAbstract(type.getModifiers())) {
            return constructors[0];
        }
        for (Constructor<?> constructor : constructors) {
            if (constructor.getParameterCount() == 0 && Modifier.isPublic(constructor.getModifiers())) {
                return constructor;
            }
        }
        // Interfaces and abstract classes with no module binding end here, since they have no
        // usable constructor.
        throw new IllegalStateException("No @Inject constructor or module binding for " + type.getName());
    }
}
