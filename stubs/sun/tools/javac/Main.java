/*
 * Replacement written for this project: the old JDK compiler entry point sun.tools.javac.Main is
 * gone from current JDKs, so this stand-in keeps the two members Jerminal calls and hands the
 * work on to the JDK's own compiler.
 */
package sun.tools.javac;

import java.io.OutputStream;

import javax.tools.ToolProvider;

public class Main {

	OutputStream out;

	/**
	 * @param out where the compiler's messages go
	 * @param program the name the caller knows the compiler by
	 */
	public Main(OutputStream out, String program) {
		this.out = out;
	}

	/**
	 * Compiles with the given javac arguments; true when it compiled.
	 */
	public boolean compile(String[] args) {
		return ToolProvider.getSystemJavaCompiler().run(null, out, out, args) == 0;
	}
}
