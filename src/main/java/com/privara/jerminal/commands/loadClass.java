package com.privara.jerminal.commands;

import com.privara.jerminal.JerminalSession;
import com.privara.jerminal.UnauthorizedAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Reads a .class file and defines it through a fresh com.privara.jerminal.ClassLoader on every
 * call, so each run yields a class distinct from any earlier load of the same name.
 */
public class loadClass extends UnixFileCommand {

	/**
	 * constructor loadClass
	 */
	public loadClass(JerminalSession jerminal) throws UnauthorizedAccessException {
		super(jerminal);

		commandString = "loadClass";
		helpString = 
		   "This command is similar to the 'instantiate' command. But instead of using the default ClassLoader to load the Class, the loadClass command uses its own ClassLoader and reloads the class data. "
		 + "\n\n"
		 + "Synopsis: \n"
		 + "  loadClass [pathname] (constructor param1 type)... (constructor param1 value)...\n"
		 + "The [pathname] is the path name of the .class file of the Class to load. This class is loaded and the constructor that mathces the (constructor param1 type) types is loaded. "
		 + "There can be as many types as needed to describe the constructor. "
		 + "The command returns the new instance of the Object instantiated from the class data loaded from the [pathname]. "
		 + "The (constructor param1 value) values are used as arguments for the constructor. "
		 + "The number of types must equal the number of values. "
		 + "\n\n"
		 ;
		 
		

	}


	/**
	 * method evaluate
	 * @see com.privara.jerminal.commands.JerminalCommand#evaluate(java.util.Vector)
	 */
	public Object evaluate(Vector arguments) {

		Object result = null;
		
		if (help(arguments)) {
			return helpString + "\n";
		}

		try 
			{
			// The first argument is the path of the .class file; the rest split into types then
			// values, so "loadClass X.class String abc" gives one String parameter.
			File f = resolve((String)arguments.elementAt(0));
		
			if (f.exists()) {
				// read the class data
				InputStream is = null;
				byte[] classData = null;
				try {
					is = new FileInputStream(f);
					classData = new byte[(int)f.length()];
					// A single read call fills the buffer only as far as the stream returns bytes
					// in one pass; the array is sized from the file length at that moment.
					is.read(classData);
				}
				catch (Exception e) {
					error("Error reading class data", e);
				}
				try {
					// Runs even when the read failed; if the stream was never opened, is is null
					// and the resulting exception is swallowed here.
					is.close();
				}
				catch (Exception e) {
				}
				
				// load the Class
				com.privara.jerminal.ClassLoader cLoader = new com.privara.jerminal.ClassLoader();
				Class clazz = cLoader.loadClass(classData);
			
				// creat the Constructor Class array and Object argument array
				int constructorParamLength = (arguments.size() -1)/2;
				Class[] paramClasses = new Class[constructorParamLength];
				Object[] paramObjects = new Object[constructorParamLength];
								
				// get the Constructor arg types
				for (int index = 0; index < constructorParamLength; index++) {
					String paramClass = (String)arguments.elementAt(index + 1);
					// Types go through the session's alias table before Class.forName, so short
					// names can stand in for full class names.
					paramClasses[index] = Class.forName(jerminal.getAliasedClass(paramClass));
					// Values are passed as given, so each must already be an instance of its
					// matching type.
					paramObjects[index] = arguments.elementAt(constructorParamLength + index + 1);
				}
				
				// find the correct Constructor
				Constructor constructor = clazz.getConstructor(paramClasses);
			
				// instantiate the object
				result = constructor.newInstance(paramObjects);
				print("Class loaded");
	
			}
			else {
				error("Could not find the class definition for " + arguments.elementAt(0), null);
			}

		}
		catch (Exception e) {
			error("Error in evaluate", e);
		}
		
		return result;
	}

}
