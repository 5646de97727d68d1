/*
 * Opens a JDBC connection by one of several routes. A non-empty connectionString takes priority;
 * otherwise connectionType chooses a JNDI lookup, a direct driver using dc, or a pool driver. Any
 * exception is printed and null is returned, and an unrecognised type also returns null, so
 * callers must check the result.
 */
package com.syroria.drm.manager;

import com.syroria.drm.repository.DirectConnectionElement;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class ConnectionManager
{
    public static Connection getConnection(String connectionType, String dataSource, String connectionString, DirectConnectionElement dc)
    {
    	Connection con = null;

        try {

			// This route loads a fixed driver class and then passes the string straight to
			// DriverManager.
			if (connectionString != null && !connectionString.equals(""))
			{
				Class.forName("icm.jdbc.driver.ICMDriver");

				con = DriverManager.getConnection(connectionString);
			}
			else
			{
				Context envContext = null;

                // "lookup" resolves dataSource under java:comp/env, so "jdbc/app" becomes
                // java:comp/env/jdbc/app; "nonlookup" resolves it from the initial context root.
                if (connectionType.equalsIgnoreCase("lookup")
                                   || connectionType.equalsIgnoreCase("nonlookup")) {
                    if (connectionType.equalsIgnoreCase("lookup")) {
                       envContext = (Context) (new InitialContext())
                                                     .lookup("java:comp/env");
                    }else envContext = new InitialContext();

                    DataSource ds = (DataSource) envContext.lookup(dataSource);
                    con= ds.getConnection();

                } else if (connectionType.equalsIgnoreCase("direct")) {
                    // Only this branch reads dc, so dc may be null for the other connection types.
                    String className = dc.getDriver();
                    String url = dc.getDbUrl();
                    String userName = dc.getUserId();
                    String password = dc.getPassword();
					String dbVendor = dc.getDbVendor();

                    Class.forName(className);

					// For the "domino" vendor, dataSource replaces dc's URL, while the user name
					// and password still come from dc.
					if (dbVendor != null && dbVendor.equalsIgnoreCase("domino"))
					{
						url = dataSource;
					}

                    con = DriverManager.getConnection(url, userName, password);
                } else if (connectionType.equalsIgnoreCase("wls5.1")) {
                    //for weblogic 5.1
                    Class.forName("weblogic.jdbc.pool.Driver").newInstance();
                    con = DriverManager.getConnection("jdbc:weblogic:pool:" + dataSource);
                } else if (connectionType.equalsIgnoreCase("jeus4.2")) {
                    //for jeus4.2
                    Driver driver = (Driver) Class.forName("jeus.jdbc.pool.Driver").newInstance();
                    // The pool name is appended to the URL prefix, and no connection properties
                    // are passed.
                    con = driver.connect("jdbc:jeus:pool:" + dataSource, null);
                }

			}
        } catch(Exception e){
            e.printStackTrace();
        }

        return con;
    }
}
