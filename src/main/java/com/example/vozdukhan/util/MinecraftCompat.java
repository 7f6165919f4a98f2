/*
 * Builds key bindings and spawns particles through reflection, so one build can call class_304
 * constructors and class_638 particle methods whose parameter lists differ. createKeyBinding walks
 * the public constructors and asks createMiscCategoryValue for a fitting fourth argument.
 * addParticle first runs resolveParticleMethods, which caches up to three Method handles in static
 * fields and then sets a flag. It then invokes the first handle that is not null. The cache is
 * filled once, from the class of the first world passed in, and is reused by every later call.
 */
package com.example.vozdukhan.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.class_1297;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_638;

/**
 * Small compatibility layer for signatures that differ between Minecraft versions.
 *
 * Reflection is used only for APIs whose constructors or method signatures vary between targets.
 */
public final class MinecraftCompat {
    /**
     * Each handle is filled by resolveParticleMethods and stays null when the world class has no
     * public method with that exact signature.
     */
    private static Method addParticleClientMethod;
    private static Method addParticleSevenArgMethod;
    private static Method addParticleNineArgMethod;
    /**
     * Set only after all three lookups have run, so a lookup that failed is never retried.
     */
    private static boolean particleMethodsResolved;

    private MinecraftCompat() {
    }

    /**
     * Copies method_23317, method_23318 and method_23321, in that order, into a new class_243.
     */
    public static class_243 getEntityPosition(class_1297 entity) {
        return new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
    }

    /**
     * Tries each public constructor of class_304 whose first three parameters are String,
     * class_3675.class_307 and int. The type of the fourth parameter decides which category value
     * is passed. getConstructors returns constructors in no fixed order, so the first candidate
     * that both yields a category and constructs without error wins.
     */
    public static class_304 createKeyBinding(String translationKey, int keyCode) {
        for (Constructor<?> rawConstructor : class_304.class.getConstructors()) {
            Class<?>[] parameterTypes = rawConstructor.getParameterTypes();
            // Any other shape, such as a three-parameter constructor or one with a different third
            // type, is skipped.
            if (parameterTypes.length != 4
                    || parameterTypes[0] != String.class
                    || parameterTypes[1] != class_3675.class_307.class
                    || parameterTypes[2] != int.class) {
                continue;
            }

            try {
                Object category = createMiscCategoryValue(parameterTypes[3]);
                // Null means no usable value exists for this category type, so this overload
                // cannot be called.
                if (category == null) {
                    continue;
                }

                rawConstructor.setAccessible(true);
                return (class_304) rawConstructor.newInstance(
                        translationKey,
                        class_3675.class_307.field_1668,
                        keyCode,
                        category);
            } catch (ReflectiveOperationException ignored) {
                // Try the next constructor overload.
            }
        }

        // Reached when no constructor matched or every candidate threw, so the caller never
        // receives a null binding.
        throw new IllegalStateException("Unable to create Vozdukhan key binding");
    }

    /**
     * Picks the category argument in three tiers. A String gets the fixed translation key. An enum
     * gets its constant named exactly MISC. Any other type, including an enum without MISC, falls
     * through to a scan of static fields. Returns null only when no compatible static field holds
     * a non-null value.
     */
    private static Object createMiscCategoryValue(Class<?> categoryType) {
        if (categoryType == String.class) {
            return "key.categories.misc";
        }

        if (categoryType.isEnum()) {
            for (Object constant : categoryType.getEnumConstants()) {
                if (constant instanceof Enum<?> enumConstant && "MISC".equals(enumConstant.name())) {
                    return constant;
                }
            }
        }

        Object fallback = null;
        // getDeclaredFields includes private fields, which is why setAccessible runs first. A
        // field whose name or toString contains misc in any letter case, for example a field named
        // MISC_KEYS, is returned at once.
        for (Field field : categoryType.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && categoryType.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value == null) {
                        continue;
                    }

                    // Only the first non-null value seen is kept, so the order of
                    // getDeclaredFields decides the fallback.
                    if (fallback == null) {
                        fallback = value;
                    }

                    String fieldName = field.getName().toLowerCase();
                    String valueName = value.toString().toLowerCase();
                    if (fieldName.contains("misc") || valueName.contains("misc")) {
                        return value;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Keep scanning constants exposed by the target Minecraft version.
                }
            }
        }

        // With no misc match, the first non-null static value of a compatible type is used rather
        // than giving up.
        if (fallback != null) {
            return fallback;
        }

        return null;
    }

    /**
     * Prefers addParticleClient, then the seven-parameter addParticle or method_8406, then the
     * nine-parameter addParticle with both boolean flags false. At most one method is invoked per
     * call. When no method was found, the call does nothing.
     */
    public static void addParticle(class_638 world,
                                   class_2394 particle,
                                   double x,
                                   double y,
                                   double z,
                                   double velocityX,
                                   double velocityY,
                                   double velocityZ) {
        // Must run before the null checks below. On the first call it fills the static handles,
        // and on later calls it returns at once.
        resolveParticleMethods(world);

        try {
            if (addParticleClientMethod != null) {
                addParticleClientMethod.invoke(world, particle, x, y, z, velocityX, velocityY, velocityZ);
                return;
            }

            if (addParticleSevenArgMethod != null) {
                addParticleSevenArgMethod.invoke(world, particle, x, y, z, velocityX, velocityY, velocityZ);
                return;
            }

            if (addParticleNineArgMethod != null) {
                addParticleNineArgMethod.invoke(
                        world,
                        particle,
                        false,
                        false,
                        x,
                        y,
                        z,
                        velocityX,
                        velocityY,
                        velocityZ);
            }
        } catch (ReflectiveOperationException ignored) {
            // A failed call is treated as unavailable particles rather than a crash.
        }
    }

    /**
     * Looks methods up on the runtime class of world rather than on class_638, so methods of a
     * subclass are found too. getMethod only sees public methods, including inherited ones.
     */
    private static void resolveParticleMethods(class_638 world) {
        if (particleMethodsResolved) {
            return;
        }

        Class<?> worldClass = world.getClass();
        addParticleClientMethod = findMethod(
                worldClass,
                "addParticleClient",
                class_2394.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class);
        addParticleSevenArgMethod = findMethod(
                worldClass,
                "addParticle",
                class_2394.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class);
        if (addParticleSevenArgMethod == null) {
            // In production the game has only intermediary names: World.addParticle is method_8406.
            addParticleSevenArgMethod = findMethod(worldClass, "method_8406",
                    class_2394.class, double.class, double.class, double.class, double.class, double.class, double.class);
        }
        // Looked up independently of the other two handles, but addParticle uses it only when both
        // of those are null.
        addParticleNineArgMethod = findMethod(
                worldClass,
                "addParticle",
                class_2394.class,
                boolean.class,
                boolean.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class,
                double.class);
        // Set even when all three lookups failed, which makes addParticle a silent no-op for every
        // later call.
        particleMethodsResolved = true;
    }

    /**
     * Returns the public method with exactly these parameter types, or null when getMethod throws
     * NoSuchMethodException. setAccessible lets invoke reach a public method declared on a
     * non-public class.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            Method method = type.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
