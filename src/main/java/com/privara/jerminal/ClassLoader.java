package com.privara.jerminal;

/**
 * Defines classes straight from the bytes of .class files, so a class can be loaded again after
 * it has been recompiled.
 */
public class ClassLoader extends java.lang.ClassLoader {

    /**
     * A null name lets defineClass take the class name from the bytes themselves.
     */
    public Class loadClass(byte[] classData) {
	return defineClass(null, classData, 0, classData.length);
    }
}
