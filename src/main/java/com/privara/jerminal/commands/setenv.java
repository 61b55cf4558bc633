/*
 * Reads and writes the session's Props, which act as its environment variables, through one
 * evaluate method whose behaviour depends on the argument count. With no arguments it returns
 * every key as key=value lines in sorted order. With one argument it returns that key's value.
 * With two or more it stores the second argument under the first and returns the previous value.
 */
package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;

import java.util.Enumeration;
import java.util.Vector;

import kinetoscope.util.Pair;
import kinetoscope.util.Props;
import kinetoscope.util.StringTools;

public class setenv extends JerminalCommand {

	public setenv(JerminalSession jerminal) {
		super(jerminal);
		commandString = "setenv";
		helpString = 
"This command displays and sets the environment variables of a jerminal session.\n\n"+
"Synopsis:\n"+
"  setenv\n"+
"This displays all the environment variables (in case sensitive alpha-numeric order).\n\n"+
"  setenv [variable name]\n"+
"This displays the environment variable who's name is [variable name].\n\n"+
"  setenv [variable name] [value]\n"+
"This sets the environment variable [variable name] to the value [value]. The old value is "+
"returned by this call.\n\n";
	}
	
	public Object evaluate(Vector arguments) {
		Object retval = null;
		//Check for help
		if (help(arguments))
			return helpString+"\n";
		//Check for variables
		if (arguments.size() > 2) {
			// More than two arguments only produces this warning. Control then passes the else
			// branch and reaches the set step below, so setenv A B C still sets A to B.
			print("There are "+(arguments.size()-2)+" extra parameters given to the "+commandString+" command, they will be ignored");
		}
		else if (arguments.size() < 2) {
			if (arguments.size() == 0) {
				Props p = jerminal.getProps();
				Vector buffer = new Vector();
				for (Enumeration e = p.enumerateKeys(); e.hasMoreElements(); ) {
					String key = (String) e.nextElement();
					try {
						String value = p.getString(key);
						buffer.addElement(new Pair(key, value));
					}
					catch (Exception ex) {
						// A key whose value getString cannot supply is still listed. Appending its
						// null second element writes the text null, as in KEY=null.
						buffer.addElement(new Pair(key, null));
					}
				}
				buffer = StringTools.pairCaseSensitiveSort(buffer);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < buffer.size(); i ++) {
					Pair kv = (Pair) buffer.elementAt(i);
					sb.append(kv.first().toString());
					sb.append("=");
					sb.append(kv.second());
					sb.append("\n");
				}
				return sb.toString();
			}
			else {
				retval = jerminal.getProps().getProperty((String) arguments.elementAt(0));
				// If getProperty yields null, concatenation gives the text null followed by a
				// newline instead of failing.
				return retval+"\n";
			}
		}
		//Now there are at least 2 arguments, a variable name and a value; any extras are ignored
		try {
			Props p = jerminal.getProps();
			String key = (String)arguments.elementAt(0);
			// The old value is read only when the key already exists, so setting a new variable
			// returns null.
			if (p.hasProperty(key))
				retval = p.getProperty(key);
			p.setProperty(key, arguments.elementAt(1));
		}
		catch (Exception e) {
			// A failure is only reported. The result is whatever old value was read before the
			// failure.
			error("Exception in evaluate", e);
		}
		return retval;
	}
}
