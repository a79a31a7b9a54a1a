/*
 * Holds the editor's shared, changeable settings as static fields (colour channels, alpha, zoom,
 * undo, blur, text, folder and save options) plus a table of ten filter display names.
 */
import javax.microedition.lcdui.Font;

public final class FilterConfig
{
	
	public static int red=0;
	public static int green=0;
	public static int blue=0;
	
	/**
	 * Starts at 255, the top of the 0 to 255 byte range.
	 */
	public static int alpha=255;
	public static int zoomWindowSize=-1991;
	public static int zoomTransparency=85;
	/**
	 * Integer division makes this 5, not 5.12.
	 */
	public static int undoCount=256/50;
	public static int pixelShift=0;
	
	public static int blurRadius=0;
	public static int sharpness=0;
	public static int cursorColor=0;
	
	public static String folderPath="/";
	public static String text="";
	public static boolean showSavePreview=true;
	public static Font textFont;
	
	public static boolean showDownload=true;
	
	public static String[] filterNames=
	{
		"Tintless",
		"Negative",
		"\u00c2m u",
		"Bright",
		"Sephia",
		"M\u0103\u0301t \u0111o\u0309",
		"Kaca es",
		"\u0110en tr\u0103\u0301ng",
		"Tranh",
		"Phim hoa\u0323t hi\u0300nh",
	};
	
}
