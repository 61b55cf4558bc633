/*
 * Runs the static main(String[]) method of a class named by the first argument, after the session
 * maps any alias to a class name. The remaining arguments become the String array passed to main.
 * On success, or when no such method exists, the method returns a status message. Any exception is
 * reported through error(), and null is returned.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

public class main extends JerminalCommand {

	/**
	 * constructor main
	 */
	public main(JerminalSession jerminal) {
		super(jerminal);

		commandString = "main";
		helpString = 
			"This command invokes the public static void main(String[]) method for the given class.\n" 
			   + "\n"
			   + "Synopsis:\n" 
			   + "  main [class] (String arguments)\n"
			   + "The public static void main(String[]) static method is invoked on the class [class]. "
			   + "If any other operands are given, they are assumed to be Strings and will make up the "
			   + "String array that is passed into the main method as arguments."
			   + "\n\n";

	}

	/**
	 * method evaluate
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {

		String result = null;

		if (help(arguments)) {
			return helpString + "\n";
		}

		try {
			// get the methods of the class to invoke
			Class clazz = Class.forName(jerminal.getAliasedClass((String)arguments.elementAt(0)));
			Method[] methods = clazz.getMethods();
			// The size is one less than the argument count. For example, "main Foo a b" gives
			// arguments [Foo, a, b] and parameters {a, b}. An empty argument vector makes
			// elementAt(0) above throw, and the catch reports it.
			String[] parameters = new String[arguments.size() -1];
			for (int index = 0; index < parameters.length; index++) {
				parameters[index] = (String)arguments.elementAt(index + 1);
			}

			// find the main method
			Method main = null;
			// getMethods() returns only public methods, including inherited ones. The first
			// matching method is taken.
			for (int index = 0; index < methods.length; index++) {
				// Takes the public static method named main that takes one String[].
				if (methods[index].getName().equals("main") && Modifier.isStatic(methods[index].getModifiers())
					&& Arrays.equals(methods[index].getParameterTypes(), new Class[] { String[].class })) {
					main = methods[index];
					break;
				}
			}
			
			if (main == null) {
				return "Class " + arguments.elementAt(0) + " has no static main method";
			}
			
			// invoke the main method
			Object[] mainArgs = new Object[1];
			mainArgs[0] = parameters;
			// The receiver is null because the method is static. An exception thrown inside main
			// arrives wrapped in an InvocationTargetException and is reported by the catch below.
			main.invoke(null, mainArgs);
			return "Executed " + arguments.elementAt(0) + "'s static main method";
		}
		catch (Exception e) {
			error("Could not invoke the static main method", e);
		}

		return result;

	}

}
