// Stand-in for LuaJava 1.1 (org.keplerproject.luajava), a JNI library no registry serves; backed by LuaJ.
package org.keplerproject.luajava;

public class LuaException extends Exception {
	public LuaException(String str) {
		super(str);
	}

	public LuaException(Exception e) {
		super(e.getCause() != null ? e.getCause() : e);
	}
}
