/*
 * Declares an empty class with no fields or methods.
 */
package com.syroria.drm.license;

public class LicenseCheck
{
}
