// Stand-in for LuaJava 1.1 (org.keplerproject.luajava), a JNI library no registry serves. It keeps
// LuaJava's stack API and hands the work on to LuaJ 3.0.1 (Lua 5.2), with the Lua 5.1 names the
// scripts expect (package.loaders, unpack, loadstring, ...).
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {
	/** Pseudo-index of the globals table. */
	public static final int LUA_GLOBALSINDEX = -10002;

	private static final int LUA_ERRRUN = 2;
	private static final int LUA_ERRSYNTAX = 3;

	private final Globals globals = new Globals();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	/** Start of the current frame: 0, or where a running JavaFunction's frame begins. */
	private int base = 0;

	/** luajava loads classes with the app's class loader (LuaJ's own uses the system one). */
	public static class AppLuajavaLib extends LuajavaLib {
		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, LuaState.class.getClassLoader());
		}
	}

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
		globals.load(new PackageLib());
		LuaValue pkg = globals.get("package");
		pkg.set("loaders", pkg.get("searchers"));
		// as LuaJava, the luajava table is there from the start
		globals.load(new AppLuajavaLib());
	}

	public void openBase() {
		globals.load(new JseBaseLib());
		globals.set("loadstring", globals.get("load"));
	}

	public void openLibs() {
		openBase();
		// Unlike luaL_openlibs of Lua 5.1, this adds bit32, which 5.1 lacks, and opens no debug
		// library.
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
		globals.load("unpack = table.unpack\n"
				+ "table.getn = function(t) return #t end\n"
				+ "math.mod = math.fmod\n"
				+ "string.gfind = string.gmatch\n", "=openLibs").call();
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void getField(int idx, String k) {
		push(value(idx).get(k));
	}

	public void setField(int idx, String k) {
		LuaValue t = value(idx);
		t.set(k, pop());
	}

	public void rawSetI(int idx, int n) {
		LuaValue t = value(idx);
		t.rawset(n, pop());
	}

	public int objLen(int idx) {
		LuaValue v = value(idx);
		return v.type() == LuaValue.TSTRING || v.type() == LuaValue.TTABLE ? v.rawlen() : 0;
	}

	public void pop(int n) {
		for (int i = 0; i < n; i++) {
			pop();
		}
	}

	public void pushString(String str) {
		push(str == null ? LuaValue.NIL : LuaValue.valueOf(str));
	}

	public void pushJavaFunction(final JavaFunction func) throws LuaException {
		push(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int oldBase = base;
				base = stack.size();
				try {
					push(this);
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int n = func.execute();
					LuaValue[] ret = new LuaValue[n];
					for (int i = 0; i < n; i++) {
						ret[i] = stack.get(stack.size() - n + i);
					}
					return LuaValue.varargsOf(ret);
				} catch (LuaException e) {
					throw new LuaError(e.getMessage());
				} finally {
					while (stack.size() > base) {
						pop();
					}
					base = oldBase;
				}
			}
		});
	}

	/** String or number as text, else null (as lua_tostring). */
	public String toString(int idx) {
		LuaValue v = value(idx);
		return v.isstring() ? v.tojstring() : null;
	}

	/** Compiles buf and pushes the chunk; on a syntax error pushes the message instead. */
	public int LloadBuffer(byte[] buf, String name) {
		try {
			push(globals.load(new ByteArrayInputStream(buf), name, "bt", globals));
			return 0;
		} catch (LuaError e) {
			push(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRSYNTAX;
		}
	}

	/** Loads and runs str in protected mode, leaving its results, or the error message, on the stack. */
	public int LdoString(String str) {
		int res = LloadBuffer(str.getBytes(), "LdoString");
		if (res != 0) {
			return res;
		}
		LuaValue chunk = pop();
		try {
			Varargs r = chunk.invoke();
			for (int i = 1; i <= r.narg(); i++) {
				push(r.arg(i));
			}
			return 0;
		} catch (LuaError e) {
			push(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRRUN;
		}
	}

	/**
	 * Calls the function below the nArgs arguments on top and leaves nResults results (all when
	 * negative). Unprotected: a Lua error is thrown as LuaError, a RuntimeException.
	 */
	public void call(int nArgs, int nResults) {
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = nArgs - 1; i >= 0; i--) {
			args[i] = pop();
		}
		LuaValue fn = pop();
		Varargs r = fn.invoke(LuaValue.varargsOf(args));
		int n = nResults < 0 ? r.narg() : nResults;
		for (int i = 1; i <= n; i++) {
			push(r.arg(i));
		}
	}

	/** Closes the state; LuaJ holds no native memory, so this only empties the stack. */
	public void close() {
		stack.clear();
	}

	public LuaObject getLuaObject(String globalName) {
		return new LuaObject(globals.get(globalName));
	}

	private void push(LuaValue v) {
		stack.add(v);
	}

	private LuaValue pop() {
		// Popping past the frame gives nil here; in Lua's C API, popping more than the stack holds
		// is a misuse with no defined result.
		return stack.size() > base ? stack.remove(stack.size() - 1) : LuaValue.NIL;
	}

	private LuaValue value(int idx) {
		if (idx == LUA_GLOBALSINDEX) {
			return globals;
		}
		int i = idx > 0 ? base + idx - 1 : stack.size() + idx;
		return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}
}
