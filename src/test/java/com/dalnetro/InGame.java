/*
 * The interceptor skips JUnit's own call, boots FML to get the game's class loader and makes it
 * the thread's context loader. It then loads the test class again through that loader, builds a
 * fresh instance and invokes the method of the same name on it.
 */
package com.dalnetro;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraftforge.fml.loading.FMLLoader;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/** Runs each test method in the game's class loader, where the mixins are applied. */
public class InGame implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                                    ExtensionContext extension) throws Throwable {
        // Skipping stops the method from running a second time outside the game loader.
        invocation.skip();
        ClassLoader game = FMLLoader.boot();
        Thread.currentThread().setContextClassLoader(game);
        Class<?> type = Class.forName(context.getExecutable().getDeclaringClass().getName(), true, game);
        // The lookup passes no parameter types, so only test methods without parameters are found.
        Method method = type.getDeclaredMethod(context.getExecutable().getName());
        method.setAccessible(true);
        var constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        try {
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            // Rethrowing the cause hands the test's own failure or exception to JUnit instead of
            // the reflection wrapper.
            throw e.getCause();
        }
    }
}
