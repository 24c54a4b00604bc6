/*
 * Text drawing helpers: array growth, word-wrapped multi-line text and outlined single lines.
 * drawWrappedText splits a string with wrapText into lines that fit a pixel width and draws them
 * 20 px apart. It records the block height in textHeight for callers to read afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

/**
 * Arguments are face, style and size: system face, plain style, and the MIDP sizes small (8),
 * medium (0) and large (16).
 */
public static final Font smallFont = Font.getFont(0, 0, 8);
public static final Font mediumFont = Font.getFont(0, 0, 0);
public static final Font largeFont = Font.getFont(0, 0, 16);
public static int textHeight = 0;


	/**
	 * New array longer by extend, old values copied to the front and zeros after; the original is
	 * unchanged.
	 */
	public final static int[] extendIntArray(int[] original, int extend) {   
    int[] destination = new int[original.length + extend];  
    System.arraycopy(original, 0, destination, 0, original.length);  
    return destination;  
	}  
	
	/**
	 * Only the outer array is copied, so new slots are null and old slots share inner arrays with
	 * the original.
	 */
	public final static int[][][] extendIntArray3D(int[][][] original, int extend) {   
    int[][][] destination = new int[original.length + extend][][];  
    System.arraycopy(original, 0, destination, 0, original.length);  
    return destination;  
	}  

	public static void drawWrappedText(String s, Font f, int x, int y, int w, Graphics g) {
		g.setFont(f);
		Vector text = wrapText(s, f, w, " ,.?!");
		// Fixed 20 px line step regardless of font; three lines give textHeight 60. Anchor 20 is
		// TOP | LEFT.
		textHeight = 20 * text.size();
		  for(int n = 0; n < text.size(); n++)
	        g.drawString((String)text.elementAt(n), x, y+((n)*(20)), 20);
	}
	
	/**
	 * Greedy wrap: takes a newline-ended prefix if it fits, else steps a prefix, starting at the
	 * previous line's length, to the longest that fits, then backs up to the last break character.
	 * Errors are printed and the lines so far returned.
	 */
	private static Vector wrapText(String s, Font f, int textWidth, String endStartChars) {

	String text = s;
	Vector t = new Vector();
	int i;
	int length = 1;
	int startFrom = 0;
	try {
	  while (!text.equals("")) {
	    //divide by cr
	    if((i = text.indexOf("\n")) > 0) {
	        if(f.stringWidth(text.substring(0, i)) >= textWidth)
	          // more cr text then fits
	          i = -1;
	    }

	    if(i == -1) {
	        if(length > text.length())
	           i = text.length();
	        else {
	          i = length;
	          //add more char
	          int b = 1;
	          if(f.stringWidth(text.substring(0, i)) > textWidth)
	              b = -1;
	          if(i < text.length())
	              while(f.stringWidth(text.substring(0, i)) > textWidth ||
	                f.stringWidth(text.substring(0, i + 1)) <= textWidth) {
	                    i = i + b;
	                    if(i == text.length())
	                        break;
	              }
	        }
	        // check for last wspc
	        if(!endStartChars.equals("") && i < text.length()) {
	            int lastFit = i;
	            while(true) {
	                // With no break character the cut stays at the widest fit, splitting a word.
	                if(endStartChars.indexOf(text.substring(i - 1, i)) != -1)
	                    break;
	            	if(--i == 0) {
	                	// all chars unbroken
	                	// cut unfortunate
	                	i = lastFit;
	                	break;
	            	}
	        	}
	        }
	    }
	    length = i;
	    t.addElement(text.substring(0, length));
	    if (length == text.length()) {
	        text = "";
	    } else {
	        text = text.substring(length);
	    	// One newline after the cut is dropped so the next line does not start with it.
	    	if(text.substring(0, 1).equals("\n")) {        		
	    		text = text.substring(1);
	    	}
	    }
	  }
	}  


	catch(Exception e) {
	System.out.println("getSubsection:" + e);
	} 
	return t;

	}  
	
	/**
	 * Four copies offset one pixel each way in 0xffcc66, then black on top, give a one-pixel
	 * outline centred on x.
	 */
	public static void drawOutlinedString(Graphics g, Font f, String s, int x, int y) {
	      g.setFont(f);
	      g.setColor(0xffcc66);   
	      g.drawString(s, x+1,y, Graphics.HCENTER | Graphics.TOP);
	      g.drawString(s, x,y+1, Graphics.HCENTER | Graphics.TOP);
	      g.drawString(s, x-1,y, Graphics.HCENTER | Graphics.TOP);
	      g.drawString(s, x,y-1, Graphics.HCENTER | Graphics.TOP);
	      g.setColor(0x000000);
	      g.drawString(s, x,y, Graphics.HCENTER | Graphics.TOP);
	}
    
	}
