import javax.microedition.lcdui.Font;

public final class FilterConfig
{
	
	public static int originX=0;
	public static int originY=0;
	public static int selectedIndex=0;
	
	public static int maxChannel=255;
	public static int channelOffset=-1991;
	public static int threshold=85;
	public static int stepSize=256/50;
	public static int pixelShift=0;
	
	public static int blurRadius=0;
	public static int sharpness=0;
	public static int edgeSize=0;
	
	public static String pathSeparator="/";
	public static String currentPath="";
	public static boolean isFirstRun=true;
	public static Font defaultFont;
	
	public static boolean isEnabled=true;
	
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
