/*
 * String codes that key the report protocol fields. Codes 00–20 cover report and data settings,
 * 50–66 viewer options, and 90–101 document and DRM settings. Every value in the interface is
 * distinct.
 */
package com.syroria.drm.global;

/**
 * Classes that implement this interface can use the constants without qualifying them.
 */
public interface ProtocolConstants {

    public static final String REPORTFILENAME  = "00";
    public static final String REPORTTITLE     = "01";
    public static final String REPORTCOMMENT   = "02";
    public static final String FILEURL         = "10";
    public static final String SERVLETROOTURL  = "11";
    public static final String SERVLETURL1     = "12";
    public static final String SERVLETURL2     = "13";
    public static final String JRFFILEDIR      = "14";
    public static final String DATASOURCE      = "15";
    public static final String UTFDATA         = "16";
    public static final String ISUNICODE       = "17";
    public static final String ISDEFLATER      = "18";
    public static final String ROWDIM          = "19";
    public static final String COLDIM          = "20";
    public static final String EXECTYPE        = "50";
    public static final String SCALE           = "51";
    public static final String PROGRESS        = "52";
    public static final String TOOLBAR         = "53";
    public static final String MARGIN          = "54";
    public static final String POPUPMENU       = "55";
    public static final String PARAMS          = "56";
    public static final String IMAGECACHE      = "57";
    public static final String FONTELEMENT     = "58";
    public static final String INVISIBLETOOLBAR = "59";
    public static final String COPYFONTS        = "60";
    public static final String BACKGROUND       = "61";
    public static final String BACKGROUNDTOOLBAR  = "62";
    public static final String EXPORTDS           = "63";
    public static final String EXPORTFILENAME     = "64";
    public static final String INVISIBLEEXPORTTYPES  = "65";
    public static final String INITPAGE           = "66";

    /**
     * Document-level entries used along the DRM path.
     */
    public static final String ISDRM              = "90";
    public static final String DOCNUMBER          = "91";
    public static final String DOCNAME            = "92";
    public static final String PAGENAMES          = "93";

	/**
	 * Codes from here on are not in numeric order, and "100" and "101" have three digits, so not
	 * every code is two characters long.
	 */
	public static final String PRINTEROPTION   = "99";
	public static final String VERSIONFILEURL   = "95";
	public static final String EXECUTESP   = "100";

	public static final String COPYPROTECTTYPE   = "101";
	public static final String DATAFILENAME   = "94";
	public static final String DLLNAME   = "96";
	public static final String GENBARCODETYPE   = "97";
	public static final String PAGETYPE   = "98";
}
