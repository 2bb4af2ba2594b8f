// Stand-in for LuaJava 1.1 (org.keplerproject.luajava), a JNI library no registry serves; backed by LuaJ.
package org.keplerproject.luajava;

/**
 * A Java function callable from Lua. While execute() runs, the stack holds the function itself
 * at index 1 and the call's arguments after it; execute() pushes its results and returns their count.
 */
public abstract class JavaFunction {
	protected LuaState L;

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;
}
