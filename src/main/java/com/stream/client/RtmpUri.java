/*
 * Holds the parts of an RTMP-style URL in immutable public fields. parse splits a string into
 * protocol, credentials, host, port, app, instance, path and query and passes them to the
 * constructor, which checks protocol and port and fills defaults for blank parts. getRelativeUrl
 * and toString rebuild text, omitting the default instance and path.
 */
package com.stream.client;

import java.io.Serializable;

public final class RtmpUri implements Serializable
{
	public final String protocol, username, password, host, app, instance, path, query;
	public final int port;

	/**
	 * Blank means null or whitespace only, e.g. host "  " becomes "localhost"; afterwards host,
	 * app, instance and path are never null.
	 */
	public RtmpUri(String protocol, String username, String password, String host, int port, String app, String instance, String path, String query)
	{
		if (protocol == null)
		{
			throw new IllegalArgumentException("Parameter 'protocol' is null");
		}
		if (port <= 0)
		{
			throw new IllegalArgumentException("Parameter 'port' is invalid: " + port);
		}
		
		this.protocol = protocol;
		this.username = username;
		this.password = password;
		this.host = host == null || host.trim().length() == 0 ? "localhost" : host;
		this.port = port;
		this.app = app == null || app.trim().length() == 0 ? "" : app;
		this.instance = instance == null || instance.trim().length() == 0 ? "_definst_" : instance;
		this.path = path == null || path.trim().length() == 0 ? "/" : path;
		this.query = query;
	}
	
	/**
	 * Create an URI info instance from an URI formatted string.
	 */
	public static RtmpUri parse(String url, int port)
	{
		// The port argument is a default that a port written in the URL replaces.
		RtmpUri out = null;
		
		String query = null;
		
		// take query string out (if present)
		int index = url.indexOf('?');
		// The query is split off first, so a '/' or ':' inside it is never taken as a separator.
		if (index >= 0)
		{
			query = url.substring(index + 1);
			url = url.substring(0, index);
		}
		
		try
		{
			String protocol, username, password, host, app, instance, path;
			
			username = password = host = app = instance = path = null;
			
			// With no ':' in url, substring throws and the catch below reports the format error.
			index = url.indexOf(':');
			protocol = url.substring(0, index);
			
			// skip protocol
			int startIndex = index + 1;
			
			// Only "//" introduces host and credentials; "rtmp:live" skips this, leaving host null
			// (later "localhost") and app "live".
			if (url.charAt(startIndex) == '/' && url.charAt(startIndex + 1) == '/')
			{
				index = url.indexOf('/', startIndex + 2);
				if (index < 0)
				{
					host = url.substring(startIndex + 2);
				}
				else
				{
					host = url.substring(startIndex + 2, index);
				}

				// skip "//" part
				startIndex += 2;
				
				// cut out the username/password part
				index = host.indexOf('@');
				if (index >= 0)
				{
					String credentials = host.substring(0, index);
					
					int colon = credentials.indexOf(':', 0);
					if (colon < 0)
					{
						username = credentials;
					}
					else
					{
						username = credentials.substring(0, colon);
						password = credentials.substring(colon + 1);
					}
					
					host = host.substring(index + 1);
					startIndex += index + 1;
				}
				// A bracketed IPv6 host is kept through ']', so its colons are not taken for the
				// port separator.
				if (host.charAt(0) == '[')
				{
					host = host.substring(0,host.indexOf(']') + 1);
				}
				else
				{
					index = host.lastIndexOf(':');
					if (index >= 0)
					{
						host = host.substring(0, index);
					}
				}
			
				startIndex += host.length();
			}
			
			// In that example the port is read as 1935 and startIndex moves to the '/' at 19;
			// non-digits throw into the catch.
			if (startIndex < url.length() && url.charAt(startIndex) == ':')
			{
				int portIndex = url.indexOf('/', startIndex + 1);
				if (portIndex < 0)
				{
					port = Integer.parseInt(url.substring(startIndex + 1));
					startIndex = url.length();
				}
				else
				{
					if (portIndex < 0)
					{
						port = Integer.parseInt(url.substring(startIndex + 1));
						startIndex = portIndex;
					}
					else
					{
						String portValue = url.substring(startIndex + 1, portIndex);
						port = Integer.parseInt(portValue);
						startIndex = portIndex;
					}
				}
			}
			
			String relativePath = url.substring(startIndex);
			
			if (relativePath.length() > 0 && relativePath.startsWith("/"))
			{
				// First segment is app, second instance, the rest path: "/live/inst/a/b" gives
				// live, inst and "/a/b". With two segments, as "/live/x", the second becomes path
				// "/x" and instance stays null, later "_definst_".
				int appIndex = relativePath.indexOf('/', 1);
				if (appIndex >= 0)
				{
					app = relativePath.substring(1, appIndex);
				
					int instanceIndex = relativePath.indexOf('/', appIndex + 1);
					if (instanceIndex >= 0)
					{
						instance = relativePath.substring(appIndex + 1, instanceIndex);
					
						path = relativePath.substring(instanceIndex);
					}
					else
					{
						path = relativePath.substring(appIndex);
					}
				}
				else
				{
					// only the application is present
					app = relativePath.substring(1);
				}
			}
			else
			{
				// no leading slash: the whole remainder is the application
				app = relativePath;
			}
			
			out = new RtmpUri(protocol, username, password, host, port, app, instance, path, query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			// Every exception above, including index errors on short strings, surfaces as this
			// IllegalArgumentException.
			throw new IllegalArgumentException("Parameter url has wrong format. Please use: 'protocol:[//host][:port]/app/[instance[/scope]][?parameters]' format");
		}
		
		return out;
	}
	
	/**
	 * Returns the relative URL that consists of application, instance,
	 * path and query portions.
	 * 
	 * @return Relative URL.
	 */
	public String getRelativeUrl()
	{
		StringBuffer buf = new StringBuffer(128);

		buf.append(app);
		// Defaults are omitted: app live, instance "_definst_", path "/a", query k=v gives
		// "live/a?k=v".
		if (instance != null && !"_definst_".equals(instance))
		{
			buf.append("/").append(instance);
		}
		if (path != null && !"/".equals(path))
		{
			buf.append(path);
		}
		if (query != null)
		{
			buf.append("?").append(query);
		}
		
		return buf.toString();
	}
	
	/**
	 * @return true, if url's are equal, false - otherwise
	 */
	@Override
	public boolean equals(Object target) 
	{
		boolean out = false;
		
		if (target != null)
		{
			if (target == this)
			{
				out = true;
			}
			else if (target instanceof RtmpUri)
			{
				RtmpUri other = (RtmpUri) target;
				// Every part but the query is compared ignoring case, so URLs differing only in
				// parameters are equal.
				out =   protocol.equalsIgnoreCase(other.protocol) && 
						host.equalsIgnoreCase(other.host) && 
						port == other.port && 
						app.equalsIgnoreCase(other.app) && 
						(instance == null ? other.instance == null : instance.equalsIgnoreCase(other.instance)) && 
						(path == null ? other.path == null : path.equalsIgnoreCase(other.path)) && 
						(username == null ? other.username == null : username.equalsIgnoreCase(other.username)) && 
						(password == null ? other.password == null : password.equalsIgnoreCase(other.password));
			}
		}
		
		return out;
	}
	
	@Override
	public int hashCode() {
		// Uses only protocol and port; the protocol is hashed ignoring case, as equals compares it.
		int h = 0;
		for (int i = 0; i < protocol.length(); i++)
		{
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(protocol.charAt(i)));
		}
		return h + port;
	}

	/**
	 * @return This URI as a string
	 */
	@Override
	public String toString() 
	{
		StringBuffer buf = new StringBuffer(128);

		buf.append(protocol).append(":").append("//");
		
		// Credentials appear only when both are set; a lone username is dropped.
		if (username != null && password != null)
		{
			buf.append(username).append(':').append(password).append('@');
		}
		if (host != null)
		{
			buf.append(host); 
		}
		if (port > 0)
		{
			buf.append(":").append(port);
		}
		buf.append("/").append(app);
		if (instance != null && !"_definst_".equals(instance))
		{
			buf.append("/").append(instance);
		}
		if (path != null && !"/".equals(path))
		{
			buf.append(path);
		}
		if (query != null)
		{
			buf.append("?").append(query);
		}
		
		return buf.toString();
	}
}
