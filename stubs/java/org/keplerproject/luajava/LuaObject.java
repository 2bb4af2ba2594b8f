// Stand-in for LuaJava 1.1 (org.keplerproject.luajava), a JNI library no registry serves; backed by LuaJ.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

/** A Lua value held for Java, here the value of a global when it was looked up. */
public class LuaObject {
	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value;
	}

	/** The value as text when it is a string or a number, else null (as lua_tostring). */
	public String getString() {
		return value.isstring() ? value.tojstring() : null;
	}
}
