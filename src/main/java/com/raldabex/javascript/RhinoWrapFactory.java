/*
 * Controls how Java objects are exposed to Rhino scripts, using the ClassShutter from
 * ShutterProvider to decide which class names scripts may see. One shared factory comes from the
 * synchronized getInstance. wrapAsJavaObject removes Packages from the scope and returns null for
 * hidden classes, and for non-public members under a security manager. It wraps instances of
 * hidden classes as their nearest visible superclass through RhinoJavaObject, which also hides
 * getClass and exec.
 */
package com.raldabex.javascript;

import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import unnamed.ShutterProvider;

public final class RhinoWrapFactory extends WrapFactory {
    public static RhinoWrapFactory instance = null;

    public static class RhinoJavaObject extends NativeJavaObject {
        public RhinoJavaObject(Scriptable scriptable, Object obj, Class staticType) {
            super(scriptable, null,staticType);
            this.javaObject = obj;
        }
        public Object get(String name, Scriptable start) {
            // Reports these two property names as absent; every other name uses normal lookup.
            if (name.equals("getClass") || name.equals("exec"))
                return Scriptable.NOT_FOUND;
            return super.get(name, start);
        }
    }
    public static synchronized WrapFactory getInstance() {
        if (instance == null) {
            instance = new RhinoWrapFactory();
        }
        return instance;
    }

    @Override
    public Scriptable wrapAsJavaObject(Context ctx, Scriptable scope, Object javaObject, Class staticType) {
        // Runs on every wrap, deleting the Packages property from the given scope.
        if (scope != null) {
            scope.delete("Packages");
        }
        String className;
        SecurityManager security = System.getSecurityManager();
        ClassShutter shutter = ShutterProvider.getShutter();
        if (javaObject instanceof ClassLoader && security != null) {
            // With a security manager, wrapping a ClassLoader requires the getClassLoader
            // permission, else SecurityException; without one it goes through the shutter below.
            security.checkPermission(new RuntimePermission("getClassLoader"));
            return super.wrapAsJavaObject(ctx, scope, javaObject, staticType);
        }
        if (javaObject instanceof Class) {
            className = ((Class)javaObject).getName();
        } else if (javaObject instanceof Member) {
            Member member = (Member)javaObject;
            // Without a security manager, non-public members are not filtered here, and only their
            // declaring class is checked.
            if (security != null && !Modifier.isPublic(member.getModifiers()))
                return null;
            className = member.getDeclaringClass().getName();
        } else {
            className = null;
        }

        if (className != null) {
            if (!shutter.visibleToScripts(className))
                return null;
        } else {
            Class<?> cl = javaObject.getClass();
            if (!shutter.visibleToScripts(cl.getName())) {
                // Fall back to the nearest superclass scripts may see
                if (staticType == null || !staticType.isInterface()) {
                    do {
                        cl = cl.getSuperclass();
                    } while(!shutter.visibleToScripts(cl.getName()));
                    staticType = cl;
                }
                return new RhinoJavaObject(scope, javaObject, staticType);
            }
        }
        // Visible classes and members get Rhino's default wrapping, without the getClass and exec
        // hiding.
        return super.wrapAsJavaObject(ctx, scope, javaObject, staticType);
    }
}
