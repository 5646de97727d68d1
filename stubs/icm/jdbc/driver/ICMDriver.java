/*
 * Stand-in for the ICM JDBC driver, which can't be had here. ConnectionManager only loads this
 * class by name; DriverManager then takes whichever registered driver accepts the URL.
 */
package icm.jdbc.driver;

/**
 * Registers nothing with DriverManager on load, unlike a JDBC driver, which registers itself.
 */
public class ICMDriver {
}
