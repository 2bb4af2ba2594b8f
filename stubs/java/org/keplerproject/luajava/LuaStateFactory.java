// Stand-in for LuaJava 1.1 (org.keplerproject.luajava), a JNI library no registry serves; backed by LuaJ.
package org.keplerproject.luajava;

public final class LuaStateFactory {
	private LuaStateFactory() {
	}

	public static synchronized LuaState newLuaState() {
		return new LuaState();
	}
}
