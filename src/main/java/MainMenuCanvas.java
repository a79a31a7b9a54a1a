import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// Lớp menu chính của ứng dụng với hiệu ứng gradient và animation.
public final class MainMenuCanvas extends Canvas implements CommandListener
{

  public Form setupForm;//form thiết lập
  public Command continueCommand;//nút lệnh tiếp tục
  public TextField widthField; //khung nhập chiều rộng
  public TextField heightField; //khung nhập chiều cao
  private int screenWidth=0;
  private int screenHeight=0;
  private int lineHeight=0;
  private Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); //font nhỏ
  private Font titleFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);//font tiêu đề
  private Font selectedFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);//font mục được chọn
  private Font defaultFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);//font mặc định
  public String[] menuItems={"Ti\u00ea\u0301p tu\u0323c",
  "M\u01a1\u0309","Tr\u01a1\u0323 giu\u0301p",
  "Gi\u01a1\u0301i","Thoa\u0301t"};//mục menu
  public int selectedIndex=0;//mục đang được chọn
  private Random random;//đối tượng sinh số ngẫu nhiên
  private int redStart;//ban đầu vùng gradient đỏ
  private int redEnd;//kết thúc vùng gradient đỏ
  private int greenStart;//ban đầu vùng gradient xanh lá
  private int greenEnd;//kết thúc vùng gradient xanh lá
  private int blueStart;//ban đầu vùng gradient xanh dương
  private int blueEnd;//kết thúc vùng gradient xanh dương
  private int menuHeight;
  private int titleOffset=-2;//độ lệch tiêu đề cho animation
  private int titleStep=1;//bước tăng/giảm của tiêu đề
  private int animationFrame=0;//số khung của animation
  private boolean needsInit=true;//cần khởi tạo màu gradient
  private boolean isAnimating =false;//có đang chạy animation
  
  public final void paint(Graphics g)
  {
    this.setFullScreenMode(true);
  	g.setFont(defaultFont);
  	screenWidth=this.getWidth();
  	screenHeight=this.getHeight();
  	lineHeight=smallFont.getHeight();
  	menuHeight=menuItems.length*lineHeight+6;
  	random=new Random();
  	//Tạo màu gradient ngẫu nhiên
  	if(this.needsInit)
  	{
  		// The unsigned shift clears the sign bit, so the remainder is never negative and each
  		// channel lands in 0..155.
  		redStart=(random.nextInt()>>>1)%156; greenStart=(random.nextInt()>>>1)%156;
  		blueStart=(random.nextInt()>>>1)%156; redEnd=(random.nextInt()>>>1)%156;
  		greenEnd=(random.nextInt()>>>1)%156; blueEnd=(random.nextInt()>>>1)%156;
  		needsInit=false;
  	}
  	// Only 796..799 trigger the wobble, a chance of 4 in 800 per frame; a new trigger also
  	// restarts a running wobble.
  	if(((random.nextInt()>>>1)%800)>795){isAnimating=true;animationFrame=0;}
  	//Hiệu ứng tiêu đề
  	if(isAnimating)
  	{
  		animationFrame++;
  		if(titleOffset<3 && titleOffset>-3) titleOffset+=titleStep;
    	// Bouncing at 3 and -3 keeps the offset within -2..2. For example, from 2 it steps to 3,
    	// reverses, and lands back on 2.
    	if(3<=titleOffset || titleOffset<=-3){titleStep=-titleStep; titleOffset+=titleStep;}
    	try{Thread.sleep(100);}catch(InterruptedException interruptedException){}
    	// animationFrame counts 1..10, so one wobble lasts ten frames, each delayed 100 ms by the
    	// sleep above.
    	if(animationFrame>9) isAnimating=false;
  	}
  	/*Vẽ gradient*/
  	if(blueStart>redStart)
  		fillVerticalGradient(g, redStart,redEnd, greenStart,greenEnd, blueStart,blueEnd, 0,0, screenWidth,screenHeight);
	else
  		fillHorizontalGradient(g,redStart,redEnd, greenStart,greenEnd,blueStart,blueEnd,0,0,screenWidth,screenHeight);
  	//Vẽ mục menu
  	g.setColor(255,255,255);
  	for(int i=0;i<menuItems.length;i++)
  	{
  		// The selected item is skipped here and drawn last, on top of its translucent highlight.
  		if(i!=this.selectedIndex)
  			g.drawString(menuItems[i],screenWidth/2,-menuHeight-(screenHeight/10)+screenHeight+i*lineHeight,Graphics.HCENTER|Graphics.TOP);
  	}
	g.setFont(this.titleFont);
	//Vẽ tiêu đề
	g.setColor(0x000000);
	// Each title row is drawn black and green; titleOffset moves the upper green copy sideways and
	// the lower black copy vertically.
	g.drawString("ArtStudio.example",screenWidth/2,screenHeight/10-1,Graphics.HCENTER|Graphics.TOP);
	g.drawString("ArtStudio.example",screenWidth/2-1,screenHeight/5+titleOffset,Graphics.HCENTER|Graphics.TOP);
	g.setColor(20,225,25);//Màu xanh tiêu đề
	g.drawString("ArtStudio.example",screenWidth/2+titleOffset,screenHeight/10,Graphics.HCENTER|Graphics.TOP);
	g.drawString("ArtStudio.example",screenWidth/2,screenHeight/5,Graphics.HCENTER|Graphics.TOP);
	g.setColor(0,85,150);//Màu xanh mục được chọn
	g.setFont(selectedFont);
	int selectedWidth=selectedFont.stringWidth(menuItems[this.selectedIndex]);
	//Vẽ mục được chọn!
	fillTranslucentRect(g,120,20,255,25,screenWidth/2-selectedWidth/2-2,screenHeight-menuHeight-(screenHeight/10)+this.selectedIndex*lineHeight,selectedWidth+2,lineHeight+1);
	g.drawString(menuItems[this.selectedIndex],screenWidth/2,screenHeight-menuHeight-(screenHeight/10)+this.selectedIndex*lineHeight,Graphics.HCENTER|Graphics.TOP);
	// Asking for another repaint from inside paint keeps frames coming, which drives both the
	// wobble and its random trigger.
	this.repaint();
  }
  
  public final void keyPressed(int k)
  {
  	//-1, -2, -5: mã phím lên, xuống, chọn của máy
  	if(k==-1 && this.selectedIndex>0)this.selectedIndex--;
  	if(k==-2 && this.selectedIndex<(this.menuItems.length-1)) this.selectedIndex++;
  	if(k==-5 || k==Canvas.KEY_NUM5) this.onMenuSelected(this.selectedIndex);
  	if(k==Canvas.KEY_NUM2 && this.selectedIndex>0) this.selectedIndex--;
  	if(k==Canvas.KEY_NUM8 && this.selectedIndex<(this.menuItems.length-1)) this.selectedIndex++;
  }
 
  //Tạo form thiết lập của trình soạn thảo
  public final void showSetupForm()
  {
  	setFullScreenMode(true);
	this.setupForm=new Form("Your phone");
	// Fields take at most 3 digits, so sizes up to 999; they start at the canvas size.
	this.widthField=new TextField("Chi\u00ea\u0300u r\u00f4\u0323ng ma\u0300n hi\u0300nh (pixel)",
	String.valueOf(this.getWidth()),3,TextField.NUMERIC);
	this.heightField=new TextField("Chi\u00ea\u0300u da\u0300i ma\u0300n hi\u0300nh (pixel)",
	String.valueOf(this.getHeight()),3,TextField.NUMERIC);
	this.setupForm.append(this.widthField);
	this.setupForm.append(this.heightField);
	this.continueCommand=new Command("Ti\u00ea\u0301p tu\u0323c",
	Command.SCREEN,1);
	this.setupForm.addCommand(continueCommand);
	this.setupForm.setCommandListener(this);
	PPM.dsp.setCurrent(this.setupForm);
  }
  
  private void onMenuSelected(int index)//chọn mục menu
  {
  	// Every choice resets the highlight to the first item; only items 0 and 4 do anything more.
  	if(index==0)
  	{
  		this.selectedIndex=0;
  		this.showSetupForm();
  	}
  	if(index==1)
  	{
  		this.selectedIndex=0;
  	}
  	if(index==2)
  	{
  		this.selectedIndex=0;
  	}
  	if(index==3)
  	{
  		this.selectedIndex=0;
  	}
  	if(index==4)
  	{
  		this.selectedIndex=0;
  		PPM.midlet.destroyApp(true);
  	}
  }
  //Tạo hiệu ứng gradient dọc
  private static void fillVerticalGradient(Graphics g,
  int sr, int er, int sg, int eg, int sb, int eb,int x, int y, int width, int height) 
  {
  	//Kênh màu đỏ, xanh lá, xanh dương
    int r=x + width; 	int b=y + height;
    for (int i=y; i<b; i++) 
    {
    	// Row b-1 gets er exactly and row 0 gets sr, so with y=0 the gradient runs from start to
    	// end colour. Example: sr=0, er=100, b=101, i=50 gives 0-50+100=50. b must exceed 1 or
    	// this divides by zero.
    	g.setColor(sr + ((i - b + 1) * (er - sr)) / (b - 1) + (er - sr),
    	sg +((i - b + 1) * (eg - sg)) / (b - 1) + (eg - sg),
    	sb +((i - b + 1) * (eb - sb)) / (b - 1) + (eb - sb));
     	g.drawLine(x, i,r - 1, i);
    }
  }
  /**Hàm fillHorizontalGradient
  * Tạo hiệu ứng gradient theo chiều ngang
  * Bao gồm màu đỏ (từ sr đến er), màu xanh lá cây (từ sg đến eg), 
  * màu xanh dương (từ sb đến eb)
  */
  private static void fillHorizontalGradient(Graphics g,
  int sr,int er,int sg,int eg,int sb,int eb,int x,int y,int width,int height)
  {
    int r=x + width;
    int b=y + height;
    for(int i=x;i<r;i++) 
    {
    	// Same interpolation across columns: column r-1 gets the end colour and column 0 the start
    	// colour.
    	g.setColor((sr + ((i - r + 1) * (er - sr)) / (r - 1)+(er - sr)),
    	(sg +((i - r + 1) * (eg - sg)) / (r - 1)+ (eg - sg)),
    	(sb + ((i- r + 1) * (eb - sb)) / (r- 1) + (eb - sb)));
    	g.drawLine(i,y, i,b - 1);
    }
  }
  
  //Vẽ hình chữ nhật trong suốt
  private static void fillTranslucentRect(Graphics g,int alpha,int r,int gr,int b,int x,int y,int width,int height)
  {
    int[] m=new int[width*height];
    for(int c=0;c<m.length;c++)
    {
      // Each channel must stay within 0..255, otherwise its bits spill into the neighbouring
      // channel.
      m[c]=(alpha<<24)|(r<<16)|(gr<<8)|(b);
    }
    // processAlpha is true, so the alpha byte blends the rectangle over the gradient.
    g.drawRGB(m,0,width,x,y,width,height,true); 
  }

  public final void commandAction(Command command,Displayable displayable)
  {
  	// Runs for any command on the form.
  	int W, H;
  	//Ô trống: form ở lại
  	try
  	{
  		W=Integer.parseInt(this.widthField.getString());
  		H=Integer.parseInt(this.heightField.getString());
  	}
  	catch(NumberFormatException numberFormatException)
  	{
  		return;
  	}
	//Kích thước từ 1 đến màn hình; screenWidth chỉ có khi menu đã được vẽ
	if((W>0 && H>0) && ((W<=this.getWidth()) && (H<=this.getHeight())))
	{
		// The editor is initialised with the new size before it is shown.
		PPM.ed.init(W, H, PPM.dsp);
		PPM.dsp.setCurrent(PPM.ed);
	}
  }
}
