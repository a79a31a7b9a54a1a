/*
 * Shows a full-screen picker whose mode sets its job: 1 picks a drawing tool, 2 picks a cursor
 * shape, 3 previews a filter on images[0]. paint draws the title, menu bar and any adjustable
 * value, then either the preview or an icon grid with the selection framed. Keys move
 * selectedIndex, step PaintCanvas's shared static settings with 9 and 7, and on confirm store the
 * choice in PaintCanvas and show PPM.ed again. columnCount is set during paint and read by up and
 * down moves.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Lớp PickerCanvas để hiển thị menu lựa chọn filter/brush
public final class PickerCanvas extends Canvas
{
  public int canvasWidth;
  public int canvasHeight;
  
  public Image[] images;
  public String[] labels;
  
  /**
   * When false, paint skips both the preview and the grid, leaving only the title, menu bar and
   * value labels.
   */
  public boolean isReady=true;
  
  public int selectedIndex=0;
  /**
   * Cells per grid row as last counted by paint; up and down step selectedIndex by this, so it
   * stays 0 until a grid has been painted.
   */
  public int columnCount;
  public int mode;
  //1: chọn công cụ 2: chọn nét 3: xem trước bộ lọc
  public Image previewImage=null;
  
  /**
   * Uses the shared tool icons and names without copying and leaves mode at 0, which matches no
   * mode branch: the grid is drawn but confirming does nothing.
   */
  public PickerCanvas()
  {
  	setFullScreenMode(true);
  	this.canvasWidth=getWidth();
  	this.canvasHeight=getHeight();
  	this.images=PPM.midlet.toolIcons;
  	this.labels=PaintCanvas.toolNames;
  }
  
  /**
   * Copies the element references into new arrays, so later changes to the caller's arrays do not
   * reach this picker.
   */
  public PickerCanvas(Image[] images,String[] labels,int mode)
  {
  	setFullScreenMode(true);
  	this.canvasWidth=getWidth();
  	this.canvasHeight=getHeight();
    this.images=new Image[images.length];
    this.labels=new String[labels.length];
  	this.mode=mode;
  	//Copy dữ liệu từ mảng gốc
  	System.arraycopy(images,0,this.images,0,images.length);
  	System.arraycopy(labels,0,this.labels,0,labels.length);
  }
  
  public final void paint(Graphics g)
  {
  	setFullScreenMode(true);
  	//Tô nền trắng
    g.setColor(0xffffff);
    g.fillRect(0,0,canvasWidth,canvasHeight);
    
    UiPainter.drawTitle(g,labels[this.selectedIndex]);// nhãn đang chọn
    UiPainter.drawMenuBar(g,"Cho\u0323n","Quay la\u0323i");
    
    // In tool mode only some entries have a setting; its value is drawn two text lines above the
    // bottom.
    if(this.mode==1)
    {
    	if(this.selectedIndex==11)
    	{
    		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.blurSize),"",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    	if(this.selectedIndex==14)
    	{
    		if(PaintCanvas.horizontalGradient)
    			UiPainter.drawLabels(g,"N\u00ea\u0300n:","Ngang","",0,canvasHeight-2*UiPainter.getLineHeight());
    		else
    			UiPainter.drawLabels(g,"N\u00ea\u0300n:","Th\u1eb3ng \u0111\u1ee9ng","",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    	if(this.selectedIndex==13)
    	{
    		//Hiệu ứng phun sơn
    		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.sprayCount),"",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    	if(this.selectedIndex==4 || this.selectedIndex==5)
    	{
    		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.cornerRadius),"",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    	if(this.selectedIndex==6 || this.selectedIndex==7)
    	{
    		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.arcAngle),"",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    	if(this.selectedIndex==10)
    	{
    		UiPainter.drawLabels(g,"Pha\u0323m vi light","","",0,canvasHeight-3*UiPainter.getLineHeight());
    		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.fillDepth),"",0,canvasHeight-2*UiPainter.getLineHeight());
    	}
    }
	// Cursor shape 1 has no size setting; every other shape shows toolSize.
	if(this.mode==2 && this.selectedIndex!=1)
   	{
   		UiPainter.drawLabels(g,"Ba\u0301o chi\u0301: (7-, 9+):",String.valueOf(PaintCanvas.toolSize),"",0,canvasHeight-2*UiPainter.getLineHeight());
   	}
   	if(this.mode==3)
   	{
   		if(this.isReady)
    	{
    		int lineHeight=UiPainter.getLineHeight();
    		// Only indices below 10 are filtered here; for higher indices previewImage keeps
    		// whatever it held before.
    		if(this.selectedIndex<10)previewImage=ImageUtils.applyFilter(images[0],this.selectedIndex);
    		// For portrait sources cropScale gets the screen height less two text lines and 5
    		// pixels; for landscape ones it gets the height that keeps the aspect ratio at full
    		// screen width, e.g. 300x200 on a 240-wide screen gives 200*240/300 = 160.
    		if(images[0].getHeight()>images[0].getWidth())
    		{
    			previewImage=ImageUtils.cropScale(previewImage,0,canvasHeight-2*lineHeight-5);
    		}
    		else
    		{
    			int h=(images[0].getHeight()*canvasWidth)/images[0].getWidth();
    			previewImage=ImageUtils.cropScale(previewImage,0,h);
    		}
    		g.drawImage(previewImage,canvasWidth/2,canvasHeight/2,Graphics.VCENTER|Graphics.HCENTER);
    	}
   	}
   	else
    {
	    if(this.isReady)
	    {
	    	//Vẽ menu
		    int k=0;
		    int gap=5;
		    int lineHeight=UiPainter.getLineHeight();
		    // Rows run from below the title to two lines above the bottom, and every cell uses the
		    // size of images[0]. Columns stop once another icon would cross the right margin: 240
		    // wide with 32-pixel icons gives x = 5, 42, 79, 116, 153, 190, so 6 columns.
		    for(int i=2*lineHeight;i<(canvasHeight-2*lineHeight);i+=images[0].getHeight()+gap)
		    {
		      	// Reset per row, so after the loop it holds one full row's count; cells past the
		      	// last icon still count.
		      	this.columnCount=0;
		      	for(int j=gap;j<canvasWidth-gap-images[0].getWidth();j+=images[0].getWidth()+gap)
		      	{
		       		// The frame sits one pixel outside the cell and is sized from the selected
		       		// icon.
		       		if(this.selectedIndex==k)
		       		{
			    	//Vẽ khung viền
			    	g.setColor(BrowserCanvas.selectionColor);
			    	g.drawRect(j-1,i-1,1+images[this.selectedIndex].getWidth(),1+images[this.selectedIndex].getHeight());
			    	}
		    		if(k<images.length)
		    		{
		    			if(this.selectedIndex!=k)
		    			{
		    				// Unselected cells get a grey gradient behind the icon run through
		    				// filter 0; the selected cell gets a blue gradient and the unfiltered
		    				// icon.
		    				UiPainter.drawGradientRgb(g,0x494949,0xAEAEAE,j,i,images[k].getWidth(),images[k].getHeight());
		    				g.drawImage(ImageUtils.applyFilter(images[k],0),j,i,Graphics.LEFT|Graphics.TOP);
		    			}
		    			else
		    			{
		    				UiPainter.drawGradientRgb(g,0x1B279A,0x9999D9,j,i,images[k].getWidth(),images[k].getHeight());
		    				g.drawImage(images[k],j,i,Graphics.LEFT|Graphics.TOP);
		    			}
		     			k++;
		    		}
		    		this.columnCount++;
		       	}
	    	}
	    }
    }
  }
  
  public final void keyPressed(int k)
  {
  	// Arrow movement uses game actions, so it follows the device's key mapping; the 9, 7 and 5
  	// checks below compare raw key codes.
  	int KEY=getGameAction(k);
    if(KEY==Canvas.RIGHT)
    {
    	this.selectedIndex++;
    	if(selectedIndex>=this.images.length)
    	{
    		this.selectedIndex=0;
    	}
    	this.repaint();
    }
    if(KEY==Canvas.LEFT)
    {
    	this.selectedIndex--;
    	if(this.selectedIndex<0)
    	{
    		this.selectedIndex=this.images.length-1;
    	}
    	this.repaint();
    }
    if(KEY==Canvas.DOWN)
    {
    	// Moves a whole row only if the target icon exists; with 15 icons and 6 columns, index 10
    	// stays put because 16 is past the end.
    	if((this.selectedIndex+this.columnCount)<this.images.length)
    	{
    		this.selectedIndex+=this.columnCount;//Số cột
    	}
    	this.repaint();
    }
    if(KEY==Canvas.UP)
    {
    	if(this.selectedIndex-this.columnCount>=0)
    	{
    		this.selectedIndex-=this.columnCount;//Số cột
    	}
    	this.repaint();
    }
    
    // Each setting steps within a fixed range and wraps: blurSize and toolSize 3 to 100, fillDepth
    // 100 to 2000 by 100 (2000 + 100 wraps to 100), sprayCount 10 to 400 by 10, cornerRadius 0 to
    // 100, arcAngle 0 to 360; entry 14 only toggles the gradient direction.
    if(k==Canvas.KEY_NUM9)
    {
    	if(this.mode==1)
    	{
    		if(this.selectedIndex==11)//Độ dày nét vẽ mặc định
		    {
		    	PaintCanvas.blurSize++;
		    	if(PaintCanvas.blurSize>100)PaintCanvas.blurSize=3;
		    }
		    if(this.selectedIndex==10)//select increase threshold
		    {
		    	PaintCanvas.fillDepth+=100;
		    	if(PaintCanvas.fillDepth>2000)PaintCanvas.fillDepth=100;
		    }
		    if(this.selectedIndex==13)
		    {
		    	PaintCanvas.sprayCount+=10;
		    	if(PaintCanvas.sprayCount>400)PaintCanvas.sprayCount=10;
		    }
		    if(this.selectedIndex==14)
		    {
		    	PaintCanvas.horizontalGradient=!PaintCanvas.horizontalGradient;
		    }
	    	if(this.selectedIndex==4 || this.selectedIndex==5)
		    {
		    	PaintCanvas.cornerRadius+=1;
		    	if(PaintCanvas.cornerRadius>100)PaintCanvas.cornerRadius=0;
		    }
		    if(this.selectedIndex==6 || this.selectedIndex==7)
		    {
		    	PaintCanvas.arcAngle+=1;
		    	if(PaintCanvas.arcAngle>360)PaintCanvas.arcAngle=0;
		    }
	    }
    	if(this.mode==2 && this.selectedIndex!=1)
    	{
    		PaintCanvas.toolSize++;
    		if(PaintCanvas.toolSize>100)PaintCanvas.toolSize=3;
    	}
    	this.repaint();
  	}
    // Mirrors the 9 key downward with the same ranges; stepping below the lower bound wraps to the
    // upper one, e.g. blurSize 3 - 1 becomes 100.
    if(k==Canvas.KEY_NUM7)
    {
    	if(this.mode==1)
    	{
    		if(this.selectedIndex==11)//Độ dày nét vẽ mặc định
		    {
		    		PaintCanvas.blurSize--;
		    	if(PaintCanvas.blurSize<3)PaintCanvas.blurSize=100;
		    }
		    if(this.selectedIndex==14)
		    {
		    	PaintCanvas.horizontalGradient=!PaintCanvas.horizontalGradient;
		    }
		    if(this.selectedIndex==10)//select decrease threshold
		    {
		    	PaintCanvas.fillDepth-=100;
		    	if(PaintCanvas.fillDepth<100)PaintCanvas.fillDepth=2000;
		    }
		    if(this.selectedIndex==13)
		    {
		    	PaintCanvas.sprayCount-=10;
		    	if(PaintCanvas.sprayCount<10)PaintCanvas.sprayCount=400;
		    }
    	if(this.selectedIndex==4 || this.selectedIndex==5)
		    {
		    	PaintCanvas.cornerRadius-=1;
		    	if(PaintCanvas.cornerRadius<0)PaintCanvas.cornerRadius=100;
		    }
		    if(this.selectedIndex==6 || this.selectedIndex==7)
		    {
		    	PaintCanvas.arcAngle-=1;
		    	if(PaintCanvas.arcAngle<0)PaintCanvas.arcAngle=360;
		    }
    	}
    	if(this.mode==2 && this.selectedIndex!=1)
    	{
    		PaintCanvas.toolSize--;
    		if(PaintCanvas.toolSize<3)PaintCanvas.toolSize=100;
    	}
    	this.repaint();
    }
  	
    //(OK!) -6: phím mềm trái
    if(KEY==Canvas.FIRE || k==Canvas.KEY_NUM5 || k==-6)
    {
    	if(this.mode==1)
    	{
	      PaintCanvas.toolIndex=this.selectedIndex;
	      PaintCanvas.inMenu=false;
	      // Resets the editor's shape-in-progress flags before it is shown again.
	      PPM.ed.shapeStarted=false; PPM.ed.pointStored=false;
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    	if(this.mode==2)
    	{
	      PaintCanvas.cursorShape=this.selectedIndex;
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    	if(this.mode==3)
    	{
	      // The undo push comes before the drawing buffer is replaced below.
	      PaintCanvas.pushUndo();
	      //the picture keeps its size: the preview is only scaled to the screen
	      previewImage=ImageUtils.applyFilter(images[0],this.selectedIndex);
		  // The filtered result is copied into a new mutable image, since only mutable images give
		  // a Graphics; the editor's buffer and its Graphics then both point at that image.
		  Image image=Image.createImage(previewImage.getWidth(),previewImage.getHeight());
		  PaintCanvas.bufferGraphics=image.getGraphics();
		  PaintCanvas.bufferGraphics.drawImage(previewImage,0,0,Graphics.LEFT|Graphics.TOP);
		  PaintCanvas.drawBuffer=image;
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    }
    //-7: phím mềm phải
    if(k==-7)
    {
    	if(this.mode==1)
    	{
	      PaintCanvas.inMenu=false;
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    	if(this.mode==2)
    	{
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    	if(this.mode==3)
    	{
	      PPM.dsp.setCurrent(PPM.ed);
    	}
    }
  }
  
  /**
   * Held keys repeat only left, right, 9 and 7, with the same wrap rules as keyPressed; up, down
   * and confirm act once per press.
   */
  public final void keyRepeated(int k)
  {
  	  int KEY=getGameAction(k);
    if(KEY==Canvas.RIGHT)
    {
    	this.selectedIndex++;
    	if(this.selectedIndex>=this.images.length)
    	{
    		this.selectedIndex=0;
    	}
    	this.repaint();
    }
    if(KEY==Canvas.LEFT)
    {
    	this.selectedIndex--;
    	if(this.selectedIndex<0)
    	{
    		this.selectedIndex=this.images.length-1;
    	}
    	this.repaint();
    }
    if(k==Canvas.KEY_NUM9)
    {
    	if(this.mode==1)
    	{
    		if(this.selectedIndex==11)//Độ dày nét vẽ mặc định
		    {
		    	PaintCanvas.blurSize++;
		    	if(PaintCanvas.blurSize>100)PaintCanvas.blurSize=3;
		    }
		    if(this.selectedIndex==4 || this.selectedIndex==5)
		    {
		    	PaintCanvas.cornerRadius+=1;
		    	if(PaintCanvas.cornerRadius>100)PaintCanvas.cornerRadius=0;
		    }
		    if(this.selectedIndex==14)
		    {
		    	PaintCanvas.horizontalGradient=!PaintCanvas.horizontalGradient;
		    }
		    if(this.selectedIndex==10)//select increase threshold
		    {
		    	PaintCanvas.fillDepth+=100;
		    	if(PaintCanvas.fillDepth>2000)PaintCanvas.fillDepth=100;
		    }
		    if(this.selectedIndex==13)
		    {
		    	PaintCanvas.sprayCount+=10;
		    	if(PaintCanvas.sprayCount>400)PaintCanvas.sprayCount=10;
		    }
		    if(this.selectedIndex==6 || this.selectedIndex==7)
		    {
		    	PaintCanvas.arcAngle+=1;
		    	if(PaintCanvas.arcAngle>360)PaintCanvas.arcAngle=0;
		    }
    	}
    	if(this.mode==2 && this.selectedIndex!=1)
    	{
    		PaintCanvas.toolSize++;
    		if(PaintCanvas.toolSize>100)PaintCanvas.toolSize=3;
    	}
    	this.repaint();
  	}
    if(k==Canvas.KEY_NUM7)
    {
    	if(this.mode==1)
    	{
    		if(this.selectedIndex==11)//Độ dày nét vẽ mặc định
		    {
		    	PaintCanvas.blurSize--;
		    	if(PaintCanvas.blurSize<3)PaintCanvas.blurSize=100;
		    }
		    if(this.selectedIndex==14)
		    {
		    	PaintCanvas.horizontalGradient=!PaintCanvas.horizontalGradient;
		    }
		    if(this.selectedIndex==10)//select decrease threshold
		    {
		    	PaintCanvas.fillDepth-=100;
		    	if(PaintCanvas.fillDepth<100)PaintCanvas.fillDepth=2000;
		    }
		    if(this.selectedIndex==13)
		    {
		    	PaintCanvas.sprayCount-=10;
		    	if(PaintCanvas.sprayCount<10)PaintCanvas.sprayCount=400;
		    }
	    	if(this.selectedIndex==4 || this.selectedIndex==5)
		    {
		    	PaintCanvas.cornerRadius-=1;
		    	if(PaintCanvas.cornerRadius<0)PaintCanvas.cornerRadius=100;
		    }
		    if(this.selectedIndex==6 || this.selectedIndex==7)
		    {
		    	PaintCanvas.arcAngle-=1;
		    	if(PaintCanvas.arcAngle<0)PaintCanvas.arcAngle=360;
		    }
    	}
    	if(this.mode==2 && this.selectedIndex!=1)
    	{
    		PaintCanvas.toolSize--;
    		if(PaintCanvas.toolSize<3)PaintCanvas.toolSize=100;
    	}
    	this.repaint();
    }
  }
}
