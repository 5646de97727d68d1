/*
 * Stand-in for the BCQRE EPS client (TYPE3); the same as the EPSJava4 stand-in.
 */
package cqBean;

public class EPSJava5 extends EPSJava4 {
}
