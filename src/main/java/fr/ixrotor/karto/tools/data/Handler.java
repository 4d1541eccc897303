/*
 * Registers this package's parent with the JVM so that URLs whose scheme matches this package's
 * last segment resolve to this Handler. Each opened URL is then handed to a new DataConnection.
 * The JDK looks up <prefix>.<protocol>.Handler, so install must run before the first such URL is
 * built.
 */
package fr.ixrotor.karto.tools.data;

import fr.ixrotor.karto.tools.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler  extends URLStreamHandler { 
	
	static Log mLog = new Log("Handler");

	public static void install() {
		String pkg = Handler.class.getPackage().getName();
		String pkgName= pkg;
		// Drops the last segment, e.g. "fr.ixrotor.karto.tools.data" becomes "fr.ixrotor.karto.tools".
		pkg = pkg.substring(0,pkg.lastIndexOf('.'));		
		
		mLog.trace(Log.DEBUG,"install","pkg=\"" + pkg + "\"  pkgName=" + pkgName);
		final String USER_AGENT = "java.protocol.handler.pkgs";		
		String protocolHandlers = System.getProperty(USER_AGENT, "");
		mLog.trace(Log.DEBUG,"install","protocolHandlers=\"" + protocolHandlers + '"');
		// Entries are joined with "|", the separator the JDK reads, and the check avoids adding
		// the prefix twice on repeated calls.
		if (!protocolHandlers.contains(pkg)) {
			if (!protocolHandlers.isEmpty()) {
				protocolHandlers  += "|";
			}
			protocolHandlers += pkg ;
			mLog.trace(Log.DEBUG,"install","nouveau protocolHandlers=\"" + protocolHandlers + '"');
			System.setProperty(USER_AGENT, protocolHandlers);						
		}
	}

	
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		mLog.trace(Log.DEBUG,"openConnection","url=\"" + url + '"');		
	    // Each open returns a fresh connection, and no state is shared between connections.
	    return new DataConnection(url); 
	}	
}
