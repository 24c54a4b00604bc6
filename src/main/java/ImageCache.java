import java.io.IOException;

import javax.microedition.lcdui.Image;

//class to manage image files

public final class ImageCache  {


/**
 * Shared by all callers. Constructing an ImageCache replaces it and drops every cached image. Ids
 * must be below the size given.
 */
public static Image images[];
	
//size of array
	public ImageCache(int size) {
	images = new Image[size];
	}
	

	/**
	* Accessor for a cached image.
	* @param id key to the image in the array
	* @return image in cache
	*/
	public final static Image getImage(int id) {
	return images[id];
	}		
	
	public final static void loadImage(int id) throws IOException {
	// Unlisted ids leave the slot untouched, so getImage returns null for them or for released
	// ids.
	switch(id) {
	case 3: //prepare finger
		images[id] = Image.createImage("/finger.png");
		break;
	case 10: //prepare map
		images[id] = Image.createImage("/map.png");
		break;
	case 11: //prepare singal
		images[id] = Image.createImage("/singal.png");
		break;
	case 12: //prepare blue
		images[id] = Image.createImage("/blue.png");
		break;
	case 13: //prepare purple
		images[id] = Image.createImage("/purple.png");
		break;
	case 14: //prepare prop
		images[id] = Image.createImage("/prop.png");
		break;
	case 15:
		images[id] = Image.createImage("/exp.png");
		break;
	} 
	}
	
	
	public final static void releaseImage(int id) {
	images[id] = null;	
	}	

	
}
