package com.nortetia.devsupport.tools;

/**
 * Checks type relations by walking Class hierarchies. Object arguments must be non-null, because
 * their getClass() is used.
 */
public class ToolsClass {

    /**
     * check if object can be instance of class
     */
    public static boolean instanceOf(Class clazz, Object object) {

        return instanceOf(clazz, object.getClass());
    }

    public static boolean instanceOf(Object object0, Object object1) {

        return instanceOf(object0.getClass(), object1.getClass());
    }

    public static boolean instanceOf(Object object, Class clazz) {

        return instanceOf(object.getClass(), clazz);
    }

    /**
     * clazz0 is the actual type and clazz1 the target. True when clazz0 is or extends clazz1, or
     * implements it, or when both are arrays whose component types relate that way.
     */
    public static boolean instanceOf(Class clazz0, Class clazz1) {

        return instanceOfClass(clazz0, clazz1) || instanceOfInterface(clazz0, clazz1)
                || clazz0.getComponentType() != null && (instanceOfClass(clazz0.getComponentType(), clazz1.getComponentType()))
                || clazz0.getComponentType() != null && (instanceOfInterface(clazz0.getComponentType(), clazz1.getComponentType()));
    }

    /**
     * check if object can be instance of class
     */
    public static boolean instanceOfClass(Class clazz0, Object object) {

        return instanceOfClass(clazz0, object.getClass());
    }

    public static boolean instanceOfClass(Object object0, Object object1) {

        return instanceOfClass(object0.getClass(), object1.getClass());
    }

    public static boolean instanceOfClass(Object object, Class clazz) {

        return instanceOfClass(object.getClass(), clazz);
    }

    /**
     * check if object can be instance of class
     *
     * @param clazz0 - real object class
     * @param clazz1 - class2 type
     */
    public static boolean instanceOfClass(Class clazz0, Class clazz1) {

        // Same Class object means the same type.
        if (clazz0 == clazz1) {
            return true;
        }

        // Walks only superclasses; interfaces are handled by instanceOfInterface. An interface or
        // primitive clazz0 has no superclass, so only equality can match.
        Class parent = clazz0.getSuperclass();
        while (parent != null) {
            if (parent == clazz1) {

                return true;
            }
            parent = parent.getSuperclass();
        }
        return false;
    }

    /**
     * check if object can be instance of interface
     */
    public static boolean instanceOfInterface(Class interfaceClazz, Object object) {

        return instanceOfInterface(interfaceClazz, object.getClass());
    }

    public static boolean instanceOfInterface(Object object, Class interfaceClazz) {

        return instanceOfInterface(object.getClass(), interfaceClazz);
    }

    public static boolean instanceOfInterface(Object object0, Object object1) {

        return instanceOfInterface(object0.getClass(), object1.getClass());
    }

    /**
     * check if object can be instance of interface
     *
     * @param clazz      - real object class
     * @param interface1 - interface type
     */
    public static boolean instanceOfInterface(Class clazz, Class interface1) {

        // getInterfaces lists only directly declared interfaces. Superinterfaces are reached by
        // recursing through instanceOf, and inherited ones through the superclass check below.
        Class[] interfaces = clazz.getInterfaces();
        for (Class interface0 : interfaces) {

            if (interface0.equals(interface1))
                return true;

            // Recursion covers an interface that extends interface1.
            if (instanceOf(interface0, interface1))
                return true;
        }

        // Interfaces declared on any ancestor class count as well.
        return clazz.getSuperclass() != null && instanceOfInterface(clazz.getSuperclass(), interface1);
    }

}
