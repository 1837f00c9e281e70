/*
 * Reflection helpers that create an object by class name, check whether a class can be loaded, and
 * map an int value back to the name of a static final int or long field. ConstantNameCache caches
 * those names per class.
 */
package com.ralverex.helpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectUtils {
    private static final ConstantNameCache constantNames = new ConstantNameCache();

    /**
     * Needs a public no-argument constructor; any failure prints the stack trace and returns null.
     * The cast is unchecked, so a wrong type only surfaces where the result is used.
     */
    public static <T> T instantiate(String className) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> ctor = cls.getConstructor();
            Object obj = ctor.newInstance();
            return (T) obj;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For a class declaring static final int STATE_READY = 2, getConstantName(cls, 2) returns
     * "STATE_READY"; values with no matching constant give an empty string.
     */
    public static String getConstantName(Class<?> cls, int value) {
        return constantNames.lookupName(cls, value);
    }

    /**
     * Covers only fields declared by this class itself, not inherited ones.
     */
    private static List<Field> getStaticFinalFields(Class<?> klass) {
        Field[] fields = klass.getDeclaredFields();
        List<Field> results = new ArrayList<>();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                results.add(field);
            }
        }
        return results;
    }

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;

        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static class ConstantNameCache {
        private final Map<Class<?>, Map<Integer, String>> nameCache = new HashMap<>();
        
        private void cacheConstants(Class<?> klass) {
            Map<Integer, String> nameMap = new HashMap<>();

            try {
                for (Field field: getStaticFinalFields(klass)) {
                    if (field.getType() == Integer.TYPE) {
                        field.setAccessible(true);
                        // When two constants share a value, the one put later replaces the earlier
                        // name.
                        nameMap.put(field.getInt(null), field.getName());
                    }
                    else if (field.getType() == Long.TYPE) {
                        field.setAccessible(true);
                        // Long values are cast to int, so a long constant is found through the low
                        // 32 bits of its value.
                        nameMap.put((int) field.getLong(null), field.getName());
                    }
                }
            } catch (@SuppressWarnings("unused") Exception e) {
                // Ignore - it just means we can't return the name or the constant.
            }
            
            // The map is stored even when empty, so each class is scanned only once.
            nameCache.put(klass, nameMap);
        }
        
        public String lookupName(Class<?> klass, int value) {
            if (!nameCache.containsKey(klass)) {
                cacheConstants(klass);
            }
            
            Map<Integer, String> nameMap = nameCache.get(klass);
            if (nameMap == null) {
                return "";
            }
            else {
                String name = nameMap.get(value);
                return (name != null) ? name : "";
            }
        }
    }
}
